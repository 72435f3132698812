package com.sun.sql.resource.jdbc.spi;

import java.io.PrintWriter;

/**
 * Writes the trace of the resource adaptor to a log writer. Nothing is written while the writer is
 * null.
 */
public class JCALogger {

    private static String footprint = "$Revision:   3.0.0.0  $";

    // The log writer; it belongs to the caller and is never closed here.
    private PrintWriter logWriter;

    public JCALogger() {
        this(null);
    }

    public JCALogger(PrintWriter logWriter) {
        this.logWriter = logWriter;
    }

    public PrintWriter getLogWriter() {
        return logWriter;
    }

    public void println(String message) {
        if (logWriter != null) {
            logWriter.println(message);
            logWriter.flush();
        }
    }

    public void printEnter(String method) {
        println("Enter: " + method);
    }

    public void printExit(String method) {
        println("Exit: " + method);
    }

    public void printExit(String method, Object value) {
        println("Exit: " + method + " returns " + value);
    }

    /**
     * Flushes and lets go of the log writer.
     */
    public void cleanup() {
        if (logWriter != null) {
            logWriter.flush();
        }
        logWriter = null;
    }
}
