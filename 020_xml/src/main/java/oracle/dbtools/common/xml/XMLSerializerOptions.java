package oracle.dbtools.common.xml;

/**
 * How an XML document is written: the indent of each level (0 for none) and whether the XML
 * declaration comes first.
 */
public final class XMLSerializerOptions {
	private final int indent;
	private final boolean emitDecl;

	private XMLSerializerOptions(int indent, boolean emitDecl) {
		this.indent = indent;
		this.emitDecl = emitDecl;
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

		Builder() {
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
			return new XMLSerializerOptions(indent, emitDecl);
		}
	}
}
