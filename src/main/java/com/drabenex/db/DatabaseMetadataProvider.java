/*
 * Describes a database: entity classes, name, version and per-version upgrade SQL.
 */
package com.drabenex.db;

import java.util.List;

public interface DatabaseMetadataProvider {
    List<Class<?>> getTables();
    String getDatabaseName();
    int getDatabaseVersion();
    List<String> getUpgradeSqlQueries(int dbVersion);
}
