/*
 * Drives the adaptor end to end against databases on the H2 server. It covers standalone data
 * sources, other credentials, delegation to the physical connection, a Geronimo connection manager
 * with XA transactions, factory settings and equality, JNDI references, serialization, tracing and
 * refusal messages. Most tests build a standalone data source through dataSource. The JTA test
 * instead passes a started connection manager to createConnectionFactory. Handles are cast to
 * JCAConnection to reach the managed connection, its physical connection and its owner factory.
 */
package com.sun.sql.resource.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.sql.resource.jdbc.spi.DB2ManagedConnectionFactory;
import com.sun.sql.resource.jdbc.spi.JCAManagedConnection;
import com.sun.sql.resource.jdbc.spi.OracleManagedConnectionFactory;
import com.sun.sql.resource.jdbc.spi.SQLServerManagedConnectionFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Savepoint;

import javax.naming.Reference;
import javax.sql.DataSource;

import org.apache.geronimo.connector.outbound.GenericConnectionManager;
import org.apache.geronimo.connector.outbound.connectionmanagerconfig.XATransactions;
import org.apache.geronimo.transaction.manager.GeronimoTransactionManager;
import org.junit.Test;

/**
 * One test for each use of the resource adaptor.
 */
public class ResourceAdaptorTest extends H2ServerSupport {

    /**
     * Each call configures a new database, so tests never see one another's tables.
     */
    private static DataSource dataSource() throws Exception {
        return (DataSource) configure(new OracleManagedConnectionFactory()).createConnectionFactory();
    }

    @Test
    public void connectsWithoutApplicationServer() throws Exception {
        Connection c = dataSource().getConnection();
        c.createStatement().execute("CREATE TABLE T(ID INT)");
        insert(c, 7);
        assertEquals("7", queryString(c, "SELECT ID FROM T"));
        // Taken before close so the physical connection can still be checked after the handle is
        // gone.
        Connection physical = ((JCAConnection) c).getManagedConnection().getPhysicalConnectionHandle();

        c.close();

        assertTrue(c.isClosed());
        // Without a connection manager, closing the handle closes the physical connection beneath
        // it as well.
        assertTrue("closing the handle destroys the managed connection", physical.isClosed());
    }

    @Test
    public void connectsWithOtherCredentialsAndReportsRefusedLogin() throws Exception {
        DataSource ds = dataSource();
        Connection c = ds.getConnection();
        // BOB is created in this test's database so that a later login as him can reach it.
        PreparedStatement ps = c.prepareStatement("CREATE USER BOB PASSWORD ? ADMIN");
        ps.setString(1, "pw");
        ps.execute();
        c.close();

        // A user and password passed to getConnection override the factory's sa for this
        // connection only.
        Connection bob = ds.getConnection("BOB", "pw");
        assertEquals("BOB", queryString(bob, "SELECT CURRENT_USER"));
        bob.close();

        try {
            ds.getConnection("BOB", "wrong");
            fail("login with a wrong password succeeded");
        }
        catch (SQLException e) {
            // A refused login is expected to carry the connector's bracketed name, the database's
            // text and SQL state 28000.
            assertTrue(e.getMessage(), e.getMessage().contains("[Oracle Resource Adaptor]"));
            assertTrue(e.getMessage(), e.getMessage().contains("Wrong user name or password"));
            assertEquals("28000", e.getSQLState());
        }
    }

    @Test
    public void handleReachesPhysicalConnection() throws Exception {
        JCAConnection c = (JCAConnection) dataSource().getConnection();
        c.setAutoCommit(false);
        c.createStatement().execute("CREATE TABLE T(ID INT)");
        insert(c, 1);
        // Rolling back to the savepoint drops 2 and the commit keeps 1. Then 3 is inserted after
        // the commit and undone by the full rollback, so only "1" remains.
        Savepoint savepoint = c.setSavepoint();
        insert(c, 2);
        c.rollback(savepoint);
        c.commit();
        insert(c, 3);
        c.rollback();
        assertEquals("1", queryString(c, "SELECT LISTAGG(ID) FROM T"));

        c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
        assertEquals(Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation());
        assertEquals("H2", c.getMetaData().getDatabaseProductName());
        // The schema comes from H2, while the adaptor name and version on the next lines belong to
        // the adaptor itself.
        assertEquals("PUBLIC", c.getSchema());
        assertEquals("Oracle Resource Adaptor", c.getResourceAdaptorName());
        assertEquals("3.0.0001", c.getResourceAdaptorVersion());
        // On an open handle unlock returns false, whereas on the invalidated handle in
        // ConnectionHandleTest it throws.
        assertFalse("the stand-in driver refuses every unlock key", c.unlock("key"));
        c.close();
    }

    @Test
    public void runsInApplicationServerWithJta() throws Exception {
        OracleManagedConnectionFactory mcf = configure(new OracleManagedConnectionFactory());
        GeronimoTransactionManager tm = new GeronimoTransactionManager();
        // The manager runs with XA transaction support, so connections obtained inside a tm
        // transaction are enlisted in it.
        GenericConnectionManager cm = startConnectionManager(new XATransactions(true, false), mcf, tm);
        DataSource ds = (DataSource) mcf.createConnectionFactory(cm);
        Connection c = ds.getConnection();
        // Noted before close so a later getConnection can be checked for reusing the same pooled
        // managed connection.
        JCAManagedConnection pooled = ((JCAConnection) c).getManagedConnection();
        c.close();

        // The commit keeps 1 and the rollback discards 2, so only "1" remains.
        assertEquals("1", commitOneRollBackTwo(ds, tm));

        c = ds.getConnection();
        // With a pool of one and the same default credentials, the manager is expected to hand
        // back the managed connection seen first.
        assertSame("the pooled managed connection is matched again", pooled,
                   ((JCAConnection) c).getManagedConnection());
        // This getMetaData belongs to the managed connection and reports the user it logged in as.
        assertEquals("SA", pooled.getMetaData().getUserName());
        c.close();
        cm.doStop();
    }

    @Test
    public void databaseSettingsReachDataSourceAndDecideEquality() throws Exception {
        DB2ManagedConnectionFactory a = configure(new DB2ManagedConnectionFactory());
        DB2ManagedConnectionFactory b = configure(new DB2ManagedConnectionFactory());
        // b takes a's database name, so the DB2 settings made below are the only other values that
        // could differ.
        b.setDatabaseName(a.getDatabaseName());
        a.setLocationName("LOC");
        a.setDynamicSections(Integer.valueOf(300));
        a.setForceFixRow(Boolean.TRUE);
        b.setLocationName("LOC");
        b.setDynamicSections(Integer.valueOf(300));
        b.setForceFixRow(Boolean.TRUE);

        assertEquals("LOC", a.getLocationName());
        assertEquals(Integer.valueOf(300), a.getDynamicSections());
        assertEquals(Boolean.TRUE, a.getForceFixRow());
        // Equal settings must give equal factories with equal hash codes.
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
    }

    @Test
    public void jndiReferenceRebuildsFactory() throws Exception {
        SQLServerManagedConnectionFactory mcf = configure(new SQLServerManagedConnectionFactory());
        mcf.setSelectMethod("cursor");
        mcf.setHostProcess(Integer.valueOf(42));
        mcf.setSendStringParametersAsUnicode(Boolean.TRUE);
        mcf.setLoginTimeout(Integer.valueOf(3));
        // The reference captures the factory's settings, including the SQL Server ones set above.
        Reference reference = ((JCAConnectionFactory) mcf.createConnectionFactory()).getReference();

        // The object factory rebuilds a data source from the reference alone; the name, context
        // and environment arguments are passed as null.
        DataSource rebuilt = (DataSource) new JCAConnectionFactoryObjectFactory()
            .getObjectInstance(reference, null, null, null);
        JCAConnection c = (JCAConnection) rebuilt.getConnection();
        // The factory behind the rebuilt data source is read back through the handle's managed
        // connection.
        SQLServerManagedConnectionFactory copy =
            (SQLServerManagedConnectionFactory) c.getManagedConnection().getOwnerFactory();

        // Equality with the original, plus the explicit getters, shows that the settings survived
        // the trip through the reference.
        assertEquals(mcf, copy);
        assertEquals(Integer.valueOf(42), copy.getHostProcess());
        assertEquals(Boolean.TRUE, copy.getSendStringParametersAsUnicode());
        assertEquals(Integer.valueOf(3), copy.getLoginTimeout());
        assertEquals("SA", queryString(c, "SELECT CURRENT_USER"));
        c.close();

        JCAConnectionFactory cf = (JCAConnectionFactory) rebuilt;
        // A reference set on the factory is returned as it is by getReference.
        cf.setReference(reference);
        assertSame(reference, cf.getReference());
    }

    @Test
    public void serializedFactoryConnectsAgain() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // Only the factory's configuration is written, with no connection open; after it is read
        // back, getConnection opens a fresh connection.
        out.writeObject(dataSource());
        out.close();

        DataSource ds = (DataSource) new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();
        Connection c = ds.getConnection();
        assertEquals("SA", queryString(c, "SELECT CURRENT_USER"));
        c.close();
    }

    @Test
    public void tracesCallsAndKeepsLoginTimeout() throws Exception {
        OracleManagedConnectionFactory mcf = configure(new OracleManagedConnectionFactory());
        DataSource ds = (DataSource) mcf.createConnectionFactory();
        StringWriter log = new StringWriter();
        PrintWriter pw = new PrintWriter(log);

        // The log writer set on the data source also reaches the managed connection factory, as
        // the assertion on mcf shows.
        ds.setLogWriter(pw);
        ds.setLoginTimeout(7);
        // Credentials are passed explicitly, so the trace records the username and password
        // parameters.
        ds.getConnection("sa", "sa").close();

        assertSame(pw, ds.getLogWriter());
        assertSame(pw, mcf.getLogWriter());
        assertEquals(7, ds.getLoginTimeout());
        String text = log.toString();
        assertTrue(text, text.contains("Enter: ConnectionFactory.getConnection(String username, String password)"));
        assertTrue(text, text.contains("seconds = 7"));
        // The password is masked in the trace, and the final check confirms that its real value
        // never appears.
        assertTrue(text, text.contains("password = ********"));
        assertTrue(text, text.contains("Exit: Connection.close"));
        assertFalse(text, text.contains("password = sa"));
    }

    @Test
    public void refusalsCarryConnectorMessage() throws Exception {
        // Closed straight away, so the next call must refuse with the connector-named message.
        Connection c = dataSource().getConnection();
        c.close();

        try {
            c.createStatement();
            fail("a closed handle ran a call");
        }
        catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith(
                "[Oracle Resource Adaptor]The connection handle is closed."));
        }
    }
}
