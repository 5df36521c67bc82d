/*
 * Wraps one claim's name and JSON value. A null value is stored as JsonValue.NULL, so getValue
 * never returns null and hasNullValue is true for both a missing value and an explicit JSON null.
 */
package oracle.dbtools.oauth.jwt;

import jakarta.json.JsonString;
import jakarta.json.JsonValue;

/**
 * One claim of a JSON web token.
 */
public final class JWTClaim {
	private final String name;
	private final JsonValue value;

	public JWTClaim(String name, JsonValue value) {
		this.name = name;
		this.value = value == null ? JsonValue.NULL : value;
	}

	public String getName() {
		return name;
	}

	public JsonValue getValue() {
		return value;
	}

	public boolean hasNullValue() {
		return value.getValueType() == JsonValue.ValueType.NULL;
	}

	/**
	 * @return the string of a string claim, else the claim's JSON text
	 */
	public String getStringValue() {
		// A string claim "abc" gives abc without quotes; the number 5 gives "5"; an array gives
		// its JSON text.
		return value instanceof JsonString ? ((JsonString) value).getString() : value.toString();
	}

	/**
	 * The claims of a token are not acceptable.
	 */
	public static class InvalidJWTClaimsException extends Exception {
		private static final long serialVersionUID = 1L;

		public InvalidJWTClaimsException(String message) {
			super(message);
		}
	}
}
