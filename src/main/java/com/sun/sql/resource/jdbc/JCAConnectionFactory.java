package com.sun.sql.resource.jdbc;

import com.sun.sql.resource.jdbc.spi.JCAConnectionRequestInfo;
import com.sun.sql.resource.jdbc.spi.JCADefaultConnectionManager;
import com.sun.sql.resource.jdbc.spi.JCAExceptions;
import com.sun.sql.resource.jdbc.spi.JCALogger;
import com.sun.sql.resource.jdbc.spi.JCAManagedConnectionFactory;
import com.sun.sql.resource.jdbc.spi.JCAUtil;
import com.sun.sql.util.UtilDebug;

import java.io.ObjectInputStream;
import java.sql.DriverManager;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.resource.Referenceable;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;

/**
 * JCAConnectionFactory implementation. It is referenced as a part of
 * javax.sql.DataSource interface. It is returned by
 * JCAManagedConnectionFactory.createConnectionFactory(). It provides the
 * getConnection methods of the javax.sql.DataSource interface.
 * Application client obtains Connection references using these
 * methods.
 */
public class JCAConnectionFactory
    implements javax.sql.DataSource, java.io.Serializable, Referenceable {
    //the footprint of this class
    private static String footprint =
        "$Revision:   3.1.4.0  $";

    /**
     * The physical managed connection factory
     */
    private JCAManagedConnectionFactory managedConnectionFactory;

    /**
     * The connection mgr with which connections are allocated
     */
    private ConnectionManager connectionManager;
    /**
     * The logger for this object
     */
    transient protected JCALogger logger;
    /**
     * The exception factory for the resource adaptor
     */
    transient private JCAExceptions exceptions;
    /**
     * The JNDI reference for this connection factory
     */
    transient private Reference reference;

    /**
     * The constructor.
     *
     * @param connectionManager Connection manager with which connections
     * would be allocated
     * @param managedConnectionFactory ManagedConnectionFactory associated
     * with this object
     * @param logger Class which manages logging for this connection factory
     * @param exceptions Class which manages the JDBC RA exceptions
     */
    public JCAConnectionFactory(
        ConnectionManager connectionManager,
        JCAManagedConnectionFactory managedConnectionFactory,
        JCALogger logger,
        JCAExceptions exceptions) {
        // The logger is not asserted, but almost every method calls logger.getLogWriter() first,
        // so it must be non-null too.
        UtilDebug.assert_(
            "managedConnectionFactory must not be null",
            managedConnectionFactory != null);
        UtilDebug.assert_(
            "connectionManager must not be null",
            connectionManager != null);
        UtilDebug.assert_("exceptions must not be null", exceptions != null);

        this.managedConnectionFactory = managedConnectionFactory;
        this.connectionManager = connectionManager;
        this.logger = logger;
        this.exceptions = exceptions;
    }

    //*********************************************************************
    //**                javax.sql.DataSource Interface Methods            **
    //*********************************************************************
    /**
     * Retrieves a <code>Connection</code> based on the
     * <code>username</code> and <code>password</code> available on the
     * ManagedConnectionFactory.
     */
    public java.sql.Connection getConnection() throws java.sql.SQLException {
        if (logger.getLogWriter() != null)
            logger.printEnter("ConnectionFactory.getConnection()");

        validate();

        try {
            // A null request info means the managed connection factory's own user and password are
            // used. Whatever the connection manager returns must be a java.sql.Connection, or the
            // cast fails.
            java.sql.Connection connection =
                (java.sql.Connection) connectionManager.allocateConnection(
                    managedConnectionFactory,
                    null);

            if (logger.getLogWriter() != null)
                logger.printExit("ConnectionFactory.getConnection", connection);

            return connection;
        }
        catch (ResourceException re) {
            // DataSource methods may only throw SQLException, so the ResourceException is
            // converted.
            throw (JCAExceptions.getSQLExceptionFromResourceException(re));
        }
    }

    /**
     * Retrieves a <code>Connection</code> based on the
     * <code>username</code> and <code>password</code> passed in.
     */
    public java.sql.Connection getConnection(String username, String password)
        throws java.sql.SQLException {
        if (logger.getLogWriter() != null) {
            logger.printEnter(
                "ConnectionFactory.getConnection(String username, String password)");
            // The user name is logged in clear, while the password is never written; only a fixed
            // mask appears.
            logger.println("username = " + username);

            //the password is masked in the log
            logger.println("password = " + "********");
        }

        validate();

        java.sql.Connection connection = null;

        JCAConnectionRequestInfo connectionRequestInfo =
            new JCAConnectionRequestInfo(username, password);

        try {
            connection =
                (java.sql.Connection) connectionManager.allocateConnection(
                    managedConnectionFactory,
                    connectionRequestInfo);

            if (logger.getLogWriter() != null)
                logger.printExit(
                    "ConnectionFactory.getConnection",
                    connection);

            return connection;
        }
        catch (ResourceException re) {
            throw (JCAExceptions.getSQLExceptionFromResourceException(re));
        }
    }

    /**
     * Retrieves the log writer for this object.
     */
    public java.io.PrintWriter getLogWriter() throws java.sql.SQLException {
        // The writer is read once, so entry and exit logging agree even though validate() may
        // throw between them.
        java.io.PrintWriter pw = logger.getLogWriter();

        if (pw != null)
            logger.printEnter("ConnectionFactory.getLogWriter()");

        validate();

        if (pw != null)
            logger.printExit("ConnectionFactory.getLogWriter", pw);

        return pw;
    }

    /**
     * Retrieves the login timeout in seconds for this object.
     * A value of zero means there is no timeout.
     */
    public int getLoginTimeout() throws java.sql.SQLException {
        if (logger.getLogWriter() != null)
            logger.printEnter("ConnectionFactory.getLoginTimeout()");

        validate();

        //---------------------------------------------------------------------
        //get the login timeout from our ManagedConnectionFactory object.
        //---------------------------------------------------------------------
        int timeout = managedConnectionFactory.getLoginTimeout();

        if (logger.getLogWriter() != null)
            logger.printExit(
                "ConnectionFactory.getLoginTimeout",
                String.valueOf(timeout));

        return timeout;
    }

    /**
     * Sets the new log writer for this object.
     */
    public void setLogWriter(java.io.PrintWriter logWriter)
        throws java.sql.SQLException {
        //-----------------------------------------------------------------
        //remove any current logging streams
        //-----------------------------------------------------------------
        if (logger != null) {
            // Entry is logged to the old writer, which is then cleaned up before the new logger
            // replaces it.
            if (logger.getLogWriter() != null) {
                logger.printEnter(
                    "ConnectionFactory.setLogWriter(PrintWriter logWriter)");
                logger.println("logWriter = " + logWriter);
            }

            //clean up the old logging object.
            logger.cleanup();
        }

        validate();

        //-----------------------------------------------------------------
        //create the new logger with the new log stream
        //-----------------------------------------------------------------
        logger = new JCALogger(logWriter);

        //-----------------------------------------------------------------
        //set the ManagedConnectionFactory's log writer.
        //-----------------------------------------------------------------
        try {
            // The managed connection factory gets the same writer. If it refuses, the SQLException
            // is thrown after this object's logger has already switched, and DriverManager keeps
            // its previous writer.
            managedConnectionFactory.setLogWriter(logWriter);
        }
        catch (ResourceException re) {
            throw (JCAExceptions.getSQLExceptionFromResourceException(re));
        }

        //-----------------------------------------------------------------
        //assign this log stream to the JDBC driver manager
        //-----------------------------------------------------------------
        DriverManager.setLogWriter(logWriter);

        // The DriverManager call just above is JVM-wide, so this writer also receives logging from
        // every other JDBC driver in the process.
        if (logger.getLogWriter() != null)
            logger.printExit("ConnectionFactory.setLogWriter");
    }

    /**
     * Sets the login timeout in seconds for this object.
     */
    public void setLoginTimeout(int seconds) throws java.sql.SQLException {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ConnectionFactory.setLoginTimeout(int seconds)");
            logger.println("seconds = " + seconds);
        }

        // The timeout is boxed as Integer, the type the managed connection factory's setter takes.
        // No range check is made here, so negative values pass through unchanged.
        validate();

        //---------------------------------------------------------------------
        //Set the login timeout in the ManagedConnectionFactory object.
        //---------------------------------------------------------------------
        managedConnectionFactory.setLoginTimeout(
            new Integer(seconds));

        if (logger.getLogWriter() != null)
            logger.printExit("ConnectionFactory.setLoginTimeout");
    }

    /**
     * Logging goes through the log writer, not java.util.logging.
     */
    public java.util.logging.Logger getParentLogger()
        throws java.sql.SQLFeatureNotSupportedException {
        if (logger.getLogWriter() != null)
            logger.printEnter("ConnectionFactory.getParentLogger()");

        throw new java.sql.SQLFeatureNotSupportedException();
    }

    /**
     * Returns this object when it implements the interface.
     */
    public Object unwrap(Class iface) throws java.sql.SQLException {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ConnectionFactory.unwrap(Class iface)");
            logger.println("iface = " + iface);
        }

        validate();

        if (!iface.isInstance(this))
            throw (JCAExceptions.getSQLExceptionFromResourceException(
                    exceptions.getException(4305, 2)));

        if (logger.getLogWriter() != null)
            logger.printExit("ConnectionFactory.unwrap", this);

        return this;
    }

    public boolean isWrapperFor(Class iface) throws java.sql.SQLException {
        validate();

        return iface.isInstance(this);
    }

    //*********************************************************************
    //**               javax.resource.Referenceable Interface Methods     **
    //*********************************************************************

    /* Sets the reference of @link javax.resource.Referenceable object into
     * internal state.
     * 
     * Param reference Reference instance
     */
    public void setReference(Reference reference) {
        if (logger.getLogWriter() != null) {
            logger.printEnter(
                "ConnectionFactory.setReference(Reference reference)");
            logger.println("reference = " + reference);
        }

        // A reference set here takes priority over one built from the managed connection factory
        // in getReference().
        this.reference = reference;

        if (logger.getLogWriter() != null)
            logger.printExit("ConnectionFactory.setReference");
    }

    /* Returns the reference set on this object, or creates a new one from
     * the ManagedConnectionFactory associated with this ConnectionFactory.
     */
    public Reference getReference() throws NamingException {
        // Without a set reference, a new one is built from the managed connection factory on every
        // call and is not stored.
        Reference r = null;

        if (logger.getLogWriter() != null)
            logger.printEnter("ConnectionFactory.getReference()");

        //-----------------------------------------------------------------
        //return the reference if set, otherwise create a new one
        //-----------------------------------------------------------------
        if (reference != null)
            r = reference;
        else
            r = createReference();

        if (logger.getLogWriter() != null)
            logger.printExit("ConnectionFactory.getReference", r);

        return r;
    }

    /**
     * Validates that this object is in a valid state before any methods
     * are performed.  An exception is thrown if not in a valid state.
     */
    private void validate() throws java.sql.SQLException {
        // This is checked on each call rather than trusted from the constructor, because the
        // object can also come from deserialization.
        if ((connectionManager == null)
            || (managedConnectionFactory == null)) {
            throw (JCAExceptions.getSQLExceptionFromResourceException(
                    exceptions.getException(4310, 2)));
        }
    }

    /* Creates a reference based on the fields from
     * the managedConnectionFactory instance associated with this
     * connectionFactory.
     *
     * Returns a new Reference object
     */
    private Reference createReference() {
        return JCAUtil.createConnectionFactoryReference(managedConnectionFactory);
    }

    /**
     * Only the managed connection factory and the connection manager are serialized. The transient
     * logger, exception factory and reference are rebuilt here from the managed connection
     * factory.
     */
    private void readObject(ObjectInputStream in)
        throws java.io.IOException, java.lang.ClassNotFoundException {
        in.defaultReadObject();
        try {
            logger = new JCALogger(managedConnectionFactory.getLogWriter());
        }
        catch (ResourceException e) {
            // If the log writer cannot be read, a default logger is used so deserialization still
            // succeeds.
            logger = new JCALogger();
        }
        exceptions = managedConnectionFactory.getExceptions();
        // The default connection manager gets the exception factory reattached, so it shares the
        // same one as this object.
        if (connectionManager instanceof JCADefaultConnectionManager) {
            ((JCADefaultConnectionManager) connectionManager).setExceptions(
                exceptions);
        }

        // With the reference cleared, getReference() builds a fresh one from the deserialized
        // managed connection factory.
        reference = null;
    }

}
