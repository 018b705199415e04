package com.quanotro.datamart.util;

import java.util.Properties;

/****
 *This interface is to store the application related default values which can be used across the application
 * 
 * 
 */

public interface IAppContacts {
	//set default user information used to update mart
	public static final String APP_USER ="CMX";
		
	//Supported operations
	public static final String COM_CONFIG="config";
	public static final String COM_EXEC="exec";
	public static final String USAGE_MSG="Usage: java -jar populate_datamart.jar exec <chart name> \n java -jar populate_datamart.jar config";
	//Default Connection details
	public static final String DEFAULT_CONN_TYPE="DB";
	public static final String DEFAULT_DB_VENDOR="Oracle";	
	public static final String CONFIG_FILE_NAME="config/mart-population-config.xml";
	public static final String CLASS_FILE_NAME="config/report-class-mapping.properties";
	public static final Properties REPORT_CLASSES= new Properties();
}
