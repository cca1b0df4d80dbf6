package com.drabenex.callback;

/**
 * @description a generic definition for callback Handlers.
 * @param <T>
 */
public interface RemoteServiceCallbackHandler<T> {

	public void sendResponse(RemoteServiceResult<T> object);

}
