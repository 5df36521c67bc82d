/*
 * Describes one option or positional parameter. The Builder gathers the settings and build copies
 * them into final fields. Parser reads those fields directly (positional, flag, required,
 * transformer), and usage formats them for help.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

/**
 * A named option (-name [value], or a -name flag) or a positional parameter of a command.
 */
public class Option<T> {
	final Id id;
	final String name;
	final boolean positional;
	final boolean flag;
	final boolean required;
	final Class<T> dataType;
	final Transformer transformer;
	final String helpId;

	Option(Builder<T> b) {
		this.id = b.id;
		// With no explicit name, the id's text is lower-cased, so an enum constant OUTPUT becomes
		// "output". Parser then matches -output or -OUTPUT alike.
		this.name = b.name != null ? b.name : b.id.toString().toLowerCase();
		this.positional = b.positional;
		this.flag = b.flag;
		this.required = b.required;
		this.dataType = b.dataType;
		this.transformer = b.transformer;
		// helpId defaults to the upper-cased name, e.g. "OUTPUT".
		this.helpId = b.helpId != null ? b.helpId : this.name.toUpperCase();
	}

	public Id getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The usage form: "-name value", "-name", "name" or "[name]". */
	String usage() {
		if (positional) {
			return required ? name.toUpperCase() : "[" + name.toUpperCase() + "]";
		}
		// For name "file": required positional gives "FILE", optional positional gives "[FILE]",
		// named gives "[-file FILE]", flag gives "[-file]". Named options are always bracketed.
		return "[-" + name + (flag ? "" : " " + name.toUpperCase()) + "]";
	}

	public static class Builder<T> {
		private final Id id;
		private final boolean positional;
		private String name;
		private boolean flag;
		private boolean required;
		private Class<T> dataType;
		private Transformer transformer;
		private String helpId;

		Builder(Id id, boolean positional) {
			this.id = id;
			this.positional = positional;
		}

		public Builder<T> name(String name) {
			this.name = name;
			return this;
		}

		@SuppressWarnings("unchecked")
		public <U> Builder<U> dataType(Class<U> type) {
			// The cast only retypes this same builder, since generics are erased. Settings made
			// before dataType are kept, and the old and new references are one object.
			Builder<U> b = (Builder<U>) this;
			b.dataType = type;
			return b;
		}

		public Builder<T> flag() {
			this.flag = true;
			return this;
		}

		public Builder<T> required() {
			this.required = true;
			return this;
		}

		public Builder<T> transformer(Transformer transformer) {
			this.transformer = transformer;
			return this;
		}

		public Builder<T> helpId(String helpId) {
			this.helpId = helpId;
			return this;
		}

		public Option<T> build() {
			return new Option<T>(this);
		}
	}
}
