/*
 * Checked exception carrying a description, so callers must catch or declare it.
 */
package com.dralero.ctimsdkshort.exception;

public class RequestException extends Exception{
	public RequestException(String description) {
		super(description);
	}
}
