/*
 * Footer row that shows one of three states. BaseHolder calls initHolderView to build the views,
 * and each later refreshHolderView call with a state code switches which of the three child views
 * is visible.
 */
package com.sybenex.fuxing.im.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.base.BaseHolder;
import com.sybenex.fuxing.im.utils.UIUtils;

/**
 * 列表底部“加载更多”：0 加载中，1 加载失败（点击重试，由适配器处理），2 没有更多
 */
public class LoadMoreHolder extends BaseHolder<Integer> {

    public static final int STATE_LOADING = 0;
    public static final int STATE_FAILED = 1;
    public static final int STATE_NONE = 2;

    // 在父类构造里赋值，所以这里不能写初始值
    private LinearLayout ll_loading;
    private TextView tv_load_failed;
    private TextView tv_bottom;

    @Override
    protected View initHolderView() {
        // Inflated without a parent view; the three children are looked up once here and reused on
        // every refresh.
        View view = View.inflate(UIUtils.getContext(), R.layout.item_ureachlist_footer, null);
        ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
        tv_load_failed = (TextView) view.findViewById(R.id.tv_load_failed);
        tv_bottom = (TextView) view.findViewById(R.id.tv_bottom);
        return view;
    }

    @Override
    protected void refreshHolderView(Integer state) {
        // Each view shows only for its own code, so 0, 1 and 2 each show exactly one view, and any
        // other number hides all three.
        ll_loading.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        tv_load_failed.setVisibility(state == STATE_FAILED ? View.VISIBLE : View.GONE);
        tv_bottom.setVisibility(state == STATE_NONE ? View.VISIBLE : View.GONE);
    }
}
