/*
 * Form screen that collects one or more children's name, date of birth and school, then sends them
 * with the user's profile. A tap on add-another or done first calls validateData, which checks the
 * fields, works out the age in years and months from the entered date, and appends one entry to
 * the fragment's parallel lists. Add-another then clears the form. Done builds a request map from
 * stored preferences, the application's brand and ConfigData.user, puts the lists on the user and
 * calls RequestManager.saveUserDetails. Both callbacks clear the user's lists; success leads to
 * the dashboard's product verification screen, and failure shows the error text and clears the
 * form.
 */
package com.fentatia.kei.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fentatia.kei.R;
import com.fentatia.kei.activity.DashboardActivity;
import com.fentatia.kei.application.NextStepUpApplication;
import com.fentatia.kei.model.Brand;
import com.fentatia.kei.model.ConfigData;
import com.fentatia.kei.networking.RequestManager;
import com.fentatia.kei.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class AddGirlChildFragment extends Fragment {

    private EditText dobEditText, nameEditText, schoolName;
    /**
     * Filled by the date picker with unpadded numbers and a 1-based month, e.g. "5", "3" and
     * "2015" for the fifth of March.
     */
    String selectedDay = "", selectedMonth = "", selectedYear= "";
    /**
     * Created once with the current date and only read afterwards, so the picker always opens on
     * the date the fragment was created.
     */
    private Calendar myCalendar = Calendar.getInstance();
    Button doneButton;
    ScrollView scrollView;
    TextView addAnother, childCount;
    /**
     * Parallel lists: index i in the name, school, month and year lists describes the same child,
     * and each successful validateData appends one entry to those four.
     */
    private ArrayList<String> dayList, monthList, yearList, nameList, schoolNameList;

    /**
     * Receives an unpadded "year-month-day" string such as "2015-3-5"; validateData later parses
     * this field's text with the pattern "dd MMM, yyyy", so Utils.formatDate's output must match
     * that pattern.
     */
    private void updateLabel(String dateString) {
        Log.e("", "Selected date: " + dateString);
        dobEditText.setText(Utils.formatDate(dateString));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_add_girl_child, container, false);

        dobEditText = layout.findViewById(R.id.dob);
        doneButton = layout.findViewById(R.id.done);
        nameEditText = layout.findViewById(R.id.name);
        schoolName = layout.findViewById(R.id.schoolName);
        addAnother = layout.findViewById(R.id.addAnother);
        childCount = layout.findViewById(R.id.childCount);
        scrollView = layout.findViewById(R.id.scrollView);

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                selectedDay = "" + dayOfMonth;
                selectedYear = "" + year;
                // DatePicker months are 0-based, so March arrives as 2 and is stored as "3".
                selectedMonth = "" + (monthOfYear + 1);

                updateLabel(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }

        };

        dobEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(getActivity(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        addAnother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAnotherChild();
            }
        });

       doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveData();
            }
        });

        dayList = new ArrayList<>();
        monthList = new ArrayList<>();
        yearList = new ArrayList<>();
        nameList = new ArrayList<>();
        schoolNameList = new ArrayList<>();

        // Hides the keyboard on any touch in the scroll area; returning false leaves the touch
        // unconsumed so the ScrollView still scrolls.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // With no focused view there is no keyboard window token to hide, so the step is
                // skipped.
                View v = getActivity().getCurrentFocus();

                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });

        return layout;
    }

    /**
     * Returns false after a toast when the name or date of birth is empty; an empty school is
     * stored as "-". On success it appends the child to the lists, so each call that returns true
     * adds exactly one entry.
     */
    private boolean validateData() {
        String name = nameEditText.getText().toString();
        String dob = dobEditText.getText().toString();
        String school = schoolName.getText().toString();

        if (name==null || name.length()<=0){
            Utils.displayToast(getActivity(), "Name can not be empty.", Toast.LENGTH_SHORT);
            return false;
        }

        if (dob == null || dob.length() <= 0) {
            Utils.displayToast(getActivity(), "Date of birth can not be empty.", Toast.LENGTH_SHORT);
            return false;
        }

        if (school == null || school.length() <= 0) {
            school = "-";
        }

        Date d = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM, yyyy");
        try {
            // The field text must match this pattern: a ParseException is only printed, which
            // leaves d null for setTime below.
            d = simpleDateFormat.parse(dobEditText.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar start = new GregorianCalendar();
        start.setTime(d);

        Calendar end = new GregorianCalendar();
        end.setTime(new Date());

        // Age is counted in calendar months, ignoring days. Calendar.MONTH is 0-based: for a birth
        // month index of 10 and a current month index of 2, nine years later, diffYear is 9 and
        // diffMonth is 108 + 2 - 10 = 100, giving 8 years and 4 months.
        int diffYear = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
        int diffMonth = diffYear * 12 + end.get(Calendar.MONTH) - start.get(Calendar.MONTH);

        int year = diffMonth / 12;
        int month = diffMonth % 12;
        // A zero remainder is recorded as 1 month, so exactly 8 years is stored as year 8, month
        // 1, and a child born this month as year 0, month 1.
        if (month == 0) {
            month = 1;
        }

        monthList.add("" + month);
        yearList.add("" + year);
        nameList.add(name);
        schoolNameList.add(school);

        return true;
    }

    /**
     * The form is cleared only when validation passes, so a rejected entry stays on screen to be
     * corrected; the count shows how many entries have been appended so far.
     */
    private void addAnotherChild() {
        if (validateData()) {
            nameEditText.setText("");
            schoolName.setText("");
            dobEditText.setText("");
            nameEditText.setText("");
            childCount.setText(nameList.size() + " child details added");
        }
    }

    /**
     * Done validates the form first, so it must hold a valid child even after earlier add-another
     * taps; an empty name stops the whole send.
     */
    public void saveData() {
        if (!validateData()) {
            return;
        } else {
            childCount.setText(nameList.size() + " child details added");
        }

        final ConfigData configData = ConfigData.sharedConfigData();

        // imei starts empty, so the branch below always runs and the Firebase instance ID is sent
        // as imei_no.
        String imei = "";

        if (imei.length() == 0) {
            Utils.logDebug("","IMEI is " + imei + " Now using Firebase Instance id");
            imei = FirebaseInstanceId.getInstance().getId();
        }

        // The token is stored under the brand ID followed by "token_key", so each brand keeps its
        // own token; a missing entry yields "".
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Mobile_Verification_Settings", Context.MODE_PRIVATE);
        NextStepUpApplication app = (NextStepUpApplication) getActivity().getApplicationContext();
        // Requires a brand already set on the application, since getBrandId is called here without
        // a null check.
        String brandId = app.getBrand().getBrandId();
        String token = sharedPreferences.getString(brandId + "token_key", "");
        String mobileNumber = sharedPreferences.getString("mobile_no","");

        HashMap<String, String> keysAndValuesMap = new HashMap<>();
        if (mobileNumber != null)
            keysAndValuesMap.put("mobile_no", mobileNumber);

        if (imei != null)
            keysAndValuesMap.put("imei_no", imei);

        keysAndValuesMap.put("token_key", token);

        Brand brand = ((NextStepUpApplication) getActivity().getApplicationContext()).getBrand();
        if (brand != null && brand.getBrandId() != null) {
            keysAndValuesMap.put("brand_id", brand.getBrandId());
        }

        // Profile fields are copied from ConfigData.user, which must be non-null at this point.
        keysAndValuesMap.put("u_name", configData.user.getDisplayName());
        keysAndValuesMap.put("u_gender", configData.user.getGender());
        keysAndValuesMap.put("u_email", configData.user.getEmailId());
        keysAndValuesMap.put("u_dob", Utils.formatDateForAPI(configData.user.getDob()));
        keysAndValuesMap.put("cust_id", configData.user.getCust_id());
        keysAndValuesMap.put("title", configData.user.getUserTitle());
        keysAndValuesMap.put("full_address", configData.user.getFull_address());
        keysAndValuesMap.put("city", configData.user.getCity());
        keysAndValuesMap.put("district", configData.user.getDistrict());
        keysAndValuesMap.put("pin_code", configData.user.getPin_code());
        keysAndValuesMap.put("state", configData.user.getState());
        keysAndValuesMap.put("education", configData.user.getEducation());
        keysAndValuesMap.put("anniversary", configData.user.getAnniversary());
        keysAndValuesMap.put("licence_no", configData.user.getLicence_no());
        keysAndValuesMap.put("adhar_no", configData.user.getAdhar_no());
        keysAndValuesMap.put("pan_no", configData.user.getPan_no());
        keysAndValuesMap.put("bank_account_no", configData.user.getBank_account_no());
        keysAndValuesMap.put("account_type", configData.user.getAccount_type());
        keysAndValuesMap.put("bank_name", configData.user.getBank_name());
        keysAndValuesMap.put("ifsc_code", configData.user.getIfsc_code());
        keysAndValuesMap.put("bank_branch", configData.user.getBank_branch());

        // The children's lists go on the shared user object rather than into the request map.
        configData.user.setNameList(nameList);
        configData.user.setDayList(dayList);
        configData.user.setMonthList(monthList);
        configData.user.setYearList(yearList);
        configData.user.setSchoolNameList(schoolNameList);

        showProgressBar(true);

        RequestManager.getInstance().saveUserDetails(keysAndValuesMap,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Utils.logDebug("","Save user details request success");

                // Both outcomes clear the user's lists before any UI work, so the next save on the
                // user object starts empty even if the screen is gone.
                configData.user.getNameList().clear();
                configData.user.getDayList().clear();
                configData.user.getMonthList().clear();
                configData.user.getYearList().clear();
                configData.user.getSchoolNameList().clear();

                // The user may have left this screen before the answer came.
                if (getActivity() == null) {
                    return;
                }
                // Views and dialogs must be touched on the main thread, so the result UI is posted
                // through runOnUiThread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressBar(false);
                        final SweetAlertDialog sweetDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Success").setContentText("Child details has been saved");
                        sweetDialog.show();
                        // The confirm button exists only once the dialog has been shown, so it is
                        // looked up after show().
                        Button okButton = sweetDialog.findViewById(R.id.confirm_button);
                        okButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.buttoncolor));
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The host activity must be a DashboardActivity: the OK button
                                // closes the dialog, reloads the dashboard data and switches to
                                // product verification.
                                sweetDialog.dismiss();
                                ((DashboardActivity) getActivity()).loadData();
                                ((DashboardActivity)getActivity()).displayProductVerificationFragment();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                Utils.logDebug("","Save user details request failure");
                String response = null;

                // The alert shows the server's raw response body when there is one, and a fixed
                // message otherwise.
                if (responseBody != null) {
                    response = new String(responseBody);
                } else {
                    response = "Failed to save child details.";
                }

                configData.user.getNameList().clear();
                configData.user.getDayList().clear();
                configData.user.getMonthList().clear();
                configData.user.getYearList().clear();
                configData.user.getSchoolNameList().clear();

                showProgressBar(false);
                final String finalResponse = response;
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.logDebug("","Save user details request failure" + finalResponse);
                        Utils.displayAlert(getActivity(), "Oops..", finalResponse);
                        // The form is cleared after a failure, so the current child must be
                        // re-entered before retrying.
                        nameEditText.setText("");
                        schoolName.setText("");
                        dobEditText.setText("");
                        nameEditText.setText("");
                    }
                });
            }
        });
    }

    /**
     * Shows or hides the shared progress indicator through Utils with a fixed title and message.
     */
    public void showProgressBar(boolean show) {
        Utils.showHideProgress(getActivity(), show, "Please wait...", "Saving child details.");
    }
}
