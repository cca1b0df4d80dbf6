package com.drabenex.action;

import com.drabenex.callback.RemoteServiceCallback;

/**
 * @description provide a generic definition for all actions
 */
public interface IAction {

	/**
	 * @description execute the action
	 * @param object
	 *            action parameter
	 * @param callback
	 *            result callback
	 */
	public void execute(Object object, RemoteServiceCallback callback);

}
