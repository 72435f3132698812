package com.sun.sql.resource.jdbc;

import com.sun.sql.resource.jdbc.spi.JCAManagedConnectionFactory;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * The ObjectFactory implementation that can construct a ConnectionFactory
 * object from a retrieved Reference.
 * It instantiates the ManagedConnectionFactory class named in the Reference,
 * sets its bean properties from the Reference addresses, and then invokes
 * createConnectionFactory on it.
 */
public class JCAConnectionFactoryObjectFactory implements ObjectFactory {
    private static String footprint = 
        "$Revision:   3.1.4.0  $";

  //*********************************************************************
  //**                javax.naming.spi.ObjectFactory Interface Methods  **
  //*********************************************************************
  public Object getObjectInstance(Object object, Name name, Context context, 
                                  Hashtable environment)
                   throws Exception {
    // Returning null for anything else follows the JNDI ObjectFactory contract and lets other
    // factories try.
    if (!(object instanceof Reference))
      return null;

    Reference reference = (Reference)object;

    //null is returned when the Reference is not for a JCAConnectionFactory
    Object connectionFactory = null;

    // The Reference must carry a "managedConnectionFactoryClassName" address. The named class
    // needs a public no-argument constructor and must extend JCAManagedConnectionFactory.
    if (JCAConnectionFactory.class.getName().
          equals( reference.getClassName() )) {
      //---------------------------------------------------------------
      //Instantiate the ManagedConnectionFactory and set its bean
      //properties from the addresses of the Reference.
      //---------------------------------------------------------------
      JCAManagedConnectionFactory factory = (JCAManagedConnectionFactory) 
        Class.forName( ((String)(reference.get
            ("managedConnectionFactoryClassName").getContent())) ).newInstance();
      BeanInfo binfo = Introspector.getBeanInfo(factory.getClass());
      PropertyDescriptor[] pds = binfo.getPropertyDescriptors();

      int size = reference.size();
      // One argument array is reused; each invoke completes before the next iteration overwrites
      // it.
      Object[] arg = new Object[1];
      for(int i=0; i<size;i++){	
        RefAddr refAddr = reference.get(i);
        String type = refAddr.getType();

	// Every other address is taken as a bean property with String content. Names with no matching
	// property are skipped, and for a repeated name the later address wins.
	if( !"managedConnectionFactoryClassName".equals(type) ) {
          String strValue = (String) refAddr.getContent();

          PropertyDescriptor pd = getPropertyDesc(pds, type);
          if(pd != null) {
            Method wmethod = pd.getWriteMethod();
            Class propType = pd.getPropertyType();
            // Only Integer, Boolean and String properties are converted; for example "30" becomes
            // Integer 30. Boolean.valueOf yields false for anything but "true" in any case.
            // Primitive int or boolean properties end in the NamingException.
            if(propType == Integer.class)
              arg[0] = Integer.valueOf(strValue);
            else if(propType == Boolean.class)
              arg[0] = Boolean.valueOf(strValue);
            else if(propType == String.class)
              arg[0] = strValue;
            else
              throw new NamingException("Error initializing ConnectionFactory");

            wmethod.invoke(factory, arg);
          }
        } //end if
      } //end for

      connectionFactory = factory.createConnectionFactory();
    }
    else {
      return null;
    }

    return connectionFactory;
  }

    private PropertyDescriptor getPropertyDesc(PropertyDescriptor[] pds, String type)
      throws Exception 
    {
      PropertyDescriptor retPd = null;

      for (int i = 0; i < pds.length; i++) {
        PropertyDescriptor pd = pds[i];

        String pdName = pd.getName();
        // Matching is exact and case-sensitive on the bean property name; the first match wins,
        // and null means no such property.
        if ( type.equals(pdName) ) {
          retPd = pd;
          break;
        }
      }

      return retPd;
    }

}
