/*
 * Holds one module as JAXB fields. Unlike Handler it has no converting constructor, so in code
 * only Builder makes one, turning each template into a Template as it is added.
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
 * JAXB form of a module: <code>&lt;module name="..." uri-prefix="/hr/"&gt;&lt;template .../&gt;&lt;/module&gt;</code>.
 */
@XmlRootElement(name = "module", namespace = "http://xmlns.oracle.com/apex/resource-template")
@XmlAccessorType(XmlAccessType.FIELD)
class Module implements XMLResourceModule {
	@XmlAttribute
	private String name;

	@XmlAttribute(name = "uri-prefix")
	private String basePath;

	@XmlElement(name = "template", namespace = "http://xmlns.oracle.com/apex/resource-template")
	private List<Template> templates;

	/**
	 * Used by JAXB; templates stays null when the module has no template elements, and templates()
	 * turns that into an empty list.
	 */
	Module() {
	}

	/**
	 * Stores the list as given; Builder always passes a fresh copy.
	 */
	private Module(String name, String basePath, List<Template> templates) {
		this.name = name;
		this.basePath = basePath;
		this.templates = templates;
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public String basePath() {
		return basePath;
	}

	@Override
	public Iterable<? extends XMLResourceTemplate> templates() {
		return templates == null ? Collections.emptyList() : templates;
	}

	@Override
	public String toString() {
		return "Module [name=" + name + ", basePath=" + basePath + "]";
	}

	static class Builder implements XMLResourceModule.Builder {
		private String name;
		private String basePath;
		private final List<Template> templates = new ArrayList<>();

		Builder() {
		}

		@Override
		public Builder name(String name) {
			this.name = name;
			return this;
		}

		@Override
		public Builder basePath(String basePath) {
			this.basePath = basePath;
			return this;
		}

		@Override
		public Builder add(XMLResourceTemplate template) {
			// Conversion happens here rather than at build, so a foreign template is copied at the
			// moment it is added.
			templates.add(template instanceof Template ? (Template) template : new Template(template));
			return this;
		}

		@Override
		public XMLResourceModule build() {
			// Copies the list, so templates added after build do not change modules already built.
			return new Module(name, basePath, new ArrayList<>(templates));
		}
	}
}
