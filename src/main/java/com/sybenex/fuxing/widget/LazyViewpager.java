/*
 * A ViewPager whose dragging can be switched off with setScanSroll(false). While it is off, the
 * pager neither intercepts nor handles touches, so the user cannot swipe pages, but setCurrentItem
 * calls still change the page. Swiping is enabled by default.
 */
package com.sybenex.fuxing.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义描述：可控制是否滑动的viewpager
 */

public class LazyViewpager extends ViewPager {

    public LazyViewpager(Context context) {
        super(context);
    }

    public LazyViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    private boolean isCanScroll = true;

    public void setScanSroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isCanScroll) {
            return false;
        }else{
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves the touches to child views instead of the pager.
        if (!isCanScroll) {
            return false;
        }else{
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

}
