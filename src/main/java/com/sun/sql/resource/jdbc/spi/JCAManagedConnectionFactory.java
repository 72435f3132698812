package com.sun.sql.resource.jdbc.spi;

import com.sun.sql.jdbcx.base.BaseDataSource;
import com.sun.sql.resource.jdbc.JCAConnectionFactory;
import com.sun.sql.util.UtilDebug;

import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Set;

import javax.naming.Reference;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.sql.XAConnection;

/**
 * The managed connection factory common to all connectors. Its bean properties are forwarded to
 * the driver's data source, which opens the physical XA connections. A subclass names the
 * connector, supplies its data source and compares the properties of its own.
 */
public abstract class JCAManagedConnectionFactory implements ManagedConnectionFactory {

    private static String footprint = "$Revision:   3.0.0.0  $";

    // The name of the connector, such as "Oracle".
    String connectorName;

    // The driver's data source that holds the properties and opens the physical connections.
    protected BaseDataSource nativeDataSource;

    // The logger for this object.
    transient protected JCALogger logger;

    // The exception factory of this connector.
    transient private JCAExceptions exceptions;

    public JCAManagedConnectionFactory(String connectorName, BaseDataSource nativeDataSource) {
        UtilDebug.assert_("nativeDataSource must not be null", nativeDataSource != null);

        this.connectorName = connectorName;
        this.nativeDataSource = nativeDataSource;
        logger = new JCALogger();
        exceptions = new JCAExceptions(connectorName);
    }

    /**
     * Decides whether two data sources carry the same connector-specific settings.
     */
    protected abstract boolean implCompareProperties(BaseDataSource ds1, BaseDataSource ds2);

    /**
     * Text built from the settings that implCompareProperties compares; it may be null.
     */
    protected abstract String implGetHashString();

    public JCAExceptions getExceptions() {
        return exceptions;
    }

    public String getResourceAdaptorName() {
        return connectorName;
    }

    public String getServerName() {
        return nativeDataSource.getServerName();
    }

    public void setServerName(String serverName) {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnectionFactory.setServerName(String serverName)");
            logger.println("serverName = " + serverName);
        }

        nativeDataSource.setServerName(serverName);

        if (logger.getLogWriter() != null)
            logger.printExit("ManagedConnectionFactory.setServerName");
    }

    public Integer getPortNumber() {
        return Integer.valueOf(nativeDataSource.getPortNumber());
    }

    public void setPortNumber(Integer portNumber) {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnectionFactory.setPortNumber(Integer portNumber)");
            logger.println("portNumber = " + portNumber);
        }

        nativeDataSource.setPortNumber(portNumber.intValue());

        if (logger.getLogWriter() != null)
            logger.printExit("ManagedConnectionFactory.setPortNumber");
    }

    public String getDatabaseName() {
        return nativeDataSource.getDatabaseName();
    }

    public void setDatabaseName(String databaseName) {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnectionFactory.setDatabaseName(String databaseName)");
            logger.println("databaseName = " + databaseName);
        }

        nativeDataSource.setDatabaseName(databaseName);

        if (logger.getLogWriter() != null)
            logger.printExit("ManagedConnectionFactory.setDatabaseName");
    }

    public String getUser() {
        return nativeDataSource.getUser();
    }

    public void setUser(String user) {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnectionFactory.setUser(String user)");
            logger.println("user = " + user);
        }

        nativeDataSource.setUser(user);

        if (logger.getLogWriter() != null)
            logger.printExit("ManagedConnectionFactory.setUser");
    }

    public String getPassword() {
        return nativeDataSource.getPassword();
    }

    public void setPassword(String password) {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnectionFactory.setPassword(String password)");
            //the password is masked in the log
            logger.println("password = " + "********");
        }

        nativeDataSource.setPassword(password);

        if (logger.getLogWriter() != null)
            logger.printExit("ManagedConnectionFactory.setPassword");
    }

    public Integer getLoginTimeout() {
        return Integer.valueOf(nativeDataSource.getLoginTimeout());
    }

    public void setLoginTimeout(Integer seconds) {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnectionFactory.setLoginTimeout(Integer seconds)");
            logger.println("seconds = " + seconds);
        }

        nativeDataSource.setLoginTimeout(seconds.intValue());

        if (logger.getLogWriter() != null)
            logger.printExit("ManagedConnectionFactory.setLoginTimeout");
    }

    //*********************************************************************
    //**     javax.resource.spi.ManagedConnectionFactory Interface Methods **
    //*********************************************************************

    /**
     * Creates a connection factory for use without an application server: each connection gets a
     * managed connection of its own, destroyed when the connection is closed.
     */
    public Object createConnectionFactory() throws ResourceException {
        return createConnectionFactory(new JCADefaultConnectionManager(exceptions));
    }

    public Object createConnectionFactory(ConnectionManager connectionManager)
        throws ResourceException {
        if (logger.getLogWriter() != null) {
            logger.printEnter(
                "ManagedConnectionFactory.createConnectionFactory(ConnectionManager connectionManager)");
            logger.println("connectionManager = " + connectionManager);
        }

        JCAConnectionFactory connectionFactory =
            new JCAConnectionFactory(connectionManager, this, logger, exceptions);

        if (logger.getLogWriter() != null)
            logger.printExit("ManagedConnectionFactory.createConnectionFactory", connectionFactory);

        return connectionFactory;
    }

    /**
     * Opens a physical connection with the credentials that the Subject or the request info
     * resolve to.
     */
    public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo cri)
        throws ResourceException {
        if (logger.getLogWriter() != null) {
            logger.printEnter(
                "ManagedConnectionFactory.createManagedConnection(Subject subject, ConnectionRequestInfo cri)");
            logger.println("cri = " + cri);
        }

        JCAConnectionRequestInfo credentials = getCredentials(subject, cri);
        XAConnection xaConnection;

        try {
            xaConnection = nativeDataSource.getXAConnection(
                credentials.getUser(), credentials.getPassword());
        }
        catch (SQLException e) {
            throw exceptions.getException(e, 4300, 1);
        }

        JCAManagedConnection managedConnection =
            new JCAManagedConnection(this, xaConnection, credentials, logger, exceptions);

        if (logger.getLogWriter() != null)
            logger.printExit("ManagedConnectionFactory.createManagedConnection", managedConnection);

        return managedConnection;
    }

    /**
     * Returns the first managed connection of this factory in the set that was opened with the
     * credentials the request resolves to, or null.
     */
    public ManagedConnection matchManagedConnections(Set connectionSet, Subject subject,
                                                     ConnectionRequestInfo cri)
        throws ResourceException {
        if (logger.getLogWriter() != null) {
            logger.printEnter(
                "ManagedConnectionFactory.matchManagedConnections(Set connectionSet, Subject subject, ConnectionRequestInfo cri)");
            logger.println("connectionSet = " + connectionSet);
        }

        JCAConnectionRequestInfo credentials = getCredentials(subject, cri);
        JCAManagedConnection match = null;

        for (Iterator i = connectionSet.iterator(); (match == null) && i.hasNext(); ) {
            Object o = i.next();

            if (o instanceof JCAManagedConnection) {
                JCAManagedConnection managedConnection = (JCAManagedConnection) o;

                if (equals(managedConnection.getOwnerFactory())
                    && credentials.equals(managedConnection.getCredentials())) {
                    match = managedConnection;
                }
            }
        }

        if (logger.getLogWriter() != null)
            logger.printExit("ManagedConnectionFactory.matchManagedConnections", match);

        return match;
    }

    public void setLogWriter(PrintWriter out) throws ResourceException {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnectionFactory.setLogWriter(PrintWriter out)");
            logger.println("out = " + out);
        }

        logger = new JCALogger(out);

        if (logger.getLogWriter() != null)
            logger.printExit("ManagedConnectionFactory.setLogWriter");
    }

    public PrintWriter getLogWriter() throws ResourceException {
        return logger.getLogWriter();
    }

    /**
     * Factories are equal when they are of the same class and carry the same settings.
     */
    public boolean equals(Object obj) {
        if ((obj == null) || (obj.getClass() != getClass())) {
            return false;
        }

        JCAManagedConnectionFactory other = (JCAManagedConnectionFactory) obj;

        return JCAUtil.isEqual(getServerName(), other.getServerName())
            && JCAUtil.isEqual(getPortNumber(), other.getPortNumber())
            && JCAUtil.isEqual(getDatabaseName(), other.getDatabaseName())
            && JCAUtil.isEqual(getUser(), other.getUser())
            && JCAUtil.isEqual(getPassword(), other.getPassword())
            && JCAUtil.isEqual(getLoginTimeout(), other.getLoginTimeout())
            && implCompareProperties(nativeDataSource, other.nativeDataSource);
    }

    public int hashCode() {
        StringBuffer sb = new StringBuffer();

        sb.append(getServerName());
        sb.append(getPortNumber());
        sb.append(getDatabaseName());
        sb.append(getUser());
        sb.append(getPassword());
        sb.append(getLoginTimeout());
        sb.append(implGetHashString());

        return sb.toString().hashCode();
    }

    /**
     * The data source's reference, whose addresses hold the settings of this factory.
     */
    public Reference getDataSourceReference() {
        return nativeDataSource.getReference();
    }

    /**
     * The credentials are those of the Subject's PasswordCredential for this factory, else those
     * of the request info, else the factory's own user and password.
     */
    private JCAConnectionRequestInfo getCredentials(Subject subject, ConnectionRequestInfo cri)
        throws ResourceException {
        PasswordCredential passwordCredential = JCAUtil.getPasswordCredential(subject, this);

        if (passwordCredential != null) {
            return new JCAConnectionRequestInfo(passwordCredential.getUserName(),
                                                new String(passwordCredential.getPassword()));
        }

        if (cri instanceof JCAConnectionRequestInfo) {
            return (JCAConnectionRequestInfo) cri;
        }

        return new JCAConnectionRequestInfo(getUser(), getPassword());
    }

    /**
     * The logger and exception factory are transient and made anew.
     */
    private void readObject(ObjectInputStream in)
        throws java.io.IOException, java.lang.ClassNotFoundException {
        in.defaultReadObject();
        logger = new JCALogger();
        exceptions = new JCAExceptions(connectorName);
    }
}
