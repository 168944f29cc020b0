/*
 * Shows one PointHistory record as label and value rows in a list. The record travels in the
 * fragment arguments under "point", and initialSetup turns each field into an entry of an ordered
 * map that PointDetailsAdapter renders. An empty field shows as "-" and a null field adds no row.
 * The auth date is reformatted, and point status codes are replaced by words.
 */
package com.fentatia.kei.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentatia.kei.R;
import com.fentatia.kei.adapter.PointDetailsAdapter;
import com.fentatia.kei.model.PointHistory;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Fragment to show details of a user point
 */
public class PointDetailsFragment extends Fragment {
    private TextView progressInfo;
    private ListView pointDetailListView;
    private LinearLayout progressBarparent;
    private Button pointDetailButton;
    //A static string variable, used to store mobile verification settings
    public static final String PREFS_NAME = "Mobile_Verification_Settings";
    /**
     * Set by the one-argument constructor, which also keeps it in the arguments; a fragment that
     * the system recreates with the no-argument constructor reads it back from there.
     */
    private PointHistory point;

    public PointDetailsFragment(){
    }

    /**
     * PointHistory must be Serializable for putSerializable to accept it.
     */
    public PointDetailsFragment(PointHistory point){
        this.point = point;
        Bundle arguments = new Bundle();
        arguments.putSerializable("point", point);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.point_detail,
                container, false);
        // These lookups must happen before initialSetup, which fills pointDetailListView.
        progressInfo = (TextView) rootView.findViewById(R.id.progressInfo);
        pointDetailListView = (ListView) rootView.findViewById(R.id.pointDetailsList);
        progressBarparent = (LinearLayout) rootView.findViewById(R.id.progressBarParent);
        pointDetailButton = (Button) rootView.findViewById(R.id.pointDetailButton);

        //Initial setup
        initialSetup();

        return rootView;
    }


    /**
     * Initial setup
     */
    public void initialSetup(){
        // Requires arguments holding "point"; the field is always overwritten from there, so the
        // value set by the constructor is not what is shown.
        point = (PointHistory) getArguments().getSerializable("point");
        //Initialize variables
        LinkedHashMap<String, String> pointDetailMap = new LinkedHashMap<String, String>();

        //Display data if it's not null
        if(point.getAuthDate() != null){
            if(point.getAuthDate().equalsIgnoreCase("")){
                pointDetailMap.put("Date", "-");
            }else{
                // Input must match year-month-day hours:minutes:seconds; the output is day, short
                // month name and two-digit year, such as "05 Mar, 20".
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Date date = null;
                try {
                    date = formatter.parse(point.getAuthDate());
                    // No locale is given here, so the month name follows the device default, while
                    // parsing uses English.
                    DateFormat dateFormat = new SimpleDateFormat("dd MMM, yy");
                    String strDate = dateFormat.format(date);
                    pointDetailMap.put("Date", strDate);
                } catch (ParseException e) {
                    // An unparsable date adds no Date row at all, rather than "-".
                    e.printStackTrace();
                }
            }
        }
        if(point.getWinCode() != null){
            if(point.getWinCode().equalsIgnoreCase("")){
                pointDetailMap.put("Code", "-");
            }else{
                pointDetailMap.put("Code", point.getWinCode());
            }
        }
        if(point.getStatus() != null){
            if(point.getStatus().equalsIgnoreCase("")){
                pointDetailMap.put("Code Status", "-");
            }else{
                pointDetailMap.put("Code Status", point.getStatus());
            }
        }
        String pointVal = null;
        // A status of "C" (any case) picks the credit points and any other non-null value picks
        // the debit points; a null status leaves pointVal null.
        if(point.getDebitCreditStatus() != null && point.getDebitCreditStatus().equalsIgnoreCase("C")){
            pointVal = point.getCreditPoint();
        }
        if(point.getDebitCreditStatus() != null && ( ! point.getDebitCreditStatus().equalsIgnoreCase("C"))){
            pointVal = point.getDebitPoint();
        }
        // Point and Point Status rows need both a point status and a point value; an empty point
        // status gives only "Point Status" as "-", with no Point row.
        if(point.getPointStatus() != null && pointVal != null){
            if(point.getPointStatus().equalsIgnoreCase("")){
                pointDetailMap.put("Point Status", "-");
            }else{

                //Show the point based on the status
                pointDetailMap.put("Point", pointVal);

                //Map the status
                String pointStatus = point.getPointStatus();
                // Two-letter codes become words, compared without case: "pe" also shows "Earned".
                if(pointStatus.equalsIgnoreCase("PE")){
                    pointDetailMap.put("Point Status", "Earned");
                }else if(pointStatus.equalsIgnoreCase("PS")){
                    pointDetailMap.put("Point Status", "Sent");
                }else if(pointStatus.equalsIgnoreCase("PR")){
                    pointDetailMap.put("Point Status", "Received");
                }else if(pointStatus.equalsIgnoreCase("NA")){
                    pointDetailMap.put("Point Status", "Not Applicable");
                }else{
                    // An unknown code falls back to the record's code status text from getStatus,
                    // not to the point status code.
                    pointDetailMap.put("Point Status", point.getStatus());
                }
            }
        }
        if(point.getWinChannel() != null){
            if(point.getWinChannel().equalsIgnoreCase("")){
                pointDetailMap.put("Channel", "-");
            }else{
                pointDetailMap.put("Channel", point.getWinChannel());
            }
        }
        if(point.getGratName() != null){
            if(point.getGratName().equalsIgnoreCase("")){
                pointDetailMap.put("Gratificaton Name", "-");
            }else{
                pointDetailMap.put("Gratificaton Name", point.getGratName());
            }
        }
        if(point.getReceiverMobileNumber() != null){
            if(point.getReceiverMobileNumber().equalsIgnoreCase("")){
                pointDetailMap.put("Receiver", "-");
            }else{
                pointDetailMap.put("Receiver", point.getReceiverMobileNumber());
            }
        }
        if(point.getSenderMobileNo() != null){
            if(point.getSenderMobileNo().equalsIgnoreCase("")){
                pointDetailMap.put("Sender", "-");
            }else{
                pointDetailMap.put("Sender", point.getSenderMobileNo());
            }
        }

        //Bind adapter
        PointDetailsAdapter pointDetailsAdapter = new PointDetailsAdapter(getActivity(), pointDetailMap);
        pointDetailListView.setAdapter(pointDetailsAdapter);
        // A new adapter is bound on each setup.
        pointDetailsAdapter.notifyDataSetChanged();
    }

}
