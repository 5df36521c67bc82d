/*
 * Defines one parameter immutably. A Builder starts from a validator class and collects flags and
 * texts through chained calls. build copies these into final fields, so later changes to the
 * builder never alter a parameter already built. SortMap orders help entries by isPositional and
 * isRequired.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter;

/**
 * How one parameter of a command is given and checked: its validator class, whether it is a
 * flag, required, nullable or positional (and then single valued), its default, allowed values
 * (comma separated), date format and the case its value is turned to.
 */
public class StandardParameter {

	/**
	 * The case a parameter's value is turned to; NONE is the builder default.
	 */
	public enum CASE {
		NONE, LOWER, UPPER
	}

	private final Class<?> validator;
	private final boolean isBoolean;
	private final boolean required;
	private final boolean nullable;
	private final boolean positional;
	private final boolean singleValue;
	private final String defaultValue;
	private final String allowed;
	private final String dateFormat;
	private final CASE valueCase;

	private StandardParameter(Builder b) {
		this.validator = b.validator;
		this.isBoolean = b.isBoolean;
		this.required = b.required;
		this.nullable = b.nullable;
		this.positional = b.positional;
		this.singleValue = b.singleValue;
		this.defaultValue = b.defaultValue;
		this.allowed = b.allowed;
		this.dateFormat = b.dateFormat;
		this.valueCase = b.valueCase;
	}

	public static Builder builder(Class<?> validator) {
		return new Builder(validator);
	}

	public Class<?> getValidator() {
		return validator;
	}

	public boolean isBoolean() {
		return isBoolean;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isNullable() {
		return nullable;
	}

	public boolean isPositional() {
		return positional;
	}

	/**
	 * True unless the parameter was made positional with multiValue, so a parameter that is not
	 * positional reports true.
	 */
	public boolean singleValue() {
		return singleValue;
	}

	public String getDefault() {
		return defaultValue;
	}

	/**
	 * The raw comma separated text as given, such as "json,xml"; null when no allowed values were
	 * set.
	 */
	public String getAllowed() {
		return allowed;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public CASE getCase() {
		return valueCase;
	}

	public static final class Builder {
		private final Class<?> validator;
		private boolean isBoolean;
		private boolean required;
		private boolean nullable;
		private boolean positional;
		/**
		 * Defaults: single valued and no case change; every other flag starts false and every text
		 * starts null.
		 */
		private boolean singleValue = true;
		private String defaultValue;
		private String allowed;
		private String dateFormat;
		private CASE valueCase = CASE.NONE;

		/**
		 * The validator class is the only value the builder needs up front; it is stored as given.
		 */
		private Builder(Class<?> validator) {
			this.validator = validator;
		}

		public Builder flag() {
			isBoolean = true;
			return this;
		}

		public Builder required() {
			required = true;
			return this;
		}

		public Builder nullable() {
			nullable = true;
			return this;
		}

		/** Given by position; with multiValue it takes the rest of the positional values. */
		public Builder positional(boolean multiValue) {
			// positional(false) leaves singleValue true, while positional(true) makes it false.
			positional = true;
			singleValue = !multiValue;
			return this;
		}

		public Builder defaultValue(String value) {
			defaultValue = value;
			return this;
		}

		public Builder allowed(String values) {
			allowed = values;
			return this;
		}

		public Builder dateFormat(String format) {
			dateFormat = format;
			return this;
		}

		public Builder valueCase(CASE c) {
			valueCase = c;
			return this;
		}

		/**
		 * Each call makes a new parameter from the builder's current values, so one builder can
		 * produce several variants.
		 */
		public StandardParameter build() {
			return new StandardParameter(this);
		}
	}
}
