/*
 * Orders candidates by a single long weight. Subclasses add data but compare only by weight, so
 * scores of different classes rank directly against each other.
 */
package oracle.dbtools.dispatch;

/**
 * How well a dispatcher fits a request: 0 means it cannot serve it; a higher weight beats a
 * lower one.
 */
public class DispatchScore implements Comparable<DispatchScore> {
	public static final DispatchScore CANNOT_DISPATCH = new DispatchScore(0);

	private final long weight;

	protected DispatchScore(long weight) {
		this.weight = weight;
	}

	/**
	 * @return a score of the weight, which must be positive to be a match
	 */
	public static DispatchScore score(long weight) {
		// Every weight of zero or less maps to the shared CANNOT_DISPATCH instance.
		return weight <= 0 ? CANNOT_DISPATCH : new DispatchScore(weight);
	}

	public boolean isMatch() {
		return weight > 0;
	}

	public long weight() {
		return weight;
	}

	@Override
	public int compareTo(DispatchScore other) {
		return Long.compare(weight, other.weight);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality also needs the same class, so a subclass score never equals a plain score of
		// the same weight, even though compareTo gives 0 for the two.
		return obj instanceof DispatchScore && ((DispatchScore) obj).weight == weight
				&& obj.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		return Long.hashCode(weight);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [weight=" + weight + "]";
	}
}
