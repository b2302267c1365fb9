/*
 * Adds image, the picture view, to the shared row fields.
 */
package com.sybenex.fuxing.im.viewholders;

import android.widget.ImageView;

/**
 * 收到的图片消息
 */
public class PicInViewHolder extends BaseViewHolder {
    public ImageView image;
}
