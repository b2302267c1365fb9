/*
 * Unchecked exception that only carries a description message to RuntimeException.
 */
package com.dralero.ctimsdkshort.exception;

public class NoDefaultSettingException extends RuntimeException {
	
	public NoDefaultSettingException(String description) {
		super(description);
	}

}
