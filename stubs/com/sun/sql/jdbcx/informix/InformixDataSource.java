/*
 * Stand-in for the JDBC driver's Informix data source, which no package registry serves. It keeps the
 * Informix properties that the resource adaptor sets; BaseDataSource hands the connection work to H2.
 */
package com.sun.sql.jdbcx.informix;

import com.sun.sql.jdbcx.base.BaseDataSource;

public class InformixDataSource extends BaseDataSource {

    public String getInformixServer() { return getString("informixServer"); }
    public void setInformixServer(String value) { setProperty("informixServer", value); }

    public String getCodePageOverride() { return getString("codePageOverride"); }
    public void setCodePageOverride(String value) { setProperty("codePageOverride", value); }
}
