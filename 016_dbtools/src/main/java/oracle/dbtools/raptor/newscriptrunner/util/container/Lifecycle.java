package oracle.dbtools.raptor.newscriptrunner.util.container;

/**
 * Optional hooks a container uses when copying and closing. Both do nothing by default.
 */
public interface Lifecycle<P> {

    /**
     * Copies state from another instance of this component.
     *
     * @param from
     *            the other component instance to copy from
     */
    default void copy(final P from) {
    }

    /**
     * Closes this component.
     */
    default void close() {
    }
}
