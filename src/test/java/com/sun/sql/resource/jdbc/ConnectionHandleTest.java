/*
 * Exercises the adaptor's connection handles against databases on the H2 server that the
 * superclass starts. Each test configures its own Oracle-type factory, so each works on a fresh
 * database. An Events listener attached to a managed connection captures the close and error
 * events it fires. assertRefusesEveryCall uses reflection over java.sql.Connection to call each
 * method that JCAConnection declares on a closed or invalidated handle. The tests cover closing
 * twice, cleanup of a managed connection, moving a handle to another managed connection, and a
 * managed connection whose database has shut down.
 */
package com.sun.sql.resource.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.sql.resource.jdbc.spi.JCAManagedConnection;
import com.sun.sql.resource.jdbc.spi.OracleManagedConnectionFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.sql.DataSource;

import org.junit.Test;

/**
 * The rules of the connection handle: refusals once closed or invalidated, and the events it
 * sends through its managed connection.
 */
public class ConnectionHandleTest extends H2ServerSupport {

    /**
     * Checked with endsWith, so any text that comes before the bracketed connector name is
     * ignored.
     */
    private static final String CLOSED = "[Oracle Resource Adaptor]The connection handle is closed.";

    /**
     * Records the events that a managed connection sends.
     */
    static class Events implements ConnectionEventListener {
        /**
         * Raw list of close and error events in arrival order; the tests read its size to count
         * events and cast its elements back to ConnectionEvent.
         */
        List events = new ArrayList();

        public void connectionClosed(ConnectionEvent event) { events.add(event); }
        public void connectionErrorOccurred(ConnectionEvent event) { events.add(event); }
        /**
         * Transaction events are not recorded, so the counts in the tests reflect only close and
         * error events.
         */
        public void localTransactionStarted(ConnectionEvent event) { }
        public void localTransactionCommitted(ConnectionEvent event) { }
        public void localTransactionRolledback(ConnectionEvent event) { }
    }

    /**
     * Calls every java.sql.Connection method that JCAConnection implements, but close and isClosed,
     * and expects the closed message from each.
     */
    private static void assertRefusesEveryCall(Connection c) throws Exception {
        // getMethods on an interface also returns the methods inherited from its superinterfaces,
        // such as Wrapper, so the loop reaches the JDBC 4 members as well.
        Method[] methods = Connection.class.getMethods();
        int refused = 0;

        for (int i = 0; i < methods.length; i++) {
            // Looks up the same signature on JCAConnection; if JCAConnection had no public method
            // of that signature, getMethod would throw NoSuchMethodException and the test would
            // fail.
            Method m = JCAConnection.class.getMethod(methods[i].getName(), methods[i].getParameterTypes());
            // Skips methods that JCAConnection inherits rather than declares. Also skips close,
            // which must stay repeatable, and isClosed, which must answer true. Only the handle's
            // own overrides are asserted to refuse.
            if (m.getDeclaringClass() != JCAConnection.class
                || m.getName().equals("close") || m.getName().equals("isClosed")) {
                continue;
            }
            // int and boolean parameters get 0 and false because invoke cannot unbox null into a
            // primitive. Reference parameters stay null, so a method must check the closed state
            // before it touches its arguments, or a different exception would fail the assertions.
            Class[] types = m.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int j = 0; j < types.length; j++) {
                if (types[j] == int.class) args[j] = Integer.valueOf(0);
                else if (types[j] == boolean.class) args[j] = Boolean.FALSE;
            }
            try {
                m.invoke(c, args);
                // Reaching this line means the method returned normally, which is itself the
                // failure.
                fail(m + " ran on a closed handle");
            }
            catch (InvocationTargetException e) {
                // invoke wraps whatever the method threw, so the cause is what must be a
                // SQLException ending in the closed message.
                assertTrue(m + ": " + e.getCause(), e.getCause() instanceof SQLException);
                assertTrue(m + ": " + e.getCause(), e.getCause().getMessage().endsWith(CLOSED));
                refused++;
            }
        }
        // The floor of 50 keeps the test from passing when the declaring-class filter leaves few
        // methods to check.
        assertTrue("the JDBC 4 members are refused too", refused >= 50);
    }

    @Test
    public void closedHandleRefusesEveryCallAndSecondCloseDoesNothing() throws Exception {
        // No connection manager is passed, so the data source runs standalone; ResourceAdaptorTest
        // shows that closing such a handle also closes its physical connection.
        DataSource ds = (DataSource) configure(new OracleManagedConnectionFactory()).createConnectionFactory();
        Connection c = ds.getConnection();
        // The listener is added after the handle exists, so it captures only the events from the
        // two closes below.
        Events events = new Events();
        ((JCAConnection) c).getManagedConnection().addConnectionEventListener(events);

        c.close();
        // The second close must neither throw nor fire a second event, which the count of 1 below
        // checks.
        c.close();

        assertEquals(1, events.events.size());
        ConnectionEvent event = (ConnectionEvent) events.events.get(0);
        assertEquals(ConnectionEvent.CONNECTION_CLOSED, event.getId());
        // The event carries the handle itself, so a listener can tell which handle was closed.
        assertSame(c, event.getConnectionHandle());
        assertRefusesEveryCall(c);
    }

    @Test
    public void cleanupInvalidatesOpenHandles() throws Exception {
        OracleManagedConnectionFactory mcf = configure(new OracleManagedConnectionFactory());
        // Created without a subject or request info, so the factory's own sa credentials are used.
        JCAManagedConnection mc = (JCAManagedConnection) mcf.createManagedConnection(null, null);
        JCAConnection c = (JCAConnection) mc.getConnection(null, null);

        // cleanup invalidates the handle this managed connection gave out but keeps the physical
        // connection; the query at the end of the test shows this.
        mc.cleanup();

        assertTrue(c.isClosed());
        assertRefusesEveryCall(c);
        try {
            // unlock is not a java.sql.Connection method, so the reflective pass never reaches it.
            // On an invalidated handle it is expected to fail with the driver's unsupported-unlock
            // message instead.
            c.unlock("key");
            fail("an invalidated handle unlocked");
        }
        catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("The JDBC driver does not support unlock."));
        }
        // A new handle from the same managed connection still runs queries as SA, so cleanup left
        // the physical connection usable.
        assertEquals("SA", queryString((Connection) mc.getConnection(null, null), "SELECT CURRENT_USER"));
        mc.destroy();
    }

    @Test
    public void associatedHandleMovesToTheOtherManagedConnection() throws Exception {
        OracleManagedConnectionFactory mcf = configure(new OracleManagedConnectionFactory());
        JCAManagedConnection first = (JCAManagedConnection) mcf.createManagedConnection(null, null);
        JCAManagedConnection second = (JCAManagedConnection) mcf.createManagedConnection(null, null);
        Events firstEvents = new Events();
        Events secondEvents = new Events();
        first.addConnectionEventListener(firstEvents);
        second.addConnectionEventListener(secondEvents);
        JCAConnection c = (JCAConnection) first.getConnection(null, null);

        // The handle moves from first to second before first is cleaned up, so that cleanup no
        // longer reaches c.
        second.associateConnection(c);
        first.cleanup();

        assertSame(second, c.getManagedConnection());
        // The moved handle still queries, now through the physical connection of second.
        assertEquals("SA", queryString(c, "SELECT CURRENT_USER"));
        c.close();
        // The close event goes only to the listener of second, the managed connection that now
        // owns the handle.
        assertEquals(0, firstEvents.events.size());
        assertEquals(1, secondEvents.events.size());

        javax.resource.ResourceException failure = new javax.resource.ResourceException("broken");
        // Fires an error event directly; firstEvents was still empty, so index 0 holds this event.
        first.fireConnectionErrorOccurred(failure);
        ConnectionEvent event = (ConnectionEvent) firstEvents.events.get(0);
        assertEquals(ConnectionEvent.CONNECTION_ERROR_OCCURRED, event.getId());
        assertSame(failure, event.getException());
        first.destroy();
        second.destroy();
    }

    @Test
    public void managedConnectionThatLostItsDatabaseGivesAndTakesNoHandle() throws Exception {
        OracleManagedConnectionFactory mcf = configure(new OracleManagedConnectionFactory());
        // lost is tied to the database of mcf, which is shut down below after lost already holds
        // its physical connection.
        JCAManagedConnection lost = (JCAManagedConnection) mcf.createManagedConnection(null, null);
        // c comes from a separately configured factory, so it uses a different database that stays
        // up; associating it below can fail only because of lost.
        JCAConnection c = (JCAConnection)
            configure(new OracleManagedConnectionFactory()).createManagedConnection(null, null).getConnection(null, null);
        ((Connection) mcf.createManagedConnection(null, null).getConnection(null, null))
            .createStatement().execute("SHUTDOWN");

        // SHUTDOWN closed the mcf database, and with it the physical connection of lost, so
        // getConnection must refuse with error code 4301.
        try {
            lost.getConnection(null, null);
            fail("a handle without a physical connection");
        }
        catch (javax.resource.ResourceException e) {
            assertEquals("4301", e.getErrorCode());
        }
        try {
            lost.associateConnection(c);
            fail("a handle moved to a managed connection without a physical connection");
        }
        catch (javax.resource.ResourceException e) {
            assertEquals("4301", e.getErrorCode());
        }
    }
}
