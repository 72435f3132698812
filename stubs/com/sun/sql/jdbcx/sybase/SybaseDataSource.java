/*
 * Stand-in for the JDBC driver's Sybase data source, which no package registry serves. It keeps the
 * Sybase properties that the resource adaptor sets; BaseDataSource hands the connection work to H2.
 */
package com.sun.sql.jdbcx.sybase;

import com.sun.sql.jdbcx.base.BaseDataSource;

public class SybaseDataSource extends BaseDataSource {

    public String getSelectMethod() { return getString("selectMethod"); }
    public void setSelectMethod(String value) { setProperty("selectMethod", value); }

    public String getPrepareMethod() { return getString("prepareMethod"); }
    public void setPrepareMethod(String value) { setProperty("prepareMethod", value); }

    public String getCodePageOverride() { return getString("codePageOverride"); }
    public void setCodePageOverride(String value) { setProperty("codePageOverride", value); }
}
