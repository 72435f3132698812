/*
 * Carries the user and password of one connection request, with value equality on both fields,
 * which is what lets matchManagedConnections find a pooled connection opened with the same
 * credentials.
 */
package com.sun.sql.resource.jdbc.spi;

import javax.resource.spi.ConnectionRequestInfo;

/**
 * The user and password that a connection is requested with.
 */
public class JCAConnectionRequestInfo implements ConnectionRequestInfo {

    private static String footprint = "$Revision:   3.0.0.0  $";

    private String user;

    private String password;

    public JCAConnectionRequestInfo(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof JCAConnectionRequestInfo)) {
            return false;
        }

        JCAConnectionRequestInfo other = (JCAConnectionRequestInfo) obj;
        return JCAUtil.isEqual(user, other.user) && JCAUtil.isEqual(password, other.password);
    }

    public int hashCode() {
        // String.valueOf turns a null field into "null", so hashing never fails; user "sa" with
        // password "sa" hashes the text "sasa".
        return (String.valueOf(user) + String.valueOf(password)).hashCode();
    }
}
