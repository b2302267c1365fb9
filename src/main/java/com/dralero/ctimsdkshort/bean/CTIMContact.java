/*
 * Keeps only the username given at construction; nothing here reads it.
 */
package com.dralero.ctimsdkshort.bean;

/**
 * 当前登录的联系人
 */
public class CTIMContact {

	private String username;

	public CTIMContact(String username) {
		this.username = username;
	}
}
