/*
 * Shows the brand list screen, but getBrandList always builds a list holding one built-in brand,
 * so in practice the screen hands off to the next one. onCreateView inflates the layout, binds
 * views through initialSetup, then calls getBrandList, and a swipe refresh calls getBrandList
 * again. When the list holds exactly one brand, that brand is stored on the NextStepUpApplication
 * object and the hosting ProductCategorySelectorActivity is asked to load its background and logo.
 * It then opens either the OTP fragment or the product verification fragment, depending on whether
 * a token is saved for that brand. Any other list size goes to updateUI, which binds the list to a
 * ProductListAdapter.
 */
package com.fentatia.kei.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fentatia.kei.R;
import com.fentatia.kei.activity.ProductCategorySelectorActivity;
import com.fentatia.kei.adapter.ProductListAdapter;
import com.fentatia.kei.application.NextStepUpApplication;
import com.fentatia.kei.model.Brand;
import com.fentatia.kei.utils.MVConstants;
import com.fentatia.kei.utils.Utils;

import java.util.ArrayList;

/**
 * This Class contains logic to populate the brand list
 */
public class ProductListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,MVConstants {
    /**
     * Registered with this fragment as its refresh listener, so a pull gesture calls onRefresh;
     * its spinner is stopped only in updateUI.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Replaced by a new list on every getBrandList call, so a refresh never appends duplicates of
     * the built-in brand.
     */
    private ArrayList<Brand> brandList;
    private ListView productListView;
    private LinearLayout noDataLayout;
    private String imeiNumber = "";
    private String mobileNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.product_list, container, false);
        // Must run before getBrandList, because updateUI uses productListView, noDataLayout and
        // swipeRefreshLayout, which stay null until they are bound here.
        initialSetup(view);
        getBrandList();
        return view;
    }

    /**
     * This method initializes objects from layout view elements
     */
    public void initialSetup(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_refresh_layout);
        noDataLayout = (LinearLayout) view.findViewById(R.id.emptyElement);
        productListView = (ListView) view.findViewById(R.id.productList);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * This method builds the brand list with the single built-in brand
     * If Brand list size = 1 then take user to OTP generation or product verification fragment
     * Else display brand list
     */
    public void getBrandList() {
        // Each call rebuilds the list from nothing; the brand below is its only entry.
        brandList = new ArrayList<>();

        Brand brand = new Brand();
        brand.setBrandId("1");
        brand.setBrandName("Acme");
        brand.setBrandLogo("http://assets.example/public/assets/upload/599c68f0a0692.png");
        brand.setBrandUrl("https://brand.example");
        brand.setProviderUrl("http://www.provider.example");
        brand.setBrandWebsiteUrl("http://www.brand-site.example");
        brand.setBrandBackground("http://assets.example/public/assets/upload/");
        brandList.add(brand);

        // When the fragment is detached there is no activity, and nothing is shown or opened.
        if (getActivity() != null) {
            // runOnUiThread runs the action at once when already on the UI thread, as it is from
            // onCreateView, and otherwise posts it.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (brandList != null && brandList.size() == 1) {
                        // Display brand logo only in this case
                        NextStepUpApplication nextStepUpApplication = (NextStepUpApplication) getActivity()
                                .getApplicationContext();
                        // Other screens read the brand from the application object; the
                        // verification fragment takes the brand id from here for its requests.
                        nextStepUpApplication.setBrand(brandList.get(0));
                        // Marks that only one brand exists; updateUI sets this back to false when
                        // a list is shown.
                        nextStepUpApplication.singleBrand = true;

                        // Load brand background url
                        ((ProductCategorySelectorActivity) getActivity())
                                .loadBitmap(brandList.get(0).getBrandBackground(),
                                        true);
                        ((ProductCategorySelectorActivity) getActivity())
                                .loadBitmap(brandList.get(0).getBrandLogo(), false);

                        // The same preferences file that the verification fragment reads the token
                        // and mobile number from.
                        SharedPreferences settings = getActivity()
                                .getSharedPreferences("Mobile_Verification_Settings", Context.MODE_PRIVATE);
                        // The key joins the brand id and "token_key", for example brand "1" gives
                        // "1token_key"; a missing or empty value means no token is saved yet.
                        if (settings.getString(nextStepUpApplication.getBrand().getBrandId() + "token_key", "").equalsIgnoreCase("")) {
                            // Hides any progress dialog before the OTP fragment replaces this
                            // screen.
                            Utils.showHideProgress(getActivity(), false, "Please wait...",
                                    "Please wait while product list is being loaded.");
                            ((ProductCategorySelectorActivity) getActivity())
                                    .displayGenerateOtpFragment();
                        } else {
                            ((ProductCategorySelectorActivity) getActivity())
                                    .displayProductVerificationFragment();
                        }
                    } else {
                        updateUI();
                    }
                }
            });
        }
    }

    /**
     * This method updates product list UI with brand specific details
     */
    public void updateUI() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ((NextStepUpApplication) getActivity()
                            .getApplicationContext()).singleBrand = false;
                    // A new adapter is built over the current brandList on each call, and the
                    // singleBrand flag has just been cleared so other code sees that a list is on
                    // screen.
                    ProductListAdapter productListAdapter = new ProductListAdapter(
                            getActivity(), brandList);
                    productListView.setAdapter(productListAdapter);
                    productListAdapter.notifyDataSetChanged();

                    Utils.showHideProgress(getActivity(), false, "Please wait...",
                            "Please wait while product list is being loaded.");

                    // The ListView shows noDataLayout in its place whenever the adapter has no
                    // items.
                    productListView.setEmptyView(noDataLayout);
                    // Ends the spinner started by a swipe gesture.
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * True only when all four permissions are granted; evaluation stops at the first one that is
     * missing.
     */
    public boolean checkPermission() {
        return ContextCompat
                .checkSelfPermission(getActivity(),
                        Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * This method reloads the brand list on swiping to refresh from brand list screen
     */
    @Override
    public void onRefresh() {
        // With the single built-in brand, a refresh navigates to the OTP or verification screen
        // again rather than only redrawing the list.
        getBrandList();
    }
}
