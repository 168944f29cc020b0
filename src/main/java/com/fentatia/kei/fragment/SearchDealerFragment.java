/*
 * Lets the user enter a receiver's mobile number, checks it with the server and, when the receiver
 * exists, asks the host DashboardActivity to show that receiver's details. onClick validates the
 * typed number and saves it in receiverMobileNumber before calling searchDealer. searchDealer
 * reads that field, blocks sending to the user's own number, builds the request from shared
 * preferences and the app's brand, and sends it. The response is parsed into a PointReceiver that
 * is stored on the activity. The view also shows the user's points and hides the keyboard on
 * touches that reach the root view.
 */
package com.fentatia.kei.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fentatia.kei.R;
import com.fentatia.kei.activity.DashboardActivity;
import com.fentatia.kei.application.NextStepUpApplication;
import com.fentatia.kei.model.ConfigData;
import com.fentatia.kei.model.PointReceiver;
import com.fentatia.kei.networking.RequestManager;
import com.fentatia.kei.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDealerFragment extends Fragment implements View.OnClickListener {

    public final static String PREFS_NAME = "Mobile_Verification_Settings";

    private Button searchDealer;
    private EditText dealerNumberEditText;
    private TextView totalPointsTextView;

    /**
     * Set only by onClick after validation. searchDealer and its success callback both read it, so
     * it must be set before searchDealer is called.
     */
    private String receiverMobileNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_dealer, container, false);

        dealerNumberEditText = (EditText) rootView.findViewById(R.id.dealerNumber);
        totalPointsTextView = (TextView) rootView.findViewById(R.id.totalPoints);
        searchDealer = (Button) rootView.findViewById(R.id.searchDealer);
        searchDealer.setOnClickListener(this);


        ConfigData configData = ConfigData.sharedConfigData();

        // A user whose role equals "Distributor", ignoring case, is prompted for a brand number.
        // Every other case, including a missing user or role, gets the dealer prompt.
        if (configData.user != null && configData.user.getUserRole() != null && configData.user.getUserRole().equalsIgnoreCase("Distributor")) {
            dealerNumberEditText.setHint("Enter Brand's Mobile Number");
        } else {
            dealerNumberEditText.setHint("Enter Dealer's Mobile Number");
        }

        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                View currentFocus = getActivity().getCurrentFocus();
                if (currentFocus != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
                // Returning false leaves the touch unconsumed, so it still goes on to normal
                // handling after the keyboard is hidden.
                return false;
            }
        });

        if (getActivity() != null) {
            // configData is captured by the Runnable, so it must stay effectively final.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (configData != null && configData.user != null) {
                        totalPointsTextView.setText(configData.user.getPoints());
                    }
                }
            });
        }


        return rootView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.searchDealer) {
            // The raw text is validated and then stored exactly as typed; no prefix is added here.
            if (Utils.isValidMobileNumber(dealerNumberEditText.getText().toString())) {
                receiverMobileNumber = dealerNumberEditText.getText().toString();
                searchDealer();
            } else {
                Utils.displayToast(getActivity(), "Please enter valid mobile number.", 10);
            }
        }
    }


    public void searchDealer() {
        // get IMEI no
        String imeiNo = "";
        if (imeiNo.length() == 0) {
            // can't get imei -- use firebase instance id if available
            //get instance id
            Utils.logDebug("", "IMEI is " + imeiNo + " Now using Firebase Instance id");
            imeiNo = FirebaseInstanceId.getInstance().getId();
        }

        // get token key
        SharedPreferences mobileNoVerificationSettings = this.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        NextStepUpApplication mApp = (NextStepUpApplication) getActivity().getApplicationContext();
        String tokenKey = mApp.getBrand() == null ? "" : mobileNoVerificationSettings.getString(mApp.getBrand().getBrandId() + "token_key", "");
        String mobileNo = mobileNoVerificationSettings.getString("mobile_no", "");


        // compare both dealer mobileno and receiver mobile no if,
        // then, show an alert
        if (mobileNo != null && this.receiverMobileNumber != null && mobileNo.equalsIgnoreCase("91" + this.receiverMobileNumber)) {
            Utils.displayAlert(getActivity(), "Oops..", "You can not send point(s) to yourself. Please check if its a typo mistake.");
            return;
        }


        HashMap<String, String> params = new HashMap<String, String>();
        // This check comes after the self-send alert, so that alert can show even when the brand
        // is missing.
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

        if (this.receiverMobileNumber != null) {
            // receiver_mobile_no goes out without the 91 prefix that the own-number comparison
            // adds.
            params.put("receiver_mobile_no", this.receiverMobileNumber);
        }


        // get point receiver details - network request
        Utils.showHideProgress(getActivity(), true, "Please wait...", "Fetching point receiver details.");
        RequestManager requestManager = RequestManager.getInstance();
        requestManager.getPointReceiverUserDetails(params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // The progress is hidden before parsing, so each outcome below, whether alert or
                // navigation, starts with it closed.
                Utils.showHideProgress(getActivity(), false, "Please wait...", "Fetching point receiver details.");

                try {
                    Utils.logDebug("", "Search dealer loaded response:" + new String(response));
                    JSONObject object = new JSONObject(new String(response));
                    PointReceiver pointReceiver = new PointReceiver();
                    // getString and getBoolean throw JSONException when a key is missing, so every
                    // listed key must be present and status must read as a boolean. Otherwise the
                    // unexpected-response alert shows instead.
                    pointReceiver.setState(object.getString("u_state"));
                    pointReceiver.setCountry(object.getString("u_country"));
                    pointReceiver.setStreet(object.getString("u_street"));
                    pointReceiver.setEmailId(object.getString("u_email"));
                    pointReceiver.setDisplayName(object.getString("u_dpname"));
                    pointReceiver.setUserRole(object.getString("u_role"));
                    pointReceiver.setStatus(object.getBoolean("status"));

                    // store information in datamodel
                    ((DashboardActivity) getActivity()).pointReceiver = pointReceiver;


                    // The receiver is stored on the activity even when status is false. Only a
                    // true status moves on, passing the typed number along.
                    if (pointReceiver.getStatus()) {
                        ((DashboardActivity) getActivity()).displayDealerDetailFragment(receiverMobileNumber);
                    } else {
                        Utils.displayAlert(getActivity(), "Oops..", "Receiver not found. Please check the mobile number.");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.logDebug("", "Search dealer loaded response parsing  error" + new String(response));
                    Utils.displayAlert(getActivity(), "Oops..", "Unexpected response from server.");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Utils.showHideProgress(getActivity(), false, "Please wait...", "Fetching point receiver details.");
                Utils.logDebug("", "Search dealer request failed");

                // Every failure ends here with the same alert, whatever the status code.
                Utils.displayAlert(getActivity(), "Oops..", "Search dealer request failed");
            }
        });
    }
}
