/*
 * Reads claims from a parsed JSON object without changing it: getJWTClaim wraps one claim, and
 * getScopes turns the scope claim into a list.
 */
package oracle.dbtools.oauth.jwt;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * The claims of a JSON web token.
 */
public final class JWTClaimsSet {
	private final JsonObject claims;

	public JWTClaimsSet(JsonObject claims) {
		this.claims = claims;
	}

	public int size() {
		return claims.size();
	}

	public Optional<JWTClaim> getJWTClaim(String name) {
		// A claim present with a JSON null gives a claim whose hasNullValue is true, which is not
		// the same as an empty Optional.
		return claims.containsKey(name) ? Optional.of(new JWTClaim(name, claims.get(name))) : Optional.empty();
	}

	/**
	 * @return the scopes of the <code>scope</code> claim, a space separated string or an array
	 */
	public List<String> getScopes() {
		List<String> scopes = new ArrayList<>();
		JsonValue scope = claims.get("scope");
		if (scope instanceof JsonString) {
			// Splitting "read write  admin" on single spaces leaves an empty piece for the double
			// space, and the filter drops it: [read, write, admin]. Non-string array items are
			// skipped, and a missing claim or any other type gives an empty list.
			Arrays.stream(((JsonString) scope).getString().split(" ")).filter(s -> !s.isEmpty()).forEach(scopes::add);
		} else if (scope instanceof JsonArray) {
			for (JsonValue item : (JsonArray) scope) {
				if (item instanceof JsonString) {
					scopes.add(((JsonString) item).getString());
				}
			}
		}
		return scopes;
	}
}
