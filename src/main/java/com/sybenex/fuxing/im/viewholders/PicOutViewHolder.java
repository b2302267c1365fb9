/*
 * Adds iv_content, the picture view, to the shared row fields.
 */
package com.sybenex.fuxing.im.viewholders;

import android.widget.ImageView;

/**
 * 发出的图片消息
 */
public class PicOutViewHolder extends BaseViewHolder {
    public ImageView iv_content;
}
