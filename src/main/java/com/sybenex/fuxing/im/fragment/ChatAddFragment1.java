/*
 * Inflates the chat add-panel layout and notifies a registered listener once the view exists.
 * Callers can then safely read the inflated view through getInflateView.
 */
package com.sybenex.fuxing.im.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybenex.fuxing.R;

public class ChatAddFragment1 extends Fragment {

    private View view;
    private OnCreateViewListener mOnCreateViewListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chatadd1, null);//加载布局
        // The listener has to be set before onCreateView runs; a listener set later gets no
        // callback.
        if (mOnCreateViewListener != null) {
            mOnCreateViewListener.onViewCreateDone();
        }
        return view;
    }

    public void setOnCreateViewListener(OnCreateViewListener l) {
        this.mOnCreateViewListener = l;
    }

    public interface OnCreateViewListener {
        void onViewCreateDone();
    }

    /**
     * Logs an error and returns null if called before onCreateView has inflated the layout.
     */
    public View getInflateView() {
        if (view == null) {
            Log.e("getInflateView", "视图还未加载");
        }
        return view;
    }

}
