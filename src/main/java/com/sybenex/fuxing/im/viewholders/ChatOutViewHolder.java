/*
 * Adds only msgView, the text body, to the shared row fields.
 */
package com.sybenex.fuxing.im.viewholders;

import android.widget.TextView;

/**
 * 发出的文字消息
 */
public class ChatOutViewHolder extends BaseViewHolder {
    public TextView msgView;
}
