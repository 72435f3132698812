/*
 * Checks how JCAExceptions, built here for the Sybase connector, turns a message id and a type
 * number into a ResourceException subclass with a connector-named message. It also checks how
 * those exceptions convert back into SQLExceptions. Further cases cover what JCAMessages returns
 * for an unknown id and how the default connection manager and the data source's unwrap report
 * refusals. No database is involved.
 */
package com.sun.sql.resource.jdbc.spi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLException;

import javax.resource.ResourceException;
import javax.resource.spi.EISSystemException;
import javax.resource.spi.IllegalStateException;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.sql.DataSource;

import org.junit.Test;

/**
 * The exceptions and messages that every refusal of the adaptor carries.
 */
public class ExceptionsTest {

    /**
     * The connector name given here appears in messages as [Sybase Resource Adaptor].
     */
    private final JCAExceptions exceptions = new JCAExceptions("Sybase");

    @Test
    public void typePicksClassAndMessageCarriesConnectorAndCause() {
        SQLException cause = new SQLException("no route", "08001", 17);

        // Id 4300 selects the connect message and becomes the error code, and the cause's text
        // follows a colon. Type 1 gives EISSystemException, while types 0 and 2 give
        // IllegalStateException and ResourceAdapterInternalException below.
        ResourceException re = exceptions.getException(cause, 4300, 1);

        assertTrue(re instanceof EISSystemException);
        // The message is cut at the bracket because text may stand before the connector name.
        assertEquals("[Sybase Resource Adaptor]Unable to connect to the database: no route",
                     re.getMessage().substring(re.getMessage().indexOf("[Sybase")));
        assertEquals("4300", re.getErrorCode());
        assertSame(cause, re.getCause());
        assertTrue(exceptions.getException(4309, 0) instanceof IllegalStateException);
        assertTrue(exceptions.getException(4310, 2) instanceof ResourceAdapterInternalException);
    }

    @Test
    public void sqlExceptionKeepsDatabaseStateWhereThatIsTheCause() {
        ResourceException fromDatabase =
            exceptions.getException(new SQLException("no route", "08001", 17), 4300, 1);
        ResourceException own = exceptions.getException(4311, 2);

        // When the ResourceException was caused by a SQLException, the converted exception takes
        // that SQL state and vendor code. Otherwise its state stays null, as plain shows. The
        // message is kept in both cases.
        SQLException e = JCAExceptions.getSQLExceptionFromResourceException(fromDatabase);
        SQLException plain = JCAExceptions.getSQLExceptionFromResourceException(own);

        assertEquals(fromDatabase.getMessage(), e.getMessage());
        assertEquals("08001", e.getSQLState());
        assertEquals(17, e.getErrorCode());
        assertSame(fromDatabase, e.getCause());
        assertEquals(own.getMessage(), plain.getMessage());
        assertNull(plain.getSQLState());
    }

    @Test
    public void unknownIdGivesInternalErrorText() {
        // Id 1 finds no message, so the text ends in the internal error under the common adaptor
        // name.
        assertTrue(new JCAMessages(null).getMessage(1, new String[] { "x" })
            .endsWith("[Common JDBC Resource Adaptor](Internal Error) Message not found."));
    }

    @Test
    public void refusalsOfConnectionManagerAndDataSource() throws Exception {
        try {
            // With no managed connection factory given, allocation is refused with
            // ResourceAdapterInternalException.
            new JCADefaultConnectionManager(exceptions).allocateConnection(null, null);
            fail("allocated without a managed connection factory");
        }
        catch (ResourceAdapterInternalException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("No managed connection factory was given."));
        }

        DataSource ds = (DataSource) new SybaseManagedConnectionFactory().createConnectionFactory();
        // unwrap returns the data source itself for an interface it implements and refuses any
        // other with a SQLException.
        assertSame(ds, ds.unwrap(DataSource.class));
        try {
            ds.unwrap(java.sql.Connection.class);
            fail("unwrapped to an interface it does not implement");
        }
        catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("does not implement the interface asked for."));
        }
    }
}
