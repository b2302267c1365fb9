/*
 * Adds the same two voice text views as VocInViewHolder.
 */
package com.sybenex.fuxing.im.viewholders;

import android.widget.TextView;

/**
 * 发出的语音消息
 */
public class VocOutViewHolder extends BaseViewHolder {
    public TextView voiceMsgView;
    public TextView voiceTimeView;
}
