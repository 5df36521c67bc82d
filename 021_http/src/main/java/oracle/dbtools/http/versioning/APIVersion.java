/*
 * Models an API version number with a lifecycle state, an optional termination instant and links
 * to its previous and next versions. Instances are immutable: valueOf makes a bare active version,
 * and modify copies every field into a Builder whose build gives a new instance. Ordering,
 * equality and hashing use only the parsed numbers, never the lifecycle, date or links.
 */
package oracle.dbtools.http.versioning;

import java.time.Instant;
import java.util.Arrays;

/**
 * A version of an API, e.g. <code>24.3.0</code>, with its lifecycle and neighbours. Versions are
 * ordered and compared by their numbers.
 */
public final class APIVersion implements Comparable<APIVersion> {
	private final String versionNumber;
	/**
	 * The numbers are parsed once from versionNumber, and all comparison and hashing read this
	 * array.
	 */
	private final int[] parts;
	private final APIVersionLifecycle lifecycle;
	private final Instant terminationDate;
	private final APIVersion previous;
	private final APIVersion next;

	private APIVersion(String versionNumber, APIVersionLifecycle lifecycle, Instant terminationDate,
			APIVersion previous, APIVersion next) {
		this.versionNumber = versionNumber;
		// Splits on dots and parses each part, so 24.3.0 becomes [24, 3, 0]; a non-numeric or
		// empty part, as in 24..0, throws NumberFormatException.
		this.parts = Arrays.stream(versionNumber.split("\\.")).mapToInt(Integer::parseInt).toArray();
		this.lifecycle = lifecycle;
		this.terminationDate = terminationDate;
		this.previous = previous;
		this.next = next;
	}

	/**
	 * @param versionNumber dot separated numbers, e.g. <code>24.3.0</code>
	 * @throws NumberFormatException when it is not one
	 */
	public static APIVersion valueOf(String versionNumber) {
		return new APIVersion(versionNumber, APIVersionLifecycle.ACTIVE, null, null, null);
	}

	public String versionNumber() {
		return versionNumber;
	}

	public APIVersionLifecycle lifecycle() {
		return lifecycle;
	}

	/**
	 * @return when a deprecated version stops being served, <code>null</code> when not set
	 */
	public Instant terminationDate() {
		return terminationDate;
	}

	public APIVersion previous() {
		return previous;
	}

	public APIVersion next() {
		return next;
	}

	public Builder modify() {
		return new Builder(this);
	}

	@Override
	public int compareTo(APIVersion other) {
		// Compares numbers left to right, and a shorter prefix comes first, so 24.3 sorts before
		// 24.3.0 and 24.10 after 24.9.
		return Arrays.compare(parts, other.parts);
	}

	@Override
	public boolean equals(Object obj) {
		// Equal numbers make equal versions even when lifecycles differ, but 24.3 does not equal
		// 24.3.0 because the arrays differ in length.
		return obj instanceof APIVersion && Arrays.equals(parts, ((APIVersion) obj).parts);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(parts);
	}

	@Override
	public String toString() {
		return versionNumber;
	}

	/**
	 * Copies every field except the number, which cannot change, so a built version always equals
	 * the one it was modified from.
	 */
	public static final class Builder {
		private final String versionNumber;
		private APIVersionLifecycle lifecycle;
		private Instant terminationDate;
		private APIVersion previous;
		private APIVersion next;

		private Builder(APIVersion version) {
			this.versionNumber = version.versionNumber;
			this.lifecycle = version.lifecycle;
			this.terminationDate = version.terminationDate;
			this.previous = version.previous;
			this.next = version.next;
		}

		public Builder lifecycle(APIVersionLifecycle lifecycle) {
			this.lifecycle = lifecycle;
			return this;
		}

		public Builder terminationDate(Instant terminationDate) {
			this.terminationDate = terminationDate;
			return this;
		}

		public Builder previous(APIVersion previous) {
			this.previous = previous;
			return this;
		}

		public Builder next(APIVersion next) {
			this.next = next;
			return this;
		}

		public APIVersion build() {
			// Reparses the number and stores the neighbour links by reference, exactly as given.
			return new APIVersion(versionNumber, lifecycle, terminationDate, previous, next);
		}
	}
}
