/*
 * Shows a small two-button dialog whose title and button labels are fixed in code. The left button
 * only closes the dialog. The right button forwards to a listener the caller registers, and the
 * dialog stays open unless that listener closes it.
 */
package com.sybenex.fuxing.im.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sybenex.fuxing.R;

/**
 * 带有居左和居右两个按钮的提示小对话框
 */
public class InfoDialogWith2BtnFragment extends DialogFragment {

    private TextView tv_title;
    private Button btn_left;
    private Button btn_right;
    private OnRightBtnClickListener mOnRightBtnClickListener;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle takes effect only before the dialog is created, so it runs ahead of
        // super.onCreate. It gives a dialog without a title bar in the light minimum-width Holo
        // dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_infodialog_with2btn, null);
        tv_title = (TextView) rootView.findViewById(R.id.tv_infodialog_title);
        // The title and both button labels are set here, overriding any text in the layout.
        tv_title.setText(" 转发中 ");

        btn_left = (Button) rootView.findViewById(R.id.btn_left);
        btn_left.setText("留在当前");
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btn_right = (Button) rootView.findViewById(R.id.btn_right);
        btn_right.setText("跳到单人聊天");
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the right button does nothing and does not dismiss the
                // dialog.
                if (mOnRightBtnClickListener != null) {
                    mOnRightBtnClickListener.onClick();
                }
            }
        });

        return rootView;
    }

    public void setOnRightBtnClickListener(OnRightBtnClickListener l) {
        this.mOnRightBtnClickListener = l;
    }

    public interface OnRightBtnClickListener {
        void onClick();
    }
}
