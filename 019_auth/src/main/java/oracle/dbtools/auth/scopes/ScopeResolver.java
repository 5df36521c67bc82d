package oracle.dbtools.auth.scopes;

/**
 * Decides whether the user has been granted a given scope.
 * 
 *
 */
public interface ScopeResolver {
    /**
     * True only if the user has been granted the scope with this name.
     */
    public boolean doesUserHaveScope(String scope);
}
