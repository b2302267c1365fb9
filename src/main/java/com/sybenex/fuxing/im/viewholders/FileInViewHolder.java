package com.sybenex.fuxing.im.viewholders;

/**
 * 收到的文件消息（工厂里登记了类型，聊天列表还没有文件行）
 */
public class FileInViewHolder extends BaseViewHolder {
}
