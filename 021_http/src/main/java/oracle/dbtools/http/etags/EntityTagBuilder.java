/*
 * Exposes EntityTag.Builder through a package-private constructor, so only this package creates
 * it.
 */
package oracle.dbtools.http.etags;

import oracle.dbtools.plugin.api.servlet.EntityTag;

/**
 * The builder of the entity tags of {@link EntityTagsProvider}.
 */
class EntityTagBuilder extends EntityTag.Builder {
	EntityTagBuilder() {
	}
}
