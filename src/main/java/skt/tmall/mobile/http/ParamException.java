/*
 * Checked exception raised when request parameters cannot be built, for example from a null
 * Context.
 */
package skt.tmall.mobile.http;

public class ParamException extends Exception {

	public ParamException(String message) {
		super(message);
	}

	public ParamException(String message, Throwable cause) {
		super(message, cause);
	}

}
