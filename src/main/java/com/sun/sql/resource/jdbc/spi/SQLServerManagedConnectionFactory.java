/*
 * Specializes the generic managed connection factory for a SQLServerDataSource, which is created
 * in the constructor and passed to the superclass with the connector name "SQLServer". Each getter
 * reads from that data source and each setter writes to it. Enter, value and exit lines go to the
 * logger only while a log writer is set. The Boolean and Integer getters wrap the data source's
 * values in new wrapper objects.
 */
package com.sun.sql.resource.jdbc.spi;

import com.sun.sql.jdbcx.base.BaseDataSource;
import com.sun.sql.jdbcx.sqlserver.SQLServerDataSource;

public class SQLServerManagedConnectionFactory extends JCAManagedConnectionFactory {

    private static String footprint = "$Revision:   3.4.1.0  $";

    public SQLServerManagedConnectionFactory() {
    	super("SQLServer", new SQLServerDataSource());
    }

    public String getSelectMethod()
   {
      // The cast holds because the constructor stores a SQLServerDataSource as nativeDataSource.
      return (((SQLServerDataSource)nativeDataSource).getSelectMethod());
   }

   public void setSelectMethod(final String selectMethod)
   {
      // Tracing is optional; the data source is updated whether or not a log writer is set.
      if (logger.getLogWriter() != null)
      {
	logger.printEnter("ManagedConnectionFactory.setSelectMethod(String selectMethod)");
	logger.println("selectMethod = " + selectMethod);
      }

      ((SQLServerDataSource)nativeDataSource).setSelectMethod(selectMethod);
      
      if (logger.getLogWriter() != null)
      {
         logger.printExit("ManagedConnectionFactory.setSelectMethod");
      }
   }

      public String getCodePageOverride()
   {
      return (((SQLServerDataSource)nativeDataSource).getCodePageOverride());
   }

   /**
    * Code page override is one of the two properties behind equality and the hash string, so
    * setting it changes which factories match.
    */
   public void setCodePageOverride(final String codePageOverride)
   {
      if (logger.getLogWriter() != null)
      {
	logger.printEnter("ManagedConnectionFactory.setCodePageOverride(String codePageOverride)");
	logger.println("codePageOverride = " + codePageOverride);
      }

      ((SQLServerDataSource)nativeDataSource).setCodePageOverride(codePageOverride);
      
      if (logger.getLogWriter() != null)
      {
         logger.printExit("ManagedConnectionFactory.setCodePageOverride");
      }
   }
   
   public Boolean getSendStringParametersAsUnicode()
   {
      // A new Boolean is built on every call, so callers should compare results with equals, not
      // ==.
      return (new Boolean (((SQLServerDataSource)nativeDataSource).getSendStringParametersAsUnicode()));
   }

   public void setSendStringParametersAsUnicode(final Boolean fflag)
   {
      if (logger.getLogWriter() != null)
      {
      // The flag is unwrapped only for the trace line. With a log writer set, a null argument
      // throws NullPointerException here before the data source is changed.
      boolean flag = fflag.booleanValue();
	logger.printEnter("ManagedConnectionFactory.setSendStringParametersAsUnicode(Boolean flag)");
	logger.println("flag = " + flag);
      }

      ((SQLServerDataSource)nativeDataSource).setSendStringParametersAsUnicode(fflag);
      
      if (logger.getLogWriter() != null)
      {
         logger.printExit("ManagedConnectionFactory.setSendStringParametersAsUnicode");
      }
   }

   public Boolean getUseServerSideUpdatableCursors()
   {
      // This uses the same wrapping as getSendStringParametersAsUnicode: a fresh Boolean on each
      // call.
      return (new Boolean (((SQLServerDataSource)nativeDataSource).getUseServerSideUpdatableCursors()));
   }
   
   public void setUseServerSideUpdatableCursors(final Boolean fflag)
   {
      if (logger.getLogWriter() != null)
      {
      // As in setSendStringParametersAsUnicode, a null argument fails here only when logging is
      // on.
      boolean flag = fflag.booleanValue();
	logger.printEnter("ManagedConnectionFactory.setUseServerSideUpdatableCursors(Boolean flag)");
	logger.println("flag = " + flag);
      }

      ((SQLServerDataSource)nativeDataSource).setUseServerSideUpdatableCursors(fflag);
      
      if (logger.getLogWriter() != null)
      {
         logger.printExit("ManagedConnectionFactory.setUseServerSideUpdatableCursors");
      }
   }

   public String getProgramName()
   {
      return (((SQLServerDataSource)nativeDataSource).getProgramName());
   }

   public void setProgramName(final String programName)
   {
      if (logger.getLogWriter() != null)
      {
	logger.printEnter("ManagedConnectionFactory.setProgramName(String programName)");
	logger.println("programName = " + programName);
      }

      ((SQLServerDataSource)nativeDataSource).setProgramName(programName);
      
      if (logger.getLogWriter() != null)
      {
         logger.printExit("ManagedConnectionFactory.setProgramName");
      }
   }

   public String getWSID()
   {
      return (((SQLServerDataSource)nativeDataSource).getWSID());
   }

    public void setWSID(final String wsid)
   {
      if (logger.getLogWriter() != null)
      {
	logger.printEnter("ManagedConnectionFactory.setWSID(String wsid)");
	logger.println("WSID = " + wsid);
      }

      ((SQLServerDataSource)nativeDataSource).setWSID(wsid);
      
      if (logger.getLogWriter() != null)
      {
         logger.printExit("ManagedConnectionFactory.setWSID");
      }
   }

    public String getNetAddress()
   {
      return (((SQLServerDataSource)nativeDataSource).getNetAddress());
   }

    public void setNetAddress(final String netAddress)
   {
      if (logger.getLogWriter() != null)
      {
	logger.printEnter("ManagedConnectionFactory.setNetAddress(String netAddress)");
	logger.println("netAddress = " + netAddress);
      }

      ((SQLServerDataSource)nativeDataSource).setNetAddress(netAddress);
      
      if (logger.getLogWriter() != null)
      {
         logger.printExit("ManagedConnectionFactory.setNetAddress");
      }
   }

    public Integer getHostProcess()
   {
      // Wraps the data source's host process value in a new Integer on each call.
      return (new Integer (((SQLServerDataSource)nativeDataSource).getHostProcess()));
   }

    public void setHostProcess(final Integer hostProcess)
   {
      if (logger.getLogWriter() != null)
      {
	logger.printEnter("ManagedConnectionFactory.setHostProcess(String hostProcess)");
	// intValue is called only for tracing, so a null hostProcess throws here only while a log
	// writer is set.
	logger.println("hostProcess = " + hostProcess.intValue());
      }

      ((SQLServerDataSource)nativeDataSource).setHostProcess(hostProcess);
      
      if (logger.getLogWriter() != null)
      {
         logger.printExit("ManagedConnectionFactory.setHostProcess");
      }
   }

    /**
     * SelectMethod and CodePageOverride decide equality, so factories that differ in Unicode,
     * cursor, program, WSID, address or host-process settings compare equal. Returns false unless
     * both are SQLServerDataSource. Two null values count as equal.
     */
    protected boolean implCompareProperties(final BaseDataSource ds1, final BaseDataSource ds2) {
        SQLServerDataSource sds1;
        SQLServerDataSource sds2;
 
        // instanceof is false for null, so a null data source on either side gives false.
        if (ds1 instanceof SQLServerDataSource && ds2 instanceof SQLServerDataSource) {
            sds1 = (SQLServerDataSource) ds1;
            sds2 = (SQLServerDataSource) ds2;
 
            if (!JCAUtil.isEqual(sds1.getSelectMethod(),
                                 sds2.getSelectMethod())) {
                return false;
            }

            // For example, selectMethod "cursor" on both sides, with the override null on one side
            // and set on the other, passes the first test and fails here.
            if (!JCAUtil.isEqual(sds1.getCodePageOverride(), sds2.getCodePageOverride())) {
                return false;
            }
 
            return true;
        }

        return false;
    }
 
    /**
     * Uses the same properties as implCompareProperties, so equal factories give equal hash strings.
     * Returns an empty string when the data source is of another type.
     */
    protected String implGetHashString() {
 
        if (nativeDataSource instanceof SQLServerDataSource) {
            // String concatenation turns null into "null", so selectMethod "cursor" with no
            // override gives "cursornull". Different pairs can also join to the same string, which
            // a hash tolerates.
            return ((SQLServerDataSource)nativeDataSource).getSelectMethod()
                + ((SQLServerDataSource)nativeDataSource).getCodePageOverride();
        }
        else {
            return "";
        }
    }
}
