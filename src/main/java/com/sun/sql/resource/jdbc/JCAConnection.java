package com.sun.sql.resource.jdbc;

import com.ddtek.jdbc.extensions.ExtEmbeddedConnection;
import com.sun.sql.resource.jdbc.spi.JCAExceptions;
import com.sun.sql.resource.jdbc.spi.JCALogger;
import com.sun.sql.resource.jdbc.spi.JCAManagedConnection;
import com.sun.sql.resource.jdbc.spi.JCAManagedConnectionFactory;
import com.sun.sql.util.UtilDebug;
import com.sun.sql.util.UtilResource;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.util.Map;
import java.util.Properties;

import javax.resource.ResourceException;

/**
 * The application dependent interface implementation for the JDBC Resource
 * Adapter (RA). This implements JDBC's standard <code>java.sql.Connection</code>
 * interface but underneath forwards calls to the
 * <code>java.sql.Connection</code> implementation process the database calls.
 */
public class JCAConnection implements Connection, ExtEmbeddedConnection {
    /**
     * The physical connection handle that will do the actual work
     */
    private java.sql.Connection physConnectionHdl;
    /**
     * The logger for this object
     */
    protected JCALogger logger;
    /**
     * The exception factory class for this connection object
     */
    private JCAExceptions exceptions;
    /**
     * The JCA managed connection object associated with this object
     */
    private JCAManagedConnection ownerManagedConnection;
    //the footprint of this class
    private static String footprint =
        "$Revision:   3.1.4.0  $";

    /**
     * The constructor.
     *
     * @param managedConnection     The JCAManagedConnection that owns this
     *                              connection handle
     * @param logger                A JCAlogger for this connection object
     * @param exceptions            The resource specific illegal state
     *                              exceptions
     */
    public JCAConnection(
        JCAManagedConnection managedConnection,
        JCALogger logger,
        JCAExceptions exceptions) throws ResourceException {
        // The logger is not asserted, but close() and isClosed() call logger.getLogWriter() with
        // no null check, so it must be non-null as well.
        UtilDebug.assert_(
            "ownerManagedConnection must not be null", 
            managedConnection != null);
        UtilDebug.assert_("exceptions must not be null", exceptions != null);

        // setManagedConnection() uses neither logger nor exceptions, so it can run before they are
        // assigned. If the managed connection cannot supply a physical handle, its
        // ResourceException is thrown from here.
        setManagedConnection(managedConnection);
        this.logger = logger;
        this.exceptions = exceptions;
    }

    //***************************************************************************
    //**                java.sql.Connection Interface Methods                  **
    //***************************************************************************

    /**
     * Closes this instance of <code>java.sql.Connection</code>. Calling  close on an
     * already closed <code>Connection</code> is a no-op.
     * This performs the following steps :
     * <pre>
     * 1)   Inform the managed connection that this connection was just closed.
     * 2)   Invalidates the connection handle so that any subsequent calls on
     *      this will throw exceptions.
     * </pre>
     *
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     */
    public void close() throws java.sql.SQLException {
        // Logging runs even when the handle is already closed, so the logger must stay non-null
        // for the handle's whole life. Calling close() on a closed or invalidated handle only logs
        // and returns.
        if (logger.getLogWriter() != null)
            logger.printEnter("Connection.close()");

        //does nothing if the Connection is already closed.
        if (!(isClosed())) {
            // The managed connection is told first, while both fields still point at it. If it
            // throws, the fields stay set and the handle stays open. The error is then reported on
            // that same managed connection and rethrown as an SQLException.
            try {
                //request from the application to close this connection.
                ownerManagedConnection.connectionHandleClosed(this);
                //once this connection has been closed, all method calls to
                //this connection will result in an exception. Therefore, the
                //types below should be null. Access to them is prevented by
                //the validateClosed() method.
                ownerManagedConnection = null;
                // Clearing both fields is what makes isClosed() true from now on. A second close()
                // skips this block, and every forwarding method fails in validateClosed().
                physConnectionHdl = null;
            }
            catch (ResourceException re) {
                // Only the message text is carried over; the ResourceException is not attached as
                // the cause.
                SQLException sqle = new SQLException(re.getMessage());
                ownerManagedConnection.fireConnectionErrorOccurred(re);
                throw (sqle);
            }
        }

        if (logger.getLogWriter() != null)
            logger.printExit("Connection.close");
    }

    /**
     * Returns true is this <code>java.sql.Connection</code> is closed, that is
     * when it has no managed connection, no physical connection, or the
     * physical connection is closed.
     *
     * @throws              SQLException  if a database access error occurs
     * @return              boolean
     * @exception           java.sql.SQLException
     */
    public boolean isClosed() throws java.sql.SQLException {
        // isClosed() cannot be guarded by validateClosed(), because validateClosed() calls it.
        if (logger.getLogWriter() != null)
            logger.printEnter("Connection.isClosed()");

        boolean isClosed = false;

        try {
            // The null tests come first and short-circuit, so the driver's isClosed() is reached
            // only when both fields are set. That is why the catch below can use
            // ownerManagedConnection without a null check. A handle that was closed, invalidated
            // or never got a physical handle reports true without touching the driver.
            if ((ownerManagedConnection == null)
                || (physConnectionHdl == null)
                || physConnectionHdl.isClosed())
                isClosed = true;
        }
        catch (SQLException e) {
            // A failure while asking the driver for its state counts as a connection error.
            // Listeners of the managed connection are told first, then the original SQLException
            // is rethrown unchanged.
            ownerManagedConnection.fireConnectionErrorOccurred(
                new ResourceException(e.getMessage()));
            throw (e);
        }

        if (logger.getLogWriter() != null)
            logger.printExit("Connection.isClosed", String.valueOf(isClosed));

        return isClosed;
    }

    /**
     * Associates this connection handle with the given ManagedConnection and
     * takes over its physical connection handle.
     *
     * @param       managedConnection - the ManagedConnection associated
     *                                  with this connection handle
     */
    public void setManagedConnection(JCAManagedConnection managedConnection)
        throws ResourceException {
        // The owner is assigned before the physical handle is fetched. On failure the handle keeps
        // its owner but has no physical connection, so isClosed() reports true and all forwarding
        // methods throw.
        try {
            ownerManagedConnection = managedConnection;
            physConnectionHdl = managedConnection.getPhysicalConnectionHandle();
        }
        catch (ResourceException e) {
            // The failure goes to the caller, who asked for the handle or for the move.
            physConnectionHdl = null;
            throw e;
        }
    }

    /**
     * Returns the ManagedConnection associated with this connction handle.
     */
    public JCAManagedConnection getManagedConnection() {
        // Returns null once the handle has been closed or invalidated.
        return ownerManagedConnection;
    }

    /**
     * Invalidates this class
     * The purposes of this function are as follows :
     * 1)   When a physical connection is moved between a common pool of
     *      connections and a pool of connections associated with a specific
     *      transaction, the logical connection is closed, so it can be
     *      reused. However, it is possible for the application to have
     *      another handle to the logical connection, which may now not
     *      be working with the correct physical connection. If this happens
     *      any operation will throw an exception rather than incorrectly
     *      working against the wrong database.
     * 2)   When the physical connection dies, the logical handle is
     *      broken, and we bypass logical handle abstraction completely.
     *      However, logical handles in the pools are still floating around.
     *      Invalidating makes sure any operation will throw an exception.
     */
    public void invalidate() {
        // Unlike close(), this does not notify the managed connection; it only drops both
        // references. Afterwards isClosed() is true and close() does nothing but log.
        ownerManagedConnection = null;
        physConnectionHdl = null;
    }

    /**
     * Creates a <code>Statement</code> object for sending SQL statements to the database.
     * SQL statements without parameters are normally executed using <code>
     * Statement</code>  objects.
     *
     * @return              Statement
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     */
    public java.sql.Statement createStatement() throws java.sql.SQLException {
        // Every forwarding method checks first, so an invalidated handle throws the
        // closed-connection SQLException instead of a NullPointerException on physConnectionHdl.
        // The returned statement belongs to the physical connection. This class neither wraps nor
        // tracks it, so closing this handle does not close it here.
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.createStatement();
    }

    /**
     * Creates a <code>PreparedStatement</code> object for sending parameterized SQL statements to the database.
     *
     * @param               sql  a SQL statement that may contain one or more '?' IN parameter
     *                                            placeholders
     * @return              PreparedStatement
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     */
    public java.sql.PreparedStatement prepareStatement(String sql)
        throws java.sql.SQLException {
        // The SQL text is passed on unchanged; parsing and parameter checks are left to the
        // physical driver.
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.prepareStatement(sql);
    }

    /**
     * Creates a <code>CallableStatement</code> object for calling database stored procedures.
     *
     * @param               sql                     A SQL statement that may contain one or more '?' IN parameter
     *                                              placeholders
     * @return              CallableStatement
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     */
    public java.sql.CallableStatement prepareCall(String sql)
        throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.prepareCall(sql);
    }

    /**
     * Converts the given SQL statement into the system's native SQL grammar.
     *
     * @param               sql               the sql
     * @return              String
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     */
    public String nativeSQL(String sql) throws java.sql.SQLException {
        // The translation is entirely the physical driver's; this class adds no rewriting of its
        // own.
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.nativeSQL(sql);
    }

    /**
     * If a connection is in auto-commit mode, then all its SQL statements
     * will be executed and committed as individual transactions.  Otherwise,it's SQL statements are grouped into transactions that are terminated by a call
     * to either the method commit or the method rollback. By default, new
     * connections are in auto-commit mode.
     *
     * @param               autoCommit  to enable or disable auto commit
     *                                                              mode true  to enable auto-commit ,  false disable auto-commit
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     */
    public void setAutoCommit(boolean autoCommit) throws java.sql.SQLException {
        // Auto-commit is state of the physical connection, not of this handle, and nothing in this
        // class restores it when the handle is closed.
        validateClosed();
        //the physical handle will take care of the call
        physConnectionHdl.setAutoCommit(autoCommit);
    }

    /**
     * Returns the current state of auto-commit mode.
     *
     * @return              boolean
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     * @see                                      #setAutoCommit
     */
    public boolean getAutoCommit() throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.getAutoCommit();
    }

    /**
     * Commits all changes made since the previous commit/rollback
     * releases any database locks held by this connection.
     *
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     * @see                                      #setAutoCommit
     */
    public void commit() throws java.sql.SQLException {
        // SQLExceptions from the physical connection propagate as thrown. Unlike isClosed(), the
        // forwarding methods fire no connection error event.
        validateClosed();
        //the physical handle will take care of the call
        physConnectionHdl.commit();
    }

    /**
     * Undoes all changes made in the current transaction and releases any
     * database locks currently held by this connection.
     *
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     * @see                                      #setAutoCommit
     */
    public void rollback() throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        physConnectionHdl.rollback();
    }

    /**
     * Returns the meta data for this Connection.
     *
     * @return DatabaseMetaData
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     */
    public DatabaseMetaData getMetaData() throws java.sql.SQLException {
        // The metadata object comes from the physical connection and is returned as is, not
        // wrapped.
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.getMetaData();
    }

    /**
     * Puts this connection in read-only mode.
     *
     * @param               readOnly          True enables read-only mode; false disables it.
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     */
    public void setReadOnly(boolean readOnly) throws java.sql.SQLException {
        // Like auto-commit, read-only mode stays on the physical connection after this handle is
        // closed.
        validateClosed();
        //the physical handle will take care of the call
        physConnectionHdl.setReadOnly(readOnly);
    }

    /**
     * Tells whether this connection is in read-only mode.
     *
     * @return              boolean
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     */
    public boolean isReadOnly() throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.isReadOnly();
    }

    /**
     * Sets this connection's catalog name.
     *
     * @param               catalog   the catalog name
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     */
    public void setCatalog(String catalog) throws java.sql.SQLException {
        // The catalog is set on the physical connection and is not reset by this class when the
        // handle is closed.
        validateClosed();
        //the physical handle will take care of the call
        physConnectionHdl.setCatalog(catalog);
    }

    /**
     * Returns this connection's current catalog name.
     *
     * @return              String
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     */
    public String getCatalog() throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.getCatalog();
    }

    /**
     * You can call this method to try to change the transaction
     * isolation level using one of the TRANSACTION_* values.
     *
     * @param               level   one of the following <code>Connection</code> constants:
     *                              </p>
     *                                          <code>Connection.TRANSACTION_READ_UNCOMMITTED</code>,
     *                                          <code>Connection.TRANSACTION_READ_COMMITTED</code>,
     *                                          <code>Connection.TRANSACTION_REPEATABLE_READ</code>.
     *                              </p>
     *                                          or <code>Connection.TRANSACTION_SERIALIZABLE</code>.
     *                                      <code>Connection.TRANSACTION_NONE</code> cannot be used
     *                              because it specifies that transactions are not supported.
     * @see                                      java.sql.Connection
     * @throws                      SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     */
    public void setTransactionIsolation(int level)
        throws java.sql.SQLException {
        // The level is not checked here; whether TRANSACTION_NONE or an unknown value is rejected
        // is up to the physical driver.
        validateClosed();
        //the physical handle will take care of the call
        physConnectionHdl.setTransactionIsolation(level);
    }

    /**
     * Creates an unnamed savepoint in the current transaction.
     *
     * @return              Savepoint
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     */
    public Savepoint setSavepoint() throws java.sql.SQLException {
        // Savepoints are created by the physical connection, which is why rollback(Savepoint) and
        // releaseSavepoint() can hand them straight back to it.
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.setSavepoint();
    }

    /**
     * Creates a named savepoint in the current transaction.
     *
     * @param               name    the name of the savepoint
     * @return              Savepoint
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     */
    public Savepoint setSavepoint(String name) throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.setSavepoint(name);
    }

    /**
     * Rollback a savepoint in the current transaction.
     *
     * @param               savepoint - the savepoint to rollbaxk to
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     */
    public void rollback(Savepoint savepoint) throws java.sql.SQLException {
        // The savepoint is passed through unchecked; whether one from another connection is
        // accepted is decided by the driver.
        validateClosed();
        //the physical handle will take care of the call
        physConnectionHdl.rollback(savepoint);
    }

    /**
     * Releases the specified savepoint and all savepoints that follow it
     *
     * @param               savepoint - the savepoint to release
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     */
    public void releaseSavepoint(Savepoint savepoint)
        throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        physConnectionHdl.releaseSavepoint(savepoint);
    }

    /**
     * Sets the holdability of ResultSet objects created using this
     * Connection object to the given holdability.
     *
     * @param               holdability    the holdability to set
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     */
    public void setHoldability(int holdability) throws java.sql.SQLException {
        // The holdability value is not validated here; the driver decides which values it accepts.
        validateClosed();
        //the physical handle will take care of the call
        physConnectionHdl.setHoldability(holdability);
    }

    /**
     * Retrieves the current holdability of ResultSet objects created using this
     * Connection object
     *
     * @return              int
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     */
    public int getHoldability() throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.getHoldability();
    }

    /**
     * You can call this method to find the current transaction level.
     *
     * @return              one of the following <code>Connection</code>
     *                                          constants:
     *                                          <code>Connection.TRANSACTION_READ_UNCOMMITTED</code>,
     *                                          <code>Connection.TRANSACTION_READ_COMMITTED</code>,
     *                                          <code>Connection.TRANSACTION_REPEATABLE_READ</code>,
     *                                          <code>Connection.TRANSACTION_SERIALIZABLE</code>,or
     *                                          <code>Connection.TRANSACTION_NONE</code>.
     * @throws                      SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     */
    public int getTransactionIsolation() throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.getTransactionIsolation();
    }

    /**
     * The first warning reported by calls on this Connection is
     * returned.
     *
     * @return              SQLWarning
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     */
    public SQLWarning getWarnings() throws java.sql.SQLException {
        // This class keeps no warnings of its own; the chain returned is whatever the physical
        // connection holds.
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.getWarnings();
    }

    /**
     * Clears all warnings reported for this Connection object.
     *
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     */
    public void clearWarnings() throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        physConnectionHdl.clearWarnings();
    }

    /**
     * Creates a <code>Statement</code> object that generates Statements
     * with the given type and concurrency.
     * This method is the same as the <code>createStatement</code> method
     * described above, but it allows the default result set
     * type and concurrency to be overridden.
     *
     * @param               resultSetType            a result set type, one of 
     *                                               <code>ResultSet.TYPE_FORWARD_ONLY</code>,
     *              <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
     *              <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
     
     * @param               resultSetConcurrency     a concurrency mode, one of
     *                                               <code>ResultSet.CONCUR_READ_ONLY</code> or
     *                                               <code>ResultSet.CONCUR_UPDATABLE</code>
     
     * @return              Statement
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     * @see                                                           java.sql.Connection
     */
    public java.sql.Statement createStatement(
        int resultSetType,
        int resultSetConcurrency)
        throws java.sql.SQLException {
        // Type and concurrency are passed unchanged. A driver that cannot honour them may
        // substitute others and report that as a warning on the connection.
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.createStatement(
            resultSetType,
            resultSetConcurrency);
    }

    /**
     * Creates a <code>Statement</code> object that will generate
     * <code>ResultSet</code> objects with the given type, concurrency
     * and holdability.
     * This method is the same as the <code>createStatement</code> method
     * described above, but it allows the default result set
     * type, concurrency and holdability to be overridden.
     *
     * @param               resultSetType            a result set type, one of 
     *                                               <code>ResultSet.TYPE_FORWARD_ONLY</code>,
     *              <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
     *              <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
     
     * @param               resultSetConcurrency     a concurrency mode, one of
     *                                               <code>ResultSet.CONCUR_READ_ONLY</code> or
     *                                               <code>ResultSet.CONCUR_UPDATABLE</code>
     
     * @param               resultSetHoldability     the result set holdability
     * @return              Statement
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     * @see                                                           java.sql.Connection
     */
    public java.sql.Statement createStatement(
        int resultSetType,
        int resultSetConcurrency,
        int resultSetHoldability)
        throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.createStatement(
            resultSetType,
            resultSetConcurrency,
            resultSetHoldability);
    }

    /**
     * Creates a <code>PreparedStatement</code> object that will generate
     * <code>ResultSet</code> objects with the given type and concurrency.
     * This method is the same as the <code>prepareStatement</code> method
     * described above, but it allows the default result set
     * type and concurrency to be overridden.
     *
     * @param               sql                      a <code>String</code> object that is the SQL statement to
     *                                               be sent to the database; may contain one or more '?' IN
     *                                               parameters
     
     * @param               resultSetType            a result set type, one of 
     *                                               <code>ResultSet.TYPE_FORWARD_ONLY</code>,
     *                                      <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
     *                                      <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
     
     * @param               resultSetConcurrency     a concurrency mode, one of
     *                                               <code>ResultSet.CONCUR_READ_ONLY</code> or
     *                                               <code>ResultSet.CONCUR_UPDATABLE</code>
     
     * @return              PreparedStatement
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     */
    public java.sql.PreparedStatement prepareStatement(
        String sql,
        int resultSetType,
        int resultSetConcurrency)
        throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.prepareStatement(
            sql,
            resultSetType,
            resultSetConcurrency);
    }

    /**
     * Creates a <code>PreparedStatement</code> object that will generate
     * <code>ResultSet</code> objects with the given type, concurrency
     * and holdability.
     * This method is the same as the <code>prepareStatement</code> method
     * described above, but it allows the default result set
     * type, concurrency and holdability to be overridden.
     *
     * @param               sql                      a <code>String</code> object that is the SQL statement to
     *                                               be sent to the database; may contain one or more '?' IN
     *                                               parameters
     
     * @param               resultSetType            a result set type, one of 
     *                                               <code>ResultSet.TYPE_FORWARD_ONLY</code>,
     *                                      <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
     *                                      <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
     
     * @param               resultSetConcurrency     a concurrency mode, one of
     *                                               <code>ResultSet.CONCUR_READ_ONLY</code> or
     *                                               <code>ResultSet.CONCUR_UPDATABLE</code>
     
     * @param               resultSetHoldability     the result set holdability
     * @return              PreparedStatement
     * @throws              SQLException  if a database access error occurs
     * @exception           java.sql.SQLException
     */
    public java.sql.PreparedStatement prepareStatement(
        String sql,
        int resultSetType,
        int resultSetConcurrency,
        int resultSetHoldability)
        throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.prepareStatement(
            sql,
            resultSetType,
            resultSetConcurrency,
            resultSetHoldability);
    }

    /**
     * Creates a default <code>PreparedStatement</code> object capable
     * of returning the auto-generated keys designated by the given array. This array contains the indexes of the columns in the target
     * table that contain the auto-generated keys that should be made
     * available. This array is ignored if the SQL statement
     * is not an INSERT statement.
     * <P>An SQL statement with or without IN parameters can be
     * pre-compiled and stored in a <code>PreparedStatement</code> object. This
     * object can then be used to efficiently execute this statement
     * multiple times.
     *
     * <P><B>Note:</B> This method is optimized for handling
     * parametric SQL statements that benefit from precompilation. If
     * the driver supports precompilation,
     * the method <code>prepareStatement</code> will send
     * the statement to the database for precompilation. Some drivers
     * may not support precompilation. In this case, the statement may
     * not be sent to the database until the <code>PreparedStatement</code> is
     * executed.  This has no direct effect on users; however, it does
     * affect which method throws certain SQLExceptions.
     *
     * Result sets created using the returned <code>PreparedStatement</code>
     * object will by default be type <code>TYPE_FORWARD_ONLY</code>
     * and have a concurrency level of CONCUR_READONLY.
     *
     * @param               sql                            an SQL statement that may contain one or more '?' IN
     *                                                     parameter placeholders
     
     * @param               columnIndexes                  an array of column indexes indicating the columns
     *                                                     that should be returned from the inserted row or rows
     
     * @return              PreparedStatement object, containing the
     *                      pre-compiled statement, that will have the capability of
     *                      returning auto-generated keys designated by the given array of column
     *                      indexes
     
     * @exception           SQLException  if a database access error occurs
     *                                    or this method is called on a closed connection
     */
    public java.sql.PreparedStatement prepareStatement(
        String sql,
        int[] columnIndexes)
        throws java.sql.SQLException {
        // The column index array is handed to the driver as given; it is not copied or checked
        // here.
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.prepareStatement(sql, columnIndexes);
    }

    /**
     * Creates a default <code>PreparedStatement</code> object capable
     * of returning the auto-generated keys designated by the given array. This array contains the names of the columns in the target
     * table that contain the auto-generated keys that should be made
     * available. This array is ignored if the SQL statement
     * is not an INSERT statement.
     * <P>An SQL statement with or without IN parameters can be
     * pre-compiled and stored in a <code>PreparedStatement</code> object. This
     * object can then be used to efficiently execute this statement
     * multiple times.
     *
     * <P><B>Note:</B> This method is optimized for handling
     * parametric SQL statements that benefit from precompilation. If
     * the driver supports precompilation,
     * the method <code>prepareStatement</code> will send
     * the statement to the database for precompilation. Some drivers
     * may not support precompilation. In this case, the statement may
     * not be sent to the database until the <code>PreparedStatement</code> is
     * executed.  This has no direct effect on users; however, it does
     * affect which method throws certain SQLExceptions.
     *
     * Result sets created using the returned <code>PreparedStatement</code>
     * object will by default be type <code>TYPE_FORWARD_ONLY</code>
     * and have a concurrency level of CONCUR_READONLY.
     *
     * @param               sql                            an SQL statement that may contain one or more '?' IN
     *                                                     parameter placeholders
     
     * @param               columnNames                    an array of column names indicating the columns
     *                                                     that should be returned from the inserted row or rows
     
     * @return              PreparedStatement object, containing the
     *                      pre-compiled statement, that will have the capability of
     *                      returning auto-generated keys designated by the given array of column
     *                      names
     
     * @exception           SQLException  if a database access error occurs
     *                                    or this method is called on a closed connection
     */
    public java.sql.PreparedStatement prepareStatement(
        String sql,
        String[] columnNames)
        throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.prepareStatement(sql, columnNames);
    }

    /**
     * Creates a default <code>PreparedStatement</code> object that has
     * the capability to return auto-generated keys. The given constant
     * tells the driver whether it should make auto-generated keys
     * available for retrieval.  This parameter is ignored if the SQL statement
     * is not an INSERT statement.
     * <P>An SQL statement with or without IN parameters can be
     * pre-compiled and stored in a PreparedStatement object. This object
     * can then be used to efficiently execute this statement
     * multiple times.
     *
     * <P><B>Note:</B> This method is optimized for handling
     * parametric SQL statements that benefit from precompilation. If
     * the driver supports precompilation,
     * the method <code>prepareStatement</code> will send
     * the statement to the database for precompilation. Some drivers
     * may not support precompilation. In this case, the statement may
     * not be sent to the database until the <code>PreparedStatement</code> is
     * executed.  This has no direct effect on users; however, it does
     * affect which method throws certain SQLExceptions.
     *
     * Result sets created using the returned <code>PreparedStatement</code>
     * object will by default be type TYPE_FORWARD_ONLY
     * and have a concurrency level of CONCUR_READONLY.
     *
     * @param               sql                            an SQL statement that may contain one or more '?' IN
     *                                                     parameter placeholders
     
     * @param               autoGeneratedKeys              a flag indicating whether auto-generated keys
     *                                                     should be returned; one of
     *                                                     <code>Statement.RETURN_GENERATED_KEYS</code> or
     *                                                     <code>Statement.NO_GENERATED_KEYS</code>
     
     * @return              a new PreparedStatement object, containing the
     *                      pre-compiled SQL statement, that will have the capability of
     *                      returning auto-generated keys
     
     * @exception           SQLException  if a database access error occurs
     *                                    or this method is called on a closed connection
     * @see                                              java.sql.Statement#getGeneratedKeys
     * @see                                              java.sql.Statement#executeUpdate(String, int)
     * @see                                              Connection#prepareStatement(String, int)
     * @see                                              Connection#prepareStatement(String, int[])
     * @see                                              Connection#prepareStatement(String, String[])
     */
    public java.sql.PreparedStatement prepareStatement(
        String sql,
        int autoGeneratedKeys)
        throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.prepareStatement(sql, autoGeneratedKeys);
    }

    /**
     * Creates a <code>CallableStatement</code> object that will generate
     * <code>ResultSet</code> objects with the given type and concurrency.
     * Returns a <code>CallableStatement</code> object containing the pre-compiled SQL statement
     *
     * @param               sql                      a <code>String</code> object that is the SQL statement for
     *                                               the callable statement
     
     * @param               resultSetType            a result set type, one of 
     *                                               <code>ResultSet.TYPE_FORWARD_ONLY</code>,
     *                                      <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
     *                                      <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
     
     * @param               resultSetConcurrency     a concurrency mode, one of
     *                                               <code>ResultSet.CONCUR_READ_ONLY</code> or
     *                                               <code>ResultSet.CONCUR_UPDATABLE</code>
     
     * @exception           SQLException  if a database access error occurs
     *                                    or this method is called on a closed connection
     */
    public java.sql.CallableStatement prepareCall(
        String sql,
        int resultSetType,
        int resultSetConcurrency)
        throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.prepareCall(
            sql,
            resultSetType,
            resultSetConcurrency);
    }

    /**
     * Creates a <code>CallableStatement</code> object that will generate
     * <code>ResultSet</code> objects with the given type, concurrency
     * and holdability.
     * Returns a <code>CallableStatement</code> object containing the pre-compiled SQL statement
     *
     * @param               sql                      a <code>String</code> object that is the SQL statement for
     *                                               the callable statement
     
     * @param               resultSetType            a result set type, one of 
     *                                               <code>ResultSet.TYPE_FORWARD_ONLY</code>,
     *                                      <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
     *                                      <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
     
     * @param               resultSetConcurrency     a concurrency mode, one of
     *                                               <code>ResultSet.CONCUR_READ_ONLY</code> or
     *                                               <code>ResultSet.CONCUR_UPDATABLE</code>
     
     * @param               resultSetHoldability     the result set holdability
     * @exception           SQLException  if a database access error occurs
     *                                    or this method is called on a closed connection
     */
    public java.sql.CallableStatement prepareCall(
        String sql,
        int resultSetType,
        int resultSetConcurrency,
        int resultSetHoldability)
        throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.prepareCall(
            sql,
            resultSetType,
            resultSetConcurrency,
            resultSetHoldability);
    }

    /**
     * Returns the type map of the physical connection.
     *
     * @return              the <code>java.util.Map</code> type map
     
     * @exception           SQLException  if a database access error occurs
     *                                    or this method is called on a closed connection
     */
    public Map getTypeMap() throws java.sql.SQLException {
        // The map returned is the one the physical connection gives out; this class makes no copy.
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.getTypeMap();
    }

    /**
     * Installs the given type map on the physical connection.
     *
     * @param               map                            the <code>java.util.Map</code> object to install
     *                                                     as the replacement for this <code>Connection</code>
     *                                                     object's default type map
     
     * @exception           SQLException  if a database access error occurs
     *                                    or this method is called on a closed connection
     */
    public void setTypeMap(Map map)
        throws java.sql.SQLException {
        // The map is installed on the physical connection, so like the other settings it is not
        // undone by closing this handle.
        validateClosed();
        //the physical handle will take care of the call
        physConnectionHdl.setTypeMap(map);
    }

    //***************************************************************************
    //**            java.sql.Connection Interface Methods of JDBC 4           **
    //***************************************************************************

    public java.sql.Clob createClob() throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.createClob();
    }

    public java.sql.Blob createBlob() throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.createBlob();
    }

    public java.sql.NClob createNClob() throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.createNClob();
    }

    public java.sql.SQLXML createSQLXML() throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.createSQLXML();
    }

    public boolean isValid(int timeout) throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.isValid(timeout);
    }

    public void setClientInfo(String name, String value)
        throws java.sql.SQLClientInfoException {
        // The closed check is reported as the SQLClientInfoException this method declares.
        validateClientInfo();
        //the physical handle will take care of the call
        physConnectionHdl.setClientInfo(name, value);
    }

    public void setClientInfo(Properties properties)
        throws java.sql.SQLClientInfoException {
        validateClientInfo();
        //the physical handle will take care of the call
        physConnectionHdl.setClientInfo(properties);
    }

    public String getClientInfo(String name) throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.getClientInfo(name);
    }

    public Properties getClientInfo() throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.getClientInfo();
    }

    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.createArrayOf(typeName, elements);
    }

    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.createStruct(typeName, attributes);
    }

    public void setSchema(String schema) throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        physConnectionHdl.setSchema(schema);
    }

    public String getSchema() throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.getSchema();
    }

    public void abort(java.util.concurrent.Executor executor) throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        physConnectionHdl.abort(executor);
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        physConnectionHdl.setNetworkTimeout(executor, milliseconds);
    }

    public int getNetworkTimeout() throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.getNetworkTimeout();
    }

    public Object unwrap(Class iface) throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.unwrap(iface);
    }

    public boolean isWrapperFor(Class iface) throws java.sql.SQLException {
        validateClosed();
        //the physical handle will take care of the call
        return physConnectionHdl.isWrapperFor(iface);
    }

    /**
     * Returns the name of this resource adaptor.
     *
     * @return              String
     */
    public String getResourceAdaptorName() {
        // There is no validateClosed() here; ownerManagedConnection must still be set, so this is
        // for an open handle. Example: a factory name of "X" gives "X Resource Adaptor".
        String raSuffix = " Resource Adaptor";

        JCAManagedConnectionFactory ownerFactory =
            ownerManagedConnection.getOwnerFactory();

        return ownerFactory.getResourceAdaptorName() + raSuffix;
    }

    /**
     * Returns the version of this resoruce adaptor.
     *
     * @return              String
     */
    public String getResourceAdaptorVersion() {
        String buildNumber = "0000";

        // Any failure falls back to "0000". This includes a missing JCA.properties and a closed
        // handle whose managed connection is null, since the catch takes every Exception.
        try {
            //Open the JCA properties
            UtilResource r =
                new UtilResource(
                    ownerManagedConnection.getClass(),
                    "JCA.properties");
            // A missing "buildid" key keeps the "0000" default without raising an error.
            Properties p = r.getAsProperties();

            //Read value from properties
            buildNumber = p.getProperty("buildid", buildNumber);
        }
        catch (Exception e) {
            buildNumber = "0000";
        }

        // Example: buildid=1234 gives "3.0.1234"; with no usable file the result is "3.0.0000".
        return "3.0." + buildNumber;
    }

    /**
     * Forwards unlock commands to the physical JDBC driver if it supports
     * them; otherwise an exception is thrown.
     *
     * @param               tableName  
     * @exception           SQLException  if the physical driver does not
     *                                    support unlocking
     */
    public boolean unlock(String tableName) throws SQLException {
        // unlock() comes from ExtEmbeddedConnection, not java.sql.Connection, and skips
        // validateClosed(). An invalidated handle has a null physical handle, so it ends in the
        // else branch with the unsupported-unlock message, not the closed-connection one. A
        // physical connection of another type lands there too.
        if ((physConnectionHdl != null)
            && (physConnectionHdl instanceof ExtEmbeddedConnection))
            //the physical handle will take care of the call
            return ((ExtEmbeddedConnection) physConnectionHdl).unlock(
                tableName);
        else {
            // As in validateClosed(), only the message of the factory's exception reaches the
            // SQLException.
            Throwable e =
                exceptions.getException(4313, 2);
            throw new SQLException(e.getMessage());
        }

    }

    /**
     * validateClosed() for the setClientInfo methods, which may only throw
     * SQLClientInfoException.
     */
    private void validateClientInfo() throws java.sql.SQLClientInfoException {
        try {
            validateClosed();
        }
        catch (SQLException e) {
            throw new java.sql.SQLClientInfoException(e.getMessage(), null, e);
        }
    }

    /**
     * Throws an exception if this connection handle is closed or has been
     * invalidated.
     *
     * @exception           java.sql.SQLException
     */
    private void validateClosed() throws java.sql.SQLException {
        // isClosed() may itself throw if the driver cannot report its state. That SQLException
        // then propagates from every forwarding method, after the connection error event has been
        // fired.
        if (isClosed() == true) {
            Throwable e =
                exceptions.getException(4309, 0);
            throw new SQLException(e.getMessage());
        }
        //do nothing if the model is in a valid state
    }

}
