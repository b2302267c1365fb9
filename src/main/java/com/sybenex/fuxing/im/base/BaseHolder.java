/*
 * Base for list-row holders: the constructor builds the row view through the subclass hook and
 * tags the view with the holder, so an adapter can get the holder back from a recycled view.
 */
package com.sybenex.fuxing.im.base;

import android.view.View;

public abstract class BaseHolder<T> {

    public View mHolderView;
    public T mData;

    public BaseHolder() {
        mHolderView = initHolderView();
        mHolderView.setTag(this);
    }

    /**
     * 填充不同类型的View
     */
    protected abstract View initHolderView();

    /**
     * 刷新不同类型的View
     */
    protected abstract void refreshHolderView(T data);

    /**
     * 将要显示的数据传递到holder中，并且刷新
     */
    public void setDataAndRefreshHolderView(T data) {
        mData = data;
        refreshHolderView(data);
    }

}
