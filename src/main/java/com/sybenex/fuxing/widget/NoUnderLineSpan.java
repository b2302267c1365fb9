/*
 * A span that turns underlining off in the paint, so the text it covers draws without an
 * underline.
 */
package com.sybenex.fuxing.widget;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * 自定义描述：去掉span中下划线
 */

public class NoUnderLineSpan extends UnderlineSpan {
    @Override public void updateDrawState(TextPaint tp) {
        tp.setUnderlineText(false);
    }
}
