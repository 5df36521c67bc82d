/**
 * Makes the resource-template namespace the package default, bound to the empty prefix so written
 * elements carry no prefix.
 */
@XmlSchema(namespace = "http://xmlns.oracle.com/apex/resource-template", xmlns = @XmlNs(prefix = "", namespaceURI = "http://xmlns.oracle.com/apex/resource-template"))
package oracle.dbtools.rest.resource.modules.xml;

import jakarta.xml.bind.annotation.XmlNs;
import jakarta.xml.bind.annotation.XmlSchema;
