package oracle.dbtools.rest.resource.modules.xml;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

/**
 * JAXB adapter that trims whitespace from an XML element.
 */
public class XMLElementWhitespaceTrimmer extends XmlAdapter<String, String> {

    @Override
    public String unmarshal(String v) throws Exception {
        // Trims leading and trailing whitespace, such as indentation around element text; null
        // passes through.
        return null == v ? null : v.trim();
    }

    @Override
    public String marshal(String v) throws Exception {
        return null == v ? null : v.trim();
    }

}
