/*
 * Static helpers for the managed connection factories: a null-safe equality test, building the
 * JNDI Reference that recreates a connection factory, and finding a factory's password credential
 * in a security Subject.
 */
package com.sun.sql.resource.jdbc.spi;

import java.util.Iterator;
import java.util.Set;

import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.resource.ResourceException;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

public class JCAUtil {

    	private static String footprint = "$Revision:   3.0.4.0  $";

    	/**
    	 * Two nulls are equal and null against non-null is not; otherwise o1.equals(o2) decides.
    	 */
    	public static boolean isEqual(final Object o1, final Object o2) {

        	if (o1 == null) {
			return (o2 == null);
		}

        	return o1.equals(o2);
    	}

    	public static Reference createConnectionFactoryReference(final JCAManagedConnectionFactory mcf)
    	{
        	Reference reference;
		String className;
		Reference dataSourceReference;
 
        	reference = new Reference("com.sun.sql.resource.jdbc.JCAConnectionFactory",
                                 	   "com.sun.sql.resource.jdbc.JCAConnectionFactoryObjectFactory",
				 	   null);
		// The class name follows the subclass pattern, so connectorName "SQLServer" gives
		// com.sun.sql.resource.jdbc.spi.SQLServerManagedConnectionFactory.
		className = "com.sun.sql.resource.jdbc.spi." + mcf.connectorName + "ManagedConnectionFactory";
        	reference.add(new StringRefAddr("managedConnectionFactoryClassName", className));

		// Copy the data source's reference addresses.
        	dataSourceReference = mcf.getDataSourceReference();
        	// The copied addresses come after managedConnectionFactoryClassName, which stays at
        	// index 0.
        	for (int i = 0; i < dataSourceReference.size(); i++) {
            		reference.add(dataSourceReference.get(i));
		}

        	return reference;
    	}
 
    	public static PasswordCredential getPasswordCredential(final Subject subject,
								  final JCAManagedConnectionFactory mcf)
    	throws ResourceException {

        	PasswordCredential passwordCredential;
    
        	if (subject != null) {
        	   	// Only private credentials of type PasswordCredential are searched, and the first
        	   	// one whose factory equals mcf wins. A null subject or no match returns null.
        	   	for (Iterator i = subject.getPrivateCredentials(PasswordCredential.class).iterator();
	   			i.hasNext(); ) {
	       			passwordCredential = (PasswordCredential) i.next();
				
	       			if (mcf.equals(passwordCredential.getManagedConnectionFactory())) { 
		   			return passwordCredential;
				}
			}
		}

        	return null;
    	}

}
