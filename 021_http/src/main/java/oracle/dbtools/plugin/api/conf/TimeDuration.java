/*
 * An immutable wrapper over a Duration whose equality, hash and text come from that Duration, e.g.
 * PT30M for thirty minutes.
 */
package oracle.dbtools.plugin.api.conf;

import java.time.Duration;

/**
 * A length of time given in settings, e.g. how long a session lasts.
 */
public final class TimeDuration {
	private final Duration duration;

	public TimeDuration(Duration duration) {
		this.duration = duration;
	}

	public long toMillis() {
		// Throws ArithmeticException when the length in milliseconds overflows a long.
		return duration.toMillis();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TimeDuration && ((TimeDuration) obj).duration.equals(duration);
	}

	@Override
	public int hashCode() {
		return duration.hashCode();
	}

	@Override
	public String toString() {
		return duration.toString();
	}
}
