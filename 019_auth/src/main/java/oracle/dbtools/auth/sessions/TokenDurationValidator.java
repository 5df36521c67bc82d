/*
 * Fixes the kind and the time at construction, so every check made by one instance uses the same
 * now.
 */
package oracle.dbtools.auth.sessions;

/**
 * Accepts the tokens of one kind that have not expired at a given time.
 */
class TokenDurationValidator implements SecurityTokenValidator {
	private final SecurityToken.Kind kind;
	private final long now;

	TokenDurationValidator(SecurityToken.Kind kind, long now) {
		this.kind = kind;
		this.now = now;
	}

	@Override
	public boolean isValid(SecurityToken token) {
		// An expiry equal to now is refused: expires 1000 at now 1000 gives false.
		return token != null && token.kind() == kind && token.expires() > now;
	}
}
