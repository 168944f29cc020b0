/*
 * Fixed three-row menu of share targets, shown in a grid or list layout chosen once in the
 * constructor. getView picks each label and icon purely from the position, and getItem and
 * getItemId both return the position itself, so callers identify the choice by index.
 */
package com.fentatia.kei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentatia.kei.R;

public class SocialShareAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * Read only when a row is first inflated; both layouts must contain text_view and image_view
     * for the holder lookup.
     */
    private boolean isGrid;

    public SocialShareAdapter(Context context, boolean isGrid) {
        layoutInflater = LayoutInflater.from(context);
        this.isGrid = isGrid;
    }


    public Object getItem(int i) {
        return i;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView textView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            if (isGrid) {
                convertView = layoutInflater.inflate(R.layout.simple_grid_item, parent, false);
            } else {
                convertView = layoutInflater.inflate(R.layout.simple_list_item, parent, false);
            }
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text_view);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Context context = parent.getContext();
        // Position 0 takes its title from a string resource while 1 and 2 use fixed text.
        // getCount's 3 limits positions to 0 through 2, and anything past 1 lands in the shared
        // default branch.
        switch (position) {
            case  0:
                holder.textView.setText(context.getString(R.string.google_plus_title));
                holder.imageView.setImageResource(R.drawable.gp);
                break;
            case 1:
                holder.textView.setText("Facebook");
                holder.imageView.setImageResource(R.drawable.fb);
                break;
            case 2:
            default:
                holder.textView.setText("Message");
                holder.imageView.setImageResource(R.drawable.ic_google_messenger_icon);
                break;
        }
        return convertView;
    }

    public int getCount() {
        return 3;
    }

    public long getItemId(int i) {
        return i;
    }
}
