/*
 * Opens a JDBC connection from the configured vendor, host, port, database name and credentials,
 * loading the matching driver class first.
 */
package com.quanotro.datamart.util;

import com.quanotro.datamart.exception.DataMartException;
import com.quanotro.datamart.jaxb.DbVendorType;

import java.sql.DriverManager;
import java.sql.SQLException;

public class DBConnection extends Connection {
		
	public DBConnection(com.quanotro.datamart.jaxb.ConnectionType conntectionConfig) {
		super(ConnectionType.DB, conntectionConfig);		
	}

	@Override
	public Object getConnection() throws DataMartException {
		
		java.sql.Connection connection = null;
		
		// Each vendor uses its own URL shape; for url dbhost, port 1521 and database MART, the
		// Oracle branch builds jdbc:oracle:thin:@dbhost:1521:MART, with the database name in the
		// SID position.
		if(DbVendorType.ORACLE == connectionConfig.getDbVendor() ) {
			String connectURL = "jdbc:oracle:thin:@"+connectionConfig.getUrl()+":"+connectionConfig.getPort()+":"+ connectionConfig.getDatabaseName();
			try {
				// Load the Oracle Driver
				Class.forName("oracle.jdbc.driver.OracleDriver");
	            // Establish a connection
				connection  = DriverManager.getConnection(connectURL, connectionConfig.getUser(), connectionConfig.getPassword());				
			} catch (ClassNotFoundException e) {
				// A missing driver class and a failed login are both wrapped in DataMartException
				// under the same SQL Error category.
				throw new DataMartException("SQL Error",e.getMessage(),e);
			} catch (SQLException e) {
				throw new DataMartException("SQL Error",e.getMessage(),e);
			}
		}else if(DbVendorType.DB_2 == connectionConfig.getDbVendor()) {
			String connectURL="jdbc:db2://"+ connectionConfig.getUrl()+":"+connectionConfig.getPort()+"/"+connectionConfig.getDatabaseName();
			try {
				Class.forName("com.ibm.db2.jcc.DB2Driver");
				connection = DriverManager.getConnection(connectURL, connectionConfig.getUser(),connectionConfig.getPassword());
			} catch (ClassNotFoundException e) {
				throw new DataMartException("SQL Error",e.getMessage(),e);
			} catch (SQLException e) {
				throw new DataMartException("SQL Error",e.getMessage(),e);
			}
		}else if(DbVendorType.MSSQL == connectionConfig.getDbVendor()) {
			// SQL Server takes the database as a DatabaseName property after a semicolon.
			String connectURL = "jdbc:sqlserver://" + connectionConfig.getUrl() + ":"+ connectionConfig.getPort() +";DatabaseName="+connectionConfig.getDatabaseName();		
			try {				
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
				connection = DriverManager.getConnection(connectURL, connectionConfig.getUser(), connectionConfig.getPassword());				
			} catch (ClassNotFoundException e) {
				throw new DataMartException("SQL Error",e.getMessage(),e);
			} catch (SQLException e) {
				throw new DataMartException("SQL Error",e.getMessage(),e);
			}
		}
		// For any other vendor no branch runs and null is returned.
		return connection;
	}		
}
