package com.sun.sql.resource.jdbc.spi;

import java.sql.SQLException;

import javax.resource.ResourceException;
import javax.resource.spi.EISSystemException;
import javax.resource.spi.IllegalStateException;
import javax.resource.spi.ResourceAdapterInternalException;

/**
 * Builds the exceptions of one connector, each with a message from the bundle JCALocal that
 * carries the connector's name.
 */
public class JCAExceptions {

    private static String footprint = "$Revision:   3.0.0.0  $";

    // The messages of this connector.
    private JCAMessages messages;

    public JCAExceptions(String connectorName) {
        messages = new JCAMessages(connectorName);
    }

    public ResourceException getException(int id, int type) {
        return getException(null, id, type);
    }

    /**
     * Returns a ResourceException with message id as its text and error code, and the cause's
     * message as {0}. The type picks the class: 0 IllegalStateException, 1 EISSystemException,
     * 2 ResourceAdapterInternalException.
     */
    public ResourceException getException(Exception cause, int id, int type) {
        String[] args = (cause == null) ? null : new String[] { cause.getMessage() };
        String message = messages.getMessage(id, args);
        ResourceException re;

        switch (type) {
        case 0:
            re = new IllegalStateException(message, cause);
            break;
        case 1:
            re = new EISSystemException(message, cause);
            break;
        default:
            re = new ResourceAdapterInternalException(message, cause);
        }
        re.setErrorCode(String.valueOf(id));

        return re;
    }

    /**
     * Converts a ResourceException for the java.sql interfaces, keeping the SQLState and error
     * code of the database's SQLException where that is its cause.
     */
    public static SQLException getSQLExceptionFromResourceException(ResourceException re) {
        SQLException sqle;

        if (re.getCause() instanceof SQLException) {
            SQLException cause = (SQLException) re.getCause();
            sqle = new SQLException(re.getMessage(), cause.getSQLState(), cause.getErrorCode());
        }
        else {
            sqle = new SQLException(re.getMessage());
        }
        sqle.initCause(re);

        return sqle;
    }
}
