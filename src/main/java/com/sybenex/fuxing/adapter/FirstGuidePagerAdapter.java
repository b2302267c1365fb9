/*
 * Supplies a ViewPager with one inflated page per layout id, creating pages on demand and removing
 * them when the pager drops them; only the last page gets the caller's click listener.
 */
package com.sybenex.fuxing.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首次启动的引导页：每页是一个布局，点击最后一页交给调用者（进入登录）
 */
public class FirstGuidePagerAdapter extends PagerAdapter {
    private List<Integer> mLayoutIds;
    private View.OnClickListener mOnClickListener;

    public FirstGuidePagerAdapter(List<Integer> layoutIds, View.OnClickListener listener) {
        this.mLayoutIds = layoutIds;
        this.mOnClickListener = listener;
    }

    @Override
    public int getCount() {
        return mLayoutIds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false and added by hand, so the page gets the container's
        // layout params and the same view can be returned as the key.
        View page = LayoutInflater.from(container.getContext()).inflate(mLayoutIds.get(position), container, false);
        // With three layouts only position 2 is clickable; an empty list yields no pages.
        if (position == mLayoutIds.size() - 1) {
            page.setOnClickListener(mOnClickListener);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
