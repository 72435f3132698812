package com.sun.sql.resource.jdbc.spi;

import com.sun.sql.util.UtilDebug;

import java.io.Serializable;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * Connection manager without pooling: every allocation creates a new managed connection, and
 * closing its handle destroys it.
 */
public class JCADefaultConnectionManager
    implements ConnectionManager,
               ConnectionEventListener,
               Serializable
{
    private static String footprint = "$Revision:   3.1.4.0  $";

    /**
     * Transient, so after deserialization this is null until setExceptions is called.
     */
    transient JCAExceptions     exceptions;

    // Create a Connection Manager instance

    public JCADefaultConnectionManager(JCAExceptions exceptions)
    {
    UtilDebug.assert_("exceptions must not be null", exceptions != null);
     this.exceptions = exceptions;
    }

    // So the resource adapter can allocate a connection

    public Object
    allocateConnection(ManagedConnectionFactory mcf,
               ConnectionRequestInfo cri)
    throws ResourceException
    {
    if (mcf == null)
        {
            throw exceptions.getException(4311, 2);
        }

     // No Subject is passed. The factory must return a JCAManagedConnection, or this cast throws
     // ClassCastException.
     JCAManagedConnection mc =
         (JCAManagedConnection)mcf.createManagedConnection(null, cri);

    // Registering here is what lets connectionClosed destroy this managed connection once the
    // handle is closed.
    mc.addConnectionEventListener(this);

    // A managed connection that gives no handle is destroyed here, as no handle will close it.
    try
        {
        mc.setLogWriter(mcf.getLogWriter());

         return mc.getConnection(null, cri);
        }
    catch (ResourceException re)
        {
        try { mc.destroy(); } catch (ResourceException e) { }
        throw re;
        }
    }

    /*==========================================================
     * ConnectionEventListener interface methods
     *==========================================================*/

    // Called by ManagedConnection when a connection handle is closed;
    // the managed connection is then cleaned up and destroyed

    public void connectionClosed(ConnectionEvent event)
    {
    ManagedConnection mc = (ManagedConnection)event.getSource();

    // Separate try blocks let destroy still run when cleanup fails; both failures are ignored.
    try { mc.cleanup(); } catch (ResourceException re) { }
    try { mc.destroy();  } catch (ResourceException re) { }
    }

    // not implemented
    public void localTransactionStarted(ConnectionEvent event) { }
    public void localTransactionCommitted(ConnectionEvent event) { }
    public void localTransactionRolledback(ConnectionEvent event) { }
    public void connectionErrorOccurred(ConnectionEvent event) { }

    // Set the exceptions object

    public void setExceptions(JCAExceptions exceptions)
    {
    this.exceptions = exceptions;
    }
}
