/*
 * Stand-in for the JDBC driver's base data source, which no package registry serves. It keeps the
 * properties that the resource adaptor sets and hands the connection work to an H2 server at
 * serverName and portNumber.
 */
package com.sun.sql.jdbcx.base;

import com.ddtek.jdbc.extensions.ExtEmbeddedConnection;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.XAConnection;

import org.h2.jdbcx.JdbcDataSource;

public class BaseDataSource implements Serializable {

    // The properties that are set, by bean property name.
    private TreeMap properties = new TreeMap();

    protected void setProperty(String name, Object value) {
        if (value == null) {
            properties.remove(name);
        }
        else {
            properties.put(name, value);
        }
    }

    protected String getString(String name) {
        return (String) properties.get(name);
    }

    protected boolean getBoolean(String name) {
        return Boolean.TRUE.equals(properties.get(name));
    }

    protected int getInt(String name) {
        Integer i = (Integer) properties.get(name);
        return (i == null) ? 0 : i.intValue();
    }

    public String getServerName() { return getString("serverName"); }
    public void setServerName(String serverName) { setProperty("serverName", serverName); }

    public int getPortNumber() { return getInt("portNumber"); }
    public void setPortNumber(int portNumber) { setProperty("portNumber", Integer.valueOf(portNumber)); }

    public String getDatabaseName() { return getString("databaseName"); }
    public void setDatabaseName(String databaseName) { setProperty("databaseName", databaseName); }

    public String getUser() { return getString("user"); }
    public void setUser(String user) { setProperty("user", user); }

    public String getPassword() { return getString("password"); }
    public void setPassword(String password) { setProperty("password", password); }

    public int getLoginTimeout() { return getInt("loginTimeout"); }
    public void setLoginTimeout(int seconds) { setProperty("loginTimeout", Integer.valueOf(seconds)); }

    /**
     * Opens an XA connection to the H2 server named by the settings. The database is kept in the
     * server's memory while it runs.
     */
    public XAConnection getXAConnection(String user, String password) throws SQLException {
        JdbcDataSource h2 = new JdbcDataSource();
        h2.setURL("jdbc:h2:tcp://" + getServerName() + ":" + getPortNumber() + "/mem:"
            + getDatabaseName() + ";DB_CLOSE_DELAY=-1");
        h2.setLoginTimeout(getLoginTimeout());

        return (XAConnection) forward(XAConnection.class, h2.getXAConnection(user, password));
    }

    /**
     * A reference with one address for each property that is set.
     */
    public Reference getReference() {
        Reference reference = new Reference(getClass().getName(), null, null);

        for (Iterator i = properties.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            reference.add(new StringRefAddr((String) entry.getKey(), String.valueOf(entry.getValue())));
        }

        return reference;
    }

    private static Object forward(Class type, Object target) {
        return Proxy.newProxyInstance(BaseDataSource.class.getClassLoader(),
                                      new Class[] { type, ExtEmbeddedConnection.class },
                                      new Forward(target));
    }

    /**
     * Hands each call on to H2; the connections it returns also implement ExtEmbeddedConnection.
     */
    private static class Forward implements InvocationHandler {

        private Object target;

        Forward(Object target) {
            this.target = target;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // The embedded licence lock: no key opens it.
            if (method.getDeclaringClass() == ExtEmbeddedConnection.class) {
                return Boolean.FALSE;
            }

            Object result;
            try {
                result = method.invoke(target, args);
            }
            catch (InvocationTargetException e) {
                throw e.getCause();
            }

            if (result instanceof Connection) {
                return forward(Connection.class, result);
            }

            return result;
        }
    }
}
