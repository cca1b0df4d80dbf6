/*
 * Remote DAO whose Internal methods return null or 0 and whose deleteInternal does nothing. Real
 * work happens only in AbstractDao.select with a callback, which sends a RemoteJsonRequest.
 */
package com.drabenex.dao;

import android.content.Context;

import com.drabenex.callback.RemoteServiceCallback;
import com.drabenex.request.Parameters;

import java.util.List;

/**
 * @description provides implementation for remote Dao.
 * @param <T>
 */
public class RemoteDao<T> extends AbstractDao<T> {

	/**
	 * @description constructor method.
	 * @param context
	 * @param clazz
	 */
	public RemoteDao(Context context, Class<T> clazz) {
		super(context, clazz);
	}

	@Override
	public List<T> selectInternal(Parameters parameters) {
		return null;
	}

	@Override
	public int insertInternal(T object, Parameters params) {
		return 0;
	}

	/**
	 * Overrides the list insert itself, so 0 is returned even with a null callback, without
	 * reaching insertInternal.
	 */
	@Override
	public int insert(List<T> list, Parameters parameters, RemoteServiceCallback callback) {
		return 0;
	}

	@Override
	public int insertInternal(List<T> list, Parameters params) {
		return 0;
	}

	@Override
	public int updateInternal(T object, Parameters parameters) {
		return 0;
	}

	@Override
	public void deleteInternal(String query, RemoteServiceCallback callback) {

	}

}
