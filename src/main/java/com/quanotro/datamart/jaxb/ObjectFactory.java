package com.quanotro.datamart.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.quanotro.datamart.jaxb package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: com.quanotro.datamart.jaxb
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ConnectionsType }
     * 
     */
    public ConnectionsType createConnectionsType() {
        // Each factory method builds a new object on every call and keeps no reference to it, so a
        // caller can fill one in without affecting instances handed out earlier.
        return new ConnectionsType();
    }

    /**
     * Create an instance of {@link ReportParameterType }
     * 
     */
    public ReportParameterType createReportParameterType() {
        return new ReportParameterType();
    }

    /**
     * Create an instance of {@link ReportParametersType }
     * 
     */
    public ReportParametersType createReportParametersType() {
        return new ReportParametersType();
    }

    /**
     * Create an instance of {@link Configuration }
     * 
     */
    public Configuration createConfiguration() {
        // No fields are set here, so the returned object holds only what its no-argument
        // constructor gives it.
        return new Configuration();
    }

    /**
     * Create an instance of {@link ConnectionType }
     * 
     */
    public ConnectionType createConnectionType() {
        return new ConnectionType();
    }

}
