/*
 * Stand-in for the JDBC driver's SQL Server data source, which no package registry serves. It keeps the
 * SQL Server properties that the resource adaptor sets; BaseDataSource hands the connection work to H2.
 */
package com.sun.sql.jdbcx.sqlserver;

import com.sun.sql.jdbcx.base.BaseDataSource;

public class SQLServerDataSource extends BaseDataSource {

    public String getSelectMethod() { return getString("selectMethod"); }
    public void setSelectMethod(String value) { setProperty("selectMethod", value); }

    public String getCodePageOverride() { return getString("codePageOverride"); }
    public void setCodePageOverride(String value) { setProperty("codePageOverride", value); }

    public boolean getSendStringParametersAsUnicode() { return getBoolean("sendStringParametersAsUnicode"); }
    public void setSendStringParametersAsUnicode(Boolean value) { setProperty("sendStringParametersAsUnicode", value); }

    public boolean getUseServerSideUpdatableCursors() { return getBoolean("useServerSideUpdatableCursors"); }
    public void setUseServerSideUpdatableCursors(Boolean value) { setProperty("useServerSideUpdatableCursors", value); }

    public String getProgramName() { return getString("programName"); }
    public void setProgramName(String value) { setProperty("programName", value); }

    public String getWSID() { return getString("WSID"); }
    public void setWSID(String value) { setProperty("WSID", value); }

    public String getNetAddress() { return getString("netAddress"); }
    public void setNetAddress(String value) { setProperty("netAddress", value); }

    public int getHostProcess() { return getInt("hostProcess"); }
    public void setHostProcess(Integer value) { setProperty("hostProcess", value); }
}
