/*
 * Lists the user's point transactions and lets them redeem points or start a transfer.
 * loadPointHistory and redeemPoints both build a request from the brand-scoped token_key and
 * mobile_no saved in "Mobile_Verification_Settings", the Firebase instance id and the brand id.
 * History replies are parsed into pointHistoryList. Every network callback ends in updateUI, which
 * rebinds the list, hides the progress dialog, stops the swipe spinner and shows the points from
 * ConfigData again. Pull-to-refresh reloads the history, and the transfer button hands control to
 * DashboardActivity.
 */
package com.fentatia.kei.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fentatia.kei.R;
import com.fentatia.kei.activity.DashboardActivity;
import com.fentatia.kei.adapter.PointHistoryListAdapter;
import com.fentatia.kei.application.NextStepUpApplication;
import com.fentatia.kei.model.ConfigData;
import com.fentatia.kei.model.PointHistory;
import com.fentatia.kei.networking.RequestManager;
import com.fentatia.kei.utils.MVConstants;
import com.fentatia.kei.utils.Utils;
import com.yarolegovich.lovelydialog.LovelyTextInputDialog;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to show  user point history
 */
public class PointHistoryFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        MVConstants {
    private LinearLayout noDataLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView pointHistoryListView;
    /**
     * Replaced by a new empty list when each history request starts and filled by its callback;
     * updateUI binds whatever it holds at the time.
     */
    private ArrayList<PointHistory> pointHistoryList;
    private TextView totalPoints;
    private TextView userLevel;
    private Button redeemButton;
    //A static string variable, used to store mobile verification settings
    public static final String PREFS_NAME = "Mobile_Verification_Settings";

    public PointHistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.point_history,
                container, false);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.emptyElement);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        pointHistoryListView = (ListView) rootView.findViewById(R.id.productList);
        totalPoints = (TextView) rootView.findViewById(R.id.totalPoints);
        userLevel = (TextView) rootView.findViewById(R.id.userLevel);
        // The fragment itself handles this click; see onClick.
        rootView.findViewById(R.id.transferPoint).setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        //Assign onClick listener for redeem
        redeemButton = (Button) rootView.findViewById(R.id.redeem);
        // Redeem gets its own listener, so onClick only has to handle transfer.
        redeemButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                redeemConfirmation();
            }
        });

        //Display User point and level
        if(ConfigData.sharedConfigData() != null && ConfigData.sharedConfigData().user != null){
            // Points and level are shown only when both the shared config and its user exist.
            totalPoints.setText(ConfigData.sharedConfigData().user.getPoints());
            userLevel.setText(ConfigData.sharedConfigData().user.getUser_level());
        }

        //Loading user point list
        loadPointHistory();



        return rootView;
    }

    /**
     * Showing a alert before redeeming points
     */
    public void redeemConfirmation() {
        new LovelyTextInputDialog(getActivity(), R.style.TintTheme)
                .setTopColorRes(R.color.red_btn_bg_color)
                .setIcon(R.drawable.ic_card_giftcard_black_24dp)
                .setTitle("Redeem Point")
                .setInitialInput(totalPoints.getText().toString())
                .setMessage("How many points do you want to redeem?")
                .setInputFilter("You have not entered anything", new LovelyTextInputDialog.TextFilter() {
                    @Override
                    public boolean check(String text) {
                        // Accepts one or more letters, digits or underscores; empty input fails
                        // and shows the filter message.
                        return text.matches("\\w+");
                    }
                })
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setConfirmButton(android.R.string.ok, new LovelyTextInputDialog.OnTextInputConfirmListener() {
                    @Override
                    public void onTextInputConfirmed(String text) {
                        // The confirmed text is sent unchanged as redeem_point.
                        redeemPoints(text);
                    }
                })
                .show();
    }

    /**
     * Redeeming points
     */
    public void redeemPoints(String points){
        //The IMEI number is not read from the device, it stays empty
        String imeiNumber = "";

        //Empty imei number, use firebase instance id
        if(imeiNumber.length() == 0) {
            Utils.logDebug("", "IMEI is " + imeiNumber + " Now using Firebase Instance id");
            // imeiNumber is always empty here, so the Firebase instance id is always sent.
            imeiNumber = FirebaseInstanceId.getInstance().getId();
        }

        String tokenKey = null;
        String mobileNumber = null;

        //Initialize shared preference object
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        //To get the context
        NextStepUpApplication context = ((NextStepUpApplication)getActivity().getApplicationContext());
        //To get the saved Token key
        tokenKey = context.getBrand() == null ? "" : sharedPreferences.getString(context.getBrand().getBrandId() + "token_key", "");
        //To get the moble number which is saved
        mobileNumber = sharedPreferences.getString("mobile_no", "");

        HashMap<String, String> params = new HashMap<String, String>();

        // With no brand or brand id nothing happens at all: no request, no progress dialog, no
        // message.
        if(context.getBrand() != null && context.getBrand().getBrandId() != null &&
                tokenKey != null && imeiNumber != null && mobileNumber != null ){
            params.put("token_key", tokenKey);
            params.put("imei_no", imeiNumber);
            params.put("brand_id", context.getBrand().getBrandId());

            if(mobileNumber != null) {
                params.put("mobile_no", mobileNumber);
            }
            if(points != null) {
                params.put("redeem_point", points);
            }

            // The progress dialog shown here is hidden by updateUI in both callbacks.
            Utils.showHideProgress(getActivity(), true, "Please wait...", "Point redeem request in progress.");
            RequestManager.getInstance().redeemPoints(params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String result= "";
                    if(responseBody != null){
                        // A null body leaves result as "", which fails JSON parsing and is
                        // reported as a failure.
                        result = new String(responseBody);
                    }

                    try {
                        //Log point redeem response
                        Log.e("", "Point redeem response:" + result);

                        //Parsing the response string to json
                        JSONObject jsonObject = new JSONObject(result);
                        // A reply with an error key shows that error; one without it reports
                        // success. A reply that is not JSON ends in the catch block, which reports
                        // a failure.
                        if(jsonObject.has("error")){
                            Utils.displayAlert(getActivity(), "Oops..",
                                    jsonObject.getString("error"));
                        }else{
                            Utils.displaySuccessAlert(getActivity(), "Point transferred successfully!", 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        //Display failure alert if there is any exception
                        Utils.displayAlert(getActivity(), "Oops..", "Failed to redeem points");

                        //Log point redeem response parsing error
                        Log.e("", "Point redeem response parsing " + " error" + result);
                    }
                    // updateUI only redraws from the current list and ConfigData; it does not
                    // request the history again.
                    updateUI();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    //Log error message
                    Log.e("", "Point redeem request failed");

                    updateUI();
                    Utils.displayAlert(getActivity(), "Oops..",
                            "Failed to load point history");
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        // Only the transfer button reaches here.
        if(v.getId() == R.id.transferPoint){
            //Forward to search dealer fragment to continue to transfer points
            ((DashboardActivity) getActivity()).displaySearchDealerFragment();
        }
    }

    @Override
    public void onRefresh() {
        // updateUI stops the refresh indicator once the request completes.
        loadPointHistory();
    }

    /**
     * Load user point history
     */
    public void loadPointHistory(){
        //The IMEI number is not read from the device, it stays empty
        String imeiNumber = "";

        //Empty imei number, use firebase instance id
        if(imeiNumber.length() == 0) {
            Utils.logDebug("", "IMEI is " + imeiNumber + " Now using Firebase Instance id");
            imeiNumber = FirebaseInstanceId.getInstance().getId();
        }

        String tokenKey = null;
        String mobileNumber = null;

        //Initialize shared preference object
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        //To get the context
        NextStepUpApplication context = ((NextStepUpApplication)getActivity().getApplicationContext());
        //To get the saved Token key
        tokenKey = context.getBrand() == null ? "" : sharedPreferences.getString(context.getBrand().getBrandId() + "token_key", "");
        //To get the moble number which is saved
        mobileNumber = sharedPreferences.getString("mobile_no", "");

        HashMap<String, String> params = new HashMap<String, String>();

        if(context.getBrand() != null && context.getBrand().getBrandId() != null &&
         tokenKey != null && imeiNumber != null && mobileNumber != null ){
            params.put("token_key", tokenKey);
            params.put("imei_no", imeiNumber);
            params.put("brand_id", context.getBrand().getBrandId());

            if(mobileNumber != null) {
                params.put("mobile_no", mobileNumber);
            }

            //Hide no data layout
            noDataLayout.setVisibility(View.GONE);
            //Initalization of variable
            pointHistoryList = new  ArrayList<PointHistory>();

            Utils.showHideProgress(getActivity(), true, "Please wait...", "Point history is being loaded");
            RequestManager.getInstance().getUserPointHistoryRecords(params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        //Log point history response
                        Log.e("", "Point history loaded response:" + new String(responseBody));

                        //Parsing the response string to json
                        JSONObject jsonObject = new JSONObject(new String(responseBody));

                        //Parsing json response and saving it in local array
                        //Get status array
                        Object chkFlag = null;
                        // A missing "status" key throws and is caught below. A value that is not
                        // an array adds no records, so the empty view shows.
                        chkFlag = jsonObject.get("status");
                        if (chkFlag instanceof JSONArray) {
                            JSONArray jsonArray = (JSONArray) jsonObject.get("status");
                            // Every record must be an object holding all thirteen keys: a missing
                            // key throws, ends parsing, and keeps only the records already added.
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                //Get status object
                                JSONObject pointHistoryJson = jsonArray.getJSONObject(i);
                                if (pointHistoryJson != null) {
                                    //Instantiate point history object
                                    PointHistory pointHistory = new PointHistory();
                                    //Parse response
                                    pointHistory.setPointID(pointHistoryJson.getString("row_id"));
                                    pointHistory.setAuthDate(pointHistoryJson.getString("auth_date"));
                                    pointHistory.setGratName(pointHistoryJson.getString("grat_name"));
                                    pointHistory.setReceiverMobileNumber(pointHistoryJson.getString("receiver_mo"));
                                    pointHistory.setSenderMobilenumber(pointHistoryJson.getString("sender_mo"));
                                    pointHistory.setWinCode(pointHistoryJson.getString("win_code"));
                                    pointHistory.setCodeSerialNumber(pointHistoryJson.getString("code_sr_no"));
                                    pointHistory.setStatus(pointHistoryJson.getString("status"));
                                    pointHistory.setPointStatus(pointHistoryJson.getString("point_status"));
                                    pointHistory.setWinChannel(pointHistoryJson.getString("win_channel"));
                                    pointHistory.setDebitPoint(pointHistoryJson.getString("debit_pt"));
                                    pointHistory.setCreditPoint(pointHistoryJson.getString("credit_pt"));
                                    pointHistory.setDebitCreditStatus(pointHistoryJson.getString("debit_credit_status"));

                                    //Adding point history to the pointHistoryList
                                    pointHistoryList.add(pointHistory);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        //Log point history response parsing error
                        Log.e("", "Point history loaded response parsing " + " error" + new String(responseBody));
                    }
                    // Runs after both a clean parse and a caught parse error, so the dialog and
                    // spinner always clear on success.
                    updateUI();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    //Log error message
                    Log.e("", "Point history request failed");

                    updateUI();
                    // updateUI runs first, so the dialog is hidden before the alert appears.
                    Utils.displayAlert(getActivity(), "Oops..",
                            "Failed to load point history");
                }
            });
        }
    }

    /**
     * Update UI
     */
    public void updateUI(){
        // A new adapter over the current list is built on every call.
        PointHistoryListAdapter pointHistoryListAdapter =
                new PointHistoryListAdapter(getActivity(), pointHistoryList);
        pointHistoryListView.setAdapter(pointHistoryListAdapter);
        //Updating the list view for changes
        pointHistoryListAdapter.notifyDataSetChanged();
        //Hiding progress bar
        Utils.showHideProgress(getActivity(), false, "Please wait...", "Point history is being loaded");
        //To show to empty list view
        pointHistoryListView.setEmptyView(noDataLayout);
        //Stop refreshing
        swipeRefreshLayout.setRefreshing(false);
        //Refresh the points
        if(ConfigData.sharedConfigData() != null && ConfigData.sharedConfigData().user != null){
            // Only the total is refreshed here; the user level is set once in onCreateView.
            totalPoints.setText(ConfigData.sharedConfigData().user.getPoints());
        }
    }
}
