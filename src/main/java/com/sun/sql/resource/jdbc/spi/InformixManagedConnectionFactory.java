/*
 * Adds the Informix server name and code page override to a JCA managed connection factory,
 * delegating each to the inherited nativeDataSource cast to InformixDataSource. The constructor
 * passes the base class the label Informix and a new InformixDataSource, and these two properties
 * alone drive the comparison and hash hooks.
 */
package com.sun.sql.resource.jdbc.spi;

import com.sun.sql.jdbcx.base.BaseDataSource;
import com.sun.sql.jdbcx.informix.InformixDataSource;

public class InformixManagedConnectionFactory
    extends JCAManagedConnectionFactory
{
    private static String        footprint = "$Revision:   3.3.1.0  $";

    public InformixManagedConnectionFactory()
    {
    super("Informix", new InformixDataSource());
    }

    public String getInformixServer()
    {
    return ((InformixDataSource)nativeDataSource).getInformixServer();
    }

    public void setInformixServer(String server)
    {
    // Unlike the DB2 setters, this makes no null or empty check, so null and empty strings are
    // passed to the data source as given.
    if (logger.getLogWriter() != null)
        {
        logger.printEnter("ManagedConnectionFactory.setInformixServer(String "
            + "server)");
        logger.println("server = " + server);
        }

    ((InformixDataSource)nativeDataSource).setInformixServer(server);
    if (logger.getLogWriter() != null)
        {
        logger.printExit("ManagedConnectionFactory.setInformixServer");
        }
    }

	public String getCodePageOverride()
	{
	return ((InformixDataSource)nativeDataSource).getCodePageOverride();
	}

	public void setCodePageOverride(String codePageOverride)
	{
	// Same unguarded pattern as setInformixServer; logging brackets the call only while a log
	// writer is attached.
	if (logger.getLogWriter() != null)
		{
		logger.printEnter("ManagedConnectionFactory.setCodePageOverride(String "
			+ "codePageOverride)");
		logger.println("codePageOverride = " + codePageOverride);
		}

	((InformixDataSource)nativeDataSource).setCodePageOverride(codePageOverride);
	if (logger.getLogWriter() != null)
		{
		logger.printExit("ManagedConnectionFactory.setCodePageOverride");
		}
	}


    /**
     * The Informix server name and the code page override decide whether two data sources match.
     */
    protected boolean implCompareProperties(BaseDataSource ds1, BaseDataSource ds2)
    {
    if ((ds1 instanceof InformixDataSource) &&
        (ds2 instanceof InformixDataSource))
        {
        InformixDataSource id1 = (InformixDataSource)ds1;
        InformixDataSource id2 = (InformixDataSource)ds2;

        if (!JCAUtil.isEqual(id1.getInformixServer(), id2.getInformixServer()))
            {
            return false;
            }

        if (!JCAUtil.isEqual(id1.getCodePageOverride(), id2.getCodePageOverride()))
            {
            return false;
            }

        return true;
        }

    // An argument of any other type makes the pair unequal.
    return false;
    }

    /**
     * Uses the same properties as implCompareProperties, which keeps hash text and comparison
     * in step. Other data source types give an empty string.
     */
    protected String implGetHashString()
    {
    if (nativeDataSource instanceof InformixDataSource)
        {
        // The two values are joined with no separator, and string concatenation turns a null value
        // into the text null.
        return ((InformixDataSource)nativeDataSource).getInformixServer()
            + ((InformixDataSource)nativeDataSource).getCodePageOverride();
        }

    return "";
    }

}
