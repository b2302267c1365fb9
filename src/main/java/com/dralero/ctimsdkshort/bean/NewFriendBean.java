/*
 * Holds one friend-request record: an id, the asker and their display name, a remark and a flag,
 * all as strings. It can be filled through setters after the no-argument constructor or all at
 * once.
 */
package com.dralero.ctimsdkshort.bean;

public class NewFriendBean {
	private String id;

	private String asker;

	private String askername;

	private String remark;

 	private String flag;
 	
 	public NewFriendBean(){
		
	}
 	
	/**
	 * Every parameter is a String, so passing arguments in the wrong order still compiles; keep
	 * the order id, asker, askername, remark, flag.
	 */
	public NewFriendBean(String id,String asker,String askername,String remark,String flag){
		this.id = id ;
		this.asker = asker ;
		this.askername = askername;
		this.remark = remark; 
		this.flag = flag;
	}

	public String getAsker() {
		return asker;
	}

	public String getAskername() {
		return askername;
	}

	public String getFlag() {
		return flag;
	}

	public String getId() {
		return id;
	}

	public String getRemark() {
		return remark;
	}

	public void setAsker(String asker) {
		this.asker = asker;
	}

	public void setAskername(String askername) {
		this.askername = askername;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
   
 	

}
