package com.sun.sql.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A resource that lies beside a class.
 */
public class UtilResource {

    private static String footprint = "$Revision:   3.0.0.0  $";

    // The class the resource name is resolved against.
    private Class c;

    // The resource name.
    private String name;

    public UtilResource(Class c, String name) {
        this.c = c;
        this.name = name;
    }

    /**
     * Reads the resource as a properties file. A missing resource throws an IOException.
     */
    public Properties getAsProperties() throws IOException {
        InputStream in = c.getResourceAsStream(name);

        if (in == null) {
            throw new IOException("Resource not found: " + name);
        }

        Properties p = new Properties();
        try {
            p.load(in);
        }
        finally {
            in.close();
        }

        return p;
    }
}
