/*
 * Shows an ordered map of title-to-detail strings as a two-column list. The constructor copies the
 * map's keys into a list so a position can index a title, and getView and getItem then look the
 * detail up by that title. Row order follows the LinkedHashMap's insertion order, and rows are
 * recycled through a holder kept in the view's tag.
 */
package com.fentatia.kei.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentatia.kei.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PointDetailsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private LinkedHashMap<String, String> pointDetailHashMap;
    private ArrayList<String> pointDetailTitles;
    public PointDetailsAdapter(Context context, LinkedHashMap<String, String> pointDetailList) {
        this.context = context;
        this.pointDetailHashMap = pointDetailList;
        // getCount reads the map's size while positions index this one-time copy, so the map
        // should not gain or lose keys after construction.
        this.pointDetailTitles = new ArrayList<>(pointDetailList.keySet());
        // The inflater is only set for a non-null context, and getView needs it whenever it must
        // create a new row.
        if(context != null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        this.context = context;
    }

    @Override
    public int getCount() {
        Log.e("", " Count: " + pointDetailHashMap.size());
        return pointDetailHashMap.size();
    }

    @Override
    public Object getItem(int i) {
        Log.e("", " Object: " + pointDetailHashMap.get(pointDetailTitles.get(i)));
        return pointDetailHashMap.get(pointDetailTitles.get(i));
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PointDetailsAdapter.PointDetailViewHolder holder = null;
        if (convertView == null) {
            holder = new PointDetailsAdapter.PointDetailViewHolder();
            convertView = inflater.inflate(R.layout.point_detail_row, parent, false);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.name);
            holder.detailTextView = (TextView) convertView.findViewById(R.id.detail);
            convertView.setTag(holder);
        } else {
            holder = (PointDetailsAdapter.PointDetailViewHolder) convertView.getTag();
        }
        holder.nameTextView.setText(pointDetailTitles.get(position));
        holder.detailTextView.setText(pointDetailHashMap.get(pointDetailTitles.get(position)));
        return convertView;
    }

    public static class PointDetailViewHolder{
        TextView nameTextView;
        TextView detailTextView;
    }

}
