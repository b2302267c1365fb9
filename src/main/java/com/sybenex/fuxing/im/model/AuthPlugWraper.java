/*
 * Serializable holder for permission data returned by the server: a list of AuthPlug entries, each
 * with an id, a message and its own list of string maps.
 */
package com.sybenex.fuxing.im.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 服务端api返回的权限信息实体类包装类
 *
 */
public class AuthPlugWraper implements Serializable{

	public List<AuthPlug> ds;

	public class AuthPlug implements Serializable{
		private static final long serialVersionUID = 1L;
		public String id;
		public String msg;
		public List<Map<String , String>> ds;
	}
}
