/*
 * Specializes the generic managed connection factory for a SybaseDataSource, which is created in
 * the constructor and passed to the superclass with the connector name "Sybase". The SelectMethod,
 * PrepareMethod and CodePageOverride accessors forward to that data source. Each setter traces its
 * call and value through the logger only while a log writer is set. Comparison and the hash string
 * rest on the same two properties, which keeps them consistent.
 */
package com.sun.sql.resource.jdbc.spi;

import com.sun.sql.jdbcx.base.BaseDataSource;
import com.sun.sql.jdbcx.sybase.SybaseDataSource;

public class SybaseManagedConnectionFactory extends JCAManagedConnectionFactory {

    private static String footprint = "$Revision:   3.2.1.1  $";

    public SybaseManagedConnectionFactory() {
    	super("Sybase", new SybaseDataSource());	    
    }

    public String getSelectMethod()
   	{
      // The cast holds because the constructor stores a SybaseDataSource as nativeDataSource.
      return (((SybaseDataSource)nativeDataSource).getSelectMethod());
   	}

    public void setSelectMethod(final String selectMethod)
   	{
      // Tracing is optional; the value reaches the data source whether or not a log writer is set.
      if (logger.getLogWriter() != null)
      {
	logger.printEnter("ManagedConnectionFactory.setSelectMethod(String selectMethod)");
	logger.println("selectMethod = " + selectMethod);
      }

      ((SybaseDataSource)nativeDataSource).setSelectMethod(selectMethod);
      
      if (logger.getLogWriter() != null)
      {
         logger.printExit("ManagedConnectionFactory.setSelectMethod");
      }
   	}

   	public String getPrepareMethod()
   	{
      return (((SybaseDataSource)nativeDataSource).getPrepareMethod());
   	}

   	/**
   	 * PrepareMethod is stored on the data source but left out of comparison and hashing, so
   	 * changing it does not change which factories match.
   	 */
   	public void setPrepareMethod(final String prepareMethod)
   	{
      if (logger.getLogWriter() != null)
      {
	logger.printEnter("ManagedConnectionFactory.setPrepareMethod(String prepareMethod)");
	logger.println("prepareMethod = " + prepareMethod);
      }

      ((SybaseDataSource)nativeDataSource).setPrepareMethod(prepareMethod);
      
      if (logger.getLogWriter() != null)
      {
         logger.printExit("ManagedConnectionFactory.setPrepareMethod");
      }
   	}

   	public String getCodePageOverride()
   	{
      return (((SybaseDataSource)nativeDataSource).getCodePageOverride());
   	}

   	/**
   	 * Unlike PrepareMethod, this value takes part in both implCompareProperties and
   	 * implGetHashString.
   	 */
   	public void setCodePageOverride(final String codePageOverride)
   	{
      if (logger.getLogWriter() != null)
      {
	logger.printEnter("ManagedConnectionFactory.setCodePageOverride(String codePageOverride)");
	logger.println("codePageOverride = " + codePageOverride);
      }

      ((SybaseDataSource)nativeDataSource).setCodePageOverride(codePageOverride);
      
      if (logger.getLogWriter() != null)
      {
         logger.printExit("ManagedConnectionFactory.setCodePageOverride");
      }
   	}

    /**
     * SelectMethod and CodePageOverride decide equality, so factories that differ just in
     * PrepareMethod compare equal. Returns false unless both are SybaseDataSource. Two null
     * values count as equal.
     */
    protected boolean implCompareProperties(final BaseDataSource ds1, final BaseDataSource ds2) {
    	SybaseDataSource sds1;
    	SybaseDataSource sds2;
 
        // A null argument on either side fails instanceof, which gives false.
        if (ds1 instanceof SybaseDataSource && ds2 instanceof SybaseDataSource) {
            sds1 = (SybaseDataSource) ds1;
            sds2 = (SybaseDataSource) ds2;
 
            if (!JCAUtil.isEqual(sds1.getSelectMethod(),
                                 sds2.getSelectMethod())) {
                return false;
            }

            if (!JCAUtil.isEqual(sds1.getCodePageOverride(), sds2.getCodePageOverride())) {
                return false;
            }
 
            return true;
        }

        return false;
     }
 
     /**
      * Uses the same properties as implCompareProperties, so equal factories give equal hash
      * strings. Returns an empty string when the data source is of another type.
      */
     protected String implGetHashString() {
 
        if (nativeDataSource instanceof SybaseDataSource) {
            // Null parts become the text "null" in the concatenation, so a factory with both
            // properties null hashes to "nullnull".
            return ((SybaseDataSource)nativeDataSource).getSelectMethod()
                + ((SybaseDataSource)nativeDataSource).getCodePageOverride();
        }
        else {
            return "";
        }
     }

}
