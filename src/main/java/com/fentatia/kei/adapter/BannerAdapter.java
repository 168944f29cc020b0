/*
 * Supplies ViewPager pages from a list of AdBanner items, one image page per banner.
 * instantiateItem inflates the slide layout, starts an asynchronous Ion load of the banner URL
 * into its ImageView and attaches the page to the container. destroyItem detaches that same view,
 * and isViewFromObject matches pages by equality because the page view itself is the key object.
 */
package com.fentatia.kei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.koushikdutta.ion.Ion;
import com.fentatia.kei.R;
import com.fentatia.kei.model.AdBanner;

import java.util.ArrayList;

public class BannerAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<AdBanner> images;

    public BannerAdapter(Context context, ArrayList<AdBanner> images) {
        this.context = context;
        this.images = images;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The page count reads the list size on each call, so changes to the list only reach the
        // pager after notifyDataSetChanged.
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View myImageLayout = inflater.inflate(R.layout.slide, container, false);
        ImageView myImage = (ImageView) myImageLayout
                .findViewById(R.id.image);
        final String adBannerImageUrl = images.get(position).getUrl();
        // The circle drawable shows while loading and stays if the load fails.
        Ion.with(myImage).placeholder(R.drawable.circle).error(R.drawable.circle)
                .load(adBannerImageUrl);

        // The inflated view is also returned as the key object, which destroyItem later removes.
        container.addView(myImageLayout, 0);
        return myImageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
