package com.quanotro.datamart.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="reportParameters" type="{http://schema.datamart.quanotro.com/}reportParametersType"/>
 *         &lt;element name="connections" type="{http://schema.datamart.quanotro.com/}connectionsType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"reportParameters", "connections"})
@XmlRootElement(name = "configuration")
public class Configuration {

    protected ReportParametersType reportParameters;
    protected ConnectionsType connections;

    /**
     * Gets the value of the reportParameters property.
     * 
     * @return possible object is {@link ReportParametersType }
     * 
     */
    public ReportParametersType getReportParameters() {
        return reportParameters;
    }

    /**
     * Sets the value of the reportParameters property.
     * 
     * @param value allowed object is {@link ReportParametersType }
     * 
     */
    public void setReportParameters(ReportParametersType value) {
        this.reportParameters = value;
    }

    /**
     * Gets the value of the connections property.
     * 
     * @return possible object is {@link ConnectionsType }
     * 
     */
    public ConnectionsType getConnections() {
        return connections;
    }

    /**
     * Sets the value of the connections property.
     * 
     * @param value allowed object is {@link ConnectionsType }
     * 
     */
    public void setConnections(ConnectionsType value) {
        this.connections = value;
    }

}
