/*
 * Builds a vertical picker from a ScrollView that wraps a LinearLayout of equal-height TextViews.
 * setItems rebuilds the rows with offset blank rows above and below, and onMeasure limits the
 * height to 2 * offset + 1 rows, so scrolling to selectedIndex * itemHeight puts
 * items[selectedIndex] in the middle row. onScrollChanged keeps selectedIndex and the highlight in
 * step with the scroll, and releasing a touch schedules a snap to that row. setOffset has to come
 * before setItems, because both the blank rows and the colour mapping are built from offset.
 */
package com.sybenex.fuxing.im.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sybenex.fuxing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：一列文字上下滚动，中间一行为选中项，上下各显示 offset 行，松手后对齐到最近的一行
 */
public class WheelView extends ScrollView {

    private final LinearLayout views;
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    /**
     * Measured once from the first row created and then used as the height of every row; it stays
     * 0 until setItems has built a row.
     */
    private int itemHeight = 0;
    /**
     * 选中项在 items 中的下标（不含上下补的空行）
     */
    private int selectedIndex = 0;

    public WheelView(Context context) {
        super(context);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        views.removeAllViews();
        // 上下各补 offset 个空行，第一项和最后一项也能滚到中间
        for (int i = 0; i < items.size() + offset * 2; i++) {
            int index = i - offset;
            views.addView(createView(index >= 0 && index < items.size() ? items.get(index) : ""));
        }
        refreshItemColors();
        requestLayout();
    }

    private TextView createView(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        if (itemHeight == 0) {
            // Measuring with unspecified specs gives the natural height of one padded 18sp line
            // without waiting for layout.
            tv.measure(0, 0);
            itemHeight = tv.getMeasuredHeight();
        }
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        return tv;
    }

    public void setSeletion(int position) {
        // Clamped into the item range; with an empty list the result is 0.
        selectedIndex = Math.max(0, Math.min(items.size() - 1, position));
        final int y = selectedIndex * itemHeight;
        refreshItemColors();
        // Posted so the scroll runs after pending layout rather than now.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, y);
            }
        });
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    /**
     * 高度固定为 offset * 2 + 1 行
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (itemHeight > 0 && !items.isEmpty()) {
            // Picks the nearest row by rounding: with itemHeight 60, t = 100 gives 1.67, so item 2
            // becomes selected.
            selectedIndex = Math.max(0, Math.min(items.size() - 1, Math.round(t / (float) itemHeight)));
            refreshItemColors();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && itemHeight > 0) {
            // 惯性滚动停下后对齐到选中的一行
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(0, selectedIndex * itemHeight);
                }
            }, 200);
        }
        return handled;
    }

    private void refreshItemColors() {
        // Child i holds items[i - offset], so only the selected item's row gets the main colour,
        // and blank rows never match.
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(getResources().getColor(
                    i - offset == selectedIndex ? R.color.ui_text_main : R.color.ui_text_minor));
        }
    }
}
