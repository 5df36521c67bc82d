/*
 * Binds the content element to two fields, the type attribute and the source as element text, and
 * turns any XMLResourceHandlerContent into this JAXB type so it can be marshalled; Builder
 * produces the same type.
 */
package oracle.dbtools.rest.resource.modules.xml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlValue;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * JAXB form of a handler's source: <code>&lt;content type="..."&gt;text&lt;/content&gt;</code>.
 */
@XmlRootElement(name = "content", namespace = "http://xmlns.oracle.com/apex/resource-template")
@XmlAccessorType(XmlAccessType.FIELD)
class Content implements XMLResourceHandlerContent {
	@XmlAttribute
	private String type;

	/**
	 * The text passes through XMLElementWhitespaceTrimmer both when unmarshalled and when
	 * marshalled.
	 */
	@XmlValue
	@XmlJavaTypeAdapter(XMLElementWhitespaceTrimmer.class)
	private String text;

	/**
	 * Needed by JAXB, which creates the object empty and fills the fields directly.
	 */
	Content() {
	}

	/**
	 * Copies the two values only; the source object is not kept.
	 */
	Content(XMLResourceHandlerContent content) {
		this(content.type(), content.text());
	}

	private Content(String type, String text) {
		this.type = type;
		this.text = text;
	}

	@Override
	public String type() {
		return type;
	}

	@Override
	public String text() {
		return text;
	}

	static class Builder implements XMLResourceHandlerContent.Builder {
		private String type;
		private String text;

		Builder() {
		}

		@Override
		public Builder type(String type) {
			this.type = type;
			return this;
		}

		@Override
		public Builder text(String text) {
			this.text = text;
			return this;
		}

		@Override
		public XMLResourceHandlerContent build() {
			return new Content(type, text);
		}
	}
}
