/*
 * A ViewPager that shows a caller-supplied list of page views as a guide sequence and opens the
 * login screen when the last page is tapped. setData copies the views into imageLists, the same
 * list object the inner adapter holds, and then notifies the adapter, so the adapter reads the
 * current pages without being rebuilt. The pager hides itself when it is given no pages. A dot
 * routine lays out evenly spaced circles from the adapter's count and the current page.
 */
package com.sybenex.fuxing.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sybenex.fuxing.R;
import com.sybenex.fuxing.view.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 自定义描述：新手引导广告页
 */
public class ADView extends ViewPager {
    /**
     * Shared by reference with AdAdapter, so it must be changed in place and never reassigned, or
     * the adapter would keep reading the old list.
     */
    List<View> imageLists;
    Context context;
    List<Map<String, String>> urls;
    AdAdapter mAdAdapter;
    Paint paint;

    public ADView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        // The adapter must exist before setData runs, because setData fills its list and notifies
        // it.
        InitAdapter();
    }

    private void InitAdapter() {
        urls = new ArrayList<>();
        imageLists = new ArrayList<>();

        mAdAdapter = new AdAdapter(imageLists);
        setAdapter(mAdAdapter);
    }

    /**
     * Copies the caller's views instead of keeping the list, so later changes to that list have no
     * effect until setData is called again. An empty list sets the pager to GONE, and a non-empty
     * list makes it VISIBLE.
     */
    public void setData(List<View> data){
        imageLists.clear();
        for (int i = 0; i < data.size(); i++) {
            imageLists.add(data.get(i));
        }
        if (data.size() > 0) {
            this.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
        }
        // PagerAdapter has to be told when getCount changes, so this runs after the list is
        // refilled.
        mAdAdapter.notifyDataSetChanged();
    }

    /**
     * 重写draw方法
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * 自定义循环视图
     */
    private void drawCycle(Canvas canvas) {
        canvas.save();
        // Translating by the scroll offset keeps the dots fixed on screen while the pager content
        // scrolls underneath.
        canvas.translate(getScrollX(), getScrollY());
        int count = getAdapter() != null ? getAdapter().getCount() : 0;
        /*当前图片索引*/
        int position = getCurrentItem();
        float density = getContext().getResources().getDisplayMetrics().density;
        /*原点之间距离*/
        int pitch = (int) (11 * density);
        /*半径*/
        int cycle = pitch / 2;
        /*原点水平居中*/
        int left = (getWidth() - pitch * count) / 2;
        /*y轴*/
        int y = getHeight() - 120;
        // With density 2, pitch is 22 px, cycle is 11 and dotRadius is (int) 8.8 = 8. For 3 pages
        // on a 1080 px wide view, left is (1080 - 66) / 2 = 507, so the centres fall at x = 518,
        // 540 and 562, which is 120 px above the bottom.
        int dotRadius = (int) (cycle * 0.8f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            // While the last page is current, this branch draws nothing, so no dots appear on the
            // final page.
            if (position == count - 1) {

            } else {
                /*选中的圆点*/
                if (position == i) {
                    paint.setColor(getResources().getColor(R.color.colorAccent));
                    canvas.drawCircle(left + pitch * i + cycle, y, dotRadius, paint);
                } else {
                    paint.setColor(getResources().getColor(R.color.colorAccent));
                    canvas.drawCircle(left + pitch * i + cycle, y, dotRadius, paint);
                }
            }
        }
        // Pairs with the save at the start, which undoes the scroll translation.
        canvas.restore();
    }

    /**
     * Hands out the shared list's views directly, so each page object is the View itself; that is
     * why isViewFromObject compares by identity.
     */
    private class AdAdapter extends PagerAdapter {
        private List<View> imageLists;

        public AdAdapter(List<View> data) {
            this.imageLists = data;
        }

        //销毁
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        //初始化
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(imageLists.get(position));
            // Only the last page gets a listener that starts LoginActivity. It is set again each
            // time that page is instantiated and replaces the previous listener.
            if (position == imageLists.size() - 1) {
                imageLists.get(position).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        ADView.this.context.startActivity(intent);
                    }
                });
            }
            return imageLists.get(position);
        }

        //页数
        @Override
        public int getCount() {
            return imageLists.size();
        }

        //统一性
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
