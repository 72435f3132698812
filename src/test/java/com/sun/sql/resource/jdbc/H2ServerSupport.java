/*
 * Gives each test class a running H2 TCP server and the helpers the tests share. The server starts
 * once before a class's tests and stops after them. configure points a managed connection factory
 * at that server and names a new database on each call, so separately configured factories share
 * data only when a test copies a database name across. The other helpers read one string from a
 * query, insert a row into table T, start a Geronimo connection manager, and run one committed and
 * one rolled-back insert through a transaction manager.
 */
package com.sun.sql.resource.jdbc;

import com.sun.sql.resource.jdbc.spi.JCAManagedConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;
import javax.transaction.TransactionManager;

import org.apache.geronimo.connector.outbound.GenericConnectionManager;
import org.apache.geronimo.connector.outbound.connectionmanagerconfig.SinglePool;
import org.apache.geronimo.connector.outbound.connectionmanagerconfig.TransactionSupport;
import org.apache.geronimo.connector.outbound.connectiontracking.ConnectionTrackingCoordinator;
import org.apache.geronimo.transaction.manager.GeronimoTransactionManager;
import org.h2.tools.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts the stand-in database server, an H2 TCP server on a free port, for the tests of a class.
 */
public abstract class H2ServerSupport {

    /**
     * Static because JUnit runs class-level setup and teardown in static methods; subclasses read
     * its port through configure.
     */
    protected static Server server;

    /**
     * Counter behind the database names db1, db2 and so on; it is never reset, so the names stay
     * distinct across test classes in the same class loader.
     */
    private static int databases;

    @BeforeClass
    public static void startServer() throws SQLException {
        // Port 0 lets the server pick a free port, which getPort reads back. -ifNotExists lets a
        // client create a database that does not yet exist, and configure relies on this for every
        // new name.
        server = Server.createTcpServer("-tcpPort", "0", "-ifNotExists").start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Sets the factory to a new database of the server, owned by sa.
     */
    protected static <T extends JCAManagedConnectionFactory> T configure(T mcf) {
        mcf.setServerName("localhost");
        mcf.setPortNumber(Integer.valueOf(server.getPort()));
        // Pre-increment makes the first name db1.
        mcf.setDatabaseName("db" + (++databases));
        mcf.setUser("sa");
        mcf.setPassword("sa");
        return mcf;
    }

    protected static String queryString(Connection connection, String sql) throws SQLException {
        // Reads only the first column of the first row, which suits single-value queries such as
        // SELECT CURRENT_USER.
        ResultSet rs = connection.createStatement().executeQuery(sql);
        rs.next();
        return rs.getString(1);
    }

    protected static void insert(Connection connection, int id) throws SQLException {
        // Expects table T with one integer column to exist already.
        PreparedStatement ps = connection.prepareStatement("INSERT INTO T VALUES(?)");
        ps.setInt(1, id);
        ps.executeUpdate();
    }

    /**
     * Starts Geronimo's connection manager, pooling one connection, on the factory.
     */
    protected static GenericConnectionManager startConnectionManager(
        TransactionSupport transactions, JCAManagedConnectionFactory mcf, GeronimoTransactionManager tm)
        throws Exception {
        // SinglePool is given a maximum of one managed connection, so later getConnection calls in
        // a test go through that one pooled connection.
        GenericConnectionManager cm = new GenericConnectionManager(
            transactions, new SinglePool(1, 0, 5000, 1, true, false, false), null,
            new ConnectionTrackingCoordinator(), tm, mcf, "test", H2ServerSupport.class.getClassLoader());
        // doStart must run before the manager can allocate connections for the data source.
        cm.doStart();
        return cm;
    }

    /**
     * Inserts 1 in a transaction that commits and 2 in one that rolls back, and returns the ids
     * that stay.
     */
    protected static String commitOneRollBackTwo(DataSource ds, TransactionManager tm) throws Exception {
        Connection c = ds.getConnection();
        // T is created before any transaction begins, so it exists for both the committed and the
        // rolled-back insert.
        c.createStatement().execute("CREATE TABLE T(ID INT)");
        c.close();

        for (int id = 1; id <= 2; id++) {
            tm.begin();
            // The handle is obtained inside the transaction so the manager can enlist it. It is
            // closed before commit or rollback, which leaves the transaction to decide whether the
            // insert stays.
            c = ds.getConnection();
            insert(c, id);
            c.close();
            if (id == 1)
                tm.commit();
            else
                tm.rollback();
        }

        c = ds.getConnection();
        // LISTAGG joins the ids that remain; with 1 committed and 2 rolled back, the result is
        // "1".
        String ids = queryString(c, "SELECT LISTAGG(ID) FROM T");
        c.close();
        return ids;
    }
}
