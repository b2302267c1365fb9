/*
 * Shows the images of one OnelineInfo passed in the intent as a swipeable full-screen pager,
 * starting at the "pos" index. A label tracks the current position as "n/total", and tapping any
 * image closes the screen. Each page is a zoomable image view loaded by ImageLoader, using the
 * large URL when there is one and the small URL otherwise.
 */
package com.sybenex.fuxing.im.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ortiz.touch.TouchImageView;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.comm.Constant;
import com.sybenex.fuxing.im.model.OnelineInfo;
import com.sybenex.fuxing.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 同事圈图片左右翻看，从点击的那张开始，点击图片关闭
 */
public class PagerImageShower extends BaseActivity {
    /**
     * Starts empty, so a missing extra or missing image list still gives a working zero-page
     * pager.
     */
    private ArrayList<HashMap<String, String>> images = new ArrayList<>();
    private TextView tvIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager_image_shower);
        OnelineInfo info = (OnelineInfo) getIntent().getSerializableExtra("onelineInfo");
        if (info != null && info.getImageList() != null) {
            images = info.getImageList();
        }
        // Defaults to the first image when "pos" is absent.
        int pos = getIntent().getIntExtra("pos", 0);
        tvIndex = (TextView) findViewById(R.id.tv_index);
        ViewPager vpImages = (ViewPager) findViewById(R.id.vp_images);
        vpImages.setAdapter(new ImagePagerAdapter());
        vpImages.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Jumps without animation. The label is then set directly, because the page-change
        // listener does not fire when the start page is already current, as with pos 0.
        vpImages.setCurrentItem(pos, false);
        showIndex(pos);
    }

    private void showIndex(int position) {
        // A zero-based position is shown one-based. For example, position 2 of 5 images shows
        // "3/5", and no images shows an empty label.
        tvIndex.setText(images.isEmpty() ? "" : (position + 1) + "/" + images.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view, so identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TouchImageView imageView = new TouchImageView(container.getContext());
            HashMap<String, String> image = images.get(position);
            //优先大图，没有时用小图
            String url = image.get(OnelineInfo.IMAGELIST_BIG_URL);
            if (url == null || url.length() == 0) {
                url = image.get(OnelineInfo.IMAGELIST_URL);
            }
            // The stored URL is relative and is joined to Constant.IMAGE_PREFIX before loading.
            ImageLoader.getInstance().displayImage(Constant.IMAGE_PREFIX + url, imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Added at full size so each image fills its page.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added and returned for this page.
            container.removeView((View) object);
        }
    }
}
