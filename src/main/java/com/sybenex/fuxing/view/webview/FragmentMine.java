/*
 * "Mine" tab web page, set up exactly like the home tab through FragmentIndex.initWebView. The
 * only difference is the address, which is the home address with "mine" appended.
 */
package com.sybenex.fuxing.view.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybenex.fuxing.R;
import com.sybenex.fuxing.api.RevivalAPI;
import com.sybenex.fuxing.view.base.BaseActivity;
import com.sybenex.fuxing.view.base.BaseFragment;
import com.sybenex.fuxing.widget.MyWebview;

/**
 * 我的：H5页面（wv_mine），外层下拉刷新由主界面处理
 */
public class FragmentMine extends BaseFragment {
    public MyWebview mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fuxing_fragment_mine, container, false);
        mWebView = (MyWebview) rootView.findViewById(R.id.wv_mine);
        // "mine" is appended directly with no separator, so RevivalAPI.INDEX must already end
        // where the path can continue.
        FragmentIndex.initWebView((BaseActivity) getActivity(), mWebView, RevivalAPI.INDEX + "mine");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // As in the home tab, the web view is destroyed with the fragment's view and the field
        // cleared.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }
}
