/*
 * Builds translatable messages looked up by id in the bundle that sits beside this class, with an
 * empty default text and the given format arguments.
 */
package oracle.dbtools.rest.resource.generator;

import oracle.dbtools.common.TranslatableMessage;

/**
 * The text of the resource generators, from the ResourceGeneratorMessages bundle.
 */
public final class ResourceGeneratorMessages {
	private ResourceGeneratorMessages() {
	}

	public static TranslatableMessage from(String messageId, Object... arguments) {
		return new TranslatableMessage(ResourceGeneratorMessages.class, messageId, "", arguments);
	}
}
