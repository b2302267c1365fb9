/*
 * Unchecked exception that only carries a description message to RuntimeException.
 */
package com.dralero.ctimsdkshort.exception;

public class VoicePathNotFoundException extends RuntimeException {
	public VoicePathNotFoundException(String description) {
		super(description);
	}

}
