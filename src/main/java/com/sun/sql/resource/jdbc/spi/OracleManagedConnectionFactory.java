/*
 * Specializes the generic managed connection factory for an OracleDataSource, which it creates and
 * hands to the superclass together with the connector name "Oracle". Its property accessors
 * forward to that data source, and the setters trace through the logger only while a log writer is
 * set. Only the SID takes part in comparing two factories and in their hash string.
 */
package com.sun.sql.resource.jdbc.spi;

import com.sun.sql.jdbcx.base.BaseDataSource;
import com.sun.sql.jdbcx.oracle.OracleDataSource;

public class OracleManagedConnectionFactory extends JCAManagedConnectionFactory {

    private static String footprint = "$Revision:   3.2.1.0  $";

    public OracleManagedConnectionFactory() {
    	super("Oracle", new OracleDataSource());	    
    }

    public String getSID()
   {
      // The cast holds because the constructor stores an OracleDataSource as nativeDataSource.
      return (((OracleDataSource)nativeDataSource).getSID());
   }

   public void setSID(final String sid)
   {
      // Tracing is optional; the value reaches the data source whether or not a log writer is set.
      if (logger.getLogWriter() != null)
      {
	logger.printEnter("ManagedConnectionFactory.setSID(String sid)");
	logger.println("sid = " + sid);
      }

      ((OracleDataSource)nativeDataSource).setSID(sid);
      
      if (logger.getLogWriter() != null)
      {
         logger.printExit("ManagedConnectionFactory.setSID");
      }
   }

    public String getFetchTSWTZasTimestamp()
   {
      return (((OracleDataSource)nativeDataSource).getFetchTSWTZasTimestamp());
   }

   public void setFetchTSWTZasTimestamp(final String fetchTSWTZasTimestamp)
   {
      if (logger.getLogWriter() != null)
      {
	logger.printEnter("ManagedConnectionFactory.setFetchTSWTZasTimestamp(String sid)");
	logger.println("fetchTSWTZasTimestamp = " + fetchTSWTZasTimestamp);
      }

      ((OracleDataSource)nativeDataSource).setFetchTSWTZasTimestamp(fetchTSWTZasTimestamp);
      
      if (logger.getLogWriter() != null)
      {
         logger.printExit("ManagedConnectionFactory.setFetchTSWTZasTimestamp");
      }
   }

    public String getrefCursorSupport()
   {
      return (((OracleDataSource)nativeDataSource).getrefCursorSupport());
   }

   public void setrefCursorSupport(final String refCursorSupport)
   {
      if (logger.getLogWriter() != null)
      {
	logger.printEnter("ManagedConnectionFactory.setrefCursorSupport(String sid)");
	logger.println("refCursorSupport = " + refCursorSupport);
      }

      ((OracleDataSource)nativeDataSource).setrefCursorSupport(refCursorSupport);
      
      if (logger.getLogWriter() != null)
      {
         logger.printExit("ManagedConnectionFactory.setrefCursorSupport");
      }
   }

    protected boolean implCompareProperties(final BaseDataSource ds1, final BaseDataSource ds2) {
        OracleDataSource ods1;
        OracleDataSource ods2;
 
        // Returns false when either side is not an OracleDataSource, including when one is null,
        // since instanceof is false for null.
        if (ds1 instanceof OracleDataSource && ds2 instanceof OracleDataSource) {
            ods1 = (OracleDataSource) ds1;
            ods2 = (OracleDataSource) ds2;
 
            // Only the SID is compared, so factories that differ just in FetchTSWTZasTimestamp or
            // refCursorSupport compare equal. Two null SIDs count as equal.
            if (!JCAUtil.isEqual(ods1.getSID(),
                                 ods2.getSID())) {
                return false;
            }
 
            return true;
        }

        return false;
    }
 
    protected String implGetHashString() {
 
        // The SID is returned as is, so a null SID gives null rather than the empty string used
        // for other types.
        if (nativeDataSource instanceof OracleDataSource) {
            return ((OracleDataSource)nativeDataSource).getSID();
        }
        else {
            return "";
        }
    }

}
