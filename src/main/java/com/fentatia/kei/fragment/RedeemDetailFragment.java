/*
 * Turns one redeem record into an ordered list of label/value rows and shows them in a list.
 * onCreateView inflates the layout, finds the views and then calls initialSetup. initialSetup
 * reads the record back from the fragment arguments, builds a LinkedHashMap of rows and hands it
 * to a PointDetailsAdapter. A null field leaves its row out, an empty one shows "-", and the
 * request time is reformatted before display.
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
import com.fentatia.kei.model.RedeemHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Shows one RedeemHistory record as label/value rows. The record arrives through the one-argument
 * constructor, which also keeps it in the arguments, so a fragment that the system recreates with
 * the no-argument constructor reads it back from there.
 */
public class RedeemDetailFragment extends Fragment {

    public final static String PREFS_NAME = "Mobile_Verification_Settings";
    private TextView progressInfo;
    private ListView pointDetailListView;
    private LinearLayout progressBarparent;
    private Button pointDetailButton;

    private RedeemHistory redeemHistory;

    public RedeemDetailFragment() {
    }

    /**
     * Stores the record both in the field and under the "redeemHistory" argument key. initialSetup
     * reads only the argument, so that key must match in both places and RedeemHistory must stay
     * Serializable.
     */
    public RedeemDetailFragment(RedeemHistory redeemHistory) {
        this.redeemHistory = redeemHistory;
        Bundle arguments = new Bundle();
        arguments.putSerializable("redeemHistory", redeemHistory);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_redeem_detail, container, false);
        progressInfo = (TextView) rootView.findViewById(R.id.progressInfo);
        pointDetailListView = (ListView) rootView.findViewById(R.id.pointDetailsList);
        progressBarparent = (LinearLayout) rootView.findViewById(R.id.progressBarParent);
        pointDetailButton = (Button) rootView.findViewById(R.id.pointDetailButton);

        initialSetup();

        return rootView;
    }


    public void initialSetup() {
        // Overwrites the field with the argument copy, so the rows always reflect what was put in
        // the arguments. A fragment built with the no-argument constructor needs these arguments
        // set before its view is created.
        redeemHistory = (RedeemHistory) getArguments().getSerializable("redeemHistory");

        // LinkedHashMap keeps insertion order, so the rows appear in the order of the blocks
        // below, starting with Date. Putting an existing label again replaces its value but keeps
        // its original position.
        LinkedHashMap<String, String> pointDetailsMap = new LinkedHashMap<>();

        // Every field below follows the same three cases: null leaves the row out, an empty string
        // shows "-", and anything else is shown as it is.
        if (redeemHistory.getRequest_timestamp() != null) {
            if (redeemHistory.getRequest_timestamp().equalsIgnoreCase("")) {
                pointDetailsMap.put("Date", "-");
            } else {
                Date d = null;

                try {
                    // The stored time must match year-month-day hour:minute:second and is parsed
                    // with an English locale. It is rewritten as day, short month name and
                    // two-digit year, with the output format using the device's default locale for
                    // the month name.
                    d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(redeemHistory.getRequest_timestamp());

                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM, yy");
                    String date = outputFormat.format(d);
                    pointDetailsMap.put("Date", date);

                } catch (ParseException e) {
                    // On a parse failure no Date row is added at all, unlike the "-" shown for an
                    // empty value.
                    e.printStackTrace();
                }
            }
        }

        if (redeemHistory.getMobile_no() != null) {
            if (redeemHistory.getMobile_no().equalsIgnoreCase("")) {
                pointDetailsMap.put("Mobile", "-");
            } else {
                pointDetailsMap.put("Mobile", redeemHistory.getMobile_no());
            }
        }

        if (redeemHistory.getUser_text() != null) {
            if (redeemHistory.getUser_text().equalsIgnoreCase("")) {
                pointDetailsMap.put("User Text", "-");
            } else {
                pointDetailsMap.put("User Text", redeemHistory.getUser_text());
            }
        }

        if (redeemHistory.getIs_redeemed() != null) {
            if (redeemHistory.getIs_redeemed().equalsIgnoreCase("")) {
                pointDetailsMap.put("Is Redeemed", "-");
            } else {
                pointDetailsMap.put("Is Redeemed", redeemHistory.getIs_redeemed());
            }
        }

        if (redeemHistory.getRedeemed_on() != null) {
            if (redeemHistory.getRedeemed_on().equalsIgnoreCase("")) {
                pointDetailsMap.put("Redeemed On", "-");
            } else {
                pointDetailsMap.put("Redeemed On", redeemHistory.getRedeemed_on());
            }
        }

        if (redeemHistory.getRedeemed_by() != null) {
            if (redeemHistory.getRedeemed_by().equalsIgnoreCase("")) {
                pointDetailsMap.put("Redeemed By", "-");
            } else {
                pointDetailsMap.put("Redeemed By", redeemHistory.getRedeemed_by());
            }
        }

        if (redeemHistory.getRedeem_type() != null) {
            if (redeemHistory.getRedeem_type().equalsIgnoreCase("")) {
                pointDetailsMap.put("Redeem Type", "-");
            } else {
                pointDetailsMap.put("Redeem Type", redeemHistory.getRedeem_type());
            }
        }

        if (redeemHistory.getRedeem_channel() != null) {
            if (redeemHistory.getRedeem_channel().equalsIgnoreCase("")) {
                pointDetailsMap.put("Redeem Channel", "-");
            } else {
                pointDetailsMap.put("Redeem Channel", redeemHistory.getRedeem_channel());
            }
        }

        if (redeemHistory.getRedeem_value() != null) {
            if (redeemHistory.getRedeem_value().equalsIgnoreCase("")) {
                pointDetailsMap.put("Redeem Value", "-");
            } else {
                pointDetailsMap.put("Redeem Value", redeemHistory.getRedeem_value());
            }
        }

        if (redeemHistory.getRedeem_rs() != null) {
            if (redeemHistory.getRedeem_rs().equalsIgnoreCase("")) {
                pointDetailsMap.put("Redeem Rs", "-");
            } else {
                pointDetailsMap.put("Redeem Rs", redeemHistory.getRedeem_rs());
            }
        }

        if (redeemHistory.getConversion_rate() != null) {
            if (redeemHistory.getConversion_rate().equalsIgnoreCase("")) {
                pointDetailsMap.put("Conversion Rate", "-");
            } else {
                pointDetailsMap.put("Conversion Rate", redeemHistory.getConversion_rate());
            }
        }

        if (redeemHistory.getRedeem_note() != null) {
            if (redeemHistory.getRedeem_note().equalsIgnoreCase("")) {
                pointDetailsMap.put("Redeem Note", "-");
            } else {
                pointDetailsMap.put("Redeem Note", redeemHistory.getRedeem_note());
            }
        }

        if (redeemHistory.getRedeem_message() != null) {
            if (redeemHistory.getRedeem_message().equalsIgnoreCase("")) {
                pointDetailsMap.put("Redeem Message", "-");
            } else {
                pointDetailsMap.put("Redeem Message", redeemHistory.getRedeem_message());
            }
        }

        // The adapter gets a newly built map each time initialSetup runs, so calling it again
        // rebuilds every row from the arguments.
        PointDetailsAdapter pointDetailsAdapter = new PointDetailsAdapter(getActivity(), pointDetailsMap);
        pointDetailListView.setAdapter(pointDetailsAdapter);
        pointDetailsAdapter.notifyDataSetChanged();
    }
}
