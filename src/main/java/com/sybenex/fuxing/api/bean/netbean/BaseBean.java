/*
 * Status code and message shared by the response beans that extend it; there are no setters, so
 * only deserialization fills them.
 */
package com.sybenex.fuxing.api.bean.netbean;

import java.io.Serializable;

/**
 * 接口通用返回 {code, message}
 */
public class BaseBean implements Serializable {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
