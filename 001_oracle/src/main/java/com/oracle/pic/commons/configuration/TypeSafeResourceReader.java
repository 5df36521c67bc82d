/*
 * Parses a named classpath resource with ConfigFactory.parseResources for TypeSafeReader, which
 * receives the optional root key through the second constructor.
 */
package com.oracle.pic.commons.configuration;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

/**
 * Read a config relative to the current classloader context.
 */
public class TypeSafeResourceReader extends TypeSafeReader<String> {

    public TypeSafeResourceReader() {
    }

    public TypeSafeResourceReader(String rootKey) {
        super(rootKey);
    }

    @Override
    protected Config getConfig(String resource) {
        return ConfigFactory.parseResources(resource);
    }
}
