/*
 * Stand-in for the JDBC driver's Oracle data source, which no package registry serves. It keeps the
 * Oracle properties that the resource adaptor sets; BaseDataSource hands the connection work to H2.
 */
package com.sun.sql.jdbcx.oracle;

import com.sun.sql.jdbcx.base.BaseDataSource;

public class OracleDataSource extends BaseDataSource {

    public String getSID() { return getString("SID"); }
    public void setSID(String value) { setProperty("SID", value); }

    public String getFetchTSWTZasTimestamp() { return getString("fetchTSWTZasTimestamp"); }
    public void setFetchTSWTZasTimestamp(String value) { setProperty("fetchTSWTZasTimestamp", value); }

    public String getrefCursorSupport() { return getString("refCursorSupport"); }
    public void setrefCursorSupport(String value) { setProperty("refCursorSupport", value); }
}
