package oracle.dbtools.dispatch;

/**
 * Something that may serve a request of type <code>T</code>.
 */
public interface Dispatchable<T> {
	/**
	 * @return how well this fits the request; {@link DispatchScore#CANNOT_DISPATCH} when it cannot serve it
	 */
	DispatchScore canDispatch(T request);
}
