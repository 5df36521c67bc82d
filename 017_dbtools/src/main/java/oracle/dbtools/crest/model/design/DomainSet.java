/*
 * Holds the domains of a design, all built by the shared set factory, and makes one default domain
 * when the set is built.
 */
package oracle.dbtools.crest.model.design;

/**
 * Domains of a design; the default domain stands for "no domain".
 */
public class DomainSet extends ObjectSet<Domain> {

	private final Domain defaultDomain;

	public DomainSet(DesignObject owner) {
		super(owner, Domain::new);
		// Made through create(), so the default domain is the first element of the set and
		// getByName("Unknown") finds it.
		defaultDomain = create();
		defaultDomain.setName("Unknown");
	}

	public Domain getDefaultDomain() {
		return defaultDomain;
	}
}
