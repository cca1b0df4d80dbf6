/*
 * Runs AbstractDao's synchronous operations against the local ORMLite database, fetching the DAO
 * for clazz from DatabaseHelper on every call. select and update run the raw SQL stored under
 * Constants.QUERY in the parameters' extras; both inserts use createOrUpdate and report lines
 * changed. SQLException is rethrown as Error, except in delete with a callback, which reports the
 * message through onError instead.
 */
package com.drabenex.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.dao.GenericRawResults;
import com.drabenex.Constants;
import com.drabenex.callback.RemoteServiceCallback;
import com.drabenex.db.DatabaseHelper;
import com.drabenex.request.Parameters;

import java.sql.SQLException;
import java.util.List;

/**
 * @description provides implementation for database Dao.
 * @param <T>
 */
public class DatabaseDao<T> extends AbstractDao<T> {

	public final static String TAG_LOG = "scratchCodes res";

	/**
	 * @description constructor method.
	 * @param context
	 * @param clazz
	 */
	public DatabaseDao(Context context, Class<T> clazz) {
		super(context, clazz);
	}

	@Override
	public List<T> selectInternal(Parameters parameters) {
		List<T> list = null;
		Dao<T, ?> dao = DatabaseHelper.getHelper(context, null, null).getApplicationDao(getClazz());
		try {
			// The QUERY extra must be present, since toString is called on it directly; the DAO's
			// raw row mapper turns each result row into a T.
			GenericRawResults<T> results = dao.queryRaw(parameters.getExtras().get(Constants.QUERY).toString(),
					dao.getRawRowMapper());
			list = results.getResults();
			// The raw results are closed before the refresh loop, so the underlying cursor is
			// released first.
			results.close();
			// Each mapped row is reloaded from the database by its id before the list is returned.
			for (T element : list) {
				dao.refresh(element);
			}
		} catch (SQLException e) {
			throw new Error(e);
		}
		return list;
	}

	@Override
	public int insertInternal(T object, Parameters parameters) {
		Dao<T, ?> dao = DatabaseHelper.getHelper(context, null, null).getApplicationDao(getClazz());
		CreateOrUpdateStatus status = null;
		try {
			status = dao.createOrUpdate(object);

		} catch (SQLException e) {
			throw new Error(e);
		}
		// Returns lines changed by createOrUpdate, e.g. 1 when a single row is created or updated.
		if (status != null) {
			return status.getNumLinesChanged();
		} else {
			return 0;
		}
	}

	@Override
	public int updateInternal(T object, Parameters parameters) {
		Dao<T, ?> dao = DatabaseHelper.getHelper(context, null, null).getApplicationDao(getClazz());
		try {
			return dao.updateRaw(parameters.getExtras().get(Constants.QUERY).toString());
		} catch (SQLException e) {
			throw new Error(e);
		}
	}

	@Override
	public void deleteInternal(String query, RemoteServiceCallback callback) {
		Dao<T, ?> dao = DatabaseHelper.getHelper(context, null, null).getApplicationDao(getClazz());
		try {
			dao.executeRaw(query);
			// The callback is optional; on success it gets the query as the result and the string
			// "success" as the tag.
			if (callback != null) {
				callback.onSuccess(query, "success");
			}
		} catch (SQLException e) {
			if (callback != null) {
				callback.onError(e.getMessage());
			} else {
				throw new Error(e);
			}
		}
	}

	@SuppressWarnings("unused")
	@Override
	public int insertInternal(List<T> list, Parameters parameters) {
		Dao<T, ?> dao = DatabaseHelper.getHelper(context, null, null).getApplicationDao(getClazz());
		CreateOrUpdateStatus status = null;
		int changed = 0;
		// Rows are written one by one, and the first SQLException stops the loop with earlier rows
		// already saved; three rows each changing one line return 3.
		for (T element : list) {
			try {
				status = dao.createOrUpdate(element);
				changed += status.getNumLinesChanged();
			} catch (SQLException e) {
				throw new Error(e);
			}
		}
		// status stays null only for an empty list, which returns 0.
		if (null != status) {
			return changed;
		} else {
			return 0;
		}
	}

}
