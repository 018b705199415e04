package com.quanotro.datamart.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for reportParameterType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="reportParameterType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="reportConfigId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="queryConnectionName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="martConnectionName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reportParameterType", propOrder = {"reportConfigId", "queryConnectionName", "martConnectionName"})
public class ReportParameterType {

    @XmlElement(required = true)
    protected String reportConfigId;
    protected String queryConnectionName;
    @XmlElement(required = true)
    protected String martConnectionName;
    @XmlAttribute(required = true)
    protected String name;

    /**
     * Gets the value of the reportConfigId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getReportConfigId() {
        return reportConfigId;
    }

    /**
     * Sets the value of the reportConfigId property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setReportConfigId(String value) {
        this.reportConfigId = value;
    }

    /**
     * Gets the value of the queryConnectionName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getQueryConnectionName() {
        return queryConnectionName;
    }

    /**
     * Sets the value of the queryConnectionName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setQueryConnectionName(String value) {
        this.queryConnectionName = value;
    }

    /**
     * Gets the value of the martConnectionName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getMartConnectionName() {
        return martConnectionName;
    }

    /**
     * Sets the value of the martConnectionName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setMartConnectionName(String value) {
        this.martConnectionName = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setName(String value) {
        this.name = value;
    }

}
