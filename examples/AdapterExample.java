/*
 * Example: the host's part for the resource adaptor, run against the stand-in H2 server that the
 * README starts. Arguments: server name, port, database, user, password.
 */
import com.sun.sql.resource.jdbc.spi.OracleManagedConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.apache.geronimo.connector.outbound.GenericConnectionManager;
import org.apache.geronimo.connector.outbound.connectionmanagerconfig.SinglePool;
import org.apache.geronimo.connector.outbound.connectionmanagerconfig.XATransactions;
import org.apache.geronimo.connector.outbound.connectiontracking.ConnectionTrackingCoordinator;
import org.apache.geronimo.transaction.manager.GeronimoTransactionManager;

public class AdapterExample {

    /**
     * Runs one factory twice, each time over the table ITEM: first through the connection
     * factory's own connection manager with no transaction calls, then through a Geronimo
     * connection manager where each connection is used inside a JTA transaction that is committed
     * or rolled back.
     */
    public static void main(String[] args) throws Exception {
        OracleManagedConnectionFactory mcf = new OracleManagedConnectionFactory();
        mcf.setServerName(arg(args, 0, "localhost"));
        // Integer.valueOf throws NumberFormatException when the second argument is not a number,
        // so the run stops before any connection is opened.
        mcf.setPortNumber(Integer.valueOf(arg(args, 1, "9092")));
        mcf.setDatabaseName(arg(args, 2, "example"));
        mcf.setUser(arg(args, 3, "sa"));
        mcf.setPassword(arg(args, 4, "sa"));

        // As a plain application: the adaptor's own connection manager.
        DataSource dataSource = (DataSource) mcf.createConnectionFactory();
        Connection connection = dataSource.getConnection();
        // Dropping first lets the example run again: a second CREATE TABLE, or the repeated
        // primary keys 1 and 2, would otherwise fail.
        connection.createStatement().execute("DROP TABLE IF EXISTS ITEM");
        connection.createStatement().execute("CREATE TABLE ITEM(ID INT PRIMARY KEY, NAME VARCHAR(40))");
        insert(connection, 1, "first");
        insert(connection, 2, "second");
        print("Plain application", connection);
        connection.close();

        // As an application server does: a pooling connection manager with JTA transactions.
        GeronimoTransactionManager transactionManager = new GeronimoTransactionManager();
        // The transaction manager is handed to the connection manager so that a connection
        // obtained while a transaction is active takes part in it; mcf is passed so the pool
        // obtains its managed connections from the same factory.
        GenericConnectionManager connectionManager = new GenericConnectionManager(
            new XATransactions(true, false), new SinglePool(5, 0, 5000, 1, true, false, false),
            null, new ConnectionTrackingCoordinator(), transactionManager, mcf, "example",
            AdapterExample.class.getClassLoader());
        // The connection manager has to be started before the data source at 47 asks it for a
        // connection.
        connectionManager.doStart();
        DataSource pooled = (DataSource) mcf.createConnectionFactory(connectionManager);

        // begin comes before getConnection so the connection is obtained inside the transaction;
        // the handle is closed before commit, and the transaction still ends through the
        // transaction manager.
        transactionManager.begin();
        connection = pooled.getConnection();
        insert(connection, 3, "committed");
        connection.close();
        transactionManager.commit();

        transactionManager.begin();
        connection = pooled.getConnection();
        // Row 4 is written inside a transaction that is then rolled back, so it should not appear
        // in the listing at 62, while row 3 should.
        insert(connection, 4, "rolled back");
        connection.close();
        transactionManager.rollback();

        connection = pooled.getConnection();
        print("Application server (JTA)", connection);
        connection.close();
        connectionManager.doStop();
    }

    /**
     * With args {"db1"}, arg(args, 0, …) gives "db1" because length 1 > 0, and arg(args, 1,
     * "9092") falls back to "9092".
     */
    private static String arg(String[] args, int i, String defaultValue) {
        return (args.length > i) ? args[i] : defaultValue;
    }

    private static void insert(Connection connection, int id, String name) throws Exception {
        PreparedStatement ps = connection.prepareStatement("INSERT INTO ITEM VALUES(?, ?)");
        ps.setInt(1, id);
        ps.setString(2, name);
        ps.executeUpdate();
        ps.close();
    }

    /**
     * ORDER BY ID keeps the listing in key order, so the output of the two runs can be compared
     * line by line.
     */
    private static void print(String title, Connection connection) throws Exception {
        System.out.println(title + ":");
        ResultSet rs = connection.createStatement().executeQuery("SELECT ID, NAME FROM ITEM ORDER BY ID");
        while (rs.next()) {
            System.out.println("  " + rs.getInt(1) + " " + rs.getString(2));
        }
        rs.close();
    }
}
