/*
 * Checked exception whose getMessage returns its own public message field.
 */
package com.alnoza.stylebaby.support;

public class ServiceException extends Exception {
	public String message;
	public ServiceException(String message) {
		this.message = message;
	}
	@Override
	public String getMessage() {
		return message;
	}
}
