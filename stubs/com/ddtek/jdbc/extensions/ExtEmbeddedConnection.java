/*
 * Stand-in for the JDBC driver's embedded-connection extension, which no package registry serves.
 * The connections that BaseDataSource hands out implement it and refuse every key.
 */
package com.ddtek.jdbc.extensions;

import java.sql.SQLException;

public interface ExtEmbeddedConnection {

    boolean unlock(String key) throws SQLException;
}
