/*
 * Screen where the user types the one-time password sent to the mobile number stored in
 * "Mobile_Verification_Settings". A tap on the verify button hides the keyboard and calls
 * verifyOtp, which posts the number, the Firebase instance id, the code and the brand id through
 * RequestManager. When the reply carries "token_key", the number is marked verified and the token
 * is saved under the brand id plus "token_key", the key that SendPointsFragment and
 * UserProfileFragment read; the host ProductCategorySelectorActivity then moves to product
 * verification. Failures close the progress dialog and show an alert, and an HTTP failure is also
 * reported to the server.
 */
package com.fentatia.kei.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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
import com.fentatia.kei.activity.ProductCategorySelectorActivity;
import com.fentatia.kei.application.NextStepUpApplication;
import com.fentatia.kei.model.Brand;
import com.fentatia.kei.networking.RequestManager;
import com.fentatia.kei.utils.MVConstants;
import com.fentatia.kei.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateOtpFragment extends Fragment implements View.OnClickListener, MVConstants {
    private EditText otpEditText;
    private TextView mobileNumTextView;
    /**
     * Read from the preferences on creation for display and read again in verifyOtp, so the number
     * sent is whatever is stored at the moment of the tap.
     */
    private String mobileNumber;

    boolean otpReceived = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.otp_verification, container, false);

        Button button = (Button) rootView.findViewById(R.id.otp_verification_button_fab);
        button.setOnClickListener(this);

        otpEditText = (EditText) rootView.findViewById(R.id.otpNumber);

        mobileNumTextView = (TextView) rootView.findViewById(R.id.mobileNumber);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Mobile_Verification_Settings", Context.MODE_PRIVATE);
        mobileNumber = sharedPreferences.getString("mobile_no", "");
        // Shown with a leading plus, so a stored "123" displays as "+123".
        mobileNumTextView.setText("+" + mobileNumber);

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.otp_verification_button_fab:
                // getActivity() is null once the fragment is detached, and the tap is then
                // ignored.
                if (getActivity() != null) {
                    View view1 = getActivity().getCurrentFocus();
                    if (view1 != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                    }
                    verifyOtp(otpEditText.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    public void verifyOtp(String otpNumber) {
        // Empty input shows an alert and posts nothing; any other text is sent exactly as typed.
        if (otpNumber != null && !otpNumber.equalsIgnoreCase("")) {
            Utils.showHideProgress(getActivity(), true, "Please wait...", "Waiting for OTP verification");
            HashMap<String, String> hashMap = new HashMap<String, String>();
            // deviceId starts empty, so the Firebase instance id is always the value sent as
            // "imei_no".
            String deviceId = "";
            if (deviceId.length() == 0) {
                Utils.logDebug("", "IMEI is " + deviceId + " Now using Firebase Instance id");
                deviceId = FirebaseInstanceId.getInstance().getId();
            }
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Mobile_Verification_Settings", Context.MODE_PRIVATE);
            mobileNumber = sharedPreferences.getString("mobile_no", "");

            if (mobileNumber != null) {
                hashMap.put("mobile_no", mobileNumber);
            }
            if (deviceId != null) {
                hashMap.put("imei_no", deviceId);
            }
            if (otpNumber != null) {
                hashMap.put("otp", otpNumber);
            }
            NextStepUpApplication nextStepUpApplication = (NextStepUpApplication) getActivity().getApplicationContext();
            Brand brand = nextStepUpApplication.getBrand();
            // Without a brand or brand id, the request goes out with no "brand_id" field.
            if (brand != null && brand.getBrandId() != null) {
                hashMap.put("brand_id", brand.getBrandId());
            }

            RequestManager.getInstance().validateOtp(hashMap, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The user may have left this screen before the answer came.
                    if (getActivity() == null) {
                        return;
                    }
                    // The dialog is closed before parsing, so each outcome below runs without it.
                    Utils.showHideProgress(getActivity(), false, "Please wait...", "Waiting for OTP verification");
                    JSONObject jsonObject;
                    try {
                        if (responseBody != null) {
                            // A null body saves nothing but still falls through to the product
                            // verification screen.
                            jsonObject = new JSONObject(new String(responseBody));
                            // A missing "token_key" throws here: nothing is saved, and the catch
                            // block alerts instead of going on.
                            String tokenKey = jsonObject.get("token_key").toString();
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("Mobile_Verification_Settings", Context.MODE_PRIVATE).edit();
                            editor.putBoolean("mobile_number_is_verified", true);//saving is mobileNumberIsVerified information
                            NextStepUpApplication application = (NextStepUpApplication) getActivity().getApplicationContext();
                            // The key is the brand id followed by "token_key", so brand "B1" saves
                            // "B1token_key"; the other fragments build the same key to read the
                            // token.
                            String brandSpecificTokenKey = application.getBrand().getBrandId() + "token_key";
                            editor.putString(brandSpecificTokenKey, tokenKey);//saving tokenKey information
                            // commit writes synchronously, so the flag and token are stored before
                            // the next screen can read them.
                            editor.commit();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.displayAlert(getActivity(), "Oops..", "Failed to verify OTP, please try again");
                        return;
                    }

                    ((ProductCategorySelectorActivity) getActivity()).displayProductVerificationFragment();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    String debugStr = "";
                    if (responseBody != null) {
                        debugStr = new String(responseBody);
                    }
                    Log.e("", "Validate OTP failure" + debugStr);
                    // OTP verification failed and have been log to server

                    Utils.sendErrorLogToServer(getActivity(), "Error", "402", "ValidateOTP", "196", "Validate OTP failure" + debugStr, "MNL");

                    // Closes the dialog opened in verifyOtp and shows the retry alert, whatever
                    // the status code.
                    Utils.showHideProgress(getActivity(), false, "Please wait...", "Waiting for OTP verification");
                    Utils.displayAlert(getActivity(), "Oops..", "Failed to verify OTP, please try again");
                }
            });

        } else {
            Utils.displayAlert(getActivity(), "Oops..", "Please enter OTP.");
        }
    }
}
