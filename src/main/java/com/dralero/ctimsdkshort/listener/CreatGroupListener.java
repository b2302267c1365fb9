package com.dralero.ctimsdkshort.listener;

public interface CreatGroupListener {
    /**
     * 创建群成功
     * @param groupId
     * @param tid
     * @param msgId
     */
    void onSuccess(String groupId, String tid, String msgId);

    /**
     * 创建群失败
     * @param code
     * @param message
     */
    void onFail(int code, String message);
}
