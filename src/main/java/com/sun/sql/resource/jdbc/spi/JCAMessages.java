/*
 * Builds the connector's localized error messages. Message text is looked up by number in a
 * resource bundle shared by all instances, then prefixed with a tag naming the connector and
 * filled in with MessageFormat.
 */
package com.sun.sql.resource.jdbc.spi;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class JCAMessages {

	private static String footprint = "$Revision:   3.2.4.0  $";

    	// The name of the connector.
    	private String connectorName;

    	// Resource bundle for localized message text.
    	private static JCALocalMessages localMessages;

    static {
        ResourceBundle localMessageBundle;

	// The bundle is loaded once, at class initialization; if it is absent, getBundle throws and
	// the class cannot be used.
	localMessageBundle = ResourceBundle.getBundle("com.sun.sql.resource.jdbc.spi.JCALocal");	
	localMessages = new JCALocalMessages();
	localMessages.setResourceBundle(localMessageBundle);
    }

    public JCAMessages(final String connectorName) {
    	this.connectorName = connectorName;
    }

    public String getMessage(int msgID, String[] args) {

	String msg;

    	try {
	    msg = localMessages.getString(msgID, args);
    	}
    	catch (MissingResourceException ex) {
            msg = "(Internal Error) Message not found.";
            // Dropping the args keeps the fallback text from being run through MessageFormat.
            args = null;
    	}

        return formatMessage(msg, args);
    }

    protected String formatMessage(String msg, String[] args) {

	String preString;

    	if (connectorName == null) {
            	preString = "[DataDirect][Common JDBC Resource Adaptor]";
    	} else {
            	preString = "[DataDirect][" + connectorName + " Resource Adaptor]";
    	}
    	msg = preString + msg;	

    	// With args, the prefix is formatted too, so braces or quotes in connectorName would be
    	// read as MessageFormat syntax.
    	if (args != null) {
            	return MessageFormat.format(msg, args);
    	}
    	
    	return msg;
    }

}
