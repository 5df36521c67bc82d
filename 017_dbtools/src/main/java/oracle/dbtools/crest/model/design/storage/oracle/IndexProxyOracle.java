/*
 * Links the storage proxy of an index to an optional bitmap join index object, which is stored and
 * read under the same "bitmapJoinIndex" key.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;

/**
 * Storage properties (proxy) of a relational object: Index.
 */
public class IndexProxyOracle extends RelationalObjectProxy {

	public IndexProxyOracle(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	/** The bitmap join index this index is, or null. */
	public BitmapJoinIndexOracle getBitmapJoinIndex() {
		return (BitmapJoinIndexOracle) get("bitmapJoinIndex");
	}

	public void setBitmapJoinIndex(BitmapJoinIndexOracle index) {
		put("bitmapJoinIndex", index);
	}

	/**
	 * Narrows the return type by a cast, so callers get an Index without casting; a proxy of
	 * another kind throws ClassCastException.
	 */
	@Override
	public oracle.dbtools.crest.model.design.relational.Index getObject() {
		return (oracle.dbtools.crest.model.design.relational.Index) super.getObject();
	}
}
