/*
 * Lists Brand entries with a name and a Picasso-loaded logo, and on tap drives brand selection in
 * ProductCategorySelectorActivity. The click stores the chosen brand on the application object and
 * asks the activity to load the brand's background and logo bitmaps. It then checks shared
 * preferences for a token saved under the brand id and opens either the OTP generation screen or
 * the product verification screen. The context must be that activity, and its application context
 * must be a NextStepUpApplication.
 */
package com.fentatia.kei.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentatia.kei.R;
import com.fentatia.kei.activity.ProductCategorySelectorActivity;
import com.fentatia.kei.application.NextStepUpApplication;
import com.fentatia.kei.model.Brand;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {
    /**
     * Preferences file read on click, where the token key is the brand id followed by "token_key".
     */
    public static final String PREFS_NAME = "Mobile_Verification_Settings";
    private List<Brand> brandList;
    private LayoutInflater inflater;
    private Context context;

    public ProductListAdapter(Context context, List<Brand> brandList) {
        this.brandList = brandList;
        if(context != null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        this.context = context;
    }

    @Override
    public int getCount() {
        return brandList.size();
    }

    @Override
    public Object getItem(int i) {
        return brandList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.product_list_row, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.productImageIcon);
            holder.textView = (TextView) convertView.findViewById(R.id.productTitle);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }
        final Brand brand = brandList.get(position);
        holder.textView.setText(brand.getbrandName());
        Log.e("Brand logo: ",brand.getBrandLogo());

        // A failed logo load shows logo_placeholder instead.
        Picasso.with(context).load(brand.getBrandLogo()).error(R.drawable.logo_placeholder).into(holder.imageView);

        // The listener captures only the position and reads brandList again at click time, so the
        // brand used is whatever sits at that index when tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("LongLogTag")
            public void onClick(View v) {
                NextStepUpApplication nextStepUpApplication = (NextStepUpApplication) context.getApplicationContext();
                // The brand must be stored before getBrand() is read below, so the token lookup
                // uses the tapped brand's id rather than one chosen earlier.
                nextStepUpApplication.setBrand(brandList.get(position));
                Log.e("Image loading initiated: ","");
                ((ProductCategorySelectorActivity)context).loadBitmap(brandList.get(position).getBrandBackground(),true);
                ((ProductCategorySelectorActivity)context).loadBitmap(brandList.get(position).getBrandLogo(),false);

                // No stored token for this brand means the mobile number still has to be verified
                final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                final String token = settings.getString(nextStepUpApplication.getBrand().getBrandId() + "token_key", "");
                if(token.equalsIgnoreCase("")){
                    ((ProductCategorySelectorActivity)context).displayGenerateOtpFragment();
                }else {
                    ((ProductCategorySelectorActivity)context).displayProductVerificationFragment();
                }
            }
        });

        return convertView;
    }

    public static class ViewHolder{
        TextView textView;
        ImageView imageView;
    }
}
