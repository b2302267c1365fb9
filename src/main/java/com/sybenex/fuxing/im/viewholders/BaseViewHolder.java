/*
 * Plain public fields that every chat row holder inherits, so the code filling a row sets avatar,
 * sender and time the same way for each message type.
 */
package com.sybenex.fuxing.im.viewholders;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sybenex.fuxing.widget.CircleTextImageView;

/**
 * 聊天行的公共部分：头像、发送人、时间；发出的消息还有发送状态（转圈 / 失败图标）
 */
public class BaseViewHolder {
    public CircleTextImageView circleHead;
    public TextView fromnameView;
    public TextView dateView;
    public ProgressBar pb;
    public ImageView iv_pb_toggle;
}
