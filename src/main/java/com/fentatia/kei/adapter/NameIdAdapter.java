/*
 * Spinner adapter that draws rows from a list of NameId items while its ArrayAdapter base holds a
 * String array. The base array sets how many rows exist, but getView and getDropDownView both
 * build rows from the list given to setNamedUserList. That setter must therefore be called before
 * the spinner draws, and the list needs at least as many entries as the array. Each row stores its
 * NameId as the label's tag so a chosen row can be mapped back to its item.
 */
package com.fentatia.kei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fentatia.kei.R;
import com.fentatia.kei.model.NameId;

import java.util.ArrayList;

public class NameIdAdapter extends ArrayAdapter<String> {


    ArrayList<NameId> nameIdArrayList;
    private Context context;
    //resource is ref for item layout
    public NameIdAdapter(@NonNull Context context, @LayoutRes int resource, String[] objects) {
        super(context, resource, objects);
        this.context = context;
    }

    public void setNamedUserList(ArrayList<NameId> nameIdArrayList){
        this.nameIdArrayList = nameIdArrayList;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * A new row is inflated on every call; convertView is never reused, so the closed view and the
     * drop-down list share this one path.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.spinner_row, parent, false);
        TextView label = (TextView) row.findViewById(R.id.name);
        final NameId nameId = nameIdArrayList.get(position);

        label.setText(nameId.getName()); //This is the name shown
        label.setTag(nameId); //Setting the item as the tag so it can be read back later.
        return row;
    }
}
