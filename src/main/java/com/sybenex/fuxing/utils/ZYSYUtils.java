/*
 * Holds two separate helpers. One is a per-key click debounce kept in a static map. The others
 * deal with the soft keyboard: scrolling a root view so a target stays above the keyboard, and
 * hiding the keyboard.
 */
package com.sybenex.fuxing.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 防重复点击、软键盘处理
 */
public class ZYSYUtils {
    /**
     * Debounce window in milliseconds.
     */
    private static final long SERIAL_CLICK_TIME = 800;
    /**
     * Holds one entry per distinct key and never removes any; access goes through the synchronized
     * method.
     */
    private static final Map<String, Long> lastClickTimes = new HashMap<>();

    /**
     * 同一个key在800毫秒内再次点击算连续点击，返回true
     */
    public static synchronized boolean isSerialClick(String key) {
        long now = System.currentTimeMillis();
        Long last = lastClickTimes.get(key);
        // A rejected click does not store its time, so the window counts from the last accepted
        // click. Clicks at 0, 500 and 900 ms give false, true, false.
        if (last != null && now - last < SERIAL_CLICK_TIME) {
            return true;
        }
        lastClickTimes.put(key, now);
        return false;
    }

    /**
     * 软键盘弹出时上移root，使target露在键盘上方
     */
    public static void addLayoutListener(final View root, final View target) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);
                // This is the height hidden below the visible frame; more than 100 px is taken to
                // mean the keyboard is open.
                int invisibleHeight = root.getRootView().getHeight() - rect.bottom;
                if (invisibleHeight > 100) {
                    int[] location = new int[2];
                    target.getLocationInWindow(location);
                    // How far the target's bottom sits below the visible bottom. A target top at
                    // 1500 with height 100 against a visible bottom of 1200 gives 400.
                    int scrollHeight = location[1] + target.getHeight() - rect.bottom;
                    if (scrollHeight > 0) {
                        // Adds to the current scroll; once the target is visible, scrollHeight is
                        // no longer positive, so later layout passes leave it alone.
                        root.scrollTo(0, root.getScrollY() + scrollHeight);
                    }
                } else {
                    // With the keyboard closed the root goes back to its unscrolled position.
                    root.scrollTo(0, 0);
                }
            }
        });
    }

    public static void hideSoftInputFromWindow(Activity activity) {
        // Falls back to the decor view when nothing has focus, so there is always a window token
        // to pass.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
