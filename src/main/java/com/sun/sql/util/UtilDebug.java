package com.sun.sql.util;

/**
 * Debugging checks shared by the resource adaptor classes.
 */
public class UtilDebug {

    private static String footprint = "$Revision:   3.0.0.0  $";

    /**
     * Throws an Error carrying the message when the condition does not hold.
     */
    public static void assert_(String message, boolean condition) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }
}
