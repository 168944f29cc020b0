/*
 * Lists PointHistory entries with date, win code, points and a status label. getView recycles rows
 * through PointHistoryViewHolder, reformats the auth date, picks the status text and the credit or
 * debit amount, and sets a click listener. The listener asks the hosting DashboardActivity to show
 * the entry's details, so the context passed in must be that activity. RedeemHistoryAdapter reuses
 * this holder class and the same row layout.
 */
package com.fentatia.kei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentatia.kei.R;
import com.fentatia.kei.activity.DashboardActivity;
import com.fentatia.kei.model.PointHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PointHistoryListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<PointHistory> pointHistoryList;

    public PointHistoryListAdapter(Context context, ArrayList<PointHistory> pointHistoryList) {
        this.context = context;
        this.pointHistoryList = pointHistoryList;
        if(context != null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        this.context = context;
    }

    @Override
    public int getCount() {
        return pointHistoryList.size();
    }

    @Override
    public Object getItem(int i) {
        return pointHistoryList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PointHistoryViewHolder holder = null;
        if (convertView == null) {
            holder = new PointHistoryViewHolder();
            convertView = inflater.inflate(R.layout.point_history_row, parent, false);
            holder.dateTextView = (TextView) convertView.findViewById(R.id.date);
            holder.couponTypeTextView = (TextView) convertView.findViewById(R.id.couponType);
            holder.pointsTextView = (TextView) convertView.findViewById(R.id.points);
            holder.pointStatusTextView = (TextView) convertView.findViewById(R.id.pointStatus);
            convertView.setTag(holder);
        } else {
            holder = (PointHistoryViewHolder) convertView.getTag();
        }
        final PointHistory pointHistory = pointHistoryList.get(position);
        // The auth date is parsed as year-month-day with 24-hour time in the English locale, then
        // shown as day, short month name and two-digit year in the default locale; a new formatter
        // pair is built for every row.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            final Date authDate = simpleDateFormat.parse(pointHistory.getAuthDate());
            SimpleDateFormat requiredSimpleDateFormat = new SimpleDateFormat("dd MMM, yy");
            String newDate = requiredSimpleDateFormat.format(authDate);
            holder.dateTextView.setText(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.couponTypeTextView.setText(pointHistory.getWinCode());

        // A point status of "NA" shows the raw status. Otherwise PE, PS and PR, compared ignoring
        // case, become Earned, Sent and Received, and any other code also falls back to the raw
        // status.
        if(pointHistory.getPointStatus().equalsIgnoreCase("NA")){
            holder.pointStatusTextView.setText(pointHistory.getStatus());
        }else {
            final String status = pointHistory.getPointStatus();
            if(status.equalsIgnoreCase("PE")){
                holder.pointStatusTextView.setText("Earned");
            }else if(status.equalsIgnoreCase("PS")){
                holder.pointStatusTextView.setText("Sent");
            }else if(status.equalsIgnoreCase("PR")){
                holder.pointStatusTextView.setText("Received");
            }else {
                holder.pointStatusTextView.setText(pointHistory.getStatus());
            }
        }

        // Only "C", in any case, selects the credit amount; every other value shows the debit
        // amount.
        if (pointHistory.getDebitCreditStatus().equalsIgnoreCase("C")){
            holder.pointsTextView.setText(pointHistory.getCreditPoint());
        }else {
            holder.pointsTextView.setText(pointHistory.getDebitPoint());
        }

        // The listener is set again on each bind, so a click on a recycled view reports the entry
        // it shows now. The cast throws ClassCastException for any other context.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashboardActivity) context).displayPointDetailFragment(pointHistory);
            }
        });
        return convertView;
    }

    public static class PointHistoryViewHolder{
        TextView dateTextView;
        TextView couponTypeTextView;
        TextView pointsTextView;
        TextView pointStatusTextView;
    }
}
