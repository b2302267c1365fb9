/*
 * Dialog with two faces that share one layout: a waiting face with a progress spinner, and a
 * confirm face showing content text with cancel and confirm buttons. toggle() flips between them
 * by reading the spinner's visibility, so the layout decides which face appears first. Callers set
 * the title, the content and a confirm listener, then toggle when the wait ends.
 */
package com.sybenex.fuxing.im.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sybenex.fuxing.R;

/**
 * 异步等待对话框：标题 + 转圈；toggle() 之后变成确认框（标题、内容、取消/确定按钮）
 */
public class AsyncLoadingDialog extends Dialog {

    private TextView tv_title;
    private TextView tv_content;
    private ProgressBar pb;
    private LinearLayout ll_buttons;
    private View.OnClickListener confirmListener;

    public AsyncLoadingDialog(Context context) {
        this(context, true);
    }

    public AsyncLoadingDialog(Context context, boolean cancelable) {
        super(context);
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color 0 is fully transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_async_loading);
        tv_title = (TextView) findViewById(R.id.tv_ald_title);
        tv_content = (TextView) findViewById(R.id.tv_ald_content);
        pb = (ProgressBar) findViewById(R.id.pb_ald);
        ll_buttons = (LinearLayout) findViewById(R.id.ll_ald_buttons);
        setCancelable(cancelable);
        // Touches outside never cancel, even when cancelable is true.
        setCanceledOnTouchOutside(false);
        ((Button) findViewById(R.id.btn_ald_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 确定：先关闭对话框，再交给调用者
        ((Button) findViewById(R.id.btn_ald_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With no listener set, the confirm button only closes the dialog.
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
    }

    /**
     * Takes a String, so it overloads rather than overrides Dialog.setTitle(CharSequence), and it
     * writes to the layout's title view.
     */
    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setContent(String content) {
        tv_content.setText(content);
    }

    public void setOnConfirmButtonListner(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    /**
     * 在等待（转圈）和确认（内容 + 按钮）两种样子之间切换
     */
    public void toggle() {
        // For example, a visible spinner means waiting, so the spinner is hidden and the content
        // and buttons are shown; a second call restores the spinner.
        boolean waiting = pb.getVisibility() == View.VISIBLE;
        pb.setVisibility(waiting ? View.GONE : View.VISIBLE);
        tv_content.setVisibility(waiting ? View.VISIBLE : View.GONE);
        ll_buttons.setVisibility(waiting ? View.VISIBLE : View.GONE);
    }

    public static class Builder {
        private final Context context;
        /**
         * Defaults to true, matching the one-argument constructor.
         */
        private boolean cancelable = true;
        private String title;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public AsyncLoadingDialog build() {
            AsyncLoadingDialog dialog = new AsyncLoadingDialog(context, cancelable);
            dialog.setTitle(title);
            return dialog;
        }
    }
}
