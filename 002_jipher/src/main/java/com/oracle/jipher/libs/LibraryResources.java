package com.oracle.jipher.libs;

/**
 * Marker class for the libraries package. It is never instantiated.
 */
public final class LibraryResources {
    /**
     * Private, so the class cannot be instantiated; it only marks the package.
     */
    private LibraryResources() { // suppress default constructor, ensure non-instantiability
    }
}
