/*
 * Lists RedeemHistory entries in the same point_history_row layout as PointHistoryListAdapter and
 * with that adapter's holder class. The four columns show request date, redeem type, redeem value
 * and the redeem_rs field. Rows are recycled through the holder tag, and tapping a row asks the
 * hosting DashboardActivity to show the redemption's details, so the context must be that
 * activity.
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
import com.fentatia.kei.model.RedeemHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RedeemHistoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<RedeemHistory> redeemHistoryList;
    private LayoutInflater inflater;

    public RedeemHistoryAdapter(Context context, ArrayList<RedeemHistory> redeemHistoryList){
        this.context = context;
        this.redeemHistoryList = redeemHistoryList;
        if(context != null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        this.context = context;
    }

    @Override
    public int getCount() {
        return redeemHistoryList.size();
    }

    @Override
    public Object getItem(int i) {
        return redeemHistoryList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is PointHistoryListAdapter's class, not the nested one below. The tag set on
        // a new row and the cast on a recycled row must name the same class, or the cast fails.
        PointHistoryListAdapter.PointHistoryViewHolder holder = null;
        if (convertView == null) {
            holder = new PointHistoryListAdapter.PointHistoryViewHolder();
            convertView = inflater.inflate(R.layout.point_history_row, parent, false);
            holder.dateTextView = (TextView) convertView.findViewById(R.id.date);
            holder.couponTypeTextView = (TextView) convertView.findViewById(R.id.couponType);
            holder.pointsTextView = (TextView) convertView.findViewById(R.id.points);
            holder.pointStatusTextView = (TextView) convertView.findViewById(R.id.pointStatus);
            convertView.setTag(holder);
        } else {
            holder = (PointHistoryListAdapter.PointHistoryViewHolder) convertView.getTag();
        }
        final RedeemHistory redeemHistory = redeemHistoryList.get(position);
        // The request timestamp uses the same year-month-day 24-hour pattern. On a ParseException
        // the date text is left unchanged, so a reused row can keep an earlier entry's date.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            final Date authDate = simpleDateFormat.parse(redeemHistory.getRequest_timestamp());
            SimpleDateFormat requiredSimpleDateFormat = new SimpleDateFormat("dd MMM, yy");
            String newDate = requiredSimpleDateFormat.format(authDate);
            holder.dateTextView.setText(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.couponTypeTextView.setText(redeemHistory.getRedeem_type());

        holder.pointsTextView.setText(redeemHistory.getRedeem_value());
        holder.pointStatusTextView.setText(redeemHistory.getRedeem_rs());

        // The listener is rebound on every call so it targets the entry now shown; the cast throws
        // if the context is not a DashboardActivity.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashboardActivity) context).displayRedeemDetailFragment(redeemHistory);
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
