/*
 * Hosts the app's signed-in dashboard: a navigation drawer whose header shows the user's name,
 * email and point totals, and one content frame that each display* method fills by replacing the
 * fragment already there. onCreate starts an update check, wires the drawer, fires the user-detail
 * and state-list requests, and opens the product verification screen. Results from the QR scanner,
 * the in-app update flow and the image cropper all return through onActivityResult, which passes
 * them to the verification fragment, the profile editor or the cheque upload. The currentFragment
 * string is the only record of which screen is showing, and onBackPressed reads it to choose where
 * a back press leads. Requests take their parameters from the "Mobile_Verification_Settings"
 * preferences and the application object's current brand, and parsed results go into the shared
 * ConfigData singleton.
 */
package com.fentatia.kei.activity;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.hypertrack.hyperlog.HyperLog;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fentatia.kei.R;
import com.fentatia.kei.adapter.SocialShareAdapter;
import com.fentatia.kei.application.NextStepUpApplication;
import com.fentatia.kei.fragment.AddGirlChildFragment;
import com.fentatia.kei.fragment.ComingSoonFragment;
import com.fentatia.kei.fragment.DebugFragment;
import com.fentatia.kei.fragment.EditUserProfileFragment;
import com.fentatia.kei.fragment.PointDetailsFragment;
import com.fentatia.kei.fragment.PointHistoryFragment;
import com.fentatia.kei.fragment.ProductVerificationFragment;
import com.fentatia.kei.fragment.RedeemDetailFragment;
import com.fentatia.kei.fragment.RedeemHistoryFragment;
import com.fentatia.kei.fragment.SearchDealerFragment;
import com.fentatia.kei.fragment.SendPointsFragment;
import com.fentatia.kei.fragment.UserProfileFragment;
import com.fentatia.kei.model.AdBanner;
import com.fentatia.kei.model.Brand;
import com.fentatia.kei.model.ConfigData;
import com.fentatia.kei.model.NameId;
import com.fentatia.kei.model.PointHistory;
import com.fentatia.kei.model.PointReceiver;
import com.fentatia.kei.model.RedeemHistory;
import com.fentatia.kei.model.User;
import com.fentatia.kei.networking.NetworkController;
import com.fentatia.kei.networking.RequestManager;
import com.fentatia.kei.services.AppLocationService;
import com.fentatia.kei.utils.ForceUpdateChecker;
import com.fentatia.kei.utils.MVConstants;
import com.fentatia.kei.utils.UpdateManager;
import com.fentatia.kei.utils.UpdateManagerConstant;
import com.fentatia.kei.utils.Utils;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.robertsimoes.shareable.Shareable;
import com.testfairy.TestFairy;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the drawer's item listener and as the ForceUpdateChecker callback; implementing
 * MVConstants brings its constants, such as REQUEST_ID_MULTIPLE_PERMISSIONS, into scope without
 * qualification.
 */
public class DashboardActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, MVConstants, ForceUpdateChecker.OnUpdateNeededListener {

    /**
     * Request code expected back from the QR scanner activity. onActivityResult matches it in a
     * switch, so it must differ from UpdateManagerConstant.REQUEST_CODE and the cropper's request
     * code, or the duplicate case labels will not compile.
     */
    private static final int ZBAR_SCANNER_REQUEST = 0;
    private static final int APP_UPDATE_REQUEST_CODE = 3;
    private ImageView profileImage;
    /**
     * These names are only stored in currentFragment and compared in onBackPressed; they are never
     * passed to the FragmentManager as tags.
     */
    private static final String USER_DETAIL_FRAGMENT = "UserDetailFragment";
    private static final String USER_PROFILE_FRAGMENT = "UserProfileFragment";
    private static final String POINT_DETAIL_FRAGMENT = "PointDetailFragment";
    private static final String POINT_HISTORY_FRAGMENT = "PointHistoryFragment";
    private static final String REDEEM_HISTORY_FRAGMENT = "redeem_history_fragment";
    private static final String PRODUCT_VERIFICATION_FRAGMENT = "product_verification_fragment";
    private static final String DEALER_DETAIL_FRAGMENT = "DealerDetailFragment";
    private static final String SEARCH_DEALER_FRAGMENT = "SEARCH_DEALER_FRAGMENT";
    private static final String ADD_GIRL_CHILD_FRAGMENT = "ADD_GIRL_CHILD_FRAGMENT";


    private static final String REDEEM_DETAIL_FRAGMENT = "RedeemDetailFragment";
    /**
     * Set by the first back press on the verification screen in single-brand mode; while it is
     * true, the next back press finishes the activity.
     */
    private boolean exitEnabled = false;

    /**
     * Starts empty, so a back press before any display* call falls through to the verification
     * screen. onBackPressed compares it with ==, which matches only because every assignment uses
     * one of these constants or a string literal, so any new screen must be recorded the same way.
     */
    private String currentFragment = "";

    public PointReceiver pointReceiver;

    private TextView displayNameTextView;
    private TextView emailTextView;
    private TextView totalPointsTextView;
    private TextView balance;
    private TextView received;
    private TextView redeemed;
    private TextView earned;

    /**
     * Re-pointed each time the verification screen is shown. Scan results and the user-detail
     * callback reach that screen through this reference, so it must be set before a scan result
     * arrives.
     */
    public ProductVerificationFragment productVerificationFragment;


    public AppLocationService appLocationService;

    /**
     * Also decides where crop results go: when non-null, a cropped image goes to the profile
     * editor; when null, it goes to the cheque upload.
     */
    EditUserProfileFragment editUserProfileFragment;

    /**
     * Built by requestUpdate. Both call* methods use it, so requestUpdate has to run before either
     * of them.
     */
    UpdateManager mUpdateManager;


    /**
     * The update URL passed in is ignored; the in-app immediate update flow starts instead.
     */
    @Override
    public void onUpdateNeeded(final String updateUrl) {
        requestUpdate();
    }

    /**
     * A new UpdateManager is built on every call, including each time onActivityResult asks again
     * after an update that did not finish with RESULT_OK.
     */
    private void requestUpdate(){
        Utils.logDebug( "", "requestUpdate called");
        mUpdateManager = UpdateManager.Builder(this);

        callImmediateUpdate();
    }

    /**
     * Needs mUpdateManager from requestUpdate; calling this first dereferences a null field.
     */
    public void callFlexibleUpdate(){
        mUpdateManager.mode(UpdateManagerConstant.FLEXIBLE)
                .start();
    }

    public void callImmediateUpdate(){
        mUpdateManager.mode(UpdateManagerConstant.IMMEDIATE)
                .start();
    }

    /**
     * Opens the given address with ACTION_VIEW, and FLAG_ACTIVITY_NEW_TASK starts the viewer in
     * its own task.
     */
    private void redirectStore(String updateUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(updateUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The order matters here. The header views are looked up before loadData because its callback
     * writes into them. The progress dialog is shown before loadData so that both its early return
     * and its callbacks can hide it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // The checker reports back through onUpdateNeeded, which starts the immediate in-app
        // update.
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
        HyperLog.initialize(this);
        HyperLog.setLogLevel(Log.VERBOSE);

        appLocationService = new AppLocationService(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // The toggle ties the toolbar's drawer icon to the drawer; syncState aligns the icon with
        // the state the drawer starts in.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Index 0 is the navigation view's first header, whose text views loadData's success
        // callback fills later.
        View header = navigationView.getHeaderView(0);
        displayNameTextView = (TextView) header.findViewById(R.id.userDisplayName);
        emailTextView = (TextView) header.findViewById(R.id.emailId);
        totalPointsTextView = (TextView) header.findViewById(R.id.totalPoints);
        profileImage = (ImageView) header.findViewById(R.id.imageView);

        balance = (TextView) header.findViewById(R.id.balance);
        received = (TextView) header.findViewById(R.id.received);
        redeemed = (TextView) header.findViewById(R.id.redeemed);
        earned = (TextView) header.findViewById(R.id.earned);

        // Hidden again by loadData, either on its missing-brand return or when the user-detail
        // request completes.
        Utils.showHideProgress(this, true, "Pease wait","Loading user details");

        // Both requests run asynchronously, so their results arrive through callbacks after these
        // calls return, not before the lines below.
        loadData();
        loadStates();

        navigationView.setNavigationItemSelectedListener(this);


        // Opens the default screen and sets both currentFragment and productVerificationFragment,
        // which back handling and scan results depend on.
        displayProductVerificationFragment();

        displayRatingAlert();

        Utils.logDebug("#### DEVICE: ", Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + Utils.getVersionCodeName());
    }

    /**
     * Built and shown on every call from onCreate; whether the prompt actually appears is left to
     * the builder's threshold and session settings.
     */
    public void displayRatingAlert() {
        RatingDialog ratingDialog = new RatingDialog.Builder(this)
                .threshold(5)
                .session(5)
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    // The form callback is empty, so feedback text submitted through the dialog is
                    // not kept anywhere in this class.
                    @Override public void onFormSubmitted(String feedback) {

                    }
                }).build();
        ratingDialog.show();
    }

    /**
     * Fragments are swapped with replace and never added to a back stack, so back navigation is
     * rebuilt by hand from currentFragment instead of being popped by the FragmentManager.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer always takes the back press first, whatever screen is showing.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (currentFragment == PRODUCT_VERIFICATION_FRAGMENT) {
                // singleBrand comes from the application object. Only in single-brand mode is the
                // verification screen the last stop; otherwise back leaves the activity as the
                // platform does by default.
                if (((NextStepUpApplication)getApplicationContext()).singleBrand) {
                    if (exitEnabled) {
                        finish();
                    } else {
                        // The dialog only explains the second press. exitEnabled is set just
                        // below, whether or not the user confirms.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SweetAlertDialog pDialog = new SweetAlertDialog(DashboardActivity.this, SweetAlertDialog.NORMAL_TYPE)
                                        .setTitleText("Do you want to exit?")
                                        .setContentText("Press the back button again.")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                // Confirming sets the flag again, but a reset
                                                // already scheduled from the same press can still
                                                // clear it.
                                                exitEnabled = true;
                                                sweetAlertDialog.dismissWithAnimation();
                                            }
                                        });
                                pDialog.show();

                                // The confirm button is recoloured after show(), once the dialog's
                                // layout exists and findViewById can reach it.
                                Button btn = (Button) pDialog.findViewById(R.id.confirm_button);
                                btn.setBackgroundColor(ContextCompat.getColor(DashboardActivity.this, R.color.colorAccent));

                            }
                        });
                        // Set outside the UI runnable so it applies at once to the next press, and
                        // the timer below clears it after 3000 ms. For example, presses at 0 s and
                        // 2 s exit, while presses at 0 s and 4 s show the dialog again.
                        exitEnabled = true;

                        // a second back press within 3 seconds exits
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                exitEnabled = false;
                            }
                        }, 3000);
                    }
                } else {
                    // Default back for multi-brand mode leaves this activity, and the slide
                    // animation applies to that transition.
                    super.onBackPressed();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            } else if (currentFragment == POINT_DETAIL_FRAGMENT) {
                displayPointHistoryFragment();
            } else if (currentFragment == ADD_GIRL_CHILD_FRAGMENT) {
                displayUserDetailFragment();
            }else if (currentFragment == DEALER_DETAIL_FRAGMENT) {
                displaySearchDealerFragment();
            } else if (currentFragment == REDEEM_DETAIL_FRAGMENT) {
                displayRedeemHistoryFragment();
            } else displayProductVerificationFragment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action; every other item goes to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each branch swaps the content frame or starts an action. The drawer is closed for every
        // id, including ids no branch matches, and true is returned so the item shows as selected.
        if (id == R.id.point_history) {
            getSupportActionBar().setTitle("Point History");
            displayPointHistoryFragment();
        } else if (id == R.id.home) {
            // The brand name becomes the title only when the application has a brand with a
            // non-empty name; otherwise the previous title stays.
            Brand brand = ((NextStepUpApplication)getApplicationContext()).getBrand();
            String brandName = brand == null ? null : brand.getbrandName();
            if (brandName != null && brandName.length() > 0) {
                getSupportActionBar().setTitle(brandName);
            }

            displayProductVerificationFragment();
        } else if (id == R.id.redeem_history) {


            Brand brand = ((NextStepUpApplication)getApplicationContext()).getBrand();
            String brandName = brand == null ? null : brand.getbrandName();
            if (brandName != null && brandName.length() > 0) {
                getSupportActionBar().setTitle(brandName);
            }

            displayRedeemHistoryFragment();
        } else if (id == R.id.my_profile) {
            getSupportActionBar().setTitle("Profile");
            displayUserProfileFragment();
        } else if (id == R.id.scan_cheque) {
            // Launches the cropper for a cheque photo; the result comes back through the crop case
            // of onActivityResult.
            scanCheque();
        } else if (id == R.id.debug) {
            displayDebugFragment();
        } else if (id == R.id.debuglogs) {
            // Hands the debug logs to Utils for sharing and leaves the content frame unchanged.
            Utils.shareDebugLogs(this);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Keeps the new editor in editUserProfileFragment so crop results reach its updateImage. The
     * field stays set after the user moves to other screens, until scanCheque clears it.
     */
    public void displayUserDetailFragment() {
        editUserProfileFragment = new EditUserProfileFragment();
        getFragmentManager().beginTransaction().replace(R.id.content_frame, editUserProfileFragment).commit();
        currentFragment = USER_DETAIL_FRAGMENT;
    }

    public void displayUserProfileFragment() {
        UserProfileFragment fragment = new UserProfileFragment();
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        currentFragment = USER_PROFILE_FRAGMENT;
    }

    public void displayPointDetailFragment(PointHistory pointHistory) {
        // The point history entry is handed over through the constructor, which keeps it in the
        // arguments.
        Fragment fragment = new PointDetailsFragment(pointHistory);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        // Back from this screen returns to the point history list.
        currentFragment = POINT_DETAIL_FRAGMENT;
    }

    /**
     * Back from this screen returns to the redeem history list.
     */
    public void displayRedeemDetailFragment(RedeemHistory redeemHistory) {
        Fragment fragment = new RedeemDetailFragment(redeemHistory);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        currentFragment = REDEEM_DETAIL_FRAGMENT;
    }

    /**
     * Passes an empty argument Bundle, so the fragment receives no data from here.
     */
    public void displayPointHistoryFragment() {
        getSupportActionBar().setTitle("Point History");
        Fragment fragment = new PointHistoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        currentFragment = POINT_HISTORY_FRAGMENT;
    }

    /**
     * Each call creates a fresh fragment and re-points the field to it, so earlier instances no
     * longer receive scan results or point updates.
     */
    public void displayProductVerificationFragment() {
        productVerificationFragment = new ProductVerificationFragment();
        Bundle args = new Bundle();
        productVerificationFragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, productVerificationFragment).commit();
        currentFragment = PRODUCT_VERIFICATION_FRAGMENT;

        // With no brand, or a brand whose name is empty, the title keeps whatever was set before.
        NextStepUpApplication applicationContext = (NextStepUpApplication) getApplicationContext();
        if (applicationContext.getBrand() != null) {
            String brandName = applicationContext.getBrand().getbrandName();
            if (brandName != null && brandName.length() > 0) {
                getSupportActionBar().setTitle(brandName);
            }
        }
    }

    public void displayRedeemHistoryFragment() {
        RedeemHistoryFragment fragment = new RedeemHistoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        currentFragment = REDEEM_HISTORY_FRAGMENT;

        NextStepUpApplication applicationContext = (NextStepUpApplication) getApplicationContext();
        String brandName = applicationContext.getBrand() == null ? null : applicationContext.getBrand().getbrandName();
        if (brandName != null && brandName.length() > 0) {
            getSupportActionBar().setTitle(brandName);
        }
    }

    /**
     * Recorded with a literal instead of a constant. onBackPressed has no branch for it, so back
     * from here goes to the verification screen.
     */
    public void displayComingSoonFragment() {
        ComingSoonFragment fragment = new ComingSoonFragment();
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        currentFragment = "COMING_SOON_FRAGMENT";
    }

    /**
     * Sets the title after the commit, and back from here leads to the verification screen.
     */
    public void displayDebugFragment() {
        DebugFragment fragment = new DebugFragment();
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        currentFragment = "DEBUG_FRAGMENT";
        getSupportActionBar().setTitle("Debug Logs");
    }

    /**
     * Back from the dealer detail screen returns here.
     */
    public void displaySearchDealerFragment() {
        Fragment fragment = new SearchDealerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        currentFragment = SEARCH_DEALER_FRAGMENT;
    }

    public void displayAddGirlChildFragment() {
        Fragment fragment = new AddGirlChildFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        currentFragment = ADD_GIRL_CHILD_FRAGMENT;
    }

    /**
     * Shows SendPointsFragment and passes the dealer's mobile number under the
     * "receiver_mobile_no" argument key. Recording DEALER_DETAIL_FRAGMENT makes back return to the
     * dealer search.
     */
    public void displayDealerDetailFragment(String dealerMobileNo) {
        Fragment fragment = new SendPointsFragment();
        Bundle args = new Bundle();
        args.putString("receiver_mobile_no", dealerMobileNo);
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        currentFragment = DEALER_DETAIL_FRAGMENT;
    }

    /**
     * A single entry point for three flows, told apart by request code. The log line at the top
     * runs for every result, not only for scans.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        Utils.logDebug("SCAN Response", " Scan done");
        switch (requestCode) {
            // result of the in-app update flow
            case UpdateManagerConstant.REQUEST_CODE:{
                // Any result other than RESULT_OK, such as the user backing out, starts the
                // immediate update again, so the flow repeats until it returns RESULT_OK.
                if (resultCode != RESULT_OK) {
                    requestUpdate();
                }
                break;
            }
            // Request code 0 is the QR scanner flow.
            case ZBAR_SCANNER_REQUEST:
                if (resultCode == RESULT_OK) {
                    Utils.logDebug("SCAN Response", " Scan result ok");

                    // Stores the scanned text on the fragment, then verifies it with type "QRC".
                    // This path expects both productVerificationFragment and dataIntent to be
                    // non-null on RESULT_OK.
                    productVerificationFragment.qrCode = dataIntent.getStringExtra("SCAN_RESULT");
                    productVerificationFragment.verifyProduct("QRC", dataIntent.getStringExtra("SCAN_RESULT"));

                } else if (resultCode == RESULT_CANCELED && dataIntent != null) {
                    Utils.logDebug("SCAN Response", " Scan result canceled");
                    // A cancelled scan may carry an ERROR_INFO extra, which is shown as a toast
                    // only when non-empty. A cancel without an intent falls through to the
                    // "unknown" log.
                    String error = dataIntent.getStringExtra("ERROR_INFO");
                    if (!TextUtils.isEmpty(error)) {
                        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                    }
                } else Utils.logDebug("SCAN Response", " Scan result unknown");
                break;

            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // The result is read before resultCode is checked because the error branch needs
                // it for its message.
                CropImage.ActivityResult result = CropImage.getActivityResult(dataIntent);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    // A cropped image goes to the profile editor whenever
                    // displayUserDetailFragment has set editUserProfileFragment. Only while that
                    // field is null (scanCheque clears it) is the crop treated as a cheque photo
                    // and uploaded.
                    if(editUserProfileFragment != null) {
                        editUserProfileFragment.updateImage(resultUri);
                    } else {
                        saveChequeImage(resultUri);
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // The message text comes from the exception the cropper reports in its result.
                    Toast.makeText(this, "Cropping failed: " + result.getError().getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    /*
    * Requests the runtime permissions that are not granted yet.
    * */

    public boolean checkAndRequestPermissions() {
        // Collects only the missing permissions, so the system prompt covers just those. For
        // example, with location and camera granted but storage and phone state denied, two
        // permissions are requested and false is returned. True means all four were already
        // granted; false means a request is pending and its outcome arrives later under
        // REQUEST_ID_MULTIPLE_PERMISSIONS.
        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        int externalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int statePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (externalPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (statePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Fetches the state list and stores it in ConfigData for other screens; nothing is shown to
     * the user on success or failure.
     */
    public void loadStates() {
        String deviceId = "";
        // no IMEI is read; the Firebase instance id is used as device id
        if (deviceId.length() == 0) {
            Utils.logDebug("", "IMEI is " + deviceId +" Now using Firebase Instance id");

            deviceId = FirebaseInstanceId.getInstance().getId();
        }
        SharedPreferences sharedPreferences = getSharedPreferences("Mobile_Verification_Settings", MODE_PRIVATE);
        NextStepUpApplication application = (NextStepUpApplication) getApplicationContext();
        // Tokens are stored per brand under the brand id followed by "token_key"; brand id "12",
        // for example, reads the key "12token_key". With no brand the token becomes "", and the
        // guard below returns before any request.
        String tokenKey = application.getBrand() == null ? "" : sharedPreferences.getString(application.getBrand().getBrandId() + "token_key", "");
        String mNo = sharedPreferences.getString("mobile_no", "");
        HashMap<String, String> params = new HashMap<String, String>();
        // getString is given a non-null default, so a missing key yields "" rather than null; this
        // guard mainly stops on a missing brand or brand id.
        if(application.getBrand() == null || application.getBrand().getBrandId() == null || tokenKey == null || deviceId == null || mNo == null)
            return;

        params.put("token_key", tokenKey);
        params.put("imei_no", deviceId);
        params.put("brand_id", application.getBrand().getBrandId());
        if (mNo != null) params.put("mobile_no", mNo);

        // Filled in the success callback and then assigned to ConfigData as a whole list.
        final ArrayList<NameId> statesList = new ArrayList<NameId>();
        final RequestManager requestManager = RequestManager.getInstance();
        requestManager.fetchStateList(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    Log.e("", "User roles loaded response:" + new String(bytes));
                    JSONObject response = new JSONObject(new String(bytes));
                    // When "data" is not an array, the list stays empty and that empty list still
                    // replaces the stored one.
                    if(response.get("data") instanceof JSONArray){
                        JSONArray states = (JSONArray) response.get("data");
                        for(int ii = 0; ii < states.length(); ii++){
                            JSONObject stateObject = states.getJSONObject(ii);
                            if(stateObject != null) {
                                NameId nameId = new NameId();
                                // A missing "id" or "name" throws JSONException, which skips the
                                // assignment below, so ConfigData keeps its previous list.
                                nameId.setId(stateObject.getString("id"));
                                nameId.setName(stateObject.getString("name"));
                                statesList.add(nameId);
                            }
                        }
                    }
                    ConfigData.sharedConfigData().statesList = statesList;

                } catch (JSONException jse) {
                    jse.printStackTrace();
                    Log.e("", "User roles loaded response parsing  error" + new String(bytes));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Failures are only logged, and ConfigData's states list stays as it was.
                Log.e("", "User role request failed");

            }
        });
    }

    /**
     * Loads the user profile into ConfigData.user and the drawer header. It is also responsible
     * for hiding the progress dialog that onCreate opened.
     */
    public void loadData() {
        String deviceId = "";
        // no IMEI is read; the Firebase instance id is used as device id
        if (deviceId.length() == 0) {
            // deviceId is always empty here, so the Firebase instance id is always used.
            Utils.logDebug("", "IMEI is " + deviceId +" Now using Firebase Instance id");

            deviceId = FirebaseInstanceId.getInstance().getId();
        }
        SharedPreferences sharedPreferences = getSharedPreferences("Mobile_Verification_Settings", MODE_PRIVATE);
        NextStepUpApplication application = (NextStepUpApplication) getApplicationContext();
        if(application == null || application.getBrand() == null || application.getBrand().getBrandId() == null) {
            // nothing is requested, so the progress dialog opened in onCreate is hidden here
            Utils.showHideProgress(this, false, "Pease wait","Loading user details");
            return;
        }

        // Uses the same per-brand token key scheme as loadStates.
        String tokenKey = sharedPreferences.getString(application.getBrand().getBrandId() + "token_key", "");
        String mNo = sharedPreferences.getString("mobile_no", "");
        HashMap<String, String> params = new HashMap<String, String>();
        if(application.getBrand() == null || application.getBrand().getBrandId() == null || tokenKey == null || deviceId == null || mNo == null)
            return;

        params.put("token_key", tokenKey);
        params.put("imei_no", deviceId);
        params.put("brand_id", application.getBrand().getBrandId());
        if (mNo != null) {
            params.put("mobile_no", mNo);
            // The mobile number becomes TestFairy's correlation id for this session.
            TestFairy.setCorrelationId(mNo);
        }

        final RequestManager requestManager = RequestManager.getInstance();
        requestManager.getUserDetails(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The dialog is hidden first so it closes even if the parsing below fails.
                Utils.showHideProgress(DashboardActivity.this, false, "Pease wait","Loading user details");
                // The AppUpdater check against Google Play starts only after user details have
                // arrived.
                AppUpdater appUpdater = new AppUpdater(DashboardActivity.this);
                appUpdater.setUpdateFrom(UpdateFrom.GOOGLE_PLAY);
                appUpdater.setDisplay(Display.DIALOG);
                appUpdater.start();

                Log.e("", "User details loaded: " + new String(bytes));
                try {
                    JSONObject response = new JSONObject(new String(bytes));

                    ConfigData configData = ConfigData.sharedConfigData();
                    // A new User replaces the old one before parsing. Since getString throws on a
                    // missing key, a reply that lacks any field leaves ConfigData.user partly
                    // filled and shows the error dialog.
                    configData.user = new User();
                    configData.user.setDisplayName(response.getString("display_name"));
                    configData.user.setDob(response.getString("user_dob"));
                    configData.user.setEmailId(response.getString("user_email"));
                    configData.user.setPoints(response.getString("u_total_point"));
                    configData.user.setGender(response.getString("user_gender"));
                    configData.user.setUserRole(response.getString("u_role"));
                    configData.user.setEarnedPoints(response.getString("u_earned_point"));
                    configData.user.setSentPoints(response.getString("u_sent_point"));
                    configData.user.setReceivedPoints(response.getString("u_received_point"));
                    configData.user.setCust_id(response.getString("cust_id"));
                    configData.user.setUserTitle(response.getString("title"));
                    configData.user.setFull_address(response.getString("full_address"));
                    configData.user.setCity(response.getString("city"));
                    configData.user.setDistrict(response.getString("district"));
                    configData.user.setPin_code(response.getString("pin_code"));
                    configData.user.setState(response.getString("state"));
                    configData.user.setEducation(response.getString("education"));
                    configData.user.setAnniversary(response.getString("anniversary"));
                    configData.user.setLicence_no(response.getString("licence_no"));
                    configData.user.setAdhar_no(response.getString("adhar_no"));
                    configData.user.setPan_no(response.getString("pan_no"));
                    configData.user.setBank_account_no(response.getString("bank_account_no"));
                    configData.user.setAccount_type(response.getString("account_type"));
                    configData.user.setBank_name(response.getString("bank_name"));
                    configData.user.setIfsc_code(response.getString("ifsc_code"));
                    configData.user.setBank_branch(response.getString("bank_branch"));
                    configData.user.setUser_level(response.getString("user_level"));
                    configData.user.setUser_image(response.getString("user_image"));

                    // Pushes the new totals into the verification screen when it exists.
                    if (productVerificationFragment != null)
                        productVerificationFragment.updateTotalPoints();

                    if (configData.user.getUser_image() != null && configData.baseURL != null) {
                        // The image name is appended to baseURL under "/public/thumbs/"; for
                        // example, user_image "a.jpg" loads baseURL + "/public/thumbs/a.jpg". The
                        // circle drawable shows while loading and on error.
                        Ion.with(profileImage).placeholder(R.drawable.circle).error(R.drawable.circle).load(configData.baseURL + "/public/thumbs/" + configData.user.getUser_image());
                    }
                    displayNameTextView.setText(configData.user.getDisplayName());
                    emailTextView.setText(configData.user.getEmailId());
                    totalPointsTextView.setText(configData.user.getPoints());
                    // The balance label repeats the total points, and the redeemed label shows the
                    // sent points.
                    balance.setText(configData.user.getPoints());
                    received.setText(configData.user.getReceivedPoints());
                    redeemed.setText(configData.user.getSentPoints());
                    earned.setText(configData.user.getEarnedPoints());

                    NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
                    Menu menuNav = navigationView.getMenu();
                    menuNav.findItem(R.id.debug);

                } catch (JSONException jse) {
                    jse.printStackTrace();
                    displayError();
                    Log.e("", "User details loaded response parsing  error" + new String(bytes));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Hidden before the body is inspected, for the same reason as on success.
                Utils.showHideProgress(DashboardActivity.this, false, "Pease wait","Loading user details");
                try {
                    JSONObject response;
                    // A null body makes the String constructor throw. The broad catch below turns
                    // that, and any non-JSON body, into the generic error dialog.
                    response = new JSONObject(new String(bytes));
                    final String errorStr = response.getString("error");
                    // Only this error text, compared ignoring case, starts the reset flow; any
                    // other error string goes to displayError.
                    if (errorStr != null && errorStr.equalsIgnoreCase("Invalid Token/IMEI")) {
                        Log.e("", "Invalid token");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                SweetAlertDialog pDialog = new SweetAlertDialog(DashboardActivity.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Oops..")
                                        .setContentText(errorStr)
                                        .setConfirmText("OK")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();
                                                // drop the stored verification and token, then start over
                                                SharedPreferences sharedPreferences = getSharedPreferences("Mobile_Verification_Settings", MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putBoolean("mobile_number_is_verified", false);
                                                // Removing the per-brand token and clearing the
                                                // verified flag sends the user back through
                                                // verification. commit writes synchronously before
                                                // the next activity starts.
                                                editor.remove(((NextStepUpApplication)getApplicationContext()).getBrand().getBrandId() + "token_key");
                                                editor.commit();
                                                Intent intent = new Intent(DashboardActivity.this, ProductCategorySelectorActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                pDialog.show();

                                Button btn = (Button) pDialog.findViewById(R.id.confirm_button);
                                btn.setBackgroundColor(ContextCompat.getColor(DashboardActivity.this, R.color.colorAccent));
                            }
                        });
                        // Returning here keeps the generic error dialog from appearing on top of
                        // this one.
                        return;
                    }
                } catch (Exception je) {
                    je.printStackTrace();
                }
                displayError();

                if (bytes != null) {
                    Log.e("", "User details request failed" + new String(bytes));
                }
            }
        });
    }

    /**
     * Fetches ad banner entries into ConfigData.adBannerUrls using the same identity parameters as
     * the user-detail request.
     */
    public void loadAdBannerUrls() {
        String deviceId = "";
        // no IMEI is read; the Firebase instance id is used as device id
        if (deviceId.length() == 0) {
            // deviceId is always empty here as well, so the Firebase id is used.
            Utils.logDebug("", "IMEI is " + deviceId +" Now using Firebase Instance id");


            deviceId = FirebaseInstanceId.getInstance().getId();
        }
        SharedPreferences sharedPreferences = getSharedPreferences("Mobile_Verification_Settings", MODE_PRIVATE);
        NextStepUpApplication nextStepUpApplication = (NextStepUpApplication) getApplicationContext();
        if(nextStepUpApplication == null || nextStepUpApplication.getBrand() == null || nextStepUpApplication.getBrand().getBrandId() == null)
            return;
        String tokenKey = sharedPreferences.getString(nextStepUpApplication.getBrand().getBrandId() + "token_key", "");
        String mNo = sharedPreferences.getString("mobile_no", "");
        HashMap<String, String> params = new HashMap<String, String>();
        if(nextStepUpApplication.getBrand() == null || nextStepUpApplication.getBrand().getBrandId() == null || tokenKey == null || deviceId == null || mNo == null)
            return;

        params.put("token_key", tokenKey);
        params.put("imei_no", deviceId);
        params.put("brand_id", nextStepUpApplication.getBrand().getBrandId());
        if (mNo != null) {
            params.put("mobile_no", mNo);
            TestFairy.setCorrelationId(mNo);
        }

        final RequestManager requestManager = RequestManager.getInstance();
        requestManager.getBannerUrls(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                Log.e("", "Banner Urls loaded: " + new String(bytes));
                try {
                    ConfigData configData = ConfigData.sharedConfigData();
                    // The list is replaced before parsing, so after a parse error it holds only
                    // the entries read before the failing one.
                    configData.adBannerUrls = new ArrayList<>();

                    JSONObject response = new JSONObject(new String(bytes));
                    // Banners are read from the "result" array, not the "data" key that the state
                    // list uses.
                    JSONArray adUrls = response.getJSONArray("result");
                    JSONObject adUrlObject;
                    for (int index = 0; index < adUrls.length(); index++) {
                        adUrlObject = adUrls.getJSONObject(index);
                        Log.e("", "Json object ad urls list " + adUrlObject);
                        if (adUrlObject != null) {
                            AdBanner adBannerUrl = new AdBanner();
                            adBannerUrl.setTitle(adUrlObject.getString("title"));
                            // Each banner's image address comes from "add_image" and its
                            // description from "img_desc"; any missing key ends the loop with a
                            // JSONException.
                            adBannerUrl.setUrl(adUrlObject.getString("add_image"));
                            adBannerUrl.setDescription(adUrlObject.getString("img_desc"));
                            configData.adBannerUrls.add(adBannerUrl);
                        }
                    }

                } catch (JSONException jse) {
                    jse.printStackTrace();
                    // A parse error shows the same dialog as a failed user-detail load, including
                    // its "Failed to load user details!" text unless the device is offline.
                    displayError();
                    Log.e("", "Ad Banner response parsing  error" + new String(bytes));
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Failures are only logged, and adBannerUrls stays as it was.
                Utils.logDebug("", "faled to load banner url");
            }
        });
    }

    /**
     * The connectivity check runs on a new background thread, and only the dialog is built on the
     * UI thread through runOnUiThread. The message is chosen once for each call.
     */
    public void displayError() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = "Failed to load user details!";
                if(!Utils.hasActiveInternetConnection()) {
                    error = "You are not connected to internet!";
                }
                final String errorMessage = error;
                runOnUiThread(new Runnable() {
                    public void run() {
                        SweetAlertDialog pDialog = new SweetAlertDialog(DashboardActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Oops..")
                                .setContentText(errorMessage)
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        // Confirming acts like a back press: on the verification
                                        // screen in single-brand mode it starts the exit
                                        // countdown, and elsewhere it navigates according to
                                        // currentFragment.
                                        onBackPressed();
                                    }
                                });
                        pDialog.show();

                        Button btn = (Button) pDialog.findViewById(R.id.confirm_button);
                        btn.setBackgroundColor(ContextCompat.getColor(DashboardActivity.this, R.color.colorAccent));
                    }
                });
            }
        }).start();
    }

    /**
     * Always takes the content-only branch of showDialog, anchored at the bottom and not expanded.
     */
    public void displaySocialShareOptions() {
        showDialog(Gravity.BOTTOM, false, false, false);
    }

    private void showDialog(int gravity, boolean header, boolean footer, boolean expanded) {
        // Lays the share targets out in a three-column grid.
        Holder holder = new GridHolder(3);
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {

            }
        };

        OnItemClickListener itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                TextView textView = (TextView) view.findViewById(R.id.text_view);
                String clickedAppName = textView.getText()
                        .toString();

                dialog.dismiss();
                Toast.makeText(DashboardActivity.this, clickedAppName + " clicked", Toast.LENGTH_LONG)
                        .show();
            }
        };

        OnDismissListener dismissListener = new OnDismissListener() {
            @Override
            public void onDismiss(DialogPlus dialog) {
            }
        };

        OnCancelListener cancelListener = new OnCancelListener() {
            @Override
            public void onCancel(DialogPlus dialog) {
            }
        };

        // The adapter supplies the share targets whose positions the content-only dialog maps to
        // channels.
        BaseAdapter adapter = new SocialShareAdapter(this, true);

        // The header and footer flags pick one of four builders. Only the content-only builder
        // routes taps to share actions; the other three log the tap.
        if (header && footer) {
            showCompleteDialog(holder, gravity, adapter, clickListener, itemClickListener, dismissListener, cancelListener, expanded);
        } else if (header && !footer) {
            showNoFooterDialog(holder, gravity, adapter, clickListener, itemClickListener, dismissListener, cancelListener, expanded);
        } else if (!header && footer) {
            showNoHeaderDialog(holder, gravity, adapter, clickListener, itemClickListener, dismissListener, cancelListener, expanded);
        } else {
            showOnlyContentDialog(holder, gravity, adapter, itemClickListener, dismissListener, cancelListener, expanded);
        }
    }

    private void showCompleteDialog(Holder holder, int gravity, BaseAdapter adapter, OnClickListener clickListener, OnItemClickListener itemClickListener, OnDismissListener dismissListener, OnCancelListener cancelListener, boolean expanded) {
        DialogPlus dialog = DialogPlus.newDialog(DashboardActivity.this)
                .setContentHolder(holder)
                .setHeader(R.layout.header)
                .setFooter(R.layout.footer)
                .setCancelable(true)
                .setGravity(gravity)
                .setAdapter(adapter)
                .setOnClickListener(clickListener)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        Log.d("DialogPlus", "onItemClick() called with: item = [" + item + "], position = [" + position + "]");
                    }
                })
                .setOnDismissListener(dismissListener)
                .setExpanded(expanded)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOnCancelListener(cancelListener)
                .setOverlayBackgroundResource(android.R.color.transparent)
                .create();
        dialog.show();
    }

    private void showNoFooterDialog(Holder holder, int gravity, BaseAdapter adapter, OnClickListener clickListener, OnItemClickListener itemClickListener, OnDismissListener dismissListener, OnCancelListener cancelListener, boolean expanded) {
        DialogPlus dialog = DialogPlus.newDialog(DashboardActivity.this)
                .setContentHolder(holder)
                .setHeader(R.layout.header)
                .setCancelable(true)
                .setGravity(gravity)
                .setAdapter(adapter)
                .setOnClickListener(clickListener)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        Log.d("DialogPlus", "onItemClick() called with: item = [" + item + "], position = [" + position + "]");
                    }
                })
                .setOnDismissListener(dismissListener)
                .setOnCancelListener(cancelListener)
                .setExpanded(expanded)
                .create();
        dialog.show();
    }

    private void showNoHeaderDialog(Holder holder, int gravity, BaseAdapter adapter, OnClickListener clickListener, OnItemClickListener itemClickListener, OnDismissListener dismissListener, OnCancelListener cancelListener, boolean expanded) {
        DialogPlus dialog = DialogPlus.newDialog(DashboardActivity.this)
                .setContentHolder(holder)
                .setFooter(R.layout.footer)
                .setCancelable(true)
                .setGravity(gravity)
                .setAdapter(adapter)
                .setOnClickListener(clickListener)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        Log.d("DialogPlus", "onItemClick() called with: item = [" + item + "], position = [" + position + "]");
                    }
                })
                .setOnDismissListener(dismissListener)
                .setOnCancelListener(cancelListener)
                .setExpanded(expanded)
                .create();
        dialog.show();
    }

    private void showOnlyContentDialog(Holder holder, int gravity, BaseAdapter adapter, OnItemClickListener itemClickListener, OnDismissListener dismissListener, OnCancelListener cancelListener, boolean expanded) {
        DialogPlus dialog = DialogPlus.newDialog(DashboardActivity.this)
                .setContentHolder(holder)
                .setGravity(gravity)
                .setAdapter(adapter)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        Log.d("DialogPlus", "onItemClick() called with: item = [" + item + "], position = [" + position + "]");
                        // Taps are mapped by position, so the adapter's item order decides the
                        // channel: 0 opens Google, 1 Facebook and 2 messages, and any other
                        // position just closes the dialog.
                        switch (position) {
                            case 0:
                                shareOnGoogle();
                                break;
                            case 1:
                                shareOnFacebook();
                                break;
                            case 2:
                                shareOnMessage();
                                break;
                        }
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(dismissListener)
                .setOnCancelListener(cancelListener)
                .setExpanded(expanded)
                .setCancelable(true)
                .create();
        dialog.show();
    }

    /**
     * Sends the same message and link as the other two share methods; only the social channel
     * differs.
     */
    public void shareOnGoogle() {
        new Shareable.Builder(this)
                .message("Download Rewards App")
                .url("http://rewards-app.example/")
                .socialChannel(Shareable.Builder.GOOGLE_PLUS)
                .build()
                .share();
    }

    public void shareOnFacebook() {
        new Shareable.Builder(this)
                .message("Download Rewards App")
                .url("http://rewards-app.example/")
                .socialChannel(Shareable.Builder.FACEBOOK)
                .build()
                .share();
    }

    public void shareOnMessage() {

        new Shareable.Builder(this)
                .message("Download Rewards App")
                .url("http://rewards-app.example/")
                .socialChannel(Shareable.Builder.MESSAGES)
                .build()
                .share();
    }

    /**
     * Builds the timestamp used in the cheque image name. "hh" is the 12-hour field, so 15:05:09
     * contributes "030509", the same as 03:05:09. The result is null only if formatting throws.
     */
    public String convertDateToString() {
        SimpleDateFormat sdf = null;
        String strDate = null;
        sdf = new SimpleDateFormat("yyyyMMddhhmmss");

        try {
            Date date = new Date();
            strDate = sdf.format(date);
        } catch (Exception ex) {
            System.out.println(ex);
        }

        return strDate;
    }

    /**
     * Uploads the cropped cheque as a multipart request with the same identity fields as the other
     * requests. The application's brand must be set, because getBrand() is dereferenced here
     * without a check.
     */
    public void saveChequeImage(Uri uri) {
        String deviceId = "";
        // no IMEI is read; the Firebase instance id is used as device id
        if (deviceId.length() == 0) {
            Utils.logDebug("", "IMEI is " + deviceId +" Now using Firebase Instance id");

            deviceId = FirebaseInstanceId.getInstance().getId();
        }

        SharedPreferences sharedPreferences = getSharedPreferences("Mobile_Verification_Settings", MODE_PRIVATE);
        String tokenKey = sharedPreferences.getString(((NextStepUpApplication)getApplicationContext()).getBrand().getBrandId() + "token_key", "");
        String mNo = sharedPreferences.getString("mobile_no", "");

        HashMap<String, String> parameters = new HashMap<String, String>();
        if (mNo != null)
            parameters.put("mobile_no", mNo);
        if (deviceId != null)
            parameters.put("imei_no", deviceId);
        parameters.put("token_key", tokenKey);

        Random rand = new Random();
        // two-digit random suffix (10..99)
        int n = rand.nextInt(90) + 10;

        // Joins mobile number, timestamp and suffix with underscores; for mobile number M,
        // timestamp T and suffix 42, for example, it gives M_T_42.
        String name_of_image = mNo + "_" + convertDateToString() + "_" + n;

        // Hidden again in the callback, whether the upload succeeds or fails.
        Utils.showHideProgress(this, true, "Please wait...", "Image upload is in progress");
        // The file is opened from uri.getPath(), so the Uri from the cropper must point at a local
        // file.
        Ion.with(this)
                .load(NetworkController.getAbsoluteUrl("/public/uploadcheque.php"))
                .setMultipartParameter("mobile_no", mNo)
                .setMultipartParameter("imei_no", deviceId)
                .setMultipartParameter("token_key", tokenKey)
                .setMultipartParameter("KEY", "YOUR_API_KEY")
                .setMultipartParameter("app_id", RequestManager.APP_ID)
                .setMultipartParameter("token_key", tokenKey)
                .setMultipartFile("image", "image/jpeg", new File(uri.getPath()))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Utils.showHideProgress(DashboardActivity.this, false,  "Please wait...", "Image upload is in progress");
                        // Only the reply text "Image uploaded", ignoring case, counts as success.
                        // A null result from a failed request, or any other reply, shows the
                        // failure alert.
                        if (result != null && result.equalsIgnoreCase("Image uploaded"))
                            Utils.displaySuccessAlert(DashboardActivity.this, "Cheque uploaded.", 20);
                        else
                            Utils.displayAlert(DashboardActivity.this, "Oops..", "Failed to upload Cheque. Please try again");
                        Utils.logDebug("", "Image Upload response: " + result);
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void scanCheque() {
        // Clearing the field before the cropper starts makes onActivityResult upload the crop as a
        // cheque instead of passing it to the profile editor.
        editUserProfileFragment = null;
        // Requests a 400 by 400 output with guidelines and a rectangular frame; the crop returns
        // under CropImage's request code.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setCropMenuCropButtonTitle("Done")
                .setRequestedSize(400, 400)
                .start(this);
    }
}
