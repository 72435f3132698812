/*
 * Checks the managed connection that OracleManagedConnectionFactory creates against the database
 * the H2 support class runs. One test drives its LocalTransaction by hand, one runs the factory's
 * connection factory under a Geronimo connection manager and transaction manager, and one reads
 * metadata before and after destroy. Each test builds its own managed connection or connection
 * manager and destroys or stops it itself.
 */
package com.sun.sql.resource.jdbc.spi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.sql.resource.jdbc.H2ServerSupport;

import java.sql.Connection;

import javax.resource.ResourceException;
import javax.resource.spi.EISSystemException;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.sql.DataSource;

import org.apache.geronimo.connector.outbound.GenericConnectionManager;
import org.apache.geronimo.connector.outbound.connectionmanagerconfig.LocalTransactions;
import org.apache.geronimo.transaction.manager.GeronimoTransactionManager;
import org.junit.Test;

/**
 * The managed connection's local transactions and metadata.
 */
public class ManagedConnectionTest extends H2ServerSupport {

    @Test
    public void localTransactionTurnsAutoCommitOffUntilItEnds() throws Exception {
        JCAManagedConnection mc = (JCAManagedConnection)
            configure(new OracleManagedConnectionFactory()).createManagedConnection(null, null);
        Connection c = (Connection) mc.getConnection(null, null);
        // Table T is created before begin, so the later rollback cannot remove it.
        c.createStatement().execute("CREATE TABLE T(ID INT)");
        LocalTransaction tx = mc.getLocalTransaction();

        // Each begin turns auto-commit off and each commit or rollback turns it back on, so a
        // second begin is needed before row 2.
        tx.begin();
        assertFalse(c.getAutoCommit());
        insert(c, 1);
        tx.rollback();
        assertTrue(c.getAutoCommit());
        tx.begin();
        insert(c, 2);
        tx.commit();

        assertTrue(c.getAutoCommit());
        // Row 1 was rolled back and row 2 committed, so LISTAGG over T gives just "2".
        assertEquals("2", queryString(c, "SELECT LISTAGG(ID) FROM T"));
        mc.destroy();
    }

    @Test
    public void localTransactionsRunUnderApplicationServer() throws Exception {
        OracleManagedConnectionFactory mcf = configure(new OracleManagedConnectionFactory());
        GeronimoTransactionManager tm = new GeronimoTransactionManager();
        // The connection manager uses local transactions under the Geronimo transaction manager.
        GenericConnectionManager cm = startConnectionManager(LocalTransactions.INSTANCE, mcf, tm);

        // Only ID 1 is expected to remain, since the second unit of work is rolled back.
        assertEquals("1", commitOneRollBackTwo((DataSource) mcf.createConnectionFactory(cm), tm));
        cm.doStop();
    }

    @Test
    public void metaDataIsReadFromDatabaseAndFailsOnceDestroyed() throws Exception {
        JCAManagedConnection mc = (JCAManagedConnection)
            configure(new OracleManagedConnectionFactory()).createManagedConnection(null, null);
        // The product name and user name are read from the live database.
        ManagedConnectionMetaData md = mc.getMetaData();
        assertEquals("H2", md.getEISProductName());
        assertEquals("SA", md.getUserName());

        // This metadata object is taken before destroy, so the read below exercises the failure
        // path on a dead connection.
        ManagedConnectionMetaData closed = mc.getMetaData();
        mc.destroy();
        try {
            closed.getEISProductVersion();
            fail("metadata read from a destroyed connection");
        }
        catch (ResourceException e) {
            // The failure must be an EISSystemException with code 4308, and its message must
            // contain the fixed prefix.
            assertTrue(e instanceof EISSystemException);
            assertEquals("4308", e.getErrorCode());
            assertTrue(e.getMessage(), e.getMessage().contains("Unable to read the database metadata: "));
        }
    }
}
