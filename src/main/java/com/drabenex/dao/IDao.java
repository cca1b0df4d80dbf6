package com.drabenex.dao;

import com.drabenex.callback.RemoteServiceCallback;
import com.drabenex.request.Parameters;

import java.util.List;

/**
 * @description provides generic contract for Dao.
 * @param <T>
 */
public interface IDao<T> {

	/**
	 * @description generic contract to select call.
	 * @param parameters
	 * @param callback
	 * @return
	 */
	public List<T> select(Parameters parameters, RemoteServiceCallback callback);

	/**
	 * @description generic contract to insert call.
	 * @param object
	 * @param parameters
	 * @param callback
	 * @return
	 */
	public int insert(T object, Parameters parameters, RemoteServiceCallback callback);

	/**
	 * @description generic contract to insert call with list.
	 * @param list
	 * @param parameters
	 * @param callback
	 * @return
	 */
	public int insert(List<T> list, Parameters parameters, RemoteServiceCallback callback);

	/**
	 * @description generic contract to update call.
	 * @param object
	 * @param parameters
	 * @param callback
	 * @return
	 */
	public int update(T object, Parameters parameters, RemoteServiceCallback callback);

	/**
	 * @description generic contract to delete call.
	 * @param query
	 * @param callback
	 */
	public void delete(String query, RemoteServiceCallback callback);

}
