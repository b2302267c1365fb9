/*
 * Serializable holder for a user's login and account settings. It carries the username and plain
 * password, key code, helper, a result code and message, department id, display name, upload limit
 * and tag. It has only getters and setters.
 */
package com.dralero.ctimsdkshort.bean;

import java.io.Serializable;

/**
 * Every field is a String, including maxupload, so any numeric use needs parsing by the caller.
 */
public class UserConfig implements Serializable {
	private String username;
	private String plainPassword;
	private String keyCode;
	private String helper;
	private String code;
	private String msg;
	private String deptId;
	private String name;
	private String maxupload;
	private String tag;

	public String getCode() {
		return code;
	}

	public String getDeptId() {
		return deptId;
	}

	public String getHelper() {
		return helper;
	}

	public String getKeyCode() {
		return keyCode;
	}

	public String getMaxupload() {
		return maxupload;
	}

	public String getMsg() {
		return msg;
	}

	public String getName() {
		return name;
	}

	public String getPlainPassword() {
		return plainPassword;
	}

	public String getTag() {
		return tag;
	}

	public String getUsername() {
		return username;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public void setHelper(String helper) {
		this.helper = helper;
	}

	public void setKeyCode(String keyCode) {
		this.keyCode = keyCode;
	}

	public void setMaxupload(String maxupload) {
		this.maxupload = maxupload;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPlainPassword(String plainPassword) {
		this.plainPassword = plainPassword;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
