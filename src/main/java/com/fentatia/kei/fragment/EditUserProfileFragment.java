/*
 * Shows and edits the signed-in user's profile inside DashboardActivity. onCreateView binds the
 * form, fills it from the shared ConfigData user through updateUI and wires the listeners. The
 * state, city, district and tehsil spinners form a cascade: choosing a state fetches its cities
 * and districts, and choosing a district fetches its tehsils. Each response replaces the matching
 * list in ConfigData and rebuilds its spinner, whose listener then records the chosen NameId.
 * Saving runs validateData, which copies text fields into instance fields, then saveData, which
 * sends them with session values read from SharedPreferences; a cropped image is shown and
 * uploaded separately through updateImage.
 */
package com.fentatia.kei.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fentatia.kei.R;
import com.fentatia.kei.activity.DashboardActivity;
import com.fentatia.kei.adapter.NameIdAdapter;
import com.fentatia.kei.application.NextStepUpApplication;
import com.fentatia.kei.model.Brand;
import com.fentatia.kei.model.ConfigData;
import com.fentatia.kei.model.NameId;
import com.fentatia.kei.networking.NetworkController;
import com.fentatia.kei.networking.RequestManager;
import com.fentatia.kei.utils.Utils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditUserProfileFragment extends Fragment{

    /**
     * Preferences file read by saveData, saveImage and the three load methods. It holds the mobile
     * number under mobile_no and the session token under the brand id followed by token_key.
     */
    public final static String PREFS_NAME = "Mobile_Verification_Settings";
    /**
     * Filled only by validateData, so saveData must run after it to send the name currently in the
     * form.
     */
    private String userName;
    private EditText nameEditText;
    private ImageView userImage;
    private EditText dobEditText;

    private EditText emaileditText;
    private EditText cust_ideditText;
    private EditText titleeditText;
    private EditText full_addresseditText;
    private EditText cityeditText;
    private EditText districteditText;
    private EditText pin_codeeditText;
    private EditText stateeditText;
    private EditText educationeditText;
    private EditText anniversaryeditText;
    private EditText licence_noeditText;
    private EditText adhar_noeditText;
    private EditText pan_noeditText;
    private EditText bank_account_noeditText;
    private EditText account_typeeditText;
    private EditText bank_nameeditText;
    private EditText ifsc_codeeditText;
    private EditText bank_brancheditText;
    private EditText user_leveleditText;
    private EditText titleEditText;
    private EditText ifsc_codeeditText2;

    RadioGroup rg;
    private TextView addGirlChild;
    /**
     * Kept in step with the radio buttons by their click listeners and overwritten from the stored
     * user in updateUI; saveData sends it as u_gender.
     */
    private   String gender = "male";

    /**
     * Replaced by validateData with the displayed date of birth before saveData converts it
     * through Utils.formatDateForAPI.
     */
    private String dateOfBirth = "1990-02-14";
    /**
     * Set by validateData from the email field and sent unchanged as u_email, so an empty value is
     * allowed.
     */
    private String emailId = "";
    /**
     * Set by validateData, but saveData reads the anniversary field directly rather than this
     * copy.
     */
    private String anniDate = "";

    /**
     * Created with the fragment and not changed anywhere in this class, so both date pickers
     * always open at that day, not at a date already shown in the field.
     */
    private java.util.Calendar myCalendar = java.util.Calendar.getInstance();
    private Button saveDetails;
    RadioButton gender_radio_male;
    RadioButton gender_radio_female;
    private TextView totalPointsTextView;
    Spinner stateSpinner;
    Spinner spinnerAccType;
    Spinner spinnerTitle;
    Spinner citySpinner;
    Spinner districtSpinner;
    Spinner tehsilSpinner;
    /**
     * selectedState, selectedCity and selectedDistrict start in their setup methods as a NameId
     * holding only the user's stored value as its name. They become a list entry with an id once
     * their spinner reports a selection; selectedTehsil is only ever set by its listener.
     */
    NameId selectedState;
    NameId selectedCity;
    NameId selectedDistrict;
    NameId selectedTehsil;
    private TextView userLevel;
    ArrayList<NameId> stateArrayList;


    /**
     * Shows a picked date of birth; the raw year-month-day text goes through Utils.formatDate, the
     * same display conversion updateUI applies to stored dates.
     */
    private void updateLabel(String dobDate) {

        dobEditText.setText(Utils.formatDate(dobDate));
    }

    /**
     * Anniversary counterpart of updateLabel, using the same Utils.formatDate display conversion.
     */
    private void updateAnniLabel(String dobDate) {

        anniversaryeditText.setText(Utils.formatDate(dobDate));
    }

    /**
     * Shows the image at the given URI at once, then uploads it with saveImage. The URI must have
     * a file path, because saveImage builds a File from getPath().
     */
    public void updateImage(Uri imgUri){
        userImage.setImageURI(imgUri);
        saveImage(imgUri);
    }

    /**
     * True only for non-empty text matching Android's EMAIL_ADDRESS pattern; null or empty text
     * returns false before the pattern is tried.
     */
    public boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Views are looked up before any listener is attached, because the listeners, updateUI and the
     * spinner setup below all dereference these fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_user_details, container, false);

        dobEditText = (EditText) rootView.findViewById(R.id.dob);
        addGirlChild = (TextView) rootView.findViewById(R.id.addGirlChild);
        userLevel=(TextView)rootView.findViewById(R.id.userLevel);
        userImage = (ImageView) rootView.findViewById(R.id.userImage);
        spinnerAccType = (Spinner) rootView.findViewById(R.id.spinnerAccType);
        spinnerTitle = (Spinner) rootView.findViewById(R.id.titleSpinner);
        stateSpinner = (Spinner)rootView.findViewById(R.id.stateSpinner);
        citySpinner = (Spinner)rootView.findViewById(R.id.citySpinner);
        districtSpinner = (Spinner)rootView.findViewById(R.id.districtSpinner);
        tehsilSpinner = (Spinner)rootView.findViewById(R.id.tehsilSpinner);

        // The add-girl-child screen opens only when the shared user has a non-empty display name,
        // so a profile must have been saved first; otherwise an alert asks for it.
        addGirlChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ConfigData.sharedConfigData().user.getDisplayName().length()>0) {
                    ((DashboardActivity) getActivity()).displayAddGirlChildFragment();
                }
                else{
                    Utils.displayAlert(getActivity(),"","Please update your profile first.");
                }
            }
        });

        // Both date listeners build year-month-day text, adding one to the zero-based month and
        // padding nothing. The first month of a year therefore gives month 1, and single-digit
        // days stay one digit before Utils.formatDate sees them.
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                String dobString = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                updateLabel(dobString);
            }

        };

        // Same text format as the birth date listener, but written to the anniversary field
        // through updateAnniLabel.
        DatePickerDialog.OnDateSetListener anni_date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                String dobString = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                updateAnniLabel(dobString);
            }

        };


        // The picked date reaches only the text field; validateData later reads it back from
        // there, so the field text is the single source for the value saved.
        dobEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), date, myCalendar
                        .get(java.util.Calendar.YEAR), myCalendar.get(java.util.Calendar.MONTH),
                        myCalendar.get(java.util.Calendar.DAY_OF_MONTH)).show();
            }
        });

        totalPointsTextView = (TextView) rootView.findViewById(R.id.totalPoints);
        rg= (RadioGroup) rootView.findViewById(R.id.radioSex);

        gender_radio_male= (RadioButton) rootView.findViewById(R.id.radioMale);
        gender_radio_female= (RadioButton) rootView.findViewById(R.id.radioFemale);

        nameEditText = (EditText) rootView.findViewById(R.id.name);
        emaileditText = (EditText) rootView.findViewById(R.id.email);
        cust_ideditText = (EditText) rootView.findViewById(R.id.cust_id);

        titleeditText = (EditText) rootView.findViewById(R.id.title_text);
        full_addresseditText = (EditText) rootView.findViewById(R.id.full_address);
        cityeditText = (EditText) rootView.findViewById(R.id.city);
        districteditText = (EditText) rootView.findViewById(R.id.district);
        pin_codeeditText = (EditText) rootView.findViewById(R.id.pin_code);
        stateeditText = (EditText) rootView.findViewById(R.id.state);
        educationeditText = (EditText) rootView.findViewById(R.id.education);
        anniversaryeditText = (EditText) rootView.findViewById(R.id.anniversary);
        licence_noeditText = (EditText) rootView.findViewById(R.id.licence_no);
        adhar_noeditText = (EditText) rootView.findViewById(R.id.adhar_no);
        pan_noeditText = (EditText) rootView.findViewById(R.id.pan_no);
        bank_account_noeditText = (EditText) rootView.findViewById(R.id.bank_account_no);
        account_typeeditText = (EditText) rootView.findViewById(R.id.account_type);
        bank_nameeditText = (EditText) rootView.findViewById(R.id.bank_name);
        ifsc_codeeditText = (EditText) rootView.findViewById(R.id.ifsc_code1);
        bank_brancheditText = (EditText) rootView.findViewById(R.id.bank_branch);
        bank_account_noeditText = (EditText) rootView.findViewById(R.id.bank_account_no);
        bank_account_noeditText = (EditText) rootView.findViewById(R.id.bank_account_no);
        titleEditText = (EditText) rootView.findViewById(R.id.title);
        ifsc_codeeditText2 = (EditText) rootView.findViewById(R.id.ifsc_code2);

        // The IFSC code is split over two fields, four characters in the first and the rest in the
        // second. saveData joins them back, so the split point must match the one in updateUI.
        ifsc_codeeditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Move to the second IFSC field once the first four characters are entered
                if (ifsc_codeeditText.getText().toString().length() == 4)
                {
                    ifsc_codeeditText2.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        anniversaryeditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), anni_date, myCalendar
                        .get(java.util.Calendar.YEAR), myCalendar.get(java.util.Calendar.MONTH),
                        myCalendar.get(java.util.Calendar.DAY_OF_MONTH)).show();
            }
        });

        saveDetails = (Button)rootView.findViewById(R.id.saveDetails);

        // Clicks, not check changes, update gender. setChecked calls in updateUI do not fire these
        // listeners, which is why updateUI sets gender itself.
        gender_radio_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender="male";
            }
        });

        gender_radio_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender="female";
            }
        });

        // Nothing is sent when validateData fails, because it has already shown a toast naming the
        // first empty field.
        saveDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(validateData()){
                    saveData();
                }

            }
        });

        // The position indexes statesList directly. This matches because setupStateSpinner builds
        // the adapter from that list in the same order. Each state choice, including the one the
        // spinner reports after setup selects the stored state, starts both the city and district
        // fetches.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedState = ConfigData.sharedConfigData().statesList.get(stateSpinner.getSelectedItemPosition());
                loadCities(selectedState);
                loadDistricts(selectedState);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The size check leaves selectedCity unchanged when the reported position lies outside the
        // current cityList.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(ConfigData.sharedConfigData().cityList.size()>citySpinner.getSelectedItemPosition()) {
                    selectedCity = ConfigData.sharedConfigData().cityList.get(citySpinner.getSelectedItemPosition());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A district within the current list is recorded and its tehsils fetched; positions
        // outside districtList do nothing, so the tehsil list is not refreshed for them.
        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(ConfigData.sharedConfigData().districtList.size()>districtSpinner.getSelectedItemPosition()) {
                    selectedDistrict = ConfigData.sharedConfigData().districtList.get(districtSpinner.getSelectedItemPosition());
                    loadTehsils(selectedDistrict);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Records the tehsil only when the position lies within the current tehsilList.
        tehsilSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(ConfigData.sharedConfigData().tehsilList.size()>tehsilSpinner.getSelectedItemPosition()) {
                    selectedTehsil = ConfigData.sharedConfigData().tehsilList.get(tehsilSpinner.getSelectedItemPosition());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // updateUI first fills the form from the user already held in ConfigData. The dashboard's
        // loadData is then called, and setupStateSpinner builds the state list, which starts the
        // location cascade.
        updateUI();
        ((DashboardActivity) getActivity()).loadData();

        setupStateSpinner();

        // Touching the background hides the soft keyboard for whichever view has focus; returning
        // false lets the touch go on to other handlers.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                return false;
            }

        });

        // The crop screen is started against the hosting activity, so the library delivers its
        // result to the activity, not this fragment. It asks for a 400 by 400 rectangular crop
        // with guidelines shown.
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropImage
                        .activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setCropShape(CropImageView.CropShape.RECTANGLE)
                        .setCropMenuCropButtonTitle("Done")
                        .setRequestedSize(400,400)
                        .start(getActivity());
            }
        });



        return rootView;
    }

    /**
     * Builds the state spinner from ConfigData.statesList. The stored user state is compared,
     * ignoring case, with each entry's id, not its name; the last match wins and no match leaves
     * index 0. The adapter is set on the UI thread, and setupDistrictSpinner then runs with
     * whatever districtList holds at that moment, before any district fetch for the chosen state
     * has answered.
     */
    public void setupStateSpinner(){
        selectedState = new NameId();
        selectedState.setName(ConfigData.sharedConfigData().user.getState());
        // Names are collected in list order, so spinner position i always maps to statesList entry
        // i, which the state listener relies on.
        ArrayList stateList = new ArrayList<String>();

        int itemPosition = 0;

        for(int i=0;i<ConfigData.sharedConfigData().statesList.size();i++){

            NameId stateObj = ConfigData.sharedConfigData().statesList.get(i);
            stateList.add(stateObj.getName());

            if(selectedState.getName()!=null && selectedState.getName().equalsIgnoreCase(stateObj.getId())) {
                itemPosition = i;
            }

        }


        final String[] stateArray = (String[]) stateList.toArray(new String[stateList.size()]);
        final int selectedIndex = itemPosition;
        // Activity.runOnUiThread lets callers off the main thread use this method; on the main
        // thread the runnable runs immediately.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NameIdAdapter myAdapt = new NameIdAdapter(getActivity(), R.layout.simple_spinner_dropdown_item, stateArray);
                myAdapt.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                myAdapt.setNamedUserList(ConfigData.sharedConfigData().statesList);
                myAdapt.notifyDataSetChanged();
                stateSpinner.setAdapter(myAdapt);
                // The spinner reports this selection to the state listener, which fetches that
                // state's cities and districts.
                stateSpinner.setSelection(selectedIndex);
                setupDistrictSpinner();
            }
        });


    }

    /**
     * Rebuilds the city spinner from cityList and preselects the entry whose id matches the stored
     * city value, falling back to 0.
     */
    public void setupCitySpinner(){
        selectedCity = new NameId();
        selectedCity.setName(ConfigData.sharedConfigData().user.getCity());
        ArrayList cityList = new ArrayList<String>();

        int itemPosition = 0;

        for(int i=0;i<ConfigData.sharedConfigData().cityList.size();i++){

            NameId cityObj = ConfigData.sharedConfigData().cityList.get(i);
            cityList.add(cityObj.getName());

            // The stored city is matched against ids, so a city that exists only as typed text
            // never preselects a row and index 0 is used.
            if(selectedCity.getName()!=null && selectedCity.getName().equalsIgnoreCase(cityObj.getId())) {
                itemPosition = i;
            }

        }


        final String[] cityArray = (String[]) cityList.toArray(new String[cityList.size()]);
        final int selectedIndex = itemPosition;
        // Setting the adapter and selection lets the city listener record the entry, which
        // saveData then sends by id.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NameIdAdapter myAdapt = new NameIdAdapter(getActivity(), R.layout.simple_spinner_dropdown_item, cityArray);
                myAdapt.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                myAdapt.setNamedUserList(ConfigData.sharedConfigData().cityList);
                myAdapt.notifyDataSetChanged();
                citySpinner.setAdapter(myAdapt);
                citySpinner.setSelection(selectedIndex);
            }
        });
    }

    /**
     * Same pattern as the city spinner, for districts and the stored district value. It is called
     * both after the state spinner is built and when a district fetch answers, so it may first
     * show whatever districtList held before the fetch for the chosen state answered.
     */
    public void setupDistrictSpinner(){
        selectedDistrict = new NameId();
        selectedDistrict.setName(ConfigData.sharedConfigData().user.getDistrict());
        ArrayList districtList = new ArrayList<String>();

        int itemPosition = 0;

        for(int i=0;i<ConfigData.sharedConfigData().districtList.size();i++){

            NameId districtObj = ConfigData.sharedConfigData().districtList.get(i);
            districtList.add(districtObj.getName());

            if(selectedDistrict.getName()!=null && selectedDistrict.getName().equalsIgnoreCase(districtObj.getId())) {
                itemPosition = i;
            }

        }


        final String[] districtArray = (String[]) districtList.toArray(new String[districtList.size()]);
        final int selectedIndex = itemPosition;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NameIdAdapter myAdapt = new NameIdAdapter(getActivity(), R.layout.simple_spinner_dropdown_item, districtArray);
                myAdapt.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                myAdapt.setNamedUserList(ConfigData.sharedConfigData().districtList);
                myAdapt.notifyDataSetChanged();
                districtSpinner.setAdapter(myAdapt);
                // The resulting selection reaches the district listener, which fetches the tehsils
                // of that district.
                districtSpinner.setSelection(selectedIndex);
            }
        });
    }

    /**
     * Rebuilds the tehsil spinner from tehsilList without preselecting a stored value, so the
     * spinner reports its first entry. It returns early when the fragment is detached, because the
     * tehsil fetch can answer after the user has left the screen.
     */
    public void setupTehsilSpinner(){

        if(getActivity() == null){
            return;
        }

        ArrayList tehsilList = new ArrayList<String>();

        for(int i=0;i<ConfigData.sharedConfigData().tehsilList.size();i++){
            NameId tehsilObj = ConfigData.sharedConfigData().tehsilList.get(i);
            tehsilList.add(tehsilObj.getName());
        }


        // Names follow tehsilList order so the tehsil listener can index that list by spinner
        // position.
        final String[] tehsilArray = (String[]) tehsilList.toArray(new String[tehsilList.size()]);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NameIdAdapter myAdapt = new NameIdAdapter(getActivity(), R.layout.simple_spinner_dropdown_item, tehsilArray);
                myAdapt.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                myAdapt.setNamedUserList(ConfigData.sharedConfigData().tehsilList);
                myAdapt.notifyDataSetChanged();
                tehsilSpinner.setAdapter(myAdapt);
            }
        });
    }

    /**
     * Copies name, date of birth, email and anniversary text into instance fields for saveData.
     * Only name and date of birth must be non-empty: the first empty one shows a short toast and
     * returns false, while email and anniversary may stay empty.
     */
    private boolean validateData() {

        userName = nameEditText.getText().toString();
        dateOfBirth = dobEditText.getText().toString();
        emailId = emaileditText.getText().toString();
        anniDate = anniversaryeditText.getText().toString();

        if(userName == null || userName.length() <= 0){
            Utils.displayToast(getActivity(),"Name can not be empty.",Toast.LENGTH_SHORT);
            return false;
        }

        if(dateOfBirth == null || dateOfBirth.length()<=0){
            Utils.displayToast(getActivity(),"Date of birth can not be empty.",Toast.LENGTH_SHORT);
            return false;
        }

        if(anniDate == null || anniDate.length() <= 0){
            return true;
        }

        return true;
    }

    /**
     * Fills every form field from ConfigData's user, or shows a failure alert when there is no
     * config or no user. Stored dates go through Utils.formatDate for display. Each bank detail
     * that already has a value is locked by disabling its field, so saved bank data cannot be
     * edited from this screen.
     */
    public void updateUI(){
        ConfigData configData = ConfigData.sharedConfigData();

        if(configData != null && configData.user != null) {
            nameEditText.setText(configData.user.getDisplayName());
            dobEditText.setText(Utils.formatDate(configData.user.getDob()));
            emaileditText.setText(configData.user.getEmailId());

            // Any stored gender other than male, ignoring case, checks the female button.
            gender=configData.user.getGender();
            totalPointsTextView.setText(configData.user.getPoints());

            if(gender.equalsIgnoreCase("male")){

                gender_radio_male.setChecked(true);
                gender_radio_female.setChecked(false);

            }else {

                gender_radio_male.setChecked(false);
                gender_radio_female.setChecked(true);

            }

            titleEditText.setText(configData.user.getUserTitle());
            cust_ideditText.setText(configData.user.getCust_id());
            full_addresseditText.setText(configData.user.getFull_address());
            cityeditText.setText(configData.user.getCity());
            districteditText.setText(configData.user.getDistrict());
            pin_codeeditText.setText(configData.user.getPin_code());
            stateeditText.setText(configData.user.getState());
            educationeditText.setText(configData.user.getEducation());
            anniversaryeditText.setText(Utils.formatDate(configData.user.getAnniversary()));
            licence_noeditText.setText(configData.user.getLicence_no());
            adhar_noeditText.setText(configData.user.getAdhar_no());
            pan_noeditText.setText(configData.user.getPan_no());
            account_typeeditText.setText(configData.user.getAccount_type());
            // Each bank field is disabled only when its stored text is non-empty; an empty value
            // leaves it editable for the first entry.
            if (configData.user.getAccount_type().length() > 0) {
                account_typeeditText.setEnabled(false);
            }
            bank_nameeditText.setText(configData.user.getBank_name());
            if (configData.user.getBank_name().length() > 0) {
                bank_nameeditText.setEnabled(false);
            }
            bank_brancheditText.setText(configData.user.getBank_branch());
            if (configData.user.getBank_branch().length() > 0) {
                bank_brancheditText.setEnabled(false);
            }
            bank_account_noeditText.setText(configData.user.getBank_account_no());
            if (configData.user.getBank_account_no().length() > 0) {
                bank_account_noeditText.setEnabled(false);
            }
            userLevel.setText(ConfigData.sharedConfigData().user.getUser_level());


            // The stored IFSC code is split after four characters. An 11-character code puts
            // characters 0 to 3 in the first field and 4 to 10 in the second; a code of four or
            // fewer characters goes wholly into the first field.
            String bankCode = configData.user.getIfsc_code();

            if(bankCode.length()>4){
                try {

                    String firstPart = bankCode.substring(0, Math.min(bankCode.length(), 4));
                    ifsc_codeeditText.setText(firstPart);

                    String secondPart = bankCode.substring(4, bankCode.length());
                    ifsc_codeeditText2.setText(secondPart);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else{
                ifsc_codeeditText.setText(bankCode);
            }


            // The second field locks only when the stored code reached it; the first locks
            // whenever any code is stored.
            if(bankCode.length()>4){
                ifsc_codeeditText2.setEnabled(false);
            }

            if(bankCode.length()>0){
                ifsc_codeeditText.setEnabled(false);
            }


            // SAVING, ignoring case, selects row 0; any other value, including an empty one,
            // selects row 1. These indexes assume the order of the spinner's entries.
            if(configData.user.getAccount_type().equalsIgnoreCase("SAVING")){
                spinnerAccType.setSelection(0);
            }else{
                spinnerAccType.setSelection(1);
            }

            // The account type spinner is locked under the same rule as the text fields: any
            // stored value disables it.
            if(configData.user.getAccount_type().length()>0){
                spinnerAccType.setClickable(false);
                spinnerAccType.setEnabled(false);
            }

            // Mr selects row 0, Mrs row 1 and any other title, empty included, row 2, all compared
            // ignoring case.
            if(configData.user.getUserTitle().equalsIgnoreCase("Mr")){
                spinnerTitle.setSelection(0);
            }
            else if(configData.user.getUserTitle().equalsIgnoreCase("Mrs")){
                spinnerTitle.setSelection(1);
            }
            else{
                spinnerTitle.setSelection(2);
            }

            // The picture loads from baseURL plus /public/thumbs/ and the stored file name, with
            // the circle drawable shown while loading and on error. Without an image name or base
            // URL the layout's own image stays.
            if(configData.user.getUser_image() != null && configData.baseURL!=null){
                Ion.with(userImage)
                        .placeholder(R.drawable.circle)
                        .error(R.drawable.circle)
                        .load(configData.baseURL+"/public/thumbs/"+configData.user.getUser_image());

            }

        }
        else{
            Utils.displayAlert(getActivity(),"Oops..","Failed to load user details.");

        }
    }

    /**
     * Sends the whole form as one map to RequestManager.saveUserDetails. It mixes values captured
     * by validateData, text read straight from fields, and ids from the selected spinner entries.
     * A progress dialog is shown before the request and hidden in both callbacks.
     */
    public void saveData(){

        // imeiNo starts empty, so here and in the other request methods the Firebase instance id
        // is always used as the device identifier.
        String imeiNo = "";

        if (imeiNo != null && imeiNo.length() == 0) {
            Utils.logDebug("", "IMEI is " + imeiNo + " Now using Firebase Instance id");
            imeiNo = FirebaseInstanceId.getInstance().getId();
        }

        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        NextStepUpApplication nextStepUpApplication = (NextStepUpApplication)getActivity().getApplicationContext();
        Brand brand = nextStepUpApplication.getBrand();
        // The token is stored per brand under the brand id followed by token_key; getString falls
        // back to an empty string when nothing is stored.
        String tokenKey = settings.getString(brand.getBrandId()+"token_key", "");
        String mobileNo = settings.getString("mobile_no", "");

        HashMap<String, String> requestParam = new HashMap<String, String>();
        if (mobileNo != null) {
            requestParam.put("mobile_no", mobileNo);
        }

        if (imeiNo != null) {
            requestParam.put("imei_no", imeiNo);
        }
        requestParam.put("token_key", tokenKey);

        if(brand != null && brand.getBrandId() != null){
            requestParam.put("brand_id",brand.getBrandId());
        }

        requestParam.put("u_name",userName);
        requestParam.put("u_gender",gender);
        requestParam.put("u_email", emailId);
        requestParam.put("u_dob", Utils.formatDateForAPI(dateOfBirth));

        requestParam.put("cust_id",cust_ideditText.getText().toString());
        // Title and account type send the selected spinner text, not the text fields that updateUI
        // also fills.
        requestParam.put("title",spinnerTitle.getSelectedItem().toString());
        requestParam.put("full_address",full_addresseditText.getText().toString());
        // The city chosen in its spinner goes out by id, as state and district do; the typed city
        // only while no city with an id is chosen.
        requestParam.put("city",selectedCity != null && selectedCity.getId() != null ? selectedCity.getId() : cityeditText.getText().toString());
        // District and state go out by id from the selected NameId. Until the matching spinner
        // reports a list entry, these objects carry only the name set in setup.
        requestParam.put("district",selectedDistrict.getId());
        requestParam.put("pin_code",pin_codeeditText.getText().toString());
        requestParam.put("state",selectedState.getId());
        requestParam.put("education",educationeditText.getText().toString());
        // The anniversary is read from its field and converted like the birth date; an empty field
        // is passed through the same conversion.
        requestParam.put("anniversary", Utils.formatDateForAPI(anniversaryeditText.getText().toString()));
        requestParam.put("licence_no",licence_noeditText.getText().toString());
        requestParam.put("adhar_no",adhar_noeditText.getText().toString());
        requestParam.put("pan_no",pan_noeditText.getText().toString());
        requestParam.put("bank_account_no",bank_account_noeditText.getText().toString());
        requestParam.put("account_type",spinnerAccType.getSelectedItem().toString());
        requestParam.put("bank_name",bank_nameeditText.getText().toString());
        // The two IFSC fields are concatenated back into one code, the reverse of the split in
        // updateUI.
        requestParam.put("ifsc_code",ifsc_codeeditText.getText().toString() + ifsc_codeeditText2.getText().toString());
        requestParam.put("bank_branch",bank_brancheditText.getText().toString());

        showProgressBar(true);

        RequestManager requestManager = RequestManager.getInstance();
        requestManager.saveUserDetails(requestParam, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Utils.logDebug("", "Save user details request success");

                // On success the dashboard reloads the user data and moves on to product
                // verification, unless the user has left this screen meanwhile.
                showProgressBar(false);
                if (getActivity() == null) {
                    return;
                }
                ((DashboardActivity)getActivity()).loadData();
                ((DashboardActivity)getActivity()).displayProductVerificationFragment();

            }

            // The failure alert appears whatever the status code; the response body, if any, only
            // goes to the debug log.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Utils.logDebug("", "Save user details request failure");
                Utils.logDebug("", "Save user details request failure" + (responseBody != null ? new String(responseBody) : ""));

                showProgressBar(false);
                Utils.displayAlert(getActivity(), "Oops..", "Failed to update user details.");
            }
        });
    }

    /**
     * Uploads the image as multipart form data to /public/upload.php with the same device id,
     * mobile number and token as the other requests, plus the app id. It returns without sending
     * anything when the fragment is detached.
     */
    public void saveImage(Uri imgUri){

        if(getActivity() == null){
            return;
        }

        String imeiNo = "";

        if (imeiNo != null && imeiNo.length() == 0) {
            Utils.logDebug("", "IMEI is " + imeiNo + " Now using Firebase Instance id");
            imeiNo = FirebaseInstanceId.getInstance().getId();
        }

        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        NextStepUpApplication nextStepUpApplication = (NextStepUpApplication)getActivity().getApplicationContext();
        String tokenKey = settings.getString(nextStepUpApplication.getBrand().getBrandId()+"token_key", "");
        String mobileNo = settings.getString("mobile_no", "");

        HashMap<String, String> requestParam = new HashMap<String, String>();
        if (mobileNo != null) {
            requestParam.put("mobile_no", mobileNo);
        }

        if (imeiNo != null) {
            requestParam.put("imei_no", imeiNo);
        }
        requestParam.put("token_key", tokenKey);

        Ion.with(getActivity())
                .load(NetworkController.getAbsoluteUrl("/public/upload.php"))
                .setMultipartParameter("mobile_no", mobileNo).setMultipartParameter("imei_no",imeiNo)
                .setMultipartParameter("token_key", tokenKey).setMultipartParameter("KEY", "YOUR_API_KEY")
                .setMultipartParameter("app_id", RequestManager.APP_ID).setMultipartParameter("token_key", tokenKey)
                .setMultipartFile("image", "image/jpeg", new File(imgUri.getPath()))
                .asString().setCallback(new FutureCallback<String>() {

            // Only a response equal to Image uploaded, ignoring case, counts as success. A null
            // response, as after a network error, or any other text shows the failure alert, and
            // any exception is printed after logging.
            @Override

            public void onCompleted(Exception e, String response) {
                // image upload is done
                if(response != null && response.equalsIgnoreCase("Image uploaded")){
                    Utils.displaySuccessAlert(getActivity(),"Image uploaded.",20);
                }else{
                    Utils.displayAlert(getActivity(), "Oops..", "Failed to upload image. Please try again");
                }
                Utils.logDebug("","Image Upload response: "+ response);
                if(e != null){
                    e.printStackTrace();
                }

            }

        });

    }



    /**
     * Shows or hides the shared progress dialog; its text always speaks of saving user details,
     * and only saveData uses it.
     */
    public void showProgressBar(boolean enable){
        Utils.showHideProgress(getActivity(), enable, "Please wait...", "Saving user details.");
    }

    /**
     * Fetches the cities of the given state; on success it replaces ConfigData's cityList and
     * rebuilds the city spinner. The request is sent only when brand, brand id, token, device id
     * and mobile number are all present; otherwise nothing happens and the old list stays.
     */
    public void loadCities(NameId stateObj) {
        String imeiNo = "";

        if (imeiNo != null && imeiNo.length() == 0) {
            Utils.logDebug("", "IMEI is " + imeiNo + " Now using Firebase Instance id");
            imeiNo = FirebaseInstanceId.getInstance().getId();
        }

        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        NextStepUpApplication nextStepUpApplication = (NextStepUpApplication)getActivity().getApplicationContext();
        String tokenKey = settings.getString(nextStepUpApplication.getBrand().getBrandId()+"token_key", "");
        String mobileNo = settings.getString("mobile_no", "");

        final HashMap<String, String> requestParams = new HashMap<String, String>();
        if (nextStepUpApplication.getBrand() != null && nextStepUpApplication.getBrand().getBrandId() != null && tokenKey != null
                && imeiNo != null && mobileNo != null) {
            requestParams.put("state", stateObj.getId());
            requestParams.put("token_key", tokenKey);
            requestParams.put("imei_no", imeiNo);
            requestParams.put("brand_id", nextStepUpApplication.getBrand().getBrandId());
            if (mobileNo != null) {
                requestParams.put("mobile_no", mobileNo);
            }

            // Results collect into a fresh list, so the shared cityList is swapped in one step
            // rather than changed while the spinner shows it.
            final ArrayList<NameId> cityList = new ArrayList<NameId>();
            RequestManager requestManager = RequestManager.getInstance();
            requestManager.fetchCityList(requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        Log.e("", "User roles loaded response:" + new String(responseBody));
                        // The body is expected as an object whose data member is an array of
                        // objects with id and name. If data is not an array the list stays empty
                        // and still replaces the shared one; a missing key or malformed JSON is
                        // caught below and keeps the old list.
                        JSONObject jsonObject = new JSONObject(new String(responseBody));

                        if(jsonObject.get("data") instanceof JSONArray){
                            JSONArray jsonArray = (JSONArray)jsonObject.get("data");

                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject eachCityDetailsObj = jsonArray.getJSONObject(i);
                                if(eachCityDetailsObj != null){
                                    NameId nameId = new NameId();
                                    nameId.setId(eachCityDetailsObj.getString("id"));
                                    nameId.setName(eachCityDetailsObj.getString("name"));
                                    cityList.add(nameId);
                                }

                            }

                        }

                        // Replacing the shared list before setupCitySpinner keeps spinner
                        // positions aligned with cityList, which the city listener indexes.
                        ConfigData.sharedConfigData().cityList = cityList;

                        setupCitySpinner();

                    }catch (JSONException e){
                        e.printStackTrace();
                        Log.e("", "User roles loaded response parsing  error" + new String(responseBody));


                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failed request is only logged, and the city spinner keeps its previous
                    // entries.
                    Log.e("", "User role request failed");

                }
            });
        }

    }

    /**
     * Same request conditions and parsing as loadCities, for the districts of the given state.
     * Success replaces districtList and calls setupDistrictSpinner, whose selection then triggers
     * loadTehsils.
     */
    public void loadDistricts(NameId stateObj) {
        String imeiNo = "";

        if (imeiNo != null && imeiNo.length() == 0) {
            Utils.logDebug("", "IMEI is " + imeiNo + " Now using Firebase Instance id");
            imeiNo = FirebaseInstanceId.getInstance().getId();
        }

        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        NextStepUpApplication nextStepUpApplication = (NextStepUpApplication)getActivity().getApplicationContext();
        String tokenKey = settings.getString(nextStepUpApplication.getBrand().getBrandId()+"token_key", "");
        String mobileNo = settings.getString("mobile_no", "");

        final HashMap<String, String> requestParams = new HashMap<String, String>();
        if (nextStepUpApplication.getBrand() != null && nextStepUpApplication.getBrand().getBrandId() != null && tokenKey != null
                && imeiNo != null && mobileNo != null) {
            requestParams.put("state", stateObj.getId());
            requestParams.put("token_key", tokenKey);
            requestParams.put("imei_no", imeiNo);
            requestParams.put("brand_id", nextStepUpApplication.getBrand().getBrandId());
            if (mobileNo != null) {
                requestParams.put("mobile_no", mobileNo);
            }

            final ArrayList<NameId> districtList = new ArrayList<NameId>();
            RequestManager requestManager = RequestManager.getInstance();
            requestManager.fetchDistrictList(requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        Log.e("", "User roles loaded response:" + new String(responseBody));
                        JSONObject jsonObject = new JSONObject(new String(responseBody));

                        if(jsonObject.get("data") instanceof JSONArray){
                            JSONArray jsonArray = (JSONArray)jsonObject.get("data");

                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject eachDistrictDetailsObj = jsonArray.getJSONObject(i);
                                if(eachDistrictDetailsObj != null){
                                    NameId nameId = new NameId();
                                    nameId.setId(eachDistrictDetailsObj.getString("id"));
                                    nameId.setName(eachDistrictDetailsObj.getString("name"));
                                    districtList.add(nameId);
                                }

                            }

                        }

                        // Swapped before the spinner is rebuilt so district positions match this
                        // list.
                        ConfigData.sharedConfigData().districtList = districtList;
                        setupDistrictSpinner();

                    }catch (JSONException e){
                        e.printStackTrace();
                        Log.e("", "User roles loaded response parsing  error" + new String(responseBody));


                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Failure is only logged; districts shown so far remain.
                    Log.e("", "User role request failed");

                }
            });
        }

    }

    /**
     * Fetches tehsils for a district, sending its id as district, under the same conditions as
     * loadCities. Success replaces tehsilList and rebuilds the tehsil spinner with its first entry
     * selected.
     */
    public void loadTehsils(NameId districtObj) {
        String imeiNo = "";

        if (imeiNo != null && imeiNo.length() == 0) {
            Utils.logDebug("", "IMEI is " + imeiNo + " Now using Firebase Instance id");
            imeiNo = FirebaseInstanceId.getInstance().getId();
        }

        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        NextStepUpApplication nextStepUpApplication = (NextStepUpApplication)getActivity().getApplicationContext();
        String tokenKey = settings.getString(nextStepUpApplication.getBrand().getBrandId()+"token_key", "");
        String mobileNo = settings.getString("mobile_no", "");

        final HashMap<String, String> requestParams = new HashMap<String, String>();
        if (nextStepUpApplication.getBrand() != null && nextStepUpApplication.getBrand().getBrandId() != null && tokenKey != null
                && imeiNo != null && mobileNo != null) {
            requestParams.put("district", districtObj.getId());
            requestParams.put("token_key", tokenKey);
            requestParams.put("imei_no", imeiNo);
            requestParams.put("brand_id", nextStepUpApplication.getBrand().getBrandId());
            if (mobileNo != null) {
                requestParams.put("mobile_no", mobileNo);
            }

            final ArrayList<NameId> tehsilList = new ArrayList<NameId>();
            RequestManager requestManager = RequestManager.getInstance();
            requestManager.fetchTehsilList(requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        Log.e("", "User roles loaded response:" + new String(responseBody));
                        JSONObject jsonObject = new JSONObject(new String(responseBody));

                        if(jsonObject.get("data") instanceof JSONArray){
                            JSONArray jsonArray = (JSONArray)jsonObject.get("data");

                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject eachTehsilDetailsObj = jsonArray.getJSONObject(i);
                                if(eachTehsilDetailsObj != null){
                                    NameId nameId = new NameId();
                                    nameId.setId(eachTehsilDetailsObj.getString("id"));
                                    nameId.setName(eachTehsilDetailsObj.getString("name"));
                                    tehsilList.add(nameId);
                                }

                            }

                        }

                        // Swapped before the rebuild so the tehsil listener indexes the same list
                        // the spinner shows.
                        ConfigData.sharedConfigData().tehsilList = tehsilList;
                        setupTehsilSpinner();

                    }catch (JSONException e){
                        e.printStackTrace();
                        Log.e("", "User roles loaded response parsing  error" + new String(responseBody));


                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Failure is only logged; the tehsil spinner keeps its previous entries.
                    Log.e("", "User role request failed");

                }
            });
        }

    }
}
