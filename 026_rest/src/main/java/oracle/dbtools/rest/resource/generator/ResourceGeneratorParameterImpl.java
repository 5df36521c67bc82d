/*
 * Immutable parameter made by its builder, which requires only a name; every other field left
 * unset falls back to a default when built.
 */
package oracle.dbtools.rest.resource.generator;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.raptor.datatypes.DataType;

/**
 * A handler's bind parameter.
 */
public final class ResourceGeneratorParameterImpl implements ResourceGeneratorParameter {
	private final String name;
	private final String aliasing;
	private final Kind kind;
	private final ParameterAccess access;
	private final Class<?> type;

	private ResourceGeneratorParameterImpl(Builder b) {
		this.name = b.name;
		// Defaults: the aliasing to the name, kind URI, access IN, type String. E.g. name("id")
		// alone builds aliasing "id", URI, IN, String.
		this.aliasing = b.aliasing == null ? b.name : b.aliasing;
		this.kind = b.kind == null ? Kind.URI : b.kind;
		this.access = b.access == null ? ParameterAccess.IN : b.access;
		this.type = b.type == null ? String.class : b.type;
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public String aliasing() {
		return aliasing;
	}

	@Override
	public Kind kind() {
		return kind;
	}

	@Override
	public ParameterAccess access() {
		return access;
	}

	@Override
	public Class<?> type() {
		return type;
	}

	@Override
	public String toString() {
		// type.getSimpleName is never called on null here, because the constructor always gives
		// type a default.
		return "Parameter [name=" + name + ", aliasing=" + aliasing + ", kind=" + kind + ", access=" + access
				+ ", type=" + type.getSimpleName() + "]";
	}

	public static final class Builder implements ResourceGeneratorParameter.Builder {
		private String name;
		private String aliasing;
		private Kind kind;
		private ParameterAccess access;
		private Class<?> type;

		@Override
		public Builder name(String name) {
			this.name = name;
			return this;
		}

		@Override
		public Builder aliasing(String aliasing) {
			this.aliasing = aliasing;
			return this;
		}

		@Override
		public Builder kind(Kind kind) {
			this.kind = kind;
			return this;
		}

		@Override
		public Builder access(ParameterAccess access) {
			this.access = access;
			return this;
		}

		@Override
		public Builder type(Class<?> type) {
			this.type = type;
			return this;
		}

		/**
		 * A parameter of a database type: it binds as the type's Java class.
		 */
		public Builder type(DataType type) {
			// Overwrites any class set by the other type method; whichever type call comes last
			// wins.
			this.type = type.getTypedClass();
			return this;
		}

		@Override
		public ResourceGeneratorParameter build() {
			// Only the name is checked, since lookups elsewhere call name().equalsIgnoreCase on
			// stored parameters and need it to be non-null.
			if (name == null) {
				throw new IllegalStateException("A parameter needs a name");
			}
			return new ResourceGeneratorParameterImpl(this);
		}
	}
}
