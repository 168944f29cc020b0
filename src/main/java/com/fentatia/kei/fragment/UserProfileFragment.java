/*
 * Profile screen that copies the signed-in user's fields from the shared ConfigData into text
 * views, loads the profile picture from the server's thumbs path, and turns the stored state and
 * district ids into names. updateUI fills the views and then calls setupStateSpinner, which looks
 * the user's state id up in ConfigData.statesList. On a match, loadDistricts posts that state id
 * with the per-brand token from "Mobile_Verification_Settings", stores the returned list in
 * ConfigData.districtList, and calls setupDistrictSpinner to show the district name. The edit icon
 * hands off to the host DashboardActivity's user detail screen.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fentatia.kei.R;
import com.fentatia.kei.activity.DashboardActivity;
import com.fentatia.kei.application.NextStepUpApplication;
import com.fentatia.kei.model.ConfigData;
import com.fentatia.kei.model.NameId;
import com.fentatia.kei.networking.RequestManager;
import com.fentatia.kei.utils.MVConstants;
import com.fentatia.kei.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileFragment extends Fragment implements MVConstants {

    private TextView userLevel;
    private TextView cust_idTextView;
    private TextView full_addressTextView;
    private TextView cityTextView;
    private TextView districtTextView;
    private TextView pin_codeTextView;
    private TextView stateTextView;
    private TextView educationTextView;
    private TextView anniversaryTextView;
    private TextView licence_noTextView;
    private TextView adhar_noTextView;
    private TextView pan_noTextView;
    private TextView bank_account_noTextView;
    private TextView account_typeTextView;
    private TextView bank_nameTextView;
    private TextView ifsc_codeTextView;
    private TextView bank_branchTextView;
    private TextView user_levelTextView;
    ImageView profileImage;
    private TextView userNameTextView;
    private TextView totalPointTextView;
    private TextView emailIDTextView;
    private TextView dobTextView;
    private TextView genderTextView;
    private ImageView editProfile;
    /**
     * Each of these holds the user's stored state or district id, put in the name field; the
     * lookups compare it with each list entry's id, not its name.
     */
    NameId selectedState;
    NameId selectedDistrict;

    /**
     * Android re-creates fragments through a public no-argument constructor.
     */
    public UserProfileFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        userLevel = (TextView) rootView.findViewById(R.id.userLevel);
        cust_idTextView = (TextView) rootView.findViewById(R.id.cust_id);
        full_addressTextView = (TextView) rootView.findViewById(R.id.full_address);
        cityTextView = (TextView) rootView.findViewById(R.id.city);
        districtTextView = (TextView) rootView.findViewById(R.id.district);
        pin_codeTextView = (TextView) rootView.findViewById(R.id.pin_code);
        stateTextView = (TextView) rootView.findViewById(R.id.state);
        educationTextView = (TextView) rootView.findViewById(R.id.education);
        anniversaryTextView = (TextView) rootView.findViewById(R.id.anniversary);
        licence_noTextView = (TextView) rootView.findViewById(R.id.licence_no);
        adhar_noTextView = (TextView) rootView.findViewById(R.id.adhar_no);
        pan_noTextView = (TextView) rootView.findViewById(R.id.pan_no);
        bank_account_noTextView = (TextView) rootView.findViewById(R.id.bank_account_no);
        account_typeTextView = (TextView) rootView.findViewById(R.id.account_type);
        bank_nameTextView = (TextView) rootView.findViewById(R.id.bank_name);
        ifsc_codeTextView = (TextView) rootView.findViewById(R.id.ifsc_code);
        bank_branchTextView = (TextView) rootView.findViewById(R.id.bank_branch);
        profileImage = (ImageView) rootView.findViewById(R.id.profileImage);
        totalPointTextView = (TextView) rootView.findViewById(R.id.totalPoints);
        userNameTextView = (TextView) rootView.findViewById(R.id.firstName);
        emailIDTextView = (TextView) rootView.findViewById(R.id.emailId);
        dobTextView = (TextView) rootView.findViewById(R.id.dob);
        genderTextView = (TextView) rootView.findViewById(R.id.gender);
        editProfile = (ImageView) rootView.findViewById(R.id.editAccount);
        // The click casts the host to DashboardActivity, so the fragment only works inside that
        // activity.
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DashboardActivity) getActivity()).displayUserDetailFragment();
            }
        });

        // updateUI runs before the view is returned, so every view looked up above must exist in
        // fragment_user_profile, or setText throws.
        updateUI();
        return rootView;
    }

    public void updateUI() {
        ConfigData configData = ConfigData.sharedConfigData();
        // Dates go through Utils.formatDate, and every other field is shown as stored. State,
        // district and city start with their raw stored values, which the lookups below may
        // replace with names.
        dobTextView.setText(Utils.formatDate(configData.user.getDob()));
        userNameTextView.setText(configData.user.getDisplayName());
        totalPointTextView.setText(configData.user.getPoints());
        emailIDTextView.setText(configData.user.getEmailId());
        genderTextView.setText(configData.user.getGender());
        cust_idTextView.setText(configData.user.getCust_id());
        full_addressTextView.setText(configData.user.getFull_address());
        cityTextView.setText(configData.user.getCity());
        districtTextView.setText(configData.user.getDistrict());
        pin_codeTextView.setText(configData.user.getPin_code());
        stateTextView.setText(configData.user.getState());
        educationTextView.setText(configData.user.getEducation());
        anniversaryTextView.setText(Utils.formatDate(configData.user.getAnniversary()));
        licence_noTextView.setText(configData.user.getLicence_no());
        adhar_noTextView.setText(configData.user.getAdhar_no());
        pan_noTextView.setText(configData.user.getPan_no());
        account_typeTextView.setText(configData.user.getAccount_type());
        bank_nameTextView.setText(configData.user.getBank_name());
        ifsc_codeTextView.setText(configData.user.getIfsc_code());
        bank_branchTextView.setText(configData.user.getBank_branch());
        bank_account_noTextView.setText(configData.user.getBank_account_no());
        userLevel.setText(ConfigData.sharedConfigData().user.getUser_level());
        // getting user profile image
        if (configData.user.getUser_image() != null && configData.baseURL != null) {
            Ion.with(profileImage)
                    .placeholder(R.drawable.circle)
                    .error(R.drawable.circle)
                    .load(configData.baseURL + "/public/thumbs/" + configData.user.getUser_image());
        }
        // Runs last, so a state name found in the list replaces the raw state value set above.
        setupStateSpinner();
    }

    /**
     * Compares the stored district with each entry's id, ignoring case. On a match, the entry's
     * name goes into both the district and city views, so a stored "12" that matches an entry with
     * id "12" and name "N" shows "N" in both. With no match, the raw values from updateUI stay.
     */
    public void setupDistrictSpinner() {
        selectedDistrict = new NameId();
        selectedDistrict.setName(ConfigData.sharedConfigData().user.getDistrict());

        ArrayList<String> districtNameList = new ArrayList<>();
        // loadDistricts stores districtList just before it calls this method, so the list read
        // here is the one for the user's state.
        for (int i = 0; i < ConfigData.sharedConfigData().districtList.size(); i++) {
            NameId id = ConfigData.sharedConfigData().districtList.get(i);
            districtNameList.add(id.getName());
            if (selectedDistrict.getName() != null && selectedDistrict.getName().equalsIgnoreCase(id.getId())) {
                districtTextView.setText(id.getName());
                cityTextView.setText(id.getName());
            }
        }
    }

    /**
     * On a match with an entry's id, the entry's name is shown and loadDistricts starts for it.
     * With no match or an empty statesList, no district request is made.
     */
    public void setupStateSpinner() {
        selectedState = new NameId();
        selectedState.setName(ConfigData.sharedConfigData().user.getState());

        ArrayList<String> stateNameList = new ArrayList<>();
        for (int i = 0; i < ConfigData.sharedConfigData().statesList.size(); i++) {
            NameId id = ConfigData.sharedConfigData().statesList.get(i);
            stateNameList.add(id.getName());
            if (selectedState.getName() != null && selectedState.getName().equalsIgnoreCase(id.getId())) {
                stateTextView.setText(id.getName());
                loadDistricts(id);
            }
        }
    }

    /**
     * Posts the state id with the device id, per-brand token, brand id and mobile number. A reply
     * is parsed into a fresh list of id/name pairs, which then drives the district lookup.
     */
    public void loadDistricts(NameId id) {
        // deviceId starts empty, so the Firebase instance id is always the value sent as
        // "imei_no".
        String deviceId = "";
        if (deviceId.length() == 0) {
            Utils.logDebug("", "IMEI is " + deviceId + " Now using Firebase Instance id");
            deviceId = FirebaseInstanceId.getInstance().getId();
        }
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Mobile_Verification_Settings", Context.MODE_PRIVATE);
        NextStepUpApplication application = (NextStepUpApplication) getActivity().getApplicationContext();
        // A missing brand gives an empty token here instead of an exception, and the guard below
        // then skips the request.
        String tokenKey = application.getBrand() == null ? "" : sharedPreferences.getString(application.getBrand().getBrandId() + "token_key", "");
        String mobileNo = sharedPreferences.getString("mobile_no", "");
        HashMap<String, String> hashMap = new HashMap<String, String>();
        if (application.getBrand() != null && application.getBrand().getBrandId() != null && tokenKey != null && deviceId != null && mobileNo != null) {
            hashMap.put("state", id.getId());
            hashMap.put("token_key", tokenKey);
            hashMap.put("imei_no", deviceId);
            hashMap.put("brand_id", application.getBrand().getBrandId());
            if (mobileNo != null) {
                hashMap.put("mobile_no", mobileNo);
            }
            // A new list is made on each call and filled by the callback; it is final so the
            // anonymous handler can reach it.
            final ArrayList<NameId> districtList = new ArrayList<>();
            RequestManager.getInstance().fetchDistrictList(hashMap, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    JSONObject jsonObject;
                    try {
                        Log.e("", "User roles loaded response:" + new String(responseBody));

                        jsonObject = new JSONObject(new String(responseBody));
                        // Entries are added only when "data" is an array, and otherwise an empty
                        // list is stored. A missing "data" key, or an entry without "id" or
                        // "name", throws instead, and the catch leaves ConfigData's previous
                        // districts untouched.
                        if (jsonObject.get("data") instanceof JSONArray) {
                            JSONArray dataArray = (JSONArray) jsonObject.get("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject data = dataArray.getJSONObject(i);
                                if (data != null) {
                                    NameId id = new NameId();
                                    id.setId(data.getString("id"));
                                    id.setName(data.getString("name"));
                                    districtList.add(id);
                                }
                            }
                        }
                        // Stored before setupDistrictSpinner runs, because that method reads the
                        // list back from ConfigData rather than taking it as an argument.
                        ConfigData.sharedConfigData().districtList = districtList;
                        setupDistrictSpinner();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("", "User roles loaded response parsing  error" + new String(responseBody));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    Log.e("", "User role request failed");
                }
            });
        }
    }
}
