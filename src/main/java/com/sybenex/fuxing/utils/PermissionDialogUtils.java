/*
 * Shows a dialog saying a permission was denied. Its button opens this app's details page in
 * system settings; the cancel button only closes the dialog.
 */
package com.sybenex.fuxing.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.sybenex.fuxing.R;

/**
 * 权限被拒后提示去设置里打开
 */
public class PermissionDialogUtils {
    public static void showPermissionDialog(final Context context, String permissionName) {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.permission_notify_msg, permissionName))
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // "package:" plus the package name picks this app's page in settings.
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        // No NEW_TASK flag is added, so the context has to be an activity, as it
                        // already must be to show the dialog.
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
