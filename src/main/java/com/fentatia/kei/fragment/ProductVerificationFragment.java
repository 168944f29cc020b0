/*
 * Lets the user check a product code, either typed in or scanned, against the server, while a
 * banner pager rotates ads at the top of the screen. onCreateView binds the pager and then does
 * one of two things: it starts rotation straight away when banners are already cached in
 * ConfigData, or it fetches them through loadAdBannerUrls, whose success handler fills the cache
 * and starts rotation. After that, initialSetup wires up the buttons and the code field. A typed
 * code passes through manualVerification to verifyProduct, which reads the device location, the
 * brand and the saved token, posts them to the server, stores the status and messages on the
 * NextStepUpApplication object, and ends in displayResult showing a dialog. Scanning is started
 * through the hosting activity, and this fragment does not receive the scan result.
 */
package com.fentatia.kei.fragment;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fentatia.kei.R;
import com.fentatia.kei.activity.BarCodeScannerActivity;
import com.fentatia.kei.activity.DashboardActivity;
import com.fentatia.kei.adapter.BannerAdapter;
import com.fentatia.kei.application.NextStepUpApplication;
import com.fentatia.kei.model.AdBanner;
import com.fentatia.kei.model.Brand;
import com.fentatia.kei.model.ConfigData;
import com.fentatia.kei.networking.NetworkController;
import com.fentatia.kei.networking.RequestManager;
import com.fentatia.kei.utils.MVConstants;
import com.fentatia.kei.utils.Utils;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.testfairy.TestFairy;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains logic to verify product code scanned/manually entered by User
 */

public class ProductVerificationFragment extends Fragment implements
        View.OnClickListener,MVConstants {
    public String qrCode = "";
    /**
     * Static, so it is shared by every instance; each onCreateView reassigns it, and the rotation
     * runnable always moves whichever pager was inflated last.
     */
    private static ViewPager mPager;
    /**
     * Index of the next page to show. Because it is static, it carries over to later instances of
     * this screen, so rotation resumes where it stopped.
     */
    private static int currentPage = 0;
    private MaterialEditText productCodeTextView;
    private TextView totalPoints;
    private Button viewMore;
    private TextView userLevel;
    private View currentView;
    private Button verifyButton;
    private ImageView scanImageView;
    private FloatingActionMenu floatingActionMenu;
    private FloatingActionButton manualButton;
    private FloatingActionButton scanButton;
    /**
     * Reset to 0 by initGpsLocation and left at 0 when no location is found, in which case "0.0"
     * is sent.
     */
    private double latitude;
    private double longitude;
    /**
     * Taken from the NetworkController class name, so this fragment's log lines appear under that
     * tag.
     */
    private static final String TAG = NetworkController.class.getSimpleName();
    /**
     * Reloaded from the application object on every verifyProduct call.
     */
    private Brand brand;
    /**
     * Holds the one running rotation timer, so it can be cancelled before it is replaced and when
     * the view is destroyed.
     */
    private Timer swipeTimer;

    /**
     * Auto-advances the banner pager every 2.5 s, starting after 2.5 s. The Timer fires on its own
     * thread, so it posts to a Handler made here, and setCurrentItem runs on the thread that
     * called this method. A timer started earlier by this screen is cancelled first, and the last
     * one ends with the screen's view.
     */
    private void initViewPager() {
        final ConfigData configData = ConfigData.sharedConfigData();

        // Sets a new adapter over the current cache; this matters after loadAdBannerUrls has
        // replaced the banner list.
        mPager.setAdapter(new BannerAdapter(getActivity(), configData.adBannerUrls));
        final Handler handler = new Handler();

        final Runnable Update = new Runnable() {
            public void run() {
                // Wraps around, because the index is used before it is increased: with 3 banners,
                // pages 0, 1 and 2 are shown, then currentPage reaches 3, equals the size and
                // restarts at 0.
                if (currentPage == configData.adBannerUrls.size()) {
                    currentPage = 0;
                }
                mPager.setCurrentItem(currentPage++, true);
            }
        };

        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 2500, 2500);

    }

    /**
     * Fetches the banner list using the saved token, device id, brand id and mobile number; on
     * success it replaces ConfigData.adBannerUrls and restarts rotation. No request is made when
     * the application object has no brand or the brand has no id.
     */
    public void loadAdBannerUrls() {
        String deviceImeiNumber = "";
        // The id starts out empty, so the Firebase instance id is always the value sent as
        // "imei_no".
        if (deviceImeiNumber.isEmpty()) {
            Utils.logDebug("", "IMEI is " + deviceImeiNumber + " Now using Firebase Instance id");
            deviceImeiNumber = FirebaseInstanceId.getInstance().getId();
        }
        SharedPreferences settings = getActivity().getSharedPreferences("Mobile_Verification_Settings", Context.MODE_PRIVATE);

        NextStepUpApplication nextStepUpApplication = ((NextStepUpApplication) getActivity()
                .getApplicationContext());

        if (nextStepUpApplication != null && nextStepUpApplication.getBrand() != null && nextStepUpApplication.getBrand().getBrandId() != null) {
            // getString returns the default "" when no token is stored, so the null check below
            // still passes and an empty token is sent.
            String token_key = settings.getString(nextStepUpApplication.getBrand().getBrandId() + "token_key", "");

            String mobileNumber = settings.getString("mobile_no", "");

            HashMap<String, String> keyValueAdBannerMap = new HashMap<String, String>();
            if (nextStepUpApplication.getBrand() != null && nextStepUpApplication.getBrand().getBrandId() != null
                    && token_key != null && deviceImeiNumber != null && mobileNumber != null) {

                keyValueAdBannerMap.put("token_key", token_key);
                keyValueAdBannerMap.put("imei_no", deviceImeiNumber);
                keyValueAdBannerMap.put("brand_id", nextStepUpApplication.getBrand().getBrandId());
                if (mobileNumber != null) {
                    keyValueAdBannerMap.put("mobile_no", mobileNumber);
                    // Tags the TestFairy session with the mobile number.
                    TestFairy.setCorrelationId(mobileNumber);
                }
                RequestManager.getInstance().getBannerUrls(keyValueAdBannerMap, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        Log.e("", "Banner Urls loaded: "
                                + new String(responseBody));

                        try {


                            ConfigData configData = ConfigData.sharedConfigData();
                            // The cache is replaced before parsing begins, so a parse error leaves
                            // only the banners read before the failure, and rotation is not
                            // restarted.
                            configData.adBannerUrls = new ArrayList<>();
                            JSONObject jsonObject = new JSONObject(new String(responseBody));
                            // Expects a "result" array of objects that each have "title",
                            // "add_image" and "img_desc"; if any of these keys is missing, a
                            // JSONException ends the loop.
                            JSONArray adBannerJsonArray = jsonObject.getJSONArray("result");
                            for (int i = 0; i < adBannerJsonArray.length(); i++) {
                                JSONObject adBannerObject = adBannerJsonArray.getJSONObject(i);
                                Log.e("", "Json object ad urls list " + adBannerObject);
                                if (adBannerObject != null) {
                                    AdBanner adBanner = new AdBanner();
                                    adBanner.setTitle(adBannerObject.getString("title"));
                                    adBanner.setUrl(adBannerObject.getString("add_image"));
                                    adBanner.setDescription(adBannerObject.getString("img_desc"));

                                    configData.adBannerUrls.add(adBanner);
                                }
                            }
                            // Restarts rotation with the newly filled cache, cancelling any timer
                            // already running.
                            initViewPager();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("", "Ad Banner response parsing  error" + new String(responseBody));
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // Failure is only logged; the pager keeps the adapter it was given in
                        // onCreateView.
                        Utils.logDebug("", "faled to load banner url");
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.product_verification, container,
                false);
        // Kept so that initGpsLocation can anchor its Snackbar to this view.
        currentView = rootView;
        mPager = (ViewPager) currentView.findViewById(R.id.pager);
        CircleIndicator indicator = (CircleIndicator) currentView.findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        final ConfigData configData = ConfigData.sharedConfigData();
        // An adapter is set straight away, even over an empty or missing cache, so the pager has
        // one before any data arrives.
        mPager.setAdapter(new BannerAdapter(getActivity(), configData.adBannerUrls));

        // Uses cached banners at once; a missing or empty cache leads to a server fetch instead.
        if (configData.adBannerUrls != null && configData.adBannerUrls.size() > 0) {
            initViewPager();
        } else {
            loadAdBannerUrls();
        }

        initialSetup(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer so it no longer posts page changes to a pager whose view is gone.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
    }

    /**
     * This method initialises the objects from the layout view elements
     */
    public void initialSetup(View view) {
        AdRequest request = new AdRequest.Builder().build();
        productCodeTextView = ((MaterialEditText) view
                .findViewById(R.id.productCode));
        manualButton = ((FloatingActionButton) view.findViewById(R.id.fab));
        scanButton = ((FloatingActionButton) view.findViewById(R.id.fab2));
        floatingActionMenu = (FloatingActionMenu) view.findViewById(R.id.menu);
        scanImageView = (ImageView) view.findViewById(R.id.qrScan);
        verifyButton = (Button) view.findViewById(R.id.verifyProduct);
        userLevel = (TextView) view.findViewById(R.id.userLevel);
        viewMore = (Button) view.findViewById(R.id.viewMore);
        totalPoints = (TextView) view.findViewById(R.id.totalPoints);
        scanImageView.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        viewMore.setOnClickListener(this);
        manualButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);

        // Sets a key listener on the code field so that Enter submits the code and Back leaves the
        // screen.
        productCodeTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back and enter are handled on key-down; other key-down events pass through
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        getActivity().onBackPressed();
                        return true;
                    }

                    // Enter submits the typed code exactly as the verify button does.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        manualVerification();
                        return true;
                    }
                    return false;
                }

                // All events other than key-down are consumed, including key-up events for every
                // key.
                return true;
            }
        });

        // A touch anywhere on the root view hides the soft keyboard from whichever view has focus,
        // and the touch is consumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (getActivity() != null) {
                    View view1 = getActivity().getCurrentFocus();
                    if (view1 != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                    }
                }
                return true;
            }
        });
        // Fills the points and level from the user already cached in ConfigData.
        updateTotalPoints();
    }

    public void updateTotalPoints() {
        // The points and the level are both set only when a cached user with non-null points
        // exists; otherwise the text views keep the text they already have.
        if (ConfigData.sharedConfigData().user != null && ConfigData.sharedConfigData().user.getPoints() != null) {
            totalPoints.setText(ConfigData.sharedConfigData().user.getPoints());
            userLevel.setText(ConfigData.sharedConfigData().user.getUser_level());
        }
    }

    /**
     * This method takes product code scratched code manually entered by User for verification
     */
    public void manualVerification() {
        // Removes any fragment tagged "fragment_edit_name" before the code is checked.
        FragmentManager fm = getFragmentManager();
        Fragment prev = fm.findFragmentByTag("fragment_edit_name");
        if (prev != null) {

            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(prev).commit();
        }
        if (productCodeTextView.getText().toString() != null) {
            // Utils.isValidProductCode decides whether the code is acceptable; an invalid code
            // shows an alert and sends nothing.
            if (!Utils.isValidProductCode(productCodeTextView.getText()
                    .toString())) {
                Utils.logDebug(TAG, "User has not entered any product code");
                Utils.displayAlert(getActivity(), "Oops..",
                        "Please enter scratched code first.");
            } else {
                Utils.logDebug(TAG, "Verify manual product code");
                // "MNL" is the auth medium sent for typed codes.
                verifyProduct("MNL", productCodeTextView.getText()
                        .toString());
            }
        }
    }

    /**
     * This method stores longitude and latitude of User's current location
     */
    public void initGpsLocation() {

        // Reset so that coordinates from an earlier call are never sent again.
        latitude = 0;
        longitude = 0;

        LocationManager locationManager = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);
        // Without fine or coarse location permission, it asks DashboardActivity to request
        // permissions, shows a Snackbar and returns with 0,0; verifyProduct still goes on and
        // sends those zeros.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ((DashboardActivity) getActivity()).checkAndRequestPermissions();
            Snackbar.make(currentView, "Enable location access from device setting", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            return;
        }

        // The last known GPS fix is preferred here, and the last known network fix is the
        // fallback.
        if (locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {

            Location location = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
            }
        } else {
            Location location = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
            }
        }

        // The activity's appLocationService then overrides these values, trying GPS first and
        // network second; the last known values survive only when both of those return null.
        Location location = ((DashboardActivity) getActivity()).appLocationService.getLocation(LocationManager.GPS_PROVIDER);

        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            Utils.logDebug(TAG, "Mobile Location (GPS): \nLatitude: " + latitude + "\nLongitude: " + longitude);
        } else {
            location = ((DashboardActivity) getActivity()).appLocationService.getLocation(LocationManager.NETWORK_PROVIDER);

            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                Utils.logDebug(TAG, "Mobile Location (NW): \nLatitude: " + latitude + "\nLongitude: " + longitude);
            }

        }

    }

    /**
     * This method is used to get product code verification response from brand
     */
    public void verifyProduct(final String authMedium, String code) {

        // A detached fragment has no activity to read preferences from or show progress in.
        if (getActivity() == null) {
            return;
        }

        // Runs first so the coordinates are ready when the request map is built.
        initGpsLocation();

        String deviceImeiNumber = "";
        // The id starts out empty, so the Firebase instance id is always the value sent as
        // "imei_no".
        if (deviceImeiNumber.isEmpty()) {
            Utils.logDebug("", "IMEI is " + deviceImeiNumber + " Now using Firebase Instance id");
            deviceImeiNumber = FirebaseInstanceId.getInstance().getId();
        }
        SharedPreferences settings = getActivity().getSharedPreferences(
                "Mobile_Verification_Settings", Context.MODE_PRIVATE);
        NextStepUpApplication nextStepUpApplication = (NextStepUpApplication) getActivity()
                .getApplicationContext();

        // Falls back to "" when no brand is stored; otherwise the token is read under the brand id
        // followed by "token_key".
        String token_key = nextStepUpApplication.getBrand() == null ? "" : settings.getString(nextStepUpApplication
                .getBrand().getBrandId() + "token_key", "");

        String mobileNumber = settings.getString("mobile_no", "");
        HashMap<String, String> keyValueMap = new HashMap<String, String>();
        brand = ((NextStepUpApplication) getActivity()
                .getApplicationContext()).getBrand();
        // Because getString never returns null with a "" default, this test mainly fails when no
        // brand or brand id is stored, and then the toast below is shown.
        if (brand != null && brand.getBrandId() != null && token_key != null
                && code != null && deviceImeiNumber != null
                && authMedium != null && mobileNumber != null) {

            // Coordinates are sent as decimal text, for example 12.5 becomes "12.5", and the value
            // is "0.0" when no location was found.
            keyValueMap.put("lati", Double.toString(latitude));
            keyValueMap.put("longi", Double.toString(longitude));
            keyValueMap.put("brand_id", brand.getBrandId());
            keyValueMap.put("token_key", token_key);
            keyValueMap.put("code", code);
            keyValueMap.put("imei_no", deviceImeiNumber);
            if (mobileNumber != null) {
                keyValueMap.put("mobile_no", mobileNumber);
            }

            keyValueMap.put("auth_medium", authMedium);

            // Shown here and hidden either by displayResult or by the failure handler.
            Utils.showHideProgress(getActivity(), true, "Please wait...",
                    "Product code verification in progress");

            RequestManager.getInstance().validateProduct(keyValueMap,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            // The user may have left this screen before the answer came.
                            if (getActivity() == null) {
                                return;
                            }
                            if (responseBody != null) {
                                try {
                                    JSONObject serverResponse;
                                    // "status", "msg1" and "msg2" are required, and a missing one
                                    // jumps to the catch below; "msg3" is optional and is set to
                                    // "" when it is absent.
                                    serverResponse = new JSONObject(new String(
                                            responseBody));

                                    NextStepUpApplication nextStepUpApplication = (NextStepUpApplication) getActivity()
                                            .getApplicationContext();
                                    nextStepUpApplication
                                            .setVerificationResponseStatus(serverResponse
                                                    .getString("status"));

                                    nextStepUpApplication
                                            .setVerificationResponseMsg1(serverResponse
                                                    .getString("msg1"));

                                    nextStepUpApplication
                                            .setVerificationResponseMsg2(serverResponse
                                                    .getString("msg2"));

                                    try {
                                        nextStepUpApplication
                                                .setVerificationResponseMsg3(serverResponse
                                                        .getString("msg3"));
                                    } catch (JSONException jse) {
                                        nextStepUpApplication
                                                .setVerificationResponseMsg3("");
                                    }

                                    Utils.logDebug(
                                            TAG,
                                            "Product verification response: "
                                                    + new String(responseBody));

                                    // The code counts as verified for the status "Success" or
                                    // "Used" in any letter case, for example "used"; any other
                                    // status counts as not verified.
                                    if (nextStepUpApplication
                                            .getVerificationResponseStatus()
                                            .equalsIgnoreCase("Success")
                                            || nextStepUpApplication
                                            .getVerificationResponseStatus()
                                            .equalsIgnoreCase("Used")) {
                                        nextStepUpApplication
                                                .setIsProductVerified(true);

                                    } else {
                                        nextStepUpApplication
                                                .setIsProductVerified(false);
                                    }

                                } catch (JSONException e) {
                                    // Only the verified flag and msg1 are reset here, so msg2 and
                                    // msg3 keep whatever values an earlier verification left on
                                    // the application object.
                                    Utils.logDebug(
                                            TAG,
                                            "Product verification response parsing failed: ");
                                    NextStepUpApplication nextStepUpApplication = (NextStepUpApplication) getActivity()
                                            .getApplicationContext();
                                    nextStepUpApplication
                                            .setIsProductVerified(false);
                                    nextStepUpApplication
                                            .setVerificationResponseMsg1("Unexpected response received frome server");
                                    e.printStackTrace();
                                }
                            }

                            // This also runs when the body is null, so the dialog then shows
                            // whatever messages the application object still holds.
                            if (getActivity() != null) {

                                ((DashboardActivity) getActivity()).loadData();
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        displayResult();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            // The error text comes from the body's "error" key and stays empty
                            // when the body is missing or is not JSON.
                            String errorMsg = "";
                            if (responseBody != null) {
                                try {
                                    JSONObject errorObj = new JSONObject(
                                            new String(responseBody));
                                    errorMsg = errorObj.getString("error");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (getActivity() != null) {
                                Utils.logDebug(TAG,
                                        "Product verification failed. "
                                                + errorMsg);
                                // Reports the failure to the server along with the auth medium
                                // that was used.
                                Utils.sendErrorLogToServer(getActivity(), "Error", "402", "ProductVerificationFragment", "237", "Product verification failed" + errorMsg, authMedium);
                                NextStepUpApplication nextStepUpApplication = (NextStepUpApplication) getActivity()
                                        .getApplicationContext();
                                nextStepUpApplication
                                        .setIsProductVerified(false);
                                nextStepUpApplication
                                        .setVerificationResponseMsg1("Product verification failed. "
                                                + errorMsg);
                                // The alert shows a fixed message; the server's error text appears
                                // only in msg1 and in the logs.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        Utils.showHideProgress(getActivity(),
                                                false, "Please wait...",
                                                "Product code verification in progress");
                                        Utils.displayAlert(getActivity(),
                                                "Oops...",
                                                "Product verification failed. ");
                                    }
                                });
                            }
                        }
                    });
        } else {
            // Reached when no brand or brand id is stored on the application object.
            Utils.displayToast(getActivity(), "Please select a brand first", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Method to display product verificaton result
     */
    public void displayResult() {
        // Closes the progress dialog opened by verifyProduct.
        Utils.showHideProgress(getActivity(), false, "Please wait...",
                "Product code verification in progress");

        // Display server response to user
        NextStepUpApplication nextStepUpApplication = (NextStepUpApplication) getActivity()
                .getApplicationContext();

        // Joins msg1 and msg2 with a newline when msg2 is not null, so "A" and "B" become "A\nB".
        String serverResponse = nextStepUpApplication
                .getVerificationResponseMsg1();
        if (nextStepUpApplication.getVerificationResponseMsg2() != null) {
            serverResponse = serverResponse
                    + "\n"
                    + nextStepUpApplication
                    .getVerificationResponseMsg2();
        }

        Utils.logDebug(TAG, "Verification response from server: "
                + serverResponse);

        // The dialog is built with msg3, cannot be dismissed by touching outside it, and once
        // shown is given msg3, the verified flag and the joined message text.
        final CustomDialogClass cdc = new CustomDialogClass(getActivity(), nextStepUpApplication.getVerificationResponseMsg3());
        cdc.setCanceledOnTouchOutside(false);
        cdc.show();

        cdc.loadHtml(nextStepUpApplication.getVerificationResponseMsg3(), nextStepUpApplication.getIsProductVerified(), serverResponse);
        // Clears the field so the next code starts empty.
        productCodeTextView.setText("");

    }

    @Override
    public void onClick(View v) {
        // The fab2 and verifyProduct ids both verify the typed code, and the fab and qrScan ids
        // both open the scanner.
        switch (v.getId()) {
            case R.id.fab2:
            case R.id.verifyProduct:
                manualVerification();
                break;
            case R.id.fab:
            case R.id.qrScan:
                launchOldQRScanner();
                break;
            case R.id.viewMore:
                ((DashboardActivity) getActivity()).displayPointHistoryFragment();
                break;

        }
    }

    /**
     * This method opens QR scanning screen if device has a rear camera
     */

    public void launchOldQRScanner() {

        // check if device has rear facing camera
        if (isCameraAvailable()) {
            // Opens BarCodeScannerActivity only when the device reports a camera.
            Utils.logDebug(TAG, "Rear Facing Camera availabe, starting scanner");
            Intent intent = new Intent(getActivity(),
                    BarCodeScannerActivity.class);
            // The scanner is started through the activity, so its result goes to the activity's
            // onActivityResult with request code ZBAR_SCANNER_REQUEST, not to this fragment.
            getActivity().startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
        } else {
            Utils.logDebug(TAG, "Rear Facing Camera Unavailable");
            Utils.displayToast(getActivity(),
                    "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT);
        }
    }

    /**
     * FEATURE_CAMERA reports a back-facing camera, which is what the scanner checks for.
     */
    public boolean isCameraAvailable() {
        Utils.logDebug(TAG, "Checking camera availability");
        PackageManager pm = getActivity().getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
