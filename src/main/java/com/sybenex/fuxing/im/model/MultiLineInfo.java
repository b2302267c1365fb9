/*
 * Holds the list of OnelineInfo entries in ds, with nothing but a getter, a setter and two
 * constructors.
 */
package com.sybenex.fuxing.im.model;

import java.util.List;

public class MultiLineInfo {
	private List<OnelineInfo> ds;

	public List<OnelineInfo> getDs() {
		return ds;
	}

	public void setDs(List<OnelineInfo> ds) {
		this.ds = ds;
	}

	public MultiLineInfo(List<OnelineInfo> ds) {
		super();
		this.ds = ds;
	}

	public MultiLineInfo() {
		super();
	}

	
}
