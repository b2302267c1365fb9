/*
 * Lets the user turn fingerprint unlock on or off. The checkbox starts from the saved ISFINGER
 * flag. Turning it on needs one successful scan, and only that success writes true; turning it off
 * cancels any pending scan and writes false at once. A failed attempt only updates the tip, an
 * error unticks the box, and leaving mid-scan cancels the scan and restores the box from the saved
 * flag.
 */
package com.sybenex.fuxing.fingerauth;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sybenex.fuxing.R;
import com.sybenex.fuxing.utils.SPUtils;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;

/**
 * 指纹解锁设置：开启前先验证一次指纹，结果写入SP "ISFINGER"
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerSetActivity extends BaseActivity {
    private CheckBox cbFinger;
    private TextView tvTip;
    /**
     * Non-null only while an enabling scan is pending; the success and error callbacks clear it.
     */
    private CancellationSignal cancelSignal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_set);
        ((TextView) findViewById(R.id.tv_main_title)).setText("指纹解锁");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTip = (TextView) findViewById(R.id.tv_finger_tip);
        cbFinger = (CheckBox) findViewById(R.id.cb_finger);
        cbFinger.setChecked(SPUtils.getBoolean(mContext, "ISFINGER", false));
        //只响应用户点击，代码里改勾选状态不会触发
        cbFinger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the new state when the click listener runs.
                if (cbFinger.isChecked()) {
                    turnOn();
                } else {
                    cancel();
                    SPUtils.saveBoolean(mContext, "ISFINGER", false);
                    tvTip.setText("");
                    ZSToast.showToast("指纹解锁已关闭");
                }
            }
        });
    }

    private void turnOn() {
        // Example: on a device with a sensor but no enrolled fingerprints, canUse returns false,
        // the box is unticked again and nothing is saved.
        if (!FingerPrintAuthActivity.canUse(this)) {
            cbFinger.setChecked(false);
            ZSToast.showToast("请先在系统设置中录入指纹");
            return;
        }
        tvTip.setText("请验证指纹以开启");
        cancelSignal = FingerPrintAuthActivity.authenticate(this, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // Cleared first, so onPause no longer treats the scan as pending and leaves the
                // box alone.
                cancelSignal = null;
                SPUtils.saveBoolean(mContext, "ISFINGER", true);
                tvTip.setText("下次启动时需验证指纹");
                ZSToast.showToast("指纹解锁已开启");
            }

            @Override
            public void onAuthenticationFailed() {
                tvTip.setText("指纹不匹配，请再试一次");
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                cancelSignal = null;
                // Also reached after a pending scan is cancelled by the off branch or by onPause;
                // the box is unticked and nothing is saved.
                cbFinger.setChecked(false);
                tvTip.setText(errString);
            }
        });
    }

    private void cancel() {
        // Does nothing when no scan is pending.
        if (cancelSignal != null) {
            cancelSignal.cancel();
            cancelSignal = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //未验证完就离开，不开启
        if (cancelSignal != null) {
            cancel();
            // The stored flag is still false here, since only the success callback writes true.
            cbFinger.setChecked(SPUtils.getBoolean(mContext, "ISFINGER", false));
        }
    }
}
