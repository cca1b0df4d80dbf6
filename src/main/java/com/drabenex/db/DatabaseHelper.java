/*
 * Shares one OrmLite SQLite helper per process that creates a table per entity class on first
 * database creation, passes upgrades to an optional listener and caches DAOs by class. The first
 * getHelper call builds it and later calls return it, ignoring their arguments. Name and version
 * are read from the db_name and db_version system properties, which must be set before that first
 * call.
 */
package com.drabenex.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseHelper  extends OrmLiteSqliteOpenHelper {
    private static DatabaseHelper mInstance;

    private List<Class<?>> tableClasses;

    /**
     * Keyed by entity class and synchronized so getApplicationDao can be called from several
     * threads.
     */
    private Map<Class<?>, Dao<? extends Object, Integer>> daos;

    public static final String _DB_PATH = "/data/data/"+ "com.talralix.webcast"+"/databases/";

    private static Context ctx;
    private Map<String,List<String>> upgradeQueries;

    /**
     * Static and written only by the four-argument getHelper when it creates the instance.
     */
    private static MigrateDbOnAppLaunch mListener;

    /**
     * Set only after all tables are created without error.
     */
    private boolean isFirstInstall = false;

    //constructor usado para inicializar o database com informacoes para upgrade do banco
    private DatabaseHelper(Context context,List<Class<?>> tableClasses,Map<String,List<String>> upgradeQueries) {
        // nome e versao do banco vem das propriedades do sistema
        super(context, System.getProperty("db_name"), null, Integer.parseInt(System.getProperty("db_version")));

        this.tableClasses = tableClasses;
        this.upgradeQueries = upgradeQueries;

        daos = Collections.synchronizedMap(new HashMap<Class<?>, Dao<? extends Object, Integer>>());
    }

    /**
     * Synchronized so concurrent first calls build a single instance.
     */
    public static synchronized DatabaseHelper getHelper(Context context,List<Class<?>> tableClasses,Map<String,List<String>> upgradeQueries, MigrateDbOnAppLaunch listener) {
        if (mInstance == null) {
            mInstance = new DatabaseHelper(context,tableClasses,upgradeQueries);
            ctx = context;
            mListener = listener;
        }
        return mInstance;
    }

    /**
     * This overload never sets the listener, so onUpgrade relies on one given by an earlier call;
     * with none, an upgrade runs no migration.
     */
    public static synchronized DatabaseHelper getHelper(Context context,List<Class<?>> tableClasses,Map<String,List<String>> upgradeQueries) {
        if (mInstance == null) {
            mInstance = new DatabaseHelper(context,tableClasses,upgradeQueries);
            ctx = context;
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // Any failure aborts the loop and is rethrown wrapped in a RuntimeException.
            for(Class<?> tableClass : tableClasses) {
                TableUtils.createTableIfNotExists(connectionSource, tableClass);
            }
            isFirstInstall = true;
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
       // Stored version 3 with db_version 4 gives the listener (3, 4); with no listener nothing
       // migrates.
       if (mListener != null)
           mListener.onUpgrade(db,connectionSource,oldVersion,newVersion);
    }

    public <T> Dao<T, Integer> getApplicationDao(Class<T> entityClass) {
        // Returns the cached DAO or creates it with getDao and caches it; on java.sql.SQLException
        // it prints the trace and returns null without caching, so a later call retries.
        Dao<T, Integer> dao = (Dao<T, Integer>) this.daos.get(entityClass);

        if (dao == null) {
            try {
                dao = getDao(entityClass);
                this.daos.put(entityClass, dao);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return dao;
    }

    /**
     * Meaningful only after the database has been opened, since SQLiteOpenHelper runs onCreate
     * lazily on first open.
     */
    public boolean getIsFirstInstall() {
        return isFirstInstall;
    }

    public interface MigrateDbOnAppLaunch{
        void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion);
    }
}
