/*
 * DialogFragment with take, select and cancel buttons. The caller supplies the take and select
 * listeners, which may arrive before or after the view is built, and cancel only dismisses.
 */
package com.sybenex.fuxing.im.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sybenex.fuxing.R;

/**
 * 发同事圈时选择图片来源：拍照 / 从相册选择 / 取消
 */
public class GuyCircleDialog extends DialogFragment {

    private View.OnClickListener takelistener;
    private View.OnClickListener slctlistener;
    /**
     * Null until onCreateView runs, which the setters check for.
     */
    private Button btn_take;
    private Button btn_slct;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme for this style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_guy_circle, container, false);
        btn_take = (Button) view.findViewById(R.id.btn_take);
        btn_slct = (Button) view.findViewById(R.id.btn_slct);
        // Listeners stored earlier are attached here; a null one leaves the button without a
        // handler.
        btn_take.setOnClickListener(takelistener);
        btn_slct.setOnClickListener(slctlistener);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * 监听可以在 show() 之后设置：视图还没建好时先保存，建好后再设置到按钮上
     */
    public void setTakelistener(View.OnClickListener listener) {
        this.takelistener = listener;
        if (btn_take != null) {
            btn_take.setOnClickListener(listener);
        }
    }

    /**
     * Same store-then-apply rule as setTakelistener.
     */
    public void setSlctlistener(View.OnClickListener listener) {
        this.slctlistener = listener;
        if (btn_slct != null) {
            btn_slct.setOnClickListener(listener);
        }
    }
}
