/*
 * Tests the managed connection factories on databases of the H2 server: where credentials come
 * from, when matchManagedConnections returns a pooled connection, and which settings enter equals
 * and hashCode for each database type. It also covers how the DB2 and Informix setters treat null
 * and what the JNDI object factory does with other objects. userOf opens a handle, reads the
 * current user and destroys the managed connection. subjectWith builds a Subject whose private
 * credential is tied to one factory, and that tie decides whether a factory uses the credential.
 */
package com.sun.sql.resource.jdbc.spi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sun.sql.resource.jdbc.H2ServerSupport;
import com.sun.sql.resource.jdbc.JCAConnectionFactoryObjectFactory;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.naming.Reference;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

import org.junit.Test;

/**
 * The rules of the managed connection factories: credentials, matching, equality and the
 * database-specific setters.
 */
public class ManagedConnectionFactoryTest extends H2ServerSupport {

    /**
     * Destroys mc after the read, so callers pass only managed connections they no longer need.
     */
    private static String userOf(JCAManagedConnection mc) throws Exception {
        Connection c = (Connection) mc.getConnection(null, null);
        String user = queryString(c, "SELECT CURRENT_USER");
        mc.destroy();
        return user;
    }

    private static Subject subjectWith(String user, String password, JCAManagedConnectionFactory mcf) {
        PasswordCredential credential = new PasswordCredential(user, password.toCharArray());
        // A factory uses only a credential tied to itself; the second credentials case shows that
        // a credential tied to another factory is ignored.
        credential.setManagedConnectionFactory(mcf);
        Subject subject = new Subject();
        subject.getPrivateCredentials().add(credential);
        return subject;
    }

    @Test
    public void credentialsComeFromSubjectThenRequestThenFactory() throws Exception {
        OracleManagedConnectionFactory mcf = configure(new OracleManagedConnectionFactory());
        Connection c = (Connection) mcf.createManagedConnection(null, null).getConnection(null, null);
        PreparedStatement ps = c.prepareStatement("CREATE USER BOB PASSWORD ? ADMIN");
        ps.setString(1, "pw");
        ps.execute();
        // CAROL has no account, so the first case passes only if the subject's BOB is chosen over
        // this request.
        JCAConnectionRequestInfo carol = new JCAConnectionRequestInfo("CAROL", "nopw");
        OracleManagedConnectionFactory other = configure(new OracleManagedConnectionFactory());

        // A subject credential for this factory wins over the request info.
        assertEquals("BOB", userOf((JCAManagedConnection)
            mcf.createManagedConnection(subjectWith("BOB", "pw", mcf), carol)));
        // The subject's credential belongs to another factory, so the request's BOB is used
        // instead.
        assertEquals("BOB", userOf((JCAManagedConnection)
            mcf.createManagedConnection(subjectWith("SA", "sa", other),
                                        new JCAConnectionRequestInfo("BOB", "pw"))));
        // With neither a subject nor request info, the factory's own sa connects, and H2 reports
        // the user as SA.
        assertEquals("SA", userOf((JCAManagedConnection) mcf.createManagedConnection(null, null)));
    }

    @Test
    public void matchReturnsPooledConnectionOnlyForSameFactoryAndCredentials() throws Exception {
        OracleManagedConnectionFactory mcf = configure(new OracleManagedConnectionFactory());
        JCAManagedConnection pooled = (JCAManagedConnection) mcf.createManagedConnection(null, null);
        // One-element set, in the form a pool would pass its candidates in.
        Set set = new HashSet(Collections.singleton(pooled));
        OracleManagedConnectionFactory otherSid = configure(new OracleManagedConnectionFactory());
        // otherSid shares mcf's database, so its SID alone decides the final match.
        otherSid.setDatabaseName(mcf.getDatabaseName());
        otherSid.setSID("OTHER");

        // No credentials, or credentials equal to the factory's own from either the request or the
        // subject, match the pooled connection.
        assertSame(pooled, mcf.matchManagedConnections(set, null, null));
        assertSame(pooled, mcf.matchManagedConnections(set, null, new JCAConnectionRequestInfo("sa", "sa")));
        assertSame(pooled, mcf.matchManagedConnections(set, subjectWith("sa", "sa", mcf), null));
        // A different password in the request, or a different user in the subject, finds no match,
        // so null is returned.
        assertNull(mcf.matchManagedConnections(set, null, new JCAConnectionRequestInfo("sa", "other")));
        assertNull(mcf.matchManagedConnections(set, subjectWith("BOB", "sa", mcf), null));
        // A factory whose SID differs does not match a connection created by mcf.
        assertNull(otherSid.matchManagedConnections(set, null, null));
        pooled.destroy();
    }

    /**
     * Two factories on the same settings, the second of which then changes its compared setting.
     */
    private static void assertComparedSetting(JCAManagedConnectionFactory a, JCAManagedConnectionFactory b,
                                              String property) throws Exception {
        // The setter is looked up by name with a String parameter, so only String settings can be
        // checked this way.
        Method setter = a.getClass().getMethod("set" + property, String.class);
        // Sharing the database name leaves the named setting as the only difference between the
        // two factories.
        b.setDatabaseName(a.getDatabaseName());
        setter.invoke(a, "one");
        setter.invoke(b, "one");
        assertEquals(property, a, b);
        assertEquals(property, a.hashCode(), b.hashCode());

        // Changing only b's value must break equality, which shows the setting is compared.
        setter.invoke(b, "two");
        assertFalse(property, a.equals(b));
    }

    @Test
    public void factoriesDifferInTheirComparedSettings() throws Exception {
        assertComparedSetting(configure(new OracleManagedConnectionFactory()),
                              configure(new OracleManagedConnectionFactory()), "SID");
        assertComparedSetting(configure(new InformixManagedConnectionFactory()),
                              configure(new InformixManagedConnectionFactory()), "InformixServer");
        assertComparedSetting(configure(new InformixManagedConnectionFactory()),
                              configure(new InformixManagedConnectionFactory()), "CodePageOverride");
        assertComparedSetting(configure(new SybaseManagedConnectionFactory()),
                              configure(new SybaseManagedConnectionFactory()), "CodePageOverride");
        assertComparedSetting(configure(new SQLServerManagedConnectionFactory()),
                              configure(new SQLServerManagedConnectionFactory()), "CodePageOverride");
        assertComparedSetting(configure(new SybaseManagedConnectionFactory()),
                              configure(new SybaseManagedConnectionFactory()), "SelectMethod");
        assertComparedSetting(configure(new SQLServerManagedConnectionFactory()),
                              configure(new SQLServerManagedConnectionFactory()), "SelectMethod");
        assertComparedSetting(configure(new DB2ManagedConnectionFactory()),
                              configure(new DB2ManagedConnectionFactory()), "Grantee");
        assertComparedSetting(configure(new DB2ManagedConnectionFactory()),
                              configure(new DB2ManagedConnectionFactory()), "User");

        // The Integer and Boolean settings are checked here directly, since assertComparedSetting
        // handles only String setters.
        DB2ManagedConnectionFactory a = configure(new DB2ManagedConnectionFactory());
        DB2ManagedConnectionFactory b = configure(new DB2ManagedConnectionFactory());
        b.setDatabaseName(a.getDatabaseName());
        b.setDynamicSections(Integer.valueOf(5));
        assertFalse(a.equals(b));
        b = configure(new DB2ManagedConnectionFactory());
        b.setDatabaseName(a.getDatabaseName());
        b.setWithHoldCursors(Boolean.TRUE);
        assertFalse(a.equals(b));

        // Sybase and SQL Server factories with the same settings must still differ, because they
        // belong to different connectors.
        SybaseManagedConnectionFactory sybase = configure(new SybaseManagedConnectionFactory());
        SQLServerManagedConnectionFactory sqlServer = configure(new SQLServerManagedConnectionFactory());
        sqlServer.setDatabaseName(sybase.getDatabaseName());
        assertFalse("factories of other connectors differ", sybase.equals(sqlServer));
    }

    @Test
    public void db2KeepsOldValueOnNullOrEmptyWhileInformixPassesNull() throws Exception {
        // The DB2 setters ignore empty and null input: PKG, then "", then null leaves PKG, and the
        // same holds for the Boolean and Integer settings. The Informix setter below stores null.
        DB2ManagedConnectionFactory db2 = new DB2ManagedConnectionFactory();
        db2.setPackageName("PKG");
        db2.setPackageName("");
        db2.setPackageName(null);
        db2.setReplacePackage(Boolean.TRUE);
        db2.setReplacePackage(null);
        db2.setDynamicSections(Integer.valueOf(9));
        db2.setDynamicSections(null);
        assertEquals("PKG", db2.getPackageName());
        assertEquals(Boolean.TRUE, db2.getReplacePackage());
        assertEquals(Integer.valueOf(9), db2.getDynamicSections());

        InformixManagedConnectionFactory informix = new InformixManagedConnectionFactory();
        informix.setInformixServer("ol_server");
        informix.setInformixServer(null);
        assertNull(informix.getInformixServer());
    }

    @Test
    public void objectFactoryLeavesOtherObjectsToOtherFactories() throws Exception {
        JCAConnectionFactoryObjectFactory objectFactory = new JCAConnectionFactoryObjectFactory();

        // Anything that is not a Reference, or a Reference to some other class, yields null, which
        // under JNDI leaves the object to other factories.
        assertNull(objectFactory.getObjectInstance("not a reference", null, null, null));
        assertNull(objectFactory.getObjectInstance(new Reference("java.lang.String"), null, null, null));
    }
}
