package com.quanotro.datamart.util;

import com.quanotro.datamart.exception.DataMartException;
import com.quanotro.datamart.jaxb.ConnectionTypeType;

/****
 * This class creates the connection object for a configured connection, based on its connection type.
 * 
 * 
 */
public class ConnectionFactory {
	private static ConnectionFactory object = null;
	/****
	 * This method is to return the instance of ConnectionFactory class.
	 * @return the shared ConnectionFactory instance
	 */
	public static synchronized ConnectionFactory getInstance(){
		if (object == null) {
			object = new ConnectionFactory();
		}
		return object;
	}
	/****
	 * This method creates the connection for the given configuration.
	 * 
	 * @param connectionConfig configured connection
	 * @return the connection of the configured type
	 * @throws DataMartException if the connection type is not supported
	 */
	public Connection createConnection(com.quanotro.datamart.jaxb.ConnectionType connectionConfig) throws DataMartException {
		if (ConnectionTypeType.DB == connectionConfig.getType()) {
			return new DBConnection(connectionConfig);
		}
		throw new DataMartException(DataMartException.ERR_TYP_CONFIG_ERR, "Unsupported connection type: " + connectionConfig.getType());
	}
}
