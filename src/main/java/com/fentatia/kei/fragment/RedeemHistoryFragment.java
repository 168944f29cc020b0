/*
 * Lists the user's redeem records fetched from the server and shows the current point balance and
 * level from the shared ConfigData user. loadRedeemHistory runs when the view is created and on
 * each swipe-to-refresh. It reads the token and mobile number from shared preferences, resets
 * redeemHistoryList, shows a progress dialog and sends the request. Both network callbacks fill or
 * leave that list and then call updateUI, which binds a fresh adapter, hides the progress, stops
 * the refresh spinner and refreshes the balance. The transfer button hands off to the host
 * DashboardActivity to open the dealer search.
 */
package com.fentatia.kei.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fentatia.kei.R;
import com.fentatia.kei.activity.DashboardActivity;
import com.fentatia.kei.adapter.RedeemHistoryAdapter;
import com.fentatia.kei.application.NextStepUpApplication;
import com.fentatia.kei.model.ConfigData;
import com.fentatia.kei.model.RedeemHistory;
import com.fentatia.kei.networking.RequestManager;
import com.fentatia.kei.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemHistoryFragment extends Fragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    public final static String PREFS_NAME = "Mobile_Verification_Settings";
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout noDataLayout;
    private ListView redeemHistoryListView;
    private TextView totalPoints;
    private TextView userLevel;
    /**
     * Replaced by loadRedeemHistory before every request and filled by its success callback.
     * updateUI reads it, so it holds whatever the latest request produced.
     */
    private ArrayList<RedeemHistory> redeemHistoryList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_redeem_history, container, false);

        noDataLayout = (LinearLayout) rootView.findViewById(R.id.emptyElement);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        redeemHistoryListView = (ListView) rootView.findViewById(R.id.productList);
        totalPoints = (TextView) rootView.findViewById(R.id.totalPoints);
        userLevel = (TextView) rootView.findViewById(R.id.userLevel);
        rootView.findViewById(R.id.transferPoint).setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(this);

        // The balance and level come from the in-memory ConfigData user. If either the config or
        // its user is missing, both text views are left unchanged.
        if (ConfigData.sharedConfigData() != null && ConfigData.sharedConfigData().user != null) {
            totalPoints.setText(ConfigData.sharedConfigData().user.getPoints());
            userLevel.setText(ConfigData.sharedConfigData().user.getUser_level());
        }

        loadRedeemHistory();

        return rootView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // The cast requires the host activity to be a DashboardActivity.
        if (id == R.id.transferPoint) {
            ((DashboardActivity) getActivity()).displaySearchDealerFragment();
        }
    }

    @Override
    public void onRefresh() {
        loadRedeemHistory();
    }


    public void loadRedeemHistory() {
        // get IMEI no
        String imeiNo = "";
        // imeiNo starts empty, so this branch always runs and the Firebase instance id is what is
        // sent as imei_no.
        if (imeiNo.length() == 0) {
            // can't get imei -- use firebase instance id if available
            //get instance id
            Utils.logDebug("", "IMEI is " + imeiNo + " Now using Firebase Instance id");
            imeiNo = FirebaseInstanceId.getInstance().getId();
        }

        // get token key
        SharedPreferences mobileNoVerificationSettings = this.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        NextStepUpApplication mApp = (NextStepUpApplication) getActivity().getApplicationContext();
        // The token is stored per brand, under the brand id followed by "token_key". With no brand
        // the empty default is used, though the check below then returns anyway.
        String tokenKey = mApp.getBrand() == null ? "" : mobileNoVerificationSettings.getString(mApp.getBrand().getBrandId() + "token_key", "");
        String mobileNo = mobileNoVerificationSettings.getString("mobile_no", "");


        HashMap<String, String> params = new HashMap<String, String>();
        // If the brand or brand id is missing, the method returns before showing progress or
        // sending anything. The list, empty view and refresh spinner are then left as they were.
        if (mApp.getBrand() == null || mApp.getBrand().getBrandId() == null ||
                tokenKey == null || imeiNo == null || mobileNo == null) {
            return;
        }

        // add parameters
        params.put("token_key", tokenKey);
        params.put("imei_no", imeiNo);
        params.put("brand_id", mApp.getBrand().getBrandId());
        if (mobileNo != null) {
            params.put("mobile_no", mobileNo);
        }

        noDataLayout.setVisibility(View.GONE);
        // A fresh list for each request keeps a refresh from appending to the previous results.
        redeemHistoryList = new ArrayList<>();

        // get redeem history - network request
        Utils.showHideProgress(getActivity(),true,"Please wait...","Redeem history is being loaded");
        RequestManager.redeemHistory(params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    Log.e("", "Redeem history loaded response:" + new String(response));
                    JSONObject jsonObject = new JSONObject(new String(response));
                    // A "records" value that is not an array leaves the list empty, and a missing
                    // "records" key throws JSONException. getString also throws when a record
                    // lacks any of the listed keys, which stops parsing there but keeps the
                    // records already added.
                    if (jsonObject.get("records") instanceof JSONArray) {
                        JSONArray redeemHistoryArray = (JSONArray) jsonObject.get("records");
                        for (int i = 0; i < redeemHistoryArray.length(); i++) {
                            JSONObject object = redeemHistoryArray.getJSONObject(i);

                            if (object != null) {
                                RedeemHistory redeemHistory = new RedeemHistory();
                                redeemHistory.setRedeemID(object.getString("id"));
                                redeemHistory.setRequest_timestamp(object.getString("request_timestamp"));
                                redeemHistory.setMobile_no(object.getString("mobile_no"));
                                redeemHistory.setUser_text(object.getString("user_text"));

                                redeemHistory.setIs_redeemed(object.getString("is_redeemed"));
                                redeemHistory.setRedeemed_on(object.getString("redeemed_on"));
                                redeemHistory.setRedeemed_by(object.getString("redeemed_by"));
                                redeemHistory.setRedeem_type(object.getString("redeem_type"));
                                redeemHistory.setRedeem_channel(object.getString("redeem_channel"));
                                redeemHistory.setRedeem_value(object.getString("redeem_value"));
                                redeemHistory.setRedeem_rs(object.getString("redeem_rs"));
                                redeemHistory.setConversion_rate(object.getString("conversion_rate"));

                                redeemHistory.setRedeem_note(object.getString("redeem_note"));
                                redeemHistory.setRedeem_message(object.getString("redeem_message"));
                                redeemHistory.setWinnter_table_id(object.getString("winnter_table_id"));
                                redeemHistory.setDeleted(object.getString("deleted"));

                                redeemHistoryList.add(redeemHistory);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("", "Redeem history loaded response parsing  error" + new String(response));
                }

                // Runs after the catch as well, so a parse error still shows whatever was parsed
                // and clears the progress and spinner.
                updateUI();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.e("", "Redeem history request failed");
                Log.e("", "Redeem history failed response:" + (errorResponse != null ? new String(errorResponse) : null));
                // On failure the list is the empty one from loadRedeemHistory, so the empty view
                // shows behind the alert.
                updateUI();
                Utils.displayAlert(getActivity(), "Oops..", "Failed to load point history");
            }
        });
    }


    public void updateUI() {
        // A new adapter over the current list is set each time rather than updating the old one.
        RedeemHistoryAdapter adapter = new RedeemHistoryAdapter(getActivity(), redeemHistoryList);
        this.redeemHistoryListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        Utils.showHideProgress(getActivity(),false,"Please wait...","Redeem history is being loaded");
        // With an empty list the ListView shows noDataLayout in its place; loadRedeemHistory hid
        // that layout when the load started.
        this.redeemHistoryListView.setEmptyView(noDataLayout);
        this.swipeRefreshLayout.setRefreshing(false);

        // Only the balance is refreshed here; the level is set once in onCreateView.
        if (ConfigData.sharedConfigData() != null && ConfigData.sharedConfigData().user != null) {
            totalPoints.setText(ConfigData.sharedConfigData().user.getPoints());
        }

    }
}
