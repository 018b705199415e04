/**
 * Places this package's JAXB types in one XML namespace, with qualified element names.
 */
@XmlSchema(namespace = "http://schema.datamart.quanotro.com/", elementFormDefault = XmlNsForm.QUALIFIED)
package com.quanotro.datamart.jaxb;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
