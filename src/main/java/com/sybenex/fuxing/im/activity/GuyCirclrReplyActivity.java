/*
 * A full-window host for a comment reply. It adds ReplyFragment, gives it this activity's intent
 * extras, raises the keyboard after a short delay, and closes when a touch reaches the activity.
 */
package com.sybenex.fuxing.im.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.fragment.ReplyFragment;
import com.sybenex.fuxing.view.base.BaseActivity;

/**
 * 回复评论
 */
public class GuyCirclrReplyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guy_circlr_reply);
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.getWindow().setGravity(Gravity.CENTER);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ReplyFragment fragment = new ReplyFragment();
        // The caller's extras go to the fragment as is, so the fragment reads its inputs under the
        // same keys the caller used.
        fragment.setArguments(this.getIntent().getExtras());
        transaction.add(R.id.rl_relpy_main, fragment);
        transaction.commit();
        //延时弹起键盘
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Runs 200 ms later so the fragment has attached; toggleSoftInput switches the
                // keyboard's state instead of forcing it open.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no view consumed get here, so a tap outside the reply views closes the
        // screen.
        this.finish();
        return super.onTouchEvent(event);
    }
}
