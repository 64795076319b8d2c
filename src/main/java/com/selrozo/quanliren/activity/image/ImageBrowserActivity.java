/*
 * Pages through ImageBean paths in a ViewPager, one ImageView per page loaded by the shared
 * ImageLoader. Avatar display options are used only when isUserLogo is set. The generated intent
 * builder fills the extras before init runs, and mProfile must not be null.
 */
package com.selrozo.quanliren.activity.image;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.base.BaseActivity;
import com.selrozo.quanliren.application.AppClass;
import com.selrozo.quanliren.bean.ImageBean;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Full-screen pages of mProfile's images, opened at mPosition; a tap closes it.
 */
@EActivity(R.layout.activity_image_browser)
public class ImageBrowserActivity extends BaseActivity {
    /**
     * Index of the first page shown; ViewPager keeps it within the page count.
     */
    @Extra
    int mPosition;
    @Extra
    ArrayList<ImageBean> mProfile;
    @Extra
    boolean isUserLogo;
    @ViewById
    ViewPager viewpager;

    @Override
    public void init() {
        super.init();
        // Right swipes page the images instead of closing the screen.
        setSwipeBackEnable(false);
        viewpager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mProfile.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's view is also its key object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A fresh view per page; ViewPager keeps only nearby pages, and destroyItem
                // removes the others.
                ImageView iv = new ImageView(mContext);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // null options fall back to the loader's defaults.
                ImageLoader.getInstance().displayImage(mProfile.get(position).imgpath, iv,
                        isUserLogo ? AppClass.options_userlogo : null);
                container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set after the adapter, so the index is checked against the real page count.
        viewpager.setCurrentItem(mPosition);
    }
}
