/*
 * Provides the single serializer implementation. Serialize writes the principal's fields and
 * claims as an ordered JSON object through the shared mapper, then encodes it as unpadded
 * base64url; deserialize reverses these steps. Encoding and parsing failures come back as an empty
 * Optional instead of an exception, which keeps the PrincipalSerializer contract.
 */
package com.oracle.pic.identity.authentication;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Creates the principal serializer: base64url of the JSON
 * {"tenantId", "subjectId", "type", "claims": [{"key", "value", "issuer"}]}.
 */
public final class PrincipalSerializerFactory {

    private PrincipalSerializerFactory() {
    }

    public static PrincipalSerializer create() {
        return new JsonPrincipalSerializer();
    }

    private static final class JsonPrincipalSerializer implements PrincipalSerializer {

        @Override
        public Optional<String> serialize(Principal principal) {
            if (principal == null) {
                return Optional.empty();
            }
            // The insertion-ordered map fixes the JSON field order: a claim-less USER principal
            // with tenant "t" and subject "s" becomes
            // {"tenantId":"t","subjectId":"s","type":"USER","claims":[]} before encoding.
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("tenantId", principal.getTenantId());
            json.put("subjectId", principal.getSubjectId());
            // Writes the upper-case enum name, which matches valueOf in deserialize; the
            // lower-case value() would not parse there.
            json.put("type", principal.getType().name());
            List<Map<String, String>> claims = new ArrayList<>();
            // Claims are written in the set's iteration order, which round-trips for the
            // insertion-ordered set of PrincipalImpl.
            for (Claim claim : principal.getClaims()) {
                Map<String, String> c = new LinkedHashMap<>();
                c.put("key", claim.getKey());
                c.put("value", claim.getValue());
                c.put("issuer", claim.getIssuer());
                claims.add(c);
            }
            json.put("claims", claims);
            try {
                // The URL-safe alphabet without '=' padding keeps the text header-safe; the
                // decoder accepts it with or without padding.
                return Optional.of(Base64.getUrlEncoder().withoutPadding()
                        .encodeToString(Constants.OBJECT_MAPPER.writeValueAsBytes(json)));
            } catch (IOException e) {
                return Optional.empty();
            }
        }

        @Override
        public Optional<Principal> deserialize(String serialized) {
            try {
                // Bad base64 throws IllegalArgumentException, and text that is not JSON or not a
                // JSON object throws an IOException from Jackson; both land in the catch below.
                Map<String, Object> json = Constants.OBJECT_MAPPER.readValue(
                        new String(Base64.getUrlDecoder().decode(serialized.trim()), StandardCharsets.UTF_8),
                        new TypeReference<Map<String, Object>>() { });
                Object tenant = json.get("tenantId");
                Object subject = json.get("subjectId");
                // A missing or non-string tenant or subject makes the text invalid, instead of
                // producing a principal with null ids.
                if (!(tenant instanceof String) || !(subject instanceof String)) {
                    return Optional.empty();
                }
                // An absent type defaults to USER; an unknown name throws
                // IllegalArgumentException, which yields empty.
                PrincipalType type = json.get("type") == null ? PrincipalType.USER
                        : PrincipalType.valueOf(json.get("type").toString());
                Principal principal = new PrincipalImpl((String) tenant, (String) subject, type);
                Object claims = json.get("claims");
                // Claims are optional: a value that is not a list is ignored, entries that are not
                // objects are skipped, and missing claim fields become null.
                if (claims instanceof List) {
                    for (Object o : (List<?>) claims) {
                        if (o instanceof Map) {
                            Map<?, ?> c = (Map<?, ?>) o;
                            principal.getClaims().add(new Claim(str(c.get("key")), str(c.get("value")), str(c.get("issuer"))));
                        }
                    }
                }
                return Optional.of(principal);
            } catch (IOException | IllegalArgumentException e) {
                return Optional.empty();
            }
        }

        /**
         * Turns any JSON scalar into text, so the number 5 becomes "5", and keeps null as null.
         */
        private static String str(Object o) {
            return o == null ? null : o.toString();
        }
    }
}
