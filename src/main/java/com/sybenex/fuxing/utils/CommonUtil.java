/*
 * Converts dp to pixels, reads the screen width and opens the dialer, each through the given
 * context.
 */
package com.sybenex.fuxing.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 尺寸换算、拨号
 */
public class CommonUtil {
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest value. For example, 10dp at density
        // 2.75 gives 27.5 + 0.5, which becomes 28 rather than 27.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 打开拨号界面
     */
    public static void dial(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // dialer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
