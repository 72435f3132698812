/*
 * Stands for one physical XA connection inside a JCA connection manager. The factory creates it
 * with the credentials the request resolved to, and getConnection hands out JCAConnection handles
 * that are recorded in a list. Closing a handle, or a failure reported by
 * fireConnectionErrorOccurred, is passed on as a ConnectionEvent to every registered listener. The
 * manager ends one use with cleanup, which invalidates the handles still open, and ends the
 * connection's life with destroy, which also closes the XA connection. Transactions go either
 * through the XA connection's XAResource or through a LocalTransaction that switches auto-commit
 * on the one java.sql.Connection taken from the XA connection.
 */
package com.sun.sql.resource.jdbc.spi;

import com.sun.sql.resource.jdbc.JCAConnection;
import com.sun.sql.util.UtilDebug;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * One physical XA connection to the database. The JCAConnection handles given out by
 * getConnection share its physical connection.
 */
public class JCAManagedConnection implements ManagedConnection {

    private static String footprint = "$Revision:   3.0.0.0  $";

    // The factory that created this managed connection.
    private JCAManagedConnectionFactory ownerFactory;

    // The physical XA connection.
    private XAConnection xaConnection;

    // The physical connection handle of the XA connection, shared by all handles.
    private Connection physConnectionHandle;

    // The user and password the physical connection was opened with.
    private JCAConnectionRequestInfo credentials;

    // The connection handles that are open.
    private Vector connectionHandles = new Vector();

    // The registered ConnectionEventListeners.
    private Vector listeners = new Vector();

    // The logger for this object.
    protected JCALogger logger;

    // The exception factory of the connector.
    private JCAExceptions exceptions;

    /**
     * The logger is not checked, yet almost every method calls logger.getLogWriter(), so a null
     * logger fails on first use; pass a JCALogger with a null writer to turn tracing off.
     */
    public JCAManagedConnection(JCAManagedConnectionFactory ownerFactory,
                                XAConnection xaConnection,
                                JCAConnectionRequestInfo credentials,
                                JCALogger logger,
                                JCAExceptions exceptions) {
        UtilDebug.assert_("ownerFactory must not be null", ownerFactory != null);
        UtilDebug.assert_("xaConnection must not be null", xaConnection != null);
        UtilDebug.assert_("exceptions must not be null", exceptions != null);

        this.ownerFactory = ownerFactory;
        this.xaConnection = xaConnection;
        // matchManagedConnections compares these credentials with the request's, so they must be
        // the ones the XA connection was opened with.
        this.credentials = credentials;
        this.logger = logger;
        this.exceptions = exceptions;
    }

    public JCAManagedConnectionFactory getOwnerFactory() {
        return ownerFactory;
    }

    public JCAConnectionRequestInfo getCredentials() {
        return credentials;
    }

    /**
     * Returns the java.sql.Connection of the XA connection, obtained once.
     */
    public Connection getPhysicalConnectionHandle() throws ResourceException {
        // On failure the field stays null, so the next call tries again; the SQLException becomes
        // an EISSystemException with code 4301, since type 1 selects that class.
        if (physConnectionHandle == null) {
            try {
                physConnectionHandle = xaConnection.getConnection();
            }
            catch (SQLException e) {
                throw exceptions.getException(e, 4301, 1);
            }
        }

        return physConnectionHandle;
    }

    /**
     * Called by a handle when the application closes it. The listeners are told with
     * CONNECTION_CLOSED.
     */
    public void connectionHandleClosed(JCAConnection connection) throws ResourceException {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnection.connectionHandleClosed(JCAConnection connection)");
            logger.println("connection = " + connection);
        }

        // The handle is removed before the listeners run, so a listener that reacts by calling
        // cleanup no longer finds the closed handle to invalidate.
        connectionHandles.remove(connection);

        ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.CONNECTION_CLOSED);
        event.setConnectionHandle(connection);

        // The loop runs over an array copy of the listeners, so a listener that adds or removes
        // listeners during the call does not change which listeners get this event.
        Object[] l = listeners.toArray();
        for (int i = 0; i < l.length; i++) {
            ((ConnectionEventListener) l[i]).connectionClosed(event);
        }

        if (logger.getLogWriter() != null)
            logger.printExit("ManagedConnection.connectionHandleClosed");
    }

    /**
     * Tells the listeners that the physical connection failed.
     */
    public void fireConnectionErrorOccurred(ResourceException re) {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnection.fireConnectionErrorOccurred(ResourceException re)");
            logger.println("re = " + re);
        }

        // The event carries the ResourceException so the listeners see the cause; no connection
        // handle is set on it.
        ConnectionEvent event =
            new ConnectionEvent(this, ConnectionEvent.CONNECTION_ERROR_OCCURRED, re);

        Object[] l = listeners.toArray();
        for (int i = 0; i < l.length; i++) {
            ((ConnectionEventListener) l[i]).connectionErrorOccurred(event);
        }

        if (logger.getLogWriter() != null)
            logger.printExit("ManagedConnection.fireConnectionErrorOccurred");
    }

    //*********************************************************************
    //**       javax.resource.spi.ManagedConnection Interface Methods     **
    //*********************************************************************

    public Object getConnection(Subject subject, ConnectionRequestInfo cri)
        throws ResourceException {
        if (logger.getLogWriter() != null)
            logger.printEnter("ManagedConnection.getConnection(Subject subject, ConnectionRequestInfo cri)");

        JCAConnection connection = new JCAConnection(this, logger, exceptions);
        // Recording the handle lets cleanup invalidate it later and lets connectionHandleClosed or
        // associateConnection take it off the list.
        connectionHandles.add(connection);

        if (logger.getLogWriter() != null)
            logger.printExit("ManagedConnection.getConnection", connection);

        return connection;
    }

    /**
     * Moves a handle from the managed connection that owns it to this one.
     */
    public void associateConnection(Object connection) throws ResourceException {
        if (logger.getLogWriter() != null) {
            logger.printEnter("ManagedConnection.associateConnection(Object connection)");
            logger.println("connection = " + connection);
        }

        // Anything other than a JCAConnection throws ClassCastException here. The handle is taken
        // off the old owner's list directly, so that owner's cleanup cannot invalidate a handle
        // that now belongs here; if the old owner is this object, the remove and add leave exactly
        // one entry.
        JCAConnection handle = (JCAConnection) connection;
        JCAManagedConnection oldOwner = handle.getManagedConnection();

        if (oldOwner != null) {
            oldOwner.connectionHandles.remove(handle);
        }
        handle.setManagedConnection(this);
        connectionHandles.add(handle);

        if (logger.getLogWriter() != null)
            logger.printExit("ManagedConnection.associateConnection");
    }

    /**
     * Invalidates the handles still open, so the physical connection can be pooled again.
     */
    public void cleanup() throws ResourceException {
        if (logger.getLogWriter() != null)
            logger.printEnter("ManagedConnection.cleanup()");

        // Invalidation runs over a copy of the list, and clear then leaves no handle registered
        // whatever invalidate does in the meantime.
        Object[] handles = connectionHandles.toArray();
        for (int i = 0; i < handles.length; i++) {
            ((JCAConnection) handles[i]).invalidate();
        }
        connectionHandles.clear();

        if (logger.getLogWriter() != null)
            logger.printExit("ManagedConnection.cleanup");
    }

    public void destroy() throws ResourceException {
        if (logger.getLogWriter() != null)
            logger.printEnter("ManagedConnection.destroy()");

        // Handles are invalidated before the XA connection closes. Clearing the cached handle
        // makes a later getPhysicalConnectionHandle ask the closed XA connection again instead of
        // returning a stale one. A failed close raises code 4304 after the handles are already
        // invalidated.
        cleanup();
        physConnectionHandle = null;
        try {
            xaConnection.close();
        }
        catch (SQLException e) {
            throw exceptions.getException(e, 4304, 1);
        }

        if (logger.getLogWriter() != null)
            logger.printExit("ManagedConnection.destroy");
    }

    public void addConnectionEventListener(ConnectionEventListener listener) {
        // The Vector keeps duplicates: a listener added twice gets each event twice, and one
        // remove takes out only its first copy.
        listeners.add(listener);
    }

    public void removeConnectionEventListener(ConnectionEventListener listener) {
        listeners.remove(listener);
    }

    public XAResource getXAResource() throws ResourceException {
        if (logger.getLogWriter() != null)
            logger.printEnter("ManagedConnection.getXAResource()");

        XAResource xaResource;
        try {
            // The XAResource is fetched from the XA connection on every call rather than cached; a
            // failure raises code 4302.
            xaResource = xaConnection.getXAResource();
        }
        catch (SQLException e) {
            throw exceptions.getException(e, 4302, 1);
        }

        if (logger.getLogWriter() != null)
            logger.printExit("ManagedConnection.getXAResource", xaResource);

        return xaResource;
    }

    /**
     * A local transaction on the physical connection: auto-commit is off from begin until commit
     * or rollback.
     */
    public LocalTransaction getLocalTransaction() throws ResourceException {
        if (logger.getLogWriter() != null)
            logger.printEnter("ManagedConnection.getLocalTransaction()");

        LocalTransaction localTransaction = new LocalTransaction() {
            public void begin() throws ResourceException {
                try {
                    // begin may be the first use and open the physical handle; an error from that
                    // keeps code 4301, while a failing setAutoCommit raises 4303.
                    getPhysicalConnectionHandle().setAutoCommit(false);
                }
                catch (SQLException e) {
                    throw exceptions.getException(e, 4303, 1);
                }
            }

            public void commit() throws ResourceException {
                endLocalTransaction(true);
            }

            public void rollback() throws ResourceException {
                endLocalTransaction(false);
            }
        };

        if (logger.getLogWriter() != null)
            logger.printExit("ManagedConnection.getLocalTransaction", localTransaction);

        return localTransaction;
    }

    public ManagedConnectionMetaData getMetaData() throws ResourceException {
        // The metadata reads the shared physical connection, which opens it when nothing has done
        // so yet.
        return new JCAManagedConnectionMetaData(getPhysicalConnectionHandle(), logger, exceptions);
    }

    public void setLogWriter(PrintWriter out) throws ResourceException {
        // Only this object's logger is replaced: handles made earlier keep the logger they were
        // constructed with, and the factory's logger is unchanged.
        logger = new JCALogger(out);
    }

    public PrintWriter getLogWriter() throws ResourceException {
        return logger.getLogWriter();
    }

    /**
     * Commits or rolls back the local transaction, and turns auto-commit on again.
     */
    private void endLocalTransaction(boolean commit) throws ResourceException {
        // setAutoCommit(true) runs only after commit or rollback succeeds; if either throws, the
        // error raises code 4303 and auto-commit stays off.
        try {
            Connection connection = getPhysicalConnectionHandle();

            if (commit) {
                connection.commit();
            }
            else {
                connection.rollback();
            }
            connection.setAutoCommit(true);
        }
        catch (SQLException e) {
            throw exceptions.getException(e, 4303, 1);
        }
    }
}
