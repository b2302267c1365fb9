/*
 * Checks a batch of runtime permissions and ends in exactly one outcome: all granted, a rationale
 * case, a request to the system, or the don't-ask-again case. It first collects the permissions
 * not yet granted. It then combines the system rationale flag with a per-permission "first ask"
 * flag kept in SPUtils to tell a permission never asked apart from one blocked for good. The
 * context must be an Activity, because it is cast for the rationale check and the request.
 */
package com.sybenex.fuxing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次检查多个运行时权限
 */
public class PermissionUtils {
    /**
     * Passed to requestPermissions, so the activity can match this code in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 200;

    public interface PermissionCheckCallBack {
        //全部已授予
        void onHasPermission();

        //之前拒绝过（还可以再询问）
        void onUserHasAlreadyTurnedDown(String... permission);

        //拒绝过并选择了不再询问
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    /**
     * 全部已授予时回调onHasPermission；从未询问过的直接向系统申请（结果回到Activity的onRequestPermissionsResult）
     */
    public static void checkMorePermissions(Context context, String[] permissions, PermissionCheckCallBack callBack) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callBack.onHasPermission();
            return;
        }
        String[] deniedArray = denied.toArray(new String[0]);
        Activity activity = (Activity) context;
        boolean rationale = false;
        boolean firstAsk = false;
        for (String permission : deniedArray) {
            // The |= makes each flag true if any denied permission qualifies, so one permission
            // with a rationale sends the whole set to onUserHasAlreadyTurnedDown.
            rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            // The default true means a permission with no stored flag counts as never asked.
            firstAsk |= SPUtils.getBoolean(context, "permission_first_" + permission, true);
        }
        // Rationale is checked first because shouldShowRequestPermissionRationale is false both
        // before the first request and after don't-ask-again; the stored flag separates those two.
        // A never-asked permission gives false and true, so a request is made; a blocked one gives
        // false and false, so DontAsk is called.
        if (rationale) {
            callBack.onUserHasAlreadyTurnedDown(deniedArray);
        } else if (firstAsk) {
            for (String permission : deniedArray) {
                // Flags are cleared before the request, so a later call with the permission still
                // denied and no rationale counts as don't-ask-again.
                SPUtils.saveBoolean(context, "permission_first_" + permission, false);
            }
            ActivityCompat.requestPermissions(activity, deniedArray, REQUEST_CODE_PERMISSIONS);
        } else {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(deniedArray);
        }
    }
}
