/*
 * Checked exception used both for the library's own errors and for wrapped failures from
 * background calls.
 */
package com.welberex.offerlib;

public class WelberexException extends Exception {
	public WelberexException() {
	}

	public WelberexException(final String message) {
		super(message);
	}

	public WelberexException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public WelberexException(final Throwable throwable) {
		super(throwable);
	}
}
