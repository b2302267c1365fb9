package com.dralero.ctimsdkshort.bean;

/**
 * 接口通用返回：code "0" 成功，msg 说明
 */
public class BaseBean {
	public String code;
	public String msg;
}
