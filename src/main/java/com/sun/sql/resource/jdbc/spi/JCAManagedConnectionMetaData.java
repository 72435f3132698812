/*
 * Reports the database product name, product version, maximum connection count and user name of
 * one physical JDBC connection, as the connector API's managed connection metadata. Each of the
 * four getters checks its own cached field and, while it still holds its sentinel, calls
 * fetchMetaData, which reads all four values from one DatabaseMetaData at once. Later getters then
 * answer from the cache. Enter and exit trace lines go to the logger only while it has a log
 * writer.
 */
package com.sun.sql.resource.jdbc.spi;

import com.sun.sql.util.UtilDebug;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnectionMetaData;

public class JCAManagedConnectionMetaData implements ManagedConnectionMetaData {

	private static String footprint = "$Revision:   3.0.4.0  $";

	// Physical connection handle.
	private Connection physConnectionHandle;

	// Connection logger.
	protected JCALogger logger;

	// Connection exceptions.
	private JCAExceptions exceptions;

    	// EIS product name.
    	private String databaseName;

    	// EIS product version.
    	private String databaseVersion;

    	// Maximum number of connections.
    	private int maxConnections;

    	// User name.
    	private String userName;

    /**
     * The logger is not checked like the other two arguments, but every getter calls it, so it
     * must be non-null.
     */
    public JCAManagedConnectionMetaData(final Connection physConnectionHandle, JCALogger logger, 
					JCAExceptions exceptions) {
	UtilDebug.assert_("physConnecitonHandle must not be null", (physConnectionHandle != null));
	UtilDebug.assert_("exceptions must not be null", (exceptions != null));

    	this.physConnectionHandle = physConnectionHandle;
	this.logger = logger;
	this.exceptions = exceptions;
    	// null and -1 mark a value as not fetched yet; the getters test for exactly these
    	// sentinels.
    	databaseName = null;
    	databaseVersion = null;
    	maxConnections = -1;
    	userName = null;
    }

    public String getEISProductName() throws ResourceException {

	if (logger.getLogWriter() != null) {
	    	logger.printEnter("ManagedConnectionMetaData.getEISProductName()");
	}

	// If the driver reports a null product name, this test stays true and every call queries the
	// connection again.
	if (databaseName == null) {
           	fetchMetaData();
	}

	if (logger.getLogWriter() != null) {
	    	logger.printExit("ManagedConnectionMetaData.getEISProductName", databaseName);
	}

	return databaseName;
    }

    public String getEISProductVersion() throws ResourceException {

    	if (logger.getLogWriter() != null) {
            	logger.printEnter("ManagedConnectionMetaData.getEISProductVersion()");
    	}

    	if (databaseVersion == null) {
            	fetchMetaData();
    	}

    	if (logger.getLogWriter() != null) {
            	logger.printExit("ManagedConnectionMetaData.getEISProductVersion", databaseVersion);
    	}

        return databaseVersion;
    }

    public int getMaxConnections() throws ResourceException {

    	if (logger.getLogWriter() != null) {
            	logger.printEnter("ManagedConnectionMetaData.getMaxConnections()");
    	}

    	// DatabaseMetaData.getMaxConnections returns 0 when there is no known limit, so -1 appears
    	// here only before the first fetch.
    	if (maxConnections == -1) {
            	fetchMetaData();
    	}

    	if (logger.getLogWriter() != null) {
            	logger.printExit("ManagedConnectionMetaData.getMaxConnections", String.valueOf(maxConnections));
    	}

    	return maxConnections;
    }

    public String getUserName() throws ResourceException {

        if (logger.getLogWriter() != null) {
            	logger.printEnter("ManagedConnectionMetaData.getUserName()");
        }

	if (userName == null) {
            	fetchMetaData();
    	}

	if (logger.getLogWriter() != null) {
            	logger.printExit("ManagedConnectionMetaData.getUserName", userName);
        }

    	return userName;
    }

    private void fetchMetaData()
    throws ResourceException {

	DatabaseMetaData databaseMetaData = null;

    	try {
            	databaseMetaData = physConnectionHandle.getMetaData();
            	databaseName = databaseMetaData.getDatabaseProductName();
            	databaseVersion = databaseMetaData.getDatabaseProductVersion();
            	maxConnections = databaseMetaData.getMaxConnections();
            	userName = databaseMetaData.getUserName();
    	}
    	catch (SQLException ex) {
            	// Any SQLException becomes a ResourceException built by the shared exceptions
            	// helper. Fields assigned before the failing call keep their new values, and the
            	// rest keep their sentinels.
            	throw exceptions.getException(ex, 4308, 1);
	}
    }

}
