/*
 * Immutable description of one handler, made only through its builder: builder() starts empty, and
 * modify() starts from a copy of an existing instance, so a changed copy can be built without
 * touching the original. The constructor copies both lists into unmodifiable lists, so later
 * changes to a builder never show in an instance already built. The source text is wrapped in a
 * Source, or kept null when the builder has none.
 */
package oracle.dbtools.rest.resource.generator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.plugin.api.servlet.EntityTags;

/**
 * What a resource handler is: its route pattern, source type (which generator runs it) and
 * source, bind parameters, paging, entity tag and allowed origins.
 */
public final class ResourceGeneratorMetadata {
	private final RoutePattern pattern;
	private final boolean editable;
	private final PaginationMetadata pagination;
	private final EntityTags.EntityTagType etagType;
	private final String etag;
	private final String sourceType;
	private final String mleEnvironment;
	private final List<String> allowedOrigins;
	private final List<ResourceGeneratorParameter> parameters;
	private final Source content;

	private ResourceGeneratorMetadata(Builder<?> b) {
		this.pattern = b.pattern;
		this.editable = b.editable;
		this.pagination = b.pagination;
		this.etagType = b.etagType;
		this.etag = b.etag;
		this.sourceType = b.sourceType;
		this.mleEnvironment = b.mleEnvironment;
		this.allowedOrigins = Collections.unmodifiableList(new ArrayList<>(b.allowedOrigins));
		this.parameters = Collections.unmodifiableList(new ArrayList<>(b.parameters));
		// A null text stays null rather than becoming an empty Source, so callers can tell a
		// handler with no source from one whose source is empty.
		this.content = b.content == null ? null : new Source(b.content);
	}

	public static Builder<?> builder() {
		return new Builder<>();
	}

	public Builder<?> modify() {
		return new Builder<>(this);
	}

	public RoutePattern pattern() {
		return pattern;
	}

	public boolean editable() {
		return editable;
	}

	public PaginationMetadata pagination() {
		return pagination;
	}

	/**
	 * @return how the entity tag is made; HASH unless set
	 */
	public EntityTags.EntityTagType etagType() {
		return etagType;
	}

	/**
	 * @return the query whose result is the entity tag, <code>null</code> when none
	 */
	public String etag() {
		return etag;
	}

	/**
	 * @return the generator of the handler, e.g. <code>mle/javascript</code>
	 */
	public String sourceType() {
		return sourceType;
	}

	public String mleEnvironment() {
		return mleEnvironment;
	}

	public List<String> allowedOrigins() {
		return allowedOrigins;
	}

	public List<ResourceGeneratorParameter> parameters() {
		return parameters;
	}

	/**
	 * @return the handler's source, <code>null</code> when it has none
	 */
	public Source content() {
		return content;
	}

	@Override
	public String toString() {
		// Shows only the pattern, the source type and the parameters; the source, the entity tag
		// and the origins are left out.
		return "ResourceGeneratorMetadata [pattern=" + pattern + ", sourceType=" + sourceType + ", parameters="
				+ parameters + "]";
	}

	/**
	 * A handler's source text.
	 */
	public static final class Source {
		private final String text;

		private Source(String text) {
			this.text = text;
		}

		public String text() {
			return text;
		}

		@Override
		public String toString() {
			// Returns the raw text, so a Source that is printed or concatenated reads as the
			// handler's source itself.
			return text;
		}
	}

	/**
	 * Every setter returns this for chaining, and build may be called more than once, each call
	 * making a separate snapshot of the builder's current state.
	 */
	public static class Builder<T> {
		private RoutePattern pattern;
		private boolean editable;
		private PaginationMetadata pagination;
		/**
		 * Defaults to HASH, so metadata built without etagType reports HASH; the copying
		 * constructor overwrites it with the copied instance's value.
		 */
		private EntityTags.EntityTagType etagType = EntityTags.EntityTagType.HASH;
		private String etag;
		private String sourceType;
		private String mleEnvironment;
		private final List<String> allowedOrigins = new ArrayList<>();
		private final List<ResourceGeneratorParameter> parameters = new ArrayList<>();
		private String content;

		Builder() {
		}

		/**
		 * Copies every field, turning the Source back into plain text so that build wraps it
		 * again.
		 */
		Builder(ResourceGeneratorMetadata m) {
			this.pattern = m.pattern;
			this.editable = m.editable;
			this.pagination = m.pagination;
			this.etagType = m.etagType;
			this.etag = m.etag;
			this.sourceType = m.sourceType;
			this.mleEnvironment = m.mleEnvironment;
			this.allowedOrigins.addAll(m.allowedOrigins);
			this.parameters.addAll(m.parameters);
			this.content = m.content == null ? null : m.content.text;
		}

		public Builder<T> pattern(RoutePattern pattern) {
			this.pattern = pattern;
			return this;
		}

		public Builder<T> editable(boolean editable) {
			this.editable = editable;
			return this;
		}

		public Builder<T> pagination(PaginationMetadata pagination) {
			this.pagination = pagination;
			return this;
		}

		public Builder<T> pagination(int itemsPerPage, PaginationStrategy strategy) {
			return pagination(new PaginationMetadata(itemsPerPage, strategy));
		}

		public Builder<T> etagType(EntityTags.EntityTagType etagType) {
			this.etagType = etagType;
			return this;
		}

		public Builder<T> etag(String etagQuery) {
			this.etag = etagQuery;
			return this;
		}

		public Builder<T> sourceType(String sourceType) {
			this.sourceType = sourceType;
			return this;
		}

		public Builder<T> mleEnvironment(String mleEnvironment) {
			this.mleEnvironment = mleEnvironment;
			return this;
		}

		public Builder<T> allowedOrigins(String... origins) {
			// Replaces rather than appends: allowedOrigins("a") followed by allowedOrigins("b")
			// leaves only "b", and a call with no arguments empties the list.
			allowedOrigins.clear();
			Collections.addAll(allowedOrigins, origins);
			return this;
		}

		/**
		 * Adds a parameter; one of the same name is replaced.
		 */
		public Builder<T> add(ResourceGeneratorParameter parameter) {
			// Removing first keeps names unique ignoring case: adding "ID" after "id" leaves one
			// parameter, the new one, now at the end of the list.
			remove(parameter.name());
			parameters.add(parameter);
			return this;
		}

		public Builder<T> remove(String name) {
			// Matches ignoring case and removes every match; a name that matches nothing leaves
			// the list unchanged.
			parameters.removeIf(p -> p.name().equalsIgnoreCase(name));
			return this;
		}

		public Builder<T> content(String content) {
			this.content = content;
			return this;
		}

		public ResourceGeneratorMetadata build() {
			return new ResourceGeneratorMetadata(this);
		}
	}
}
