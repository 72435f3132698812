package com.sun.sql.resource.jdbc.spi;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the text of a message by its id in the localized bundle. The arguments are filled in
 * by JCAMessages.
 */
public class JCALocalMessages {

    private static String footprint = "$Revision:   3.0.0.0  $";

    // The bundle holding the message text, keyed by message id.
    private ResourceBundle resourceBundle;

    public void setResourceBundle(ResourceBundle resourceBundle) {
        this.resourceBundle = resourceBundle;
    }

    /**
     * Returns the unformatted text of the message; an unknown id throws MissingResourceException.
     */
    public String getString(int msgID, String[] args) throws MissingResourceException {
        return resourceBundle.getString(String.valueOf(msgID));
    }
}
