/*
 * A Problem pairs an HTTP status with a kind string and serves as a template. instance() starts a
 * builder for one occurrence, which adds an error message, any number of reasons and a cause. The
 * Instance reads its status from its Problem and chooses its log level from the kind.
 */
package oracle.dbtools.common.errors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.plugin.api.errors.ProductErrorMessage;

/**
 * A kind of failure answered with an HTTP status; an {@link Instance} is one occurrence, with its
 * message, reasons and cause.
 */
public final class Problem {
	/** a failure caused by what the user asked or wrote */
	public static final String USER_ERROR = "user";

	private final int status;
	/**
	 * Compared with USER_ERROR to pick the log level; any other value is treated as a server
	 * error.
	 */
	private final String kind;

	private Problem(int status, String kind) {
		this.status = status;
		this.kind = kind;
	}

	public static Builder builder(int status, String kind) {
		return new Builder(status, kind);
	}

	public int status() {
		return status;
	}

	public String kind() {
		return kind;
	}

	public Instance.Builder instance() {
		return new Instance.Builder(this);
	}

	public static final class Builder {
		private final int status;
		private final String kind;

		private Builder(int status, String kind) {
			this.status = status;
			this.kind = kind;
		}

		public Problem build() {
			return new Problem(status, kind);
		}
	}

	public static final class Instance {
		private final Problem problem;
		private final ProductErrorMessage message;
		private final List<Reason> reasons;
		private final Throwable cause;

		private Instance(Builder b) {
			this.problem = b.problem;
			this.message = b.message;
			// Copied and made read-only, so adding reasons to the builder afterwards does not
			// change this instance.
			this.reasons = Collections.unmodifiableList(new ArrayList<>(b.reasons));
			this.cause = b.cause;
		}

		public int status() {
			return problem.status;
		}

		/**
		 * User errors are logged for tracing only, server errors as severe.
		 */
		public Level logLevel() {
			// E.g. kind user gives FINEST, while any other kind, or null, gives SEVERE.
			return USER_ERROR.equals(problem.kind) ? Level.FINEST : Level.SEVERE;
		}

		public ProductErrorMessage message() {
			return message;
		}

		public List<Reason> reasons() {
			return reasons;
		}

		public Throwable cause() {
			return cause;
		}

		public static final class Builder {
			private final Problem problem;
			/**
			 * Stays null unless using is called.
			 */
			private ProductErrorMessage message;
			private final List<Reason> reasons = new ArrayList<>();
			private Throwable cause;

			private Builder(Problem problem) {
				this.problem = problem;
			}

			public Builder using(ProductErrorMessage message) {
				this.message = message;
				return this;
			}

			public Builder reason(Reason reason) {
				reasons.add(reason);
				return this;
			}

			public Builder exception(Throwable cause) {
				this.cause = cause;
				return this;
			}

			/**
			 * One builder can build several instances, and each gets its own copy of the reasons
			 * added so far.
			 */
			public Instance build() {
				return new Instance(this);
			}
		}
	}
}
