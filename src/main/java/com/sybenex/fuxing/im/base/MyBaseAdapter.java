/*
 * Abstract adapter base that holds a raw data list and the AbsListView it serves. Subclasses
 * supply getView, while count, item and id come from the list size, the element and the position.
 */
package com.sybenex.fuxing.im.base;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 持有数据集的列表适配器基类
 */
public abstract class MyBaseAdapter extends BaseAdapter {
    protected List mDataSets;
    protected AbsListView mAbsListView;

    public MyBaseAdapter(List dataSets, AbsListView absListView) {
        mDataSets = dataSets;
        mAbsListView = absListView;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mDataSets == null ? 0 : mDataSets.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
