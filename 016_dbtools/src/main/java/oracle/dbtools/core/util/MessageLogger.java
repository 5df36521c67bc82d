/*
 * Routes user lines, errors and traces to three separate sinks. Builder collects the sinks, each
 * defaulting to doing nothing, and build fixes them into a logger.
 */
package oracle.dbtools.core.util;

import java.util.function.Consumer;
import java.util.logging.Level;

/**
 * Where a command's messages go: lines for the user (interactive), errors, and traces.
 */
public interface MessageLogger {

	/** Receives errors with their cause. */
	interface ErrorLogger {
		void error(String msg, Throwable t);
	}

	/** Receives trace lines at a level. */
	interface TraceLogger {
		void trace(Level level, String msg);
	}

	/** Shows a line to the user. */
	void info(String msg);

	void error(String msg, Throwable t);

	void trace(Level level, String msg);

	static Builder builder() {
		return new Builder();
	}

	final class Builder {
		private Consumer<String> interactive = s -> {
		};
		private ErrorLogger errors = (m, t) -> {
		};
		private TraceLogger traces = (l, m) -> {
		};

		private Builder() {
		}

		/**
		 * A null sink is stored as given and throws NullPointerException when that kind of message
		 * is logged.
		 */
		public Builder interactiveLogger(Consumer<String> interactive) {
			this.interactive = interactive;
			return this;
		}

		public Builder errorLogger(ErrorLogger errors) {
			this.errors = errors;
			return this;
		}

		public Builder traceLogger(TraceLogger traces) {
			this.traces = traces;
			return this;
		}

		public MessageLogger build() {
			// Copied into locals, so changes made to the builder after build do not reach a logger
			// already built.
			Consumer<String> i = interactive;
			ErrorLogger e = errors;
			TraceLogger t = traces;
			return new MessageLogger() {
				@Override
				public void info(String msg) {
					i.accept(msg);
				}

				@Override
				public void error(String msg, Throwable cause) {
					e.error(msg, cause);
				}

				@Override
				public void trace(Level level, String msg) {
					t.trace(level, msg);
				}
			};
		}
	}
}
