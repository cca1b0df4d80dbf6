package com.drabenex.callback;

/**
 * @description provides a generic definition for all callbacks
 * 
 */
public interface RemoteServiceCallback {

	public void onSuccess(Object object, Object tag);

	public void onError(Object object);

}
