/*
 * A non-cancelable message dialog with a right button and an optional left button. The
 * constructors only store the message, labels and listeners, and initView then binds them to the
 * layout. The right button dismisses the dialog unless a listener is supplied, in which case only
 * that listener runs. The left button and its divider are hidden when no left label is given.
 */
package com.sybenex.fuxing.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sybenex.fuxing.R;

/**
 * 自定义描述：
 */

public class TagDialog extends Dialog {
    private String message;
    private String leftStr;
    private String rightStr;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    public TagDialog(Context context, String message, String leftStr, View.OnClickListener leftClickListener,
                     String rightStr, View.OnClickListener rightClickListener) {
        super(context);
        this.message = message;
        this.leftStr = leftStr;
        this.rightStr = rightStr;
        this.leftClickListener = leftClickListener;
        this.rightClickListener = rightClickListener;
        initView();
    }

    /**
     * Leaves leftStr null, so the left button and divider are hidden.
     */
    public TagDialog(Context context, String message, String rightStr, View.OnClickListener rightClickListener) {
        super(context);
        this.message = message;
        this.rightStr = rightStr;
        this.rightClickListener = rightClickListener;
        initView();
    }

    /**
     * Without a listener, the right button just dismisses the dialog.
     */
    public TagDialog(Context context, String message, String rightStr) {
        super(context);
        this.message = message;
        this.rightStr = rightStr;
        initView();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setContentView(R.layout.fuxing_dialog_tag);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    // 拦截手机search按键按下事件
                    return true;
                } else {
                    return false;
                }
            }
        });

        TextView tvMessage = (TextView) findViewById(R.id.dialog_msg);

        // Only the message view is null-checked; the layout must contain both buttons and the
        // divider.
        if (tvMessage != null) {
            tvMessage.setText(message);
        }

        TextView tvRight = (TextView) findViewById(R.id.dialog_right);
        if (rightStr != null) {
            tvRight.setText(rightStr);
        }
        if (rightClickListener == null) {
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            // A supplied listener replaces the default dismiss, so it must close the dialog itself
            // if the dialog should close.
            tvRight.setOnClickListener(rightClickListener);
        }
        View viewLine = findViewById(R.id.view_line);
        TextView tvLeft = (TextView) findViewById(R.id.dialog_left);
        // Without a left label, both the left button and the divider line are hidden, which leaves
        // the right button alone.
        if (leftStr != null) {
            tvLeft.setText(leftStr);
        } else {
            tvLeft.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        }
        // If a left label is given without a listener, the left button stays visible but does
        // nothing when tapped.
        if (leftClickListener != null) {
            tvLeft.setOnClickListener(leftClickListener);
        }
    }


}
