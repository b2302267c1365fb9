/*
 * Shows a two-button AlertDialog. The shorter overload passes a null cancel listener to the full
 * one. The full one builds the dialog inside UIUtils.runInMainThread, so it runs at once on the
 * main thread and is posted from any other thread. The context is used inside that Runnable, so it
 * must still be able to host a dialog (an activity) when the Runnable runs.
 */
package com.sybenex.fuxing.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * 两个按钮的确认框，可在任意线程调用
 */
public class DialogUtils {
    public static void showDialog(final Context context, final String title, final String msg,
                                  final String positiveText, final DialogInterface.OnClickListener positiveListener,
                                  final String negativeText, final DialogInterface.OnClickListener negativeListener) {
        // A null cancel listener means the back key closes the dialog with no callback.
        showDialog(context, title, msg, positiveText, positiveListener, negativeText, negativeListener, null);
    }

    /**
     * 返回键关闭确认框时回调cancelListener
     */
    public static void showDialog(final Context context, final String title, final String msg,
                                  final String positiveText, final DialogInterface.OnClickListener positiveListener,
                                  final String negativeText, final DialogInterface.OnClickListener negativeListener,
                                  final DialogInterface.OnCancelListener cancelListener) {
        UIUtils.runInMainThread(new Runnable() {
            @Override
            public void run() {
                // Either click listener may be null; that button then just closes the dialog.
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton(positiveText, positiveListener)
                        .setNegativeButton(negativeText, negativeListener)
                        .setOnCancelListener(cancelListener)
                        .show();
            }
        });
    }
}
