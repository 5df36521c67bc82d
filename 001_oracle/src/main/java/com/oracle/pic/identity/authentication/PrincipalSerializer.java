package com.oracle.pic.identity.authentication;

import java.util.Optional;

/**
 * Turns a principal into a header-safe text (the "opc-principal" header) and back.
 */
public interface PrincipalSerializer {

    /**
     * Empty when the principal cannot be written.
     */
    Optional<String> serialize(Principal principal);

    /**
     * Empty when the text is not a serialized principal.
     */
    Optional<Principal> deserialize(String serialized);
}
