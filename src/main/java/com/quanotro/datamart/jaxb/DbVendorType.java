package com.quanotro.datamart.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for dbVendorType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="dbVendorType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Oracle"/>
 *     &lt;enumeration value="DB2"/>
 *     &lt;enumeration value="MSSQL"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 * 
 */
@XmlType(name = "dbVendorType")
@XmlEnum
public enum DbVendorType {

    @XmlEnumValue("Oracle")
    ORACLE("Oracle"),
    @XmlEnumValue("DB2")
    DB_2("DB2"),
    MSSQL("MSSQL");
    private final String value;

    DbVendorType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static DbVendorType fromValue(String v) {
        for (DbVendorType c: DbVendorType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
