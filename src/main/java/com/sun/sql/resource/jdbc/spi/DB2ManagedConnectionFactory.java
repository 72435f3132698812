/*
 * Exposes DB2-specific connection properties as bean-style getters and setters on a JCA managed
 * connection factory. Each accessor delegates to the inherited nativeDataSource cast to
 * DB2DataSource, and the constructor hands the base class a new DB2DataSource together with the
 * label DB2. Setters ignore null values, and also empty values for strings. They bracket each
 * change with enter, value and exit messages, but only while the inherited logger has a log
 * writer. Two hooks, implCompareProperties and implGetHashString, read the same twenty data source
 * properties: the first decides whether two data sources are configured alike, and the second
 * builds a text key from one data source's values.
 */
package com.sun.sql.resource.jdbc.spi;

import com.sun.sql.jdbcx.base.BaseDataSource;
import com.sun.sql.jdbcx.db2.DB2DataSource;

/**
 * Every accessor casts nativeDataSource to DB2DataSource, so a ClassCastException follows if that
 * field ever holds another type.
 */
public class DB2ManagedConnectionFactory
    extends JCAManagedConnectionFactory
{
    private static String        footprint  = "$Revision:   3.2.1.0  $";

    /**
     * Gives the base class the label DB2 and a freshly created DB2DataSource, so each factory
     * instance starts from its own data source object.
     */
    public DB2ManagedConnectionFactory()
    {
    super("DB2", new DB2DataSource());
    }

    /**
     * Wraps the data source value in a new Boolean on each call, so two calls return distinct
     * objects even when the flag has not changed.
     */
    public Boolean getForceFixRow()
    {
    return new Boolean(((DB2DataSource) nativeDataSource).getForceFixRow());
    }

    public void setForceFixRow(Boolean b)
    {
    // A null argument returns at once and leaves the current setting as it was, so this setter
    // cannot clear the flag.
    if (b == null)
        {
        return;
        }

    // The enter and value messages are built and written only when a log writer is attached; with
    // none, the setter does no logging work.
    if (logger.getLogWriter() != null)
        {
        logger.printEnter("ManagedConnectionFactory.setForceFixRow(Boolean b)");
        logger.println("b = " + b);
        }

    ((DB2DataSource) nativeDataSource).setForceFixRow(b);
    // The writer is tested again rather than reusing the first result, so the exit message depends
    // on whether a writer is present after the change.
    if (logger.getLogWriter() != null)
        {
        logger.printExit("ManagedConnectionFactory.setForceFixRow");
        }
    }

    /**
     * Reads straight through to the data source, with no logging and no null handling of its own.
     */
    public String getLocationName()
    {
    return ((DB2DataSource)nativeDataSource).getLocationName();
    }

    public void setLocationName(String str)
    {
    // Null and empty strings are both skipped, so an empty value cannot reset a property: after
    // setLocationName("X"), a call to setLocationName("") still leaves X.
    if ((str == null) || (str.length() == 0))
        {
        return;
        }

    if (logger.getLogWriter() != null)
        {
        logger.printEnter("ManagedConnectionFactory.setLocationName(String str)");
        logger.println("str = " + str);
        }

    ((DB2DataSource)nativeDataSource).setLocationName(str);
    if (logger.getLogWriter() != null)
        {
        logger.printExit("ManagedConnectionFactory.setLocationName");
        }
    }

    /**
     * The collection id is one of the string properties that both implCompareProperties and
     * implGetHashString read, so it affects whether two data sources match.
     */
    public String getCollectionId()
    {
    return ((DB2DataSource)nativeDataSource).getCollectionId();
    }

    public void setCollectionId(String str)
    {
    // Same guard, log, delegate and log sequence as setLocationName, with an empty string treated
    // like null.
    if ((str == null) || (str.length() == 0))
        {
        return;
        }

    if (logger.getLogWriter() != null)
        {
        logger.printEnter("ManagedConnectionFactory.setCollectionId(String str)");
        logger.println("str = " + str);
        }

    ((DB2DataSource)nativeDataSource).setCollectionId(str);
    if (logger.getLogWriter() != null)
        {
        logger.printExit("ManagedConnectionFactory.setCollectionId");
        }
    }

    /**
     * The package name is returned as held by the data source, without any trimming or defaulting
     * here.
     */
    public String getPackageName()
    {
    return ((DB2DataSource)nativeDataSource).getPackageName();
    }

    public void setPackageName(String str)
    {
    // Only a non-empty name reaches the data source; anything else returns before the logging
    // step.
    if ((str == null) || (str.length() == 0))
        {
        return;
        }

    if (logger.getLogWriter() != null)
        {
        logger.printEnter("ManagedConnectionFactory.setPackageName(String str)");
        logger.println("str = " + str);
        }

    ((DB2DataSource)nativeDataSource).setPackageName(str);
    if (logger.getLogWriter() != null)
        {
        logger.printExit("ManagedConnectionFactory.setPackageName");
        }
    }

    /**
     * Boxes the with-hold-cursors flag in a new Boolean, as getForceFixRow does.
     */
    public Boolean getWithHoldCursors()
    {
    return new Boolean(((DB2DataSource) nativeDataSource).getWithHoldCursors());
    }

    public void setWithHoldCursors(Boolean b)
    {
    // Null means leave the flag unchanged; only Boolean.TRUE or Boolean.FALSE values reach the
    // data source.
    if (b == null)
        {
        return;
        }

    if (logger.getLogWriter() != null)
        {
        logger.printEnter("ManagedConnectionFactory.setWithHoldCursors(Boolean b)");
        logger.println("b = " + b);
        }

    ((DB2DataSource) nativeDataSource).setWithHoldCursors(b);
    if (logger.getLogWriter() != null)
        {
        logger.printExit("ManagedConnectionFactory.setWithHoldCursors");
        }
    }

    /**
     * The create-default-package flag is compared with != in implCompareProperties rather than
     * through JCAUtil.isEqual.
     */
    public Boolean getCreateDefaultPackage()
    {
    return new Boolean(((DB2DataSource) nativeDataSource).getCreateDefaultPackage());
    }

    public void setCreateDefaultPackage(Boolean b)
    {
    // The null guard runs before any logging, so a skipped call writes no enter or exit message.
    if (b == null)
        {
        return;
        }

    if (logger.getLogWriter() != null)
        {
        logger.printEnter("ManagedConnectionFactory.setCreateDefaultPackage(Boolean b)");
        logger.println("b = " + b);
        }

    ((DB2DataSource) nativeDataSource).setCreateDefaultPackage(b);
    if (logger.getLogWriter() != null)
        {
        logger.printExit("ManagedConnectionFactory.setCreateDefaultPackage");
        }
    }

    /**
     * Returns a new Boolean wrapping the grant-execute flag on each call.
     */
    public Boolean getGrantExecute()
    {
    return new Boolean(((DB2DataSource) nativeDataSource).getGrantExecute());
    }

    public void setGrantExecute(Boolean b)
    {
    // Rejects null the same way the other Boolean setters do, leaving the previous flag in place.
    if (b == null)
        {
        return;
        }

    if (logger.getLogWriter() != null)
        {
        logger.printEnter("ManagedConnectionFactory.setGrantExecute(Boolean b)");
        logger.println("b = " + b);
        }

    ((DB2DataSource) nativeDataSource).setGrantExecute(b);
    if (logger.getLogWriter() != null)
        {
        logger.printExit("ManagedConnectionFactory.setGrantExecute");
        }
    }

    /**
     * The grantee is a string property and is matched in implCompareProperties through
     * JCAUtil.isEqual.
     */
    public String getGrantee()
    {
    return ((DB2DataSource)nativeDataSource).getGrantee();
    }

    public void setGrantee(String str)
    {
    // Null or empty grantees are skipped, so once a grantee has been set it can only be replaced
    // by another non-empty value.
    if ((str == null) || (str.length() == 0))
        {
        return;
        }

    if (logger.getLogWriter() != null)
        {
        logger.printEnter("ManagedConnectionFactory.setGrantee(String str)");
        logger.println("str = " + str);
        }

    ((DB2DataSource)nativeDataSource).setGrantee(str);
    if (logger.getLogWriter() != null)
        {
        logger.printExit("ManagedConnectionFactory.setGrantee");
        }
    }

    /**
     * The isolation level is held and returned as a string, not as a numeric level.
     */
    public String getIsolationLevel()
    {
    return ((DB2DataSource)nativeDataSource).getIsolationLevel();
    }

    public void setIsolationLevel(String str)
    {
    // The text is not checked here before it is passed on; any non-empty string reaches the data
    // source as given.
    if ((str == null) || (str.length() == 0))
        {
        return;
        }

    if (logger.getLogWriter() != null)
        {
        logger.printEnter("ManagedConnectionFactory.setIsolationLevel(String str)");
        logger.println("str = " + str);
        }

    ((DB2DataSource)nativeDataSource).setIsolationLevel(str);
    if (logger.getLogWriter() != null)
        {
        logger.printExit("ManagedConnectionFactory.setIsolationLevel");
        }
    }

    /**
     * Boxes the section count in a new Integer on each call.
     */
    public Integer getDynamicSections()
    {
    return new Integer(((DB2DataSource) nativeDataSource).getDynamicSections());
    }

    public void setDynamicSections(Integer i)
    {
    // Only null is skipped; zero and negative counts pass through to the data source unchanged.
    if (i == null)
        {
        return;
        }

    if (logger.getLogWriter() != null)
        {
        logger.printEnter("ManagedConnectionFactory.setDynamicSections(Integer i)");
        logger.println("i = " + i);
        }

    ((DB2DataSource)nativeDataSource).setDynamicSections(i);
    if (logger.getLogWriter() != null)
        {
        logger.printExit("ManagedConnectionFactory.setDynamicSections");
        }
    }

    /**
     * Returns the add-to-create-table text exactly as the data source stores it.
     */
    public String getAddToCreateTable()
    {
    return ((DB2DataSource)nativeDataSource).getAddToCreateTable();
    }

    public void setAddToCreateTable(String str)
    {
    // As with the other string setters, an empty string is ignored rather than stored.
    if ((str == null) || (str.length() == 0))
        {
        return;
        }

    if (logger.getLogWriter() != null)
        {
        logger.printEnter("ManagedConnectionFactory.setAddToCreateTable(String str)");
        logger.println("str = " + str);
        }

    ((DB2DataSource)nativeDataSource).setAddToCreateTable(str);
    if (logger.getLogWriter() != null)
        {
        logger.printExit("ManagedConnectionFactory.setAddToCreateTable");
        }
    }

    /**
     * The replace-package flag is part of both the comparison and the hash text, so changing it
     * changes whether this factory matches another.
     */
    public Boolean getReplacePackage()
    {
    return new Boolean(((DB2DataSource) nativeDataSource).getReplacePackage());
    }

    public void setReplacePackage(Boolean b)
    {
    // A null Boolean leaves the replace-package setting untouched and logs nothing.
    if (b == null)
        {
        return;
        }

    if (logger.getLogWriter() != null)
        {
        logger.printEnter("ManagedConnectionFactory.setReplacePackage(Boolean b)");
        logger.println("b = " + b);
        }

    ((DB2DataSource) nativeDataSource).setReplacePackage(b);
    if (logger.getLogWriter() != null)
        {
        logger.printExit("ManagedConnectionFactory.setReplacePackage");
        }
    }

    /**
     * The package owner is read directly from the data source each time, with no cached copy kept
     * in this class.
     */
    public String getPackageOwner()
    {
    return ((DB2DataSource)nativeDataSource).getPackageOwner();
    }

    public void setPackageOwner(String str)
    {
    // Non-empty owners only; null or empty input returns before any state changes.
    if ((str == null) || (str.length() == 0))
        {
        return;
        }

    if (logger.getLogWriter() != null)
        {
        logger.printEnter("ManagedConnectionFactory.setPackageOwner(String str)");
        logger.println("str = " + str);
        }

    ((DB2DataSource)nativeDataSource).setPackageOwner(str);
    if (logger.getLogWriter() != null)
        {
        logger.printExit("ManagedConnectionFactory.setPackageOwner");
        }
    }

    /**
     * Returns the default qualifier held by the data source.
     */
    public String getDefaultQualifier()
    {
    return ((DB2DataSource)nativeDataSource).getDefaultQualifier();
    }

    public void setDefaultQualifier(String str)
    {
    // The skip on empty input means the qualifier cannot be blanked through this setter.
    if ((str == null) || (str.length() == 0))
        {
        return;
        }

    if (logger.getLogWriter() != null)
        {
        logger.printEnter("ManagedConnectionFactory.setDefaultQualifier(String str)");
        logger.println("str = " + str);
        }

    ((DB2DataSource)nativeDataSource).setDefaultQualifier(str);
    if (logger.getLogWriter() != null)
        {
        logger.printExit("ManagedConnectionFactory.setDefaultQualifier");
        }
    }

    /**
     * The version name is one of the string properties compared through JCAUtil.isEqual.
     */
    public String getVersionName()
    {
    return ((DB2DataSource)nativeDataSource).getVersionName();
    }

    public void setVersionName(String str)
    {
    // Null or empty version names return early, leaving the earlier value in place.
    if ((str == null) || (str.length() == 0))
        {
        return;
        }

    if (logger.getLogWriter() != null)
        {
        logger.printEnter("ManagedConnectionFactory.setVersionName(String str)");
        logger.println("str = " + str);
        }

    ((DB2DataSource)nativeDataSource).setVersionName(str);
    if (logger.getLogWriter() != null)
        {
        logger.printExit("ManagedConnectionFactory.setVersionName");
        }
    }

    /**
     * Returns the alternate id as a string; implCompareProperties matches it through
     * JCAUtil.isEqual even though that check sits among the != comparisons.
     */
    public String getAlternateID()
    {
    return ((DB2DataSource)nativeDataSource).getAlternateID();
    }

    public void setAlternateID(String str)
    {
    // Follows the same empty-string skip as the other string setters.
    if ((str == null) || (str.length() == 0))
        {
        return;
        }

    if (logger.getLogWriter() != null)
        {
        logger.printEnter("ManagedConnectionFactory.setAlternateID(String str)");
        logger.println("str = " + str);
        }

    ((DB2DataSource)nativeDataSource).setAlternateID(str);
    if (logger.getLogWriter() != null)
        {
        logger.printExit("ManagedConnectionFactory.setAlternateID");
        }
    }

    /**
     * Wraps the strip-newlines flag in a new Boolean on each call.
     */
    public Boolean getStripNewlines()
    {
    return new Boolean(((DB2DataSource)nativeDataSource).getStripNewlines());
    }

    public void setStripNewlines(Boolean b)
    {
    // Null is skipped; the flag keeps its earlier value.
    if (b == null)
        {
        return;
        }

    if (logger.getLogWriter() != null)
        {
        logger.printEnter("ManagedConnectionFactory.setStripNewlines(Boolean b)");
        logger.println("b = " + b);
        }

    ((DB2DataSource)nativeDataSource).setStripNewlines(b);
    if (logger.getLogWriter() != null)
        {
        logger.printExit("ManagedConnectionFactory.setStripNewlines");
        }
    }

    /**
     * Returns the catalog-includes-synonyms flag, which both hooks below read.
     */
    public Boolean getCatalogIncludesSynonyms()
    {
    return new Boolean(((DB2DataSource) nativeDataSource).getCatalogIncludesSynonyms());
    }

    public void setCatalogIncludesSynonyms(Boolean b)
    {
    // A null argument leaves the synonyms setting as it was.
    if (b == null)
        {
        return;
        }

    if (logger.getLogWriter() != null)
        {
        logger.printEnter("ManagedConnectionFactory.setCatalogIncludesSynonyms(Boolean b)");
        logger.println("b = " + b);
        }

    ((DB2DataSource)nativeDataSource).setCatalogIncludesSynonyms(b);
    if (logger.getLogWriter() != null)
        {
        logger.printExit("ManagedConnectionFactory.setCatalogIncludesSynonyms");
        }
    }

    /**
     * Returns the drop-default-package flag in a new Boolean.
     */
    public Boolean getDropDefaultPackage()
    {
    return new Boolean(((DB2DataSource) nativeDataSource).getDropDefaultPackage());
    }

    public void setDropDefaultPackage(Boolean b)
    {
    // The last of the Boolean setters, with the same null skip and the same conditional logging.
    if (b == null)
        {
        return;
        }

    if (logger.getLogWriter() != null)
        {
        logger.printEnter("ManagedConnectionFactory.setDropDefaultPackage(Boolean b)");
        logger.println("b = " + b);
        }

    ((DB2DataSource) nativeDataSource).setDropDefaultPackage(b);
    if (logger.getLogWriter() != null)
        {
        logger.printExit("ManagedConnectionFactory.setDropDefaultPackage");
        }
    }

    /**
     * Returns false unless both arguments are DB2DataSource instances. It then checks the
     * properties one at a time and returns false at the first difference, so it returns true only
     * after all twenty checks pass.
     */
    protected boolean
    implCompareProperties(BaseDataSource ds1, BaseDataSource ds2)
    {
    if ((ds1 instanceof DB2DataSource) && (ds2 instanceof DB2DataSource))
        {
        DB2DataSource db1 = (DB2DataSource)ds1;
        DB2DataSource db2 = (DB2DataSource)ds2;

        // String-valued properties from here through the version name are compared with
        // JCAUtil.isEqual.
        if (!JCAUtil.isEqual(db1.getLocationName(), db2.getLocationName()))
            {
            return false;
            }

        if (!JCAUtil.isEqual(db1.getCollectionId(), db2.getCollectionId()))
            {
            return false;
            }

        if (!JCAUtil.isEqual(db1.getPackageName(), db2.getPackageName()))
            {
            return false;
            }

        if (!JCAUtil.isEqual(db1.getGrantee(), db2.getGrantee()))
            {
            return false;
            }

        if (!JCAUtil.isEqual(db1.getIsolationLevel(), db2.getIsolationLevel()))
            {
            return false;
            }

        if (!JCAUtil.isEqual(db1.getAddToCreateTable(),
                             db2.getAddToCreateTable()))
            {
            return false;
            }

        if (!JCAUtil.isEqual(db1.getPackageOwner(), db2.getPackageOwner()))
            {
            return false;
            }

        if (!JCAUtil.isEqual(db1.getDefaultQualifier(),
                            db2.getDefaultQualifier()))
            {
            return false;
            }

        if (!JCAUtil.isEqual(db1.getVersionName(), db2.getVersionName()))
            {
            return false;
            }

        // From here, the flag and count properties are compared with !=, applied directly to
        // whatever the data source getters return.
        if (db1.getForceFixRow() != db2.getForceFixRow())
            {
            return false;
            }

        if (db1.getWithHoldCursors() != db2.getWithHoldCursors())
            {
            return false;
            }

        if (db1.getCreateDefaultPackage() != db2.getCreateDefaultPackage())
            {
            return false;
            }

        if (db1.getGrantExecute() != db2.getGrantExecute())
            {
            return false;
            }

        if (db1.getReplacePackage() != db2.getReplacePackage())
            {
            return false;
            }

        if (db1.getDropDefaultPackage() != db2.getDropDefaultPackage())
            {
            return false;
            }

        if (db1.getDynamicSections() != db2.getDynamicSections())
            {
            return false;
            }

        if (db1.getStripNewlines() != db2.getStripNewlines())
            {
            return false;
            }

        // The alternate id is a string, so it uses JCAUtil.isEqual even though the checks around
        // it use !=.
        if (!JCAUtil.isEqual(db1.getAlternateID(), db2.getAlternateID()))
            {
            return false;
            }

        if (db1.getCatalogIncludesSynonyms() != db2.getCatalogIncludesSynonyms())
            {
            return false;
            }

        // The code page override is read from the data sources directly, because this class offers
        // no getter or setter for it.
        if (db1.getCodePageOverride() != db2.getCodePageOverride())
            {
            return false;
            }

            return true;
        }

    // A pair in which either side is not a DB2DataSource never matches, even when both belong to
    // the same other type.
    return false;
    }

    /**
     * Appends the same twenty properties that implCompareProperties checks, in a fixed order and
     * with no separator between values. StringBuffer appends a null string value as the text null.
     */
    protected String implGetHashString()
    {
    StringBuffer  sb = new StringBuffer();

    // If nativeDataSource is not a DB2DataSource, nothing is appended and the result is the empty
    // string.
    if (nativeDataSource instanceof DB2DataSource)
        {
        DB2DataSource db = (DB2DataSource)nativeDataSource;

        sb.append(db.getForceFixRow());
        sb.append(db.getLocationName());
        sb.append(db.getCollectionId());
        sb.append(db.getPackageName());
        sb.append(db.getWithHoldCursors());
        sb.append(db.getCreateDefaultPackage());
        sb.append(db.getGrantExecute());
        sb.append(db.getGrantee());
        sb.append(db.getIsolationLevel());
        sb.append(db.getDynamicSections());
        sb.append(db.getAddToCreateTable());
        sb.append(db.getReplacePackage());
        sb.append(db.getPackageOwner());
        sb.append(db.getDefaultQualifier());
        sb.append(db.getVersionName());
        sb.append(db.getDropDefaultPackage());
        sb.append(db.getStripNewlines());
        sb.append(db.getAlternateID());
        sb.append(db.getCatalogIncludesSynonyms());
        // The code page override is appended last, read straight from the data source as in the
        // comparison.
        sb.append(db.getCodePageOverride());
        }

    return sb.toString();
    }
}
