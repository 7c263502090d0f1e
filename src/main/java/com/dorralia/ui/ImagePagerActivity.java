/*
 * Backs a ViewPager with a PagerAdapter that builds one ImageView per url on demand and removes it
 * when the pager drops the page. A page-change listener keeps the "n/total" text in step.
 */
package com.dorralia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorralia.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen pager over the images in "IMAGE_URLS", opened at "PAGER_NUM". A tap on an image
 * closes it.
 */
public class ImagePagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);

        final ArrayList<String> urls = getIntent().getStringArrayListExtra("IMAGE_URLS");
        final TextView indicator = (TextView) findViewById(R.id.image_pager_indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so the test is
                // identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                ImageLoader.getInstance().displayImage(urls.get(position), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The pager expects instantiateItem to add the view to the container itself;
                // destroyItem undoes this.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view here lets the pager drop pages it no longer keeps near the
                // current one.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so page 0 of 4 reads "1/4".
                indicator.setText((position + 1) + "/" + urls.size());
            }
        });
        int start = getIntent().getIntExtra("PAGER_NUM", 0);
        pager.setCurrentItem(start);
        // Set by hand because no page-change callback is guaranteed for the opening page, for
        // example start 0; start 2 with 5 urls shows "3/5".
        indicator.setText((start + 1) + "/" + urls.size());
    }
}
