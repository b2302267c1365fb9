/*
 * Gates app start behind a fingerprint check. Each onResume starts a new authentication when
 * canUse confirms the API level, hardware and enrolled fingerprints, and onPause cancels it
 * through the stored CancellationSignal, so a scan is pending only while the page is visible.
 * Success opens MainActivity and closes this page, while the other-login button clears login info
 * through LogOutUtils. FingerSetActivity also uses the package-level canUse and authenticate
 * helpers.
 */
package com.sybenex.fuxing.fingerauth;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.TextView;

import com.sybenex.fuxing.R;
import com.sybenex.fuxing.view.MainActivity;
import com.sybenex.fuxing.view.base.BaseActivity;
import com.sybenex.fuxing.view.login.LogOutUtils;

/**
 * 启动时的指纹解锁（设置了ISFINGER时由欢迎页进入），验证通过进入主界面
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerPrintAuthActivity extends BaseActivity {
    private TextView tvHint;
    /**
     * Non-null only while an authentication started in onResume is pending.
     */
    private CancellationSignal cancelSignal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_auth);
        tvHint = (TextView) findViewById(R.id.tv_finger_hint);
        findViewById(R.id.tv_finger_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLogin();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!canUse(this)) {
            //指纹已不可用（系统里删除了指纹等），改用账号登录
            tvHint.setText("未检测到可用指纹，请使用账号登录");
            // No scan is started, and the page waits for the other-login button.
            return;
        }
        tvHint.setText("请验证指纹");
        cancelSignal = authenticate(this, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                startActivity(new Intent(mContext, MainActivity.class));
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
                tvHint.setText("指纹不匹配，请再试一次");
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                tvHint.setText(helpString);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // The cancelled error comes from this page's own cancel in onPause, so no message
                // is shown for it while leaving.
                if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    tvHint.setText(errString);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cancelSignal != null) {
            cancelSignal.cancel();
            // Cleared so a second pause does not cancel again, and the next onResume starts with a
            // new signal.
            cancelSignal = null;
        }
    }

    private void toLogin() {
        LogOutUtils.clearLoginInfo(this);
    }

    /**
     * 系统版本、指纹硬件和已录入的指纹都具备时才能使用
     */
    static boolean canUse(Context context) {
        // Below API 23 FingerprintManager does not exist, so the check stops here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        try {
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * 开始一次指纹验证，返回用于取消的信号
     */
    static CancellationSignal authenticate(Context context, FingerprintManager.AuthenticationCallback callback) {
        // Callers must check canUse first, because the manager is used without a null check.
        CancellationSignal signal = new CancellationSignal();
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        // Runs with no crypto object, flags 0 and a null handler, so the callbacks arrive on the
        // main looper.
        manager.authenticate(null, signal, 0, callback, null);
        return signal;
    }
}
