/*
 * Stand-in for the JDBC driver's DB2 data source, which no package registry serves. It keeps the
 * DB2 properties that the resource adaptor sets; BaseDataSource hands the connection work to H2.
 */
package com.sun.sql.jdbcx.db2;

import com.sun.sql.jdbcx.base.BaseDataSource;

public class DB2DataSource extends BaseDataSource {

    public boolean getForceFixRow() { return getBoolean("forceFixRow"); }
    public void setForceFixRow(boolean value) { setProperty("forceFixRow", Boolean.valueOf(value)); }

    public String getLocationName() { return getString("locationName"); }
    public void setLocationName(String value) { setProperty("locationName", value); }

    public String getCollectionId() { return getString("collectionId"); }
    public void setCollectionId(String value) { setProperty("collectionId", value); }

    public String getPackageName() { return getString("packageName"); }
    public void setPackageName(String value) { setProperty("packageName", value); }

    public boolean getWithHoldCursors() { return getBoolean("withHoldCursors"); }
    public void setWithHoldCursors(boolean value) { setProperty("withHoldCursors", Boolean.valueOf(value)); }

    public boolean getCreateDefaultPackage() { return getBoolean("createDefaultPackage"); }
    public void setCreateDefaultPackage(boolean value) { setProperty("createDefaultPackage", Boolean.valueOf(value)); }

    public boolean getGrantExecute() { return getBoolean("grantExecute"); }
    public void setGrantExecute(boolean value) { setProperty("grantExecute", Boolean.valueOf(value)); }

    public String getGrantee() { return getString("grantee"); }
    public void setGrantee(String value) { setProperty("grantee", value); }

    public String getIsolationLevel() { return getString("isolationLevel"); }
    public void setIsolationLevel(String value) { setProperty("isolationLevel", value); }

    public int getDynamicSections() { return getInt("dynamicSections"); }
    public void setDynamicSections(int value) { setProperty("dynamicSections", Integer.valueOf(value)); }

    public String getAddToCreateTable() { return getString("addToCreateTable"); }
    public void setAddToCreateTable(String value) { setProperty("addToCreateTable", value); }

    public boolean getReplacePackage() { return getBoolean("replacePackage"); }
    public void setReplacePackage(boolean value) { setProperty("replacePackage", Boolean.valueOf(value)); }

    public String getPackageOwner() { return getString("packageOwner"); }
    public void setPackageOwner(String value) { setProperty("packageOwner", value); }

    public String getDefaultQualifier() { return getString("defaultQualifier"); }
    public void setDefaultQualifier(String value) { setProperty("defaultQualifier", value); }

    public String getVersionName() { return getString("versionName"); }
    public void setVersionName(String value) { setProperty("versionName", value); }

    public String getAlternateID() { return getString("alternateID"); }
    public void setAlternateID(String value) { setProperty("alternateID", value); }

    public boolean getStripNewlines() { return getBoolean("stripNewlines"); }
    public void setStripNewlines(boolean value) { setProperty("stripNewlines", Boolean.valueOf(value)); }

    public boolean getCatalogIncludesSynonyms() { return getBoolean("catalogIncludesSynonyms"); }
    public void setCatalogIncludesSynonyms(boolean value) { setProperty("catalogIncludesSynonyms", Boolean.valueOf(value)); }

    public boolean getDropDefaultPackage() { return getBoolean("dropDefaultPackage"); }
    public void setDropDefaultPackage(boolean value) { setProperty("dropDefaultPackage", Boolean.valueOf(value)); }

    public String getCodePageOverride() { return getString("codePageOverride"); }
}
