/*
 * Adds voiceTimeView and voiceMsgView to the shared row fields.
 */
package com.sybenex.fuxing.im.viewholders;

import android.widget.TextView;

/**
 * 收到的语音消息
 */
public class VocInViewHolder extends BaseViewHolder {
    public TextView voiceTimeView;
    public TextView voiceMsgView;
}
