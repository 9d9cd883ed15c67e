/*
 * Full-screen pager over the picture URLs passed in the starting Intent, opening at the given
 * index. Each page is a bare ImageView, created when the pager asks for it, filled asynchronously
 * by the shared image loader, and removed again when the pager drops it. A label shows the
 * one-based position out of the total, and a page-change listener keeps it current.
 */
package com.quaralia.webloader.picture;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaralia.frame.R;

import java.util.ArrayList;

/**
 * Swipeable full-screen view of the pictures KEY_URLS, starting at KEY_INDEX.
 */
public class PhotoViewPagerActivity extends Activity {
    public static final String KEY_URLS = "KEY_URLS";
    public static final String KEY_INDEX = "KEY_INDEX";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webloader_photo_viewpager);
        // The caller must put a URL list under KEY_URLS, because the adapter and the label read it
        // directly.
        final ArrayList<String> urls = getIntent().getStringArrayListExtra(KEY_URLS);
        final TextView tvIndex = (TextView) findViewById(R.id.tvPhotoIndex);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vpPhotos);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page object is the ImageView itself, so an identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PhotoViewPagerActivity.this);
                ImageLoader.getInstance().displayImage(urls.get(position), imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tvIndex.setText((position + 1) + "/" + urls.size());
            }
        });
        // The label is set directly for the starting page as well, with a default index of 0. For
        // example, index 2 with five URLs shows "3/5".
        int index = getIntent().getIntExtra(KEY_INDEX, 0);
        viewPager.setCurrentItem(index);
        tvIndex.setText((index + 1) + "/" + urls.size());
    }
}
