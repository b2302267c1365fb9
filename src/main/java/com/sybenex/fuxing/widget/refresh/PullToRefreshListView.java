/*
 * Gives the pull-to-refresh base a ListView, with the refresh header added as the list's first,
 * non-selectable header row. isReadyForPull treats the list as at the top when it has no children
 * or its first real row sits at the top edge. setAdapter registers an observer on the adapter, and
 * setEmptyView adds the empty view into the wrapper. Together they keep that view visible exactly
 * when there is no adapter or it is empty.
 */
package com.sybenex.fuxing.widget.refresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新的列表。刷新头部是列表的第一个头部行，所以列表点击的位置比适配器的位置多 1。
 * 空视图盖在列表上而不隐藏列表，空列表也能下拉刷新。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private View mEmptyView;
    /**
     * Kept so the observer can be removed when the adapter is replaced.
     */
    private ListAdapter mAdapter;
    /**
     * Both data changes and invalidation recompute the empty view's visibility.
     */
    private final DataSetObserver mEmptyObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onInvalidated() {
            updateEmptyView();
        }
    };

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // Runs from the base constructor. getHeaderLayout is already inflated by then, and false
        // makes the header row unclickable.
        listView.addHeaderView(getHeaderLayout(), null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView lv = getRefreshableView();
        if (lv.getChildCount() == 0) {
            // A list with no child rows, before layout or with nothing to show, counts as at the
            // top.
            return true;
        }
        // 收起的头部行高度为0，滚回顶部时列表不再摆放它，这时第一行是紧跟头部的行
        return lv.getFirstVisiblePosition() <= lv.getHeaderViewsCount() && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Unregistering stops the old adapter from driving the empty view after it is
            // replaced.
            mAdapter.unregisterDataSetObserver(mEmptyObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mEmptyObserver);
        }
        getRefreshableView().setAdapter(adapter);
        // Applies the new adapter's emptiness immediately rather than waiting for its first
        // change.
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        if (mEmptyView != null) {
            // Only one empty view sits in the wrapper at a time.
            mRefreshableViewWrapper.removeView(mEmptyView);
        }
        mEmptyView = emptyView;
        if (emptyView != null) {
            // Added after the list in the FrameLayout, so it is drawn over the list and the list
            // stays in place to receive pulls.
            mRefreshableViewWrapper.addView(emptyView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (mEmptyView != null) {
            // Checks the adapter as passed in, so header rows never count as content.
            mEmptyView.setVisibility(mAdapter == null || mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
