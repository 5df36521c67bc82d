/*
 * Holds one handler as JAXB fields and turns any XMLResourceHandler into this type. The converting
 * constructor swaps foreign content and parameters for Content and Parameter objects, so a whole
 * handler can be marshalled. Builder collects values and hands them to the same constructor, which
 * copies the parameter list.
 */
package oracle.dbtools.rest.resource.modules.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * JAXB form of a handler:
 * <code>&lt;handler method="GET" source-type="..."&gt;&lt;content&gt;...&lt;/content&gt;&lt;parameter .../&gt;&lt;/handler&gt;</code>.
 */
@XmlRootElement(name = "handler", namespace = "http://xmlns.oracle.com/apex/resource-template")
@XmlAccessorType(XmlAccessType.FIELD)
class Handler implements XMLResourceHandler {
	@XmlAttribute
	private String method;

	@XmlAttribute(name = "source-type")
	private String sourceType;

	@XmlElement(name = "content", namespace = "http://xmlns.oracle.com/apex/resource-template")
	private Content content;

	@XmlElement(name = "parameter", namespace = "http://xmlns.oracle.com/apex/resource-template")
	private List<Parameter> parameters;

	/**
	 * Used by JAXB; a field stays null when its attribute or element is absent.
	 */
	Handler() {
	}

	Handler(XMLResourceHandler handler) {
		this(handler.method(), handler.sourceType(), handler.content(), handler.parameters());
	}

	private Handler(String method, String sourceType, XMLResourceHandlerContent content,
			Iterable<? extends XMLResourceParameter> parameters) {
		this.method = method;
		this.sourceType = sourceType;
		// Null content stays null, a Content is reused as is, and any other implementation is
		// copied into a Content.
		this.content = content == null ? null : content instanceof Content ? (Content) content : new Content(content);
		// Always a new list, so later changes to the builder's list or the source iterable do not
		// reach this handler; the iterable must not be null, or the loop fails.
		this.parameters = new ArrayList<>();
		for (XMLResourceParameter parameter : parameters) {
			this.parameters.add(parameter instanceof Parameter ? (Parameter) parameter : new Parameter(parameter));
		}
	}

	@Override
	public String method() {
		return method;
	}

	@Override
	public String sourceType() {
		return sourceType;
	}

	@Override
	public XMLResourceHandlerContent content() {
		return content;
	}

	@Override
	public Iterable<? extends XMLResourceParameter> parameters() {
		// After unmarshalling a handler without parameter elements the field is null, so an empty
		// list is returned instead.
		return parameters == null ? Collections.emptyList() : parameters;
	}

	@Override
	public String toString() {
		return "Handler [method=" + method + ", sourceType=" + sourceType + "]";
	}

	static class Builder implements XMLResourceHandler.Builder {
		private String method;
		private String sourceType;
		private XMLResourceHandlerContent content;
		/**
		 * Accepts any parameter implementation; conversion to Parameter happens only in the
		 * constructor that build calls.
		 */
		private final List<XMLResourceParameter> parameters = new ArrayList<>();

		Builder() {
		}

		@Override
		public Builder method(String method) {
			this.method = method;
			return this;
		}

		@Override
		public Builder sourceType(String sourceType) {
			this.sourceType = sourceType;
			return this;
		}

		@Override
		public Builder content(XMLResourceHandlerContent content) {
			this.content = content;
			return this;
		}

		@Override
		public Builder add(XMLResourceParameter parameter) {
			parameters.add(parameter);
			return this;
		}

		@Override
		public XMLResourceHandler build() {
			return new Handler(method, sourceType, content, parameters);
		}
	}
}
