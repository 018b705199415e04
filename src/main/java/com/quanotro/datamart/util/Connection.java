/*
 * Abstract base for connection providers that pairs a connection kind, this package's
 * ConnectionType, with the jaxb configuration type of the same simple name, hence the fully
 * qualified names. Subclasses implement getConnection, and callers cast its Object result to the
 * concrete connection class.
 */
package com.quanotro.datamart.util;

import com.quanotro.datamart.exception.DataMartException;

public abstract class Connection {
	
	private ConnectionType connectionType = null;
	protected com.quanotro.datamart.jaxb.ConnectionType connectionConfig = null;
	
	public Connection(ConnectionType connectionType, com.quanotro.datamart.jaxb.ConnectionType connectionConfig ) {
		this.connectionType = connectionType;
		this.connectionConfig =connectionConfig;
	}
	
	public ConnectionType getConnectionType() {
		return connectionType;
	}
	public void setConnectionType(ConnectionType connectionType) {
		this.connectionType = connectionType;
	}
	
	public abstract  Object getConnection()throws DataMartException;

	public com.quanotro.datamart.jaxb.ConnectionType getConnectionConfig() {
		return connectionConfig;
	}

	public void setConnectionConfig(
			com.quanotro.datamart.jaxb.ConnectionType connectionConfig) {
		this.connectionConfig = connectionConfig;
	}	
}
