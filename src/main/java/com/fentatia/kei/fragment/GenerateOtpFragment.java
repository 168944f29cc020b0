/*
 * Collects a mobile number and a country chosen in a spinner, checks both, and posts an OTP
 * generation request with the full number, the Firebase instance id and, when known, the current
 * brand id. The spinner listener keeps countryCode filled from a fixed name-to-dialing-code map,
 * and generateOtp later puts that code in front of the typed number. On success the full number is
 * staged in the "Mobile_Verification_Settings" preferences. When RequestManager.APP_ID is "nootp"
 * the reply's token_key is saved too and the activity goes straight to product verification;
 * otherwise it goes to OTP validation. Touching the root view or pressing the button hides the
 * soft keyboard.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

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
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to generate otp
 */
public class GenerateOtpFragment extends Fragment implements View.OnClickListener, MVConstants {
    private Button generateOtpButton;
    private EditText mobileNumberEditText;
    private String mobileNumber;
    private Spinner countryCodeSpinner;
    /**
     * Stays null until the spinner reports a selection; generateOtp hands it to
     * Utils.isValidCountryCode as it is.
     */
    private String countryCode;
    /**
     * Keyed by the spinner item's text; the LinkedHashMap keeps the insertion order of the seven
     * entries.
     */
    private LinkedHashMap<String, String> countryCodeHashMap;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public GenerateOtpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.otp_generation, container,
                false);
        // The listeners are wired here, before the view is returned, so the button and spinner
        // work from the first display.
        initialSetup(rootView);

        return rootView;
    }

    /**
     * Initial setup
     */
    public void initialSetup(View view){
        //Getting references to views
        generateOtpButton = (Button) view.findViewById(R.id.genearte_otp_btn_fab);
        mobileNumberEditText = (EditText) view.findViewById(R.id.mobileNumber);
        countryCodeSpinner = (Spinner) view.findViewById(R.id.countryCodeSpinner);
        //Initializing country code hashmap
        initCountryCodeHashMap();
        //Attaching onClick listener
        generateOtpButton.setOnClickListener(this);
        //Initializing onItemSelectedListner object
        countryCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The selected item's text is looked up in the map: selecting "Singapore" sets
                // countryCode to "65", and text that is not one of the seven keys sets it to null.
                countryCode = countryCodeHashMap.get(parent.getItemAtPosition(position).toString());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // Keeps whatever code was selected before.
                return;
            }
        });
        // Touching empty space in the layout clears the keyboard, the same way the button does.
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //Hide the keyboard. Root parent layout onClick
                View vForEdit = getActivity().getCurrentFocus();
                // With nothing focused there is no window token to pass, so the keyboard is left
                // alone.
                if (vForEdit != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(vForEdit.getWindowToken(), 0);
                }
                // Returning false leaves the touch unconsumed, so it still reaches other handlers.
                return false;
            }
        });
    }

    /**
     * To initialize country code hashmap
     */
    public void initCountryCodeHashMap(){
        // Each call builds a new map and replaces the previous one.
        countryCodeHashMap = new LinkedHashMap<String, String>();
        countryCodeHashMap.put("India", "91");
        countryCodeHashMap.put("Indonesia", "62");
        countryCodeHashMap.put("Italy", "39");
        countryCodeHashMap.put("Malaysia", "60");
        countryCodeHashMap.put("New Zealand", "64");
        countryCodeHashMap.put("Singapore", "65");
        countryCodeHashMap.put("United States", "1");
    }

    @Override
    public void onClick(View v) {
        // The activity is needed for the input manager and the request, so a click on a detached
        // fragment does nothing.
        if(v.getId() == R.id.genearte_otp_btn_fab && getActivity() != null){

            //Hiding the soft keyboard
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            generateOtp();
        }
    }

    /**
     * To generate otp
     */
    public void generateOtp(){
        mobileNumber = mobileNumberEditText.getText().toString();
        // An empty field skips validation and network and goes to the "Please enter mobile number"
        // alert at the end.
        if(mobileNumber != null && ! mobileNumber.equalsIgnoreCase("")){

            //Validating values
            if(! Utils.isValidCountryCode(countryCode)){
                // Only the first failing check is reported: the country code is checked before the
                // number.
                Utils.displayAlert(getActivity(), "Oops..", "Country code is not valid");
            }else if(! Utils.isValidMobileNumber(mobileNumber)){
                Utils.displayAlert(getActivity(), "Oops..", "Mobile number is not valid");
            }else {
                HashMap<String, String> params = new HashMap<String, String>();

                //The IMEI number is not read from the device, it stays empty
                String imeiNumber = "";

                //Empty imei number, use firebase instance id
                if(imeiNumber.length() == 0) {
                    Utils.logDebug("", "IMEI is " + imeiNumber + " Now using Firebase Instance id");
                    // imeiNumber is always empty at this point, so the Firebase instance id is
                    // what is always sent as imei_no.
                    imeiNumber = FirebaseInstanceId.getInstance().getId();
                }

                if(mobileNumber != null){
                    // The code and number are joined with no plus sign or separator: "91" and
                    // "9876543210" give "919876543210".
                    params.put("mobile_no", (countryCode + mobileNumber));
                }
                if(imeiNumber != null) {
                    params.put("imei_no", imeiNumber);
                }

                NextStepUpApplication context = ((NextStepUpApplication)getActivity().getApplicationContext());
                Brand brand = context.getBrand();
                // Without a brand or brand id the request is still sent, just without brand_id.
                if (brand != null && brand.getBrandId() != null) {
                    params.put("brand_id", brand.getBrandId());
                }

                // The dialog shown here is hidden again in every outcome of the callbacks below.
                Utils.showHideProgress(getActivity(), true, "Please wait...", "Generate OTP request in progress.");
                RequestManager.getInstance().generateOtp(params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The user may have left this screen before the answer came.
                        if (getActivity() == null) {
                            return;
                        }
                        String result= "";
                        if(responseBody != null){
                            result = new String(responseBody);
                        }

                        //Initialize shared preferences
                        SharedPreferences sharedPreferences = getActivity()
                                .getSharedPreferences("Mobile_Verification_Settings", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // This is only staged until a later commit. On the nootp path that commit
                        // happens only inside the try, so a null body saves nothing, while
                        // navigation still goes ahead; a reply without token_key alerts instead.
                        editor.putString("mobile_no", countryCode + mobileNumber);

                        //If app id is nootp, skip otp
                        if ( RequestManager.APP_ID.equalsIgnoreCase("nootp") ) {
                            //If response is present, save its token_key as a string
                            if(responseBody != null){
                                try {
                                    Utils.logDebug("", "Notp:###### response received");

                                    // A body that is not JSON, or that has no token_key, throws
                                    // here; the catch then alerts and returns without committing
                                    // or navigating.
                                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                                    String token_key_string = jsonObject.get("token_key").toString();

                                    //Set the flag(mobile number is verified) to true.
                                    editor.putBoolean("mobile_number_is_verified", true);
                                    NextStepUpApplication context = ((NextStepUpApplication)getActivity()
                                            .getApplicationContext());
                                    // The token is stored under the brand id followed by
                                    // "token_key", so brand "12" gives "12token_key";
                                    // PointHistoryFragment reads it back with the same key.
                                    editor.putString(context.getBrand().getBrandId() + "token_key", token_key_string);

                                    // commit writes everything staged on this editor, including
                                    // mobile_no, before navigation begins.
                                    editor.commit();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Utils.showHideProgress(getActivity(), false, "Please wait...", "Generate OTP request in progress.");
                                    Utils.displayAlert(getActivity(), "Oops..", "Failed to generate OTP. Please try again!");
                                    return;
                                }
                            }

                            //Hide progress bar
                            Utils.showHideProgress(getActivity(), false, "Please wait...", "Generate OTP request in progress.");
                            //Display product verification fragment
                            ((ProductCategorySelectorActivity) getActivity()).displayProductVerificationFragment();

                        }else{
                            //To commit shared pref
                            editor.commit();

                            //Hide progress bar
                            Utils.showHideProgress(getActivity(), false, "Please wait...", "Generate OTP request in progress.");
                            //Display OTP verification fragment
                            ((ProductCategorySelectorActivity) getActivity()).displayValidateOtpFragment();
                        }
                    }

                    // Unlike onSuccess, this handler does not check whether the fragment is still
                    // attached before using getActivity().
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Log.e("", "OTP generate request failure");

                        //Fetching the error message
                        String errorMessage = "Failed to generate OTP. Please try again!";
                        // A non-empty server body replaces the default text and is shown to the
                        // user verbatim.
                        if(responseBody != null) {
                            errorMessage = new String(responseBody);
                        }

                        //Send error to backend
                        Utils.sendErrorLogToServer(getActivity(), "Error", "402", "GenerateOTP", "285",
                                "OTP generate request failure" + errorMessage, "MNL");

                        //Hide progress bar and display error message
                        Utils.showHideProgress(getActivity(), false, "Please wait...", "Generate OTP request in progress.");
                        Utils.displayAlert(getActivity(), "Oops..", errorMessage);
                    }
                });
            }
        }else{
            // Also reached for whitespace-free empty input only; spaces count as input and go on
            // to validation.
            Utils.displayAlert(getActivity(), "Oops..", "Please enter mobile number");
        }
    }
}
