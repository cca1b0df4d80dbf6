/*
 * Base DAO that routes each call by whether a callback is given. With no callback, select, insert
 * and update run the subclass's synchronous Internal method and return its result. With a
 * callback, select sends a RemoteJsonRequest for clazz and returns null, while insert and update
 * return 0 and do nothing. delete always passes straight to deleteInternal with the callback.
 */
package com.drabenex.dao;

import android.content.Context;

import com.drabenex.callback.RemoteServiceCallback;
import com.drabenex.request.Parameters;
import com.drabenex.request.RemoteJsonRequest;

import java.util.List;

/**
 * @description provides generic contract for Dao.
 * @param <T>
 */
public abstract class AbstractDao<T> implements IDao<T> {

	Context context;
	Class<T> clazz;

	/**
	 * @description constructor method.
	 * @param context
	 * @param clazz
	 */
	public AbstractDao(Context context, Class<T> clazz) {
		this.context = context;
		this.clazz = clazz;
	}

	/**
	 * @description return a value of this.clazz.
	 * @return
	 */
	public Class<T> getClazz() {
		return clazz;
	}

	@Override
	public List<T> select(Parameters parameters, RemoteServiceCallback callback) {
		if (null == callback) {
			return selectInternal(parameters);
		}
		// The request is built for clazz, so rows come back as that type through the callback
		// rather than as a return value.
		RemoteJsonRequest<T> request = new RemoteJsonRequest<T>(context, clazz, parameters);
		request.setCallback(callback);
		request.sendRequest();
		return null;
	}

	@Override
	public int insert(T object, Parameters parameters, RemoteServiceCallback callback) {
		if (null == callback) {
			return insertInternal(object, parameters);
		}
		// A callback here leads to no operation, and 0 lines changed is returned.
		return 0;
	}

	@Override
	public int insert(List<T> list, Parameters parameters, RemoteServiceCallback callback) {
		if (null == callback) {
			return insertInternal(list, parameters);
		}
		return 0;
	}

	@Override
	public int update(T object, Parameters parameters, RemoteServiceCallback callback) {
		if (null == callback) {
			return updateInternal(object, parameters);
		}
		return 0;
	}

	@Override
	public void delete(String query, RemoteServiceCallback callback) {
		deleteInternal(query, callback);
	}

	public abstract List<T> selectInternal(Parameters parameters);

	public abstract int insertInternal(T object, Parameters parameters);

	public abstract int insertInternal(List<T> list, Parameters parameters);

	public abstract int updateInternal(T object, Parameters parameters);

	public abstract void deleteInternal(String query, RemoteServiceCallback callback);

}
