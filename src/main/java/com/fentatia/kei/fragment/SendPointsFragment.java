/*
 * Screen for moving a typed number of points from the signed-in user to another user. onCreateView
 * takes the receiver's name, email and location from the host DashboardActivity's pointReceiver,
 * the user's balance from the shared ConfigData, and the receiver's mobile number from the
 * fragment arguments. A tap on the transfer button makes onClick check the typed amount against
 * that balance. sendPoint then posts the transfer with the per-brand token and mobile number read
 * from the "Mobile_Verification_Settings" preferences. The reply either reaches pointTransferred
 * or shows an error dialog, and the host must be a DashboardActivity because the fragment casts
 * getActivity() to it both on creation and after a transfer.
 */
package com.fentatia.kei.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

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

public class SendPointsFragment extends Fragment implements View.OnClickListener {

    Button sendPointButton;
    private EditText pointsEditText;
    private LinearLayout layoutParent;
    private TextView dealerNameTextView;
    private TextView emailIdTextView;
    private TextView addressTextView;
    private TextView totalPointsTextView;
    private Button sendButton;
    /**
     * Read from the "receiver_mobile_no" argument in onCreateView; it is null when the arguments
     * hold no such key, and sendPoint then leaves that field out of the request.
     */
    private String receiverMobileNumber;

    /**
     * Name of the preferences file that ValidateOtpFragment writes the verified flag and per-brand
     * token into; the other fragments spell the same name out literally, so a rename here has to
     * be matched there.
     */
    public static final String PREFS_NAME = "Mobile_Verification_Settings";

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_send_points, container, false);
        pointsEditText = rootView.findViewById(R.id.transferPoint);
        totalPointsTextView = rootView.findViewById(R.id.totalPoints);
        layoutParent = rootView.findViewById(R.id.layoutParent);
        sendPointButton = rootView.findViewById(R.id.transferPoints);
        sendPointButton.setOnClickListener(this);
        dealerNameTextView = rootView.findViewById(R.id.dealerName);
        emailIdTextView = rootView.findViewById(R.id.emailId);
        addressTextView = rootView.findViewById(R.id.address);
        // The cast needs a DashboardActivity host, and the receiver must already be set on it, or
        // the lines below throw before the view is returned.
        PointReceiver pointReceiver = ((DashboardActivity) getActivity()).pointReceiver;
        dealerNameTextView.setText(pointReceiver.getDisplayName());
        emailIdTextView.setText(pointReceiver.getEmailId());
        // Shown as state, comma, country, so state "S" and country "C" display as "S, C".
        addressTextView.setText(pointReceiver.getState() + ", " + pointReceiver.getCountry());

        sendButton = rootView.findViewById(R.id.send);
        sendButton.setOnClickListener(this);
        ConfigData configData = ConfigData.sharedConfigData();
        // The balance is kept as a string in ConfigData; onClick parses this same string as an int
        // when it checks a transfer.
        totalPointsTextView.setText(configData.user.getPoints());
        receiverMobileNumber = getArguments().getString("receiver_mobile_no");
        // Any touch on the background hides the soft keyboard of the focused view; returning false
        // lets the touch go on to other handling.
        rootView.setOnTouchListener(new View.OnTouchListener() {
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
        // Only the transfer button has a case here; every other id falls to default and does
        // nothing.
        switch (view.getId()) {
            case R.id.transferPoints:
                ConfigData configData = ConfigData.sharedConfigData();
                // With a balance of "500": 200 calls sendPoint, 600 shows the insufficient-points
                // alert, and 0, -5 or an empty field show "Please enter points".
                if (pointsEditText.getText() != null && !pointsEditText.getText().toString().equals("")) {
                    // Both values are parsed as int. An amount past the int range, such as
                    // 9999999999, is more than any balance.
                    int availablePoints = Integer.parseInt(configData.user.getPoints());
                    int pointToTransfer;
                    try {
                        pointToTransfer = Integer.parseInt(pointsEditText.getText().toString());
                    } catch (NumberFormatException e) {
                        Utils.displayAlert(getActivity(), "Oops..", "Your account has insufficient points.");
                        break;
                    }
                    if (pointToTransfer <= 0) {
                        Utils.displayAlert(getActivity(), "Oops..", "Please enter points.");
                    } else if (availablePoints >= pointToTransfer) {
                        sendPoint();
                    } else {
                        Utils.displayAlert(getActivity(), "Oops..", "Your account has insufficient points.");
                    }
                } else {
                    Utils.displayAlert(getActivity(), "Oops..", "Please enter points.");
                }
                break;

            default:
                break;
        }
    }


    /**
     * Builds and posts the transfer request. Without READ_PHONE_STATE it alerts and returns with no
     * request sent.
     */
    public void sendPoint() {
        // deviceId starts empty, so the check below always replaces it with the Firebase instance
        // id, which is sent under the "imei_no" key.
        String deviceId = "";
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Utils.displayAlert(getActivity(), "Oops..", "Telephone permission required to transfer points");
            return;
        }
        if (deviceId.length() == 0) {
            Utils.logDebug("", "IMEI is " + deviceId + " Now using Firebase Instance id");
            deviceId = FirebaseInstanceId.getInstance().getId();
        }
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        NextStepUpApplication application = (NextStepUpApplication) getActivity().getApplicationContext();
        // The token is stored per brand, under the brand id followed by "token_key", so brand "B1"
        // reads "B1token_key"; ValidateOtpFragment writes that key after a verified OTP. A missing
        // entry reads as an empty string.
        String tokenKey = sharedPreferences.getString(application.getBrand().getBrandId() + "token_key", "");
        String mobileNo = sharedPreferences.getString("mobile_no", "");

        HashMap<String, String> hashMap = new HashMap<String, String>();
        // When this guard fails, nothing is posted, no progress dialog opens and no message is
        // shown, so the screen stays as it was.
        if (application.getBrand() != null && application.getBrand().getBrandId() != null && tokenKey != null && deviceId != null && mobileNo != null) {
            hashMap.put("token_key", tokenKey);
            hashMap.put("imei_no", deviceId);
            hashMap.put("brand_id", application.getBrand().getBrandId());
            if (mobileNo != null) {
                hashMap.put("mobile_no", mobileNo);
            }
            if (receiverMobileNumber != null) {
                hashMap.put("receiver_mobile_no", receiverMobileNumber);
            }
            // The amount goes out as the typed text, which onClick has already parsed as a
            // positive int no larger than the balance.
            hashMap.put("send_point", pointsEditText.getText().toString());
            // This progress dialog is closed either by pointTransferred or by the parse-error
            // branch of onSuccess.
            Utils.showHideProgress(getActivity(), true, "Please wait...", "Point transfer in progress.");
            RequestManager.getInstance().sendPointsToUser(hashMap, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // layoutParent is made visible on every successful HTTP reply, whatever the
                    // body says.
                    layoutParent.setVisibility(View.VISIBLE);
                    JSONObject jsonObject;
                    try {
                        Utils.logDebug("", "Point transfer response:" + new String(responseBody));

                        jsonObject = new JSONObject(new String(responseBody));
                        // A reply with an error key or a false status reports a refused transfer.
                        pointTransferred(!jsonObject.has("error") && jsonObject.optBoolean("status", true));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.showHideProgress(getActivity(), false, "Please wait...", "Point transfer in progress.");
                        Utils.logDebug("", "Point transfer response parsing  error" + new String(responseBody));
                        // A body that is not JSON shows that the transfer failed. Confirming it
                        // here opens product verification but does not call loadData.
                        final SweetAlertDialog alertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Failed to transfer points")
                                .setContentText("")
                                .setConfirmText("Ok")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        ((DashboardActivity) getActivity()).displayProductVerificationFragment();
                                    }
                                });
                        // The dialog is shown on the UI thread; the confirm button is looked up
                        // after show(), once the dialog's layout is in place, and tinted with the
                        // accent colour.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alertDialog.show();
                                Button button = (Button) alertDialog.findViewById(R.id.confirm_button);
                                button.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                            }
                        });

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // no body arrives when the request fails before reaching the server
                    String body = responseBody != null ? new String(responseBody) : "";
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(body);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A non-2xx status also arrives here, so every failed request ends in the
                    // failure alert, whether or not its body parsed as JSON.
                    pointTransferred(false);
                    Utils.logDebug("", "Point transfer request failed" + body);
                }
            });
        }
    }

    /**
     * Closes the progress dialog first. On success it shows a dialog whose confirm returns the
     * dashboard to product verification and calls the dashboard's loadData; on failure it shows a
     * plain alert. onSuccess passes the verdict read from the reply, and onFailure always passes
     * false.
     */
    public void pointTransferred(boolean isSuccess) {
        Utils.showHideProgress(getActivity(), false, "Please wait...", "Point transfer in progress.");
        if (isSuccess) {
            final SweetAlertDialog alertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText("Point transferred")
                    .setContentText("")
                    .setConfirmText("Ok")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            ((DashboardActivity) getActivity()).displayProductVerificationFragment();
                            ((DashboardActivity) getActivity()).loadData();
                        }
                    });
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alertDialog.show();
                    Button button = (Button) alertDialog.findViewById(R.id.confirm_button);
                    button.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                }
            });
        } else {
            Utils.displayAlert(getActivity(), "Oops..", "Failed to transfer points");
        }

    }
}
