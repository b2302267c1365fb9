/*
 * Adapter that appends one footer row after the data rows and uses it for paging. When the footer
 * is drawn and hasLoadMore reports more, getView starts onLoadMore. The isLoadMore flag blocks
 * repeat loads until notifiLoadMoreState reports the outcome and clears it. A click on the footer
 * retries only after a failed state; other clicks go to onNormalItemClick.
 */
package com.sybenex.fuxing.im.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sybenex.fuxing.im.viewholders.LoadMoreHolder;

import java.util.List;

public abstract class SuperBaseAdapter<T> extends MyBaseAdapter implements
        AdapterView.OnItemClickListener {

    public static final int VIEWTYPE_LOADMORE = 0;
    public static final int VIEWTYPE_NORMAL = 1;
    private LoadMoreHolder mLoadMoreHolder;
    private AbsListView mAbsListView;
    //是否正在加载更多数据
    private boolean isLoadMore = false;
    private int mState;

    public SuperBaseAdapter(List dataSets, AbsListView absListView) {
        super(dataSets, absListView);
        mAbsListView = absListView;
        // Built here, before the list asks for views, because getView hands out this one holder
        // for the footer slot.
        mLoadMoreHolder = getLoadMoreHolder();
        mAbsListView.setOnItemClickListener(this);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;//需要多出一个加载更多的布局
    }

    @Override
    public int getCount() {
        return super.getCount() + 1;//需要多加一个条目的数量
    }

    @Override
    public int getItemViewType(int position) {
        // The footer always takes the last position: with a base count of 10, getCount is 11 and
        // position 10 is the footer.
        if (position == (getCount() - 1)) {
            return VIEWTYPE_LOADMORE;
        }
        return getNormalItemViewType(position);
    }

    public int getNormalItemViewType(int position) {
        return VIEWTYPE_NORMAL;
    }

    /**
     * 是否还有更多数据需要加载
     */
    public boolean hasLoadMore() {
        return false;
    }

    /**
     * 加载更多数据
     */
    public void onLoadMore() {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        BaseHolder holder;
        // A holder is created only for a fresh row; a recycled view carries its holder in its tag,
        // which BaseHolder's constructor sets.
        if (convertView == null) {
            if (itemViewType == VIEWTYPE_LOADMORE) {
                holder = mLoadMoreHolder;
            } else {
                holder = getSpecialBaseHolder(position);
            }
        } else {
            holder = (BaseHolder) convertView.getTag();
        }

        if (itemViewType == VIEWTYPE_LOADMORE) {
            if (hasLoadMore()) {
                //状态：可进行加载
                mLoadMoreHolder.setDataAndRefreshHolderView(LoadMoreHolder.STATE_LOADING);
                triggerLoadMoreData();
            } else {
                //状态：无更多的数据可以加载
                mLoadMoreHolder.setDataAndRefreshHolderView(LoadMoreHolder.STATE_NONE);
            }
        } else {
            // Data rows index straight into mDataSets; the footer position never reaches this
            // line, so it is never looked up in the list.
            holder.setDataAndRefreshHolderView(mDataSets.get(position));
        }
        return holder.mHolderView;
    }

    /**
     * 触发加载更多数据
     */
    private void triggerLoadMoreData() {
        // Keeps a single load in flight. The flag stays set until notifiLoadMoreState is called,
        // so a subclass must call it after each load, or the footer never triggers another load.
        if (!isLoadMore) {
            isLoadMore = true;
            mLoadMoreHolder.setDataAndRefreshHolderView(LoadMoreHolder.STATE_LOADING);
            onLoadMore();
        }
    }

    /**
     * Records the outcome for the click handler, clears the in-flight flag and redraws the footer
     * in the given state.
     */
    public void notifiLoadMoreState(int state) {
        mState = state;
        isLoadMore = false;
        mLoadMoreHolder.setDataAndRefreshHolderView(state);
    }

    private LoadMoreHolder getLoadMoreHolder() {
        if (mLoadMoreHolder == null) {
            mLoadMoreHolder = new LoadMoreHolder();
        }
        return mLoadMoreHolder;
    }

    /**
     * 获取BaseHolder类型，由子类重写
     *
     * @param position
     * @return
     */
    protected abstract BaseHolder getSpecialBaseHolder(int position);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (mAbsListView instanceof ListView) {//判断是否有header
            // Positions from the list count header rows, so headers are subtracted first: with 2
            // headers, a click at 5 becomes data position 3.
            position = position
                    - ((ListView) mAbsListView).getHeaderViewsCount();
        }
        int itemViewType = getItemViewType(position);
        if (itemViewType == VIEWTYPE_LOADMORE) {
            //仅在状态为1时点击重新加载
            if (mState == LoadMoreHolder.STATE_FAILED) {
                triggerLoadMoreData();
            }
        } else {
            onNormalItemClick(parent, view, position, id);
        }
    }

    public void onNormalItemClick(AdapterView<?> parent, View view,
                                  int position, long id) {
    }


}
