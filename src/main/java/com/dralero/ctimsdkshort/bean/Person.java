/*
 * An org-tree node. It holds six constructor values plus bqqno and phone set afterwards, and
 * nothing here reads them back.
 */
package com.dralero.ctimsdkshort.bean;

/**
 * 组织架构节点（部门或人员）
 */
public class Person {

	private String id;
	private String itemname;
	/**
	 * count and type are kept as strings, so no numeric check happens here.
	 */
	private String count;
	private String type;
	private String gender;
	private String extNo;
	private String bqqno;
	private String phone;

	public Person(String id, String itemname, String count, String type, String gender, String extNo) {
		this.id = id;
		this.itemname = itemname;
		this.count = count;
		this.type = type;
		this.gender = gender;
		this.extNo = extNo;
	}

	public void setBqqno(String bqqno) {
		this.bqqno = bqqno;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
