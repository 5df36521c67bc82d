package oracle.dbtools.plugin.api.conf;

import java.time.Duration;

/**
 * A length of time given in settings, e.g. <code>1h</code>, <code>30m</code>, <code>45s</code>
 * or milliseconds.
 */
public final class TimeDuration {
	private final Duration duration;

	private TimeDuration(Duration duration) {
		this.duration = duration;
	}

	public static TimeDuration of(Duration duration) {
		return new TimeDuration(duration);
	}

	/**
	 * @throws NumberFormatException when the text is no duration
	 */
	public static TimeDuration parse(String text) {
		String t = text.trim().toLowerCase();
		char unit = t.charAt(t.length() - 1);
		switch (unit) {
		case 'd':
			return of(Duration.ofDays(Long.parseLong(t.substring(0, t.length() - 1))));
		case 'h':
			return of(Duration.ofHours(Long.parseLong(t.substring(0, t.length() - 1))));
		case 'm':
			return of(Duration.ofMinutes(Long.parseLong(t.substring(0, t.length() - 1))));
		case 's':
			return of(Duration.ofSeconds(Long.parseLong(t.substring(0, t.length() - 1))));
		default:
			return of(Duration.ofMillis(Long.parseLong(t)));
		}
	}

	public long toMillis() {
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
