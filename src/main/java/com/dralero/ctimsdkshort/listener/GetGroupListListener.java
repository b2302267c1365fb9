package com.dralero.ctimsdkshort.listener;

import com.dralero.ctimsdkshort.bean.BqqRoomInfo;

import java.util.List;

public interface GetGroupListListener {
    /**
     * 拉取群列表成功
     *
     * @param groups 群列表
     */
    void onGetGroupListSuccess(List<BqqRoomInfo> groups);

    /**
     * @param code    code
     * @param message message
     */
    void onGetGroupListFailed(int code, String message);
}
