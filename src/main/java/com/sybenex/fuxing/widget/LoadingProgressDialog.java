/*
 * A title-less, non-cancelable loading dialog whose text is set just before it is shown. Back and
 * outside taps do not close it, so the caller must dismiss it.
 */
package com.sybenex.fuxing.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.sybenex.fuxing.R;

/**
 * 加载进度dialog
 */
public class LoadingProgressDialog extends Dialog {
    private Context mContext;
    private String message;
    private TextView tvMsg;

    public LoadingProgressDialog(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setContentView(R.layout.fuxing_progressdialog_item);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                // Consumes the search key while the dialog shows; every other key passes through.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    // 拦截手机search按键按下事件
                    return true;
                } else {
                    return false;
                }
            }
        });
        // showDialog depends on this lookup, so the layout must contain dialog_text.
        tvMsg = (TextView) findViewById(R.id.dialog_text);

    }


    public void showDialog(String msg) {
        // A null or empty message falls back to the default loading text.
        if (msg == null || TextUtils.isEmpty(msg)) {
            msg = "加载中...";
        }
        tvMsg.setText(msg);

        show();
    }
}
