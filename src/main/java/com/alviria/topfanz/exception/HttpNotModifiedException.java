/*
 * Wraps the RetrofitError of a 304 response in an unchecked exception. getCause and getMessage
 * both answer from that wrapped error, since nothing is passed to super.
 */
package com.alviria.topfanz.exception;

import retrofit.RetrofitError;

/**
 * Convert http 304 Not-Modified response to exception
 */
public class HttpNotModifiedException extends RuntimeException {

	private final RetrofitError cause;

	public HttpNotModifiedException(RetrofitError cause) {
		super();
		this.cause = cause;
	}

	@Override
	public RetrofitError getCause() {
		return cause;
	}

	@Override
	public String getMessage() {
		return cause.getMessage();
	}
}
