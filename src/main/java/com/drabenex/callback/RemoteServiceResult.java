package com.drabenex.callback;

/**
 * @description provides a generic wrapper for success and error.
 * @param <T>
 */
public class RemoteServiceResult<T> {

	public T success;

	public Throwable error;

	/**
	 * @description constructor method for success.
	 * @param success
	 */
	public RemoteServiceResult(T success) {
		this.success = success;
	}

	/**
	 * @description constructor method for error.
	 * @param error
	 */
	public RemoteServiceResult(Throwable error) {
		this.error = error;
	}

}
