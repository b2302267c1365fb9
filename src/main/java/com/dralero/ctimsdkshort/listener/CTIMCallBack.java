package com.dralero.ctimsdkshort.listener;

/**
 * desc:IM 的回调方法
 */
public interface CTIMCallBack {

    /**
     * 请求成功的回调
     *
     * @param result
     */
    void onSuccess(String result);

    /**
     * 请求失败的回调
     *
     * @param code
     * @param message
     */
    void onFail(int code, String message);
}
