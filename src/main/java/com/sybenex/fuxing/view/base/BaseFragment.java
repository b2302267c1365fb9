package com.sybenex.fuxing.view.base;

import android.support.v4.app.Fragment;

/**
 * 主页各标签页 Fragment 的基类
 */
public class BaseFragment extends Fragment {
}
