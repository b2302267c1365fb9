/*
 * Adds msgView for plain text to the shared row fields, plus the tv_chat_* views and ll_* layouts
 * that are filled when the row shows an invitation card.
 */
package com.sybenex.fuxing.im.viewholders;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 收到的文字消息，也可以是会议邀请卡片
 */
public class ChatInViewHolder extends BaseViewHolder {
    public TextView msgView;
    public TextView tv_chat_inviteMessage;
    public TextView tv_chat_title;
    public TextView tv_chat_startDts;
    public TextView tv_chat_meetingTypeStr;
    public TextView tv_chat_orgName;
    public TextView tv_chat_place;
    public LinearLayout ll_chat_address;
    public LinearLayout ll_formclient_row_msg;
}
