/*
 * Turns a handler's metadata into wrapped source, either as new metadata or as plain text.
 */
package oracle.dbtools.rest.resource.generator.mle.mutators;

import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;

public interface Mutator {
    ResourceGeneratorMetadata wrap(ResourceGeneratorMetadata metadata);

    String getWrappedSource(ResourceGeneratorMetadata metadata);

}
