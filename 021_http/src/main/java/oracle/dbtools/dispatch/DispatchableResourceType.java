package oracle.dbtools.dispatch;

/**
 * Kinds of resources, in increasing precedence when several fit a request.
 */
public enum DispatchableResourceType {
	/** a resource the users defined */
	USER_DEFINED_RESOURCE,
	/** a resource of the application itself */
	BUILT_IN_RESOURCE
}
