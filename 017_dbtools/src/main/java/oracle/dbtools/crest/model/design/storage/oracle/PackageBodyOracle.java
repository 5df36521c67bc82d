/*
 * Holds the source text of a package body, owned by its package.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * The body of a package: its source text, held by the package.
 */
public class PackageBodyOracle extends StorageObject {

	public PackageBodyOracle(PackageOracle pkg, String source) {
		super(pkg);
		// With a null package the body gets no name here; otherwise the package's name is taken
		// once, at construction.
		if (pkg != null) {
			setName(pkg.getName());
		}
		put("source", source);
	}

	public String getSource() {
		return str("source");
	}
}
