/*
 * Holds the settings XMLSerializers reads when it sets up a transformer: spaces per indent level,
 * whether the XML declaration is written, and the CDATA element names. Instances are made only
 * through Builder, which starts with no indent, a declaration and no CDATA elements. build copies
 * the builder's set, so adding to the builder later leaves built options unchanged.
 */
package oracle.dbtools.common.xml;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * How an XML document is written: the indent of each level (0 for none), whether the XML
 * declaration comes first, and which elements hold CDATA sections.
 */
public final class XMLSerializerOptions {
	/**
	 * Zero or less means no indenting, because XMLSerializers only indents when this is positive.
	 */
	private final int indent;
	private final boolean emitDecl;
	private final Set<QName> cdata;

	private XMLSerializerOptions(int indent, boolean emitDecl, Set<QName> cdata) {
		this.indent = indent;
		this.emitDecl = emitDecl;
		this.cdata = cdata;
	}

	/**
	 * @return the elements whose text is written as CDATA sections
	 */
	public Set<QName> cdata() {
		return cdata;
	}

	public int indent() {
		return indent;
	}

	public boolean emitDecl() {
		return emitDecl;
	}

	public static final class Builder {
		private int indent;
		private boolean emitDecl = true;
		private final Set<QName> cdata = new LinkedHashSet<>();

		Builder() {
		}

		/**
		 * The text of these elements is written as CDATA sections.
		 */
		public Builder cdata(QName... elements) {
			// Repeated names are kept once, in the order they were first added.
			cdata.addAll(Arrays.asList(elements));
			return this;
		}

		public Builder indent(int indent) {
			this.indent = indent;
			return this;
		}

		public Builder emitDecl(boolean emitDecl) {
			this.emitDecl = emitDecl;
			return this;
		}

		public XMLSerializerOptions build() {
			return new XMLSerializerOptions(indent, emitDecl, Collections.unmodifiableSet(new LinkedHashSet<>(cdata)));
		}
	}
}
