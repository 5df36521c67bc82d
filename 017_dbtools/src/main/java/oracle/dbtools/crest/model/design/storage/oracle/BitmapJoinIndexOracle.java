/*
 * Models one bitmap join index as a storage object. Its owning user is kept as the schema object,
 * and its joins are kept two ways: as a list of column pairs and as two separate text properties.
 * Each pair's inner side is fixed when the pair is built, and its outer side is filled in later
 * through setOuterColumn.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.List;

import java.util.ArrayList;

import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * Oracle storage object: BitmapJoinIndex.
 */
public class BitmapJoinIndexOracle extends StorageObject {

	public BitmapJoinIndexOracle(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	/**
	 * Callers fill this through the list the getter returns. The field is final, so its identity
	 * never changes, and the join strings set below are not derived from it.
	 */
	private final List<ColumnHolder> joinColumnHolders = new ArrayList<ColumnHolder>();

	/** Pairs of joined columns: inner (indexed) table column and outer table column. */
	public List<ColumnHolder> getJoinColumnHolders() {
		return joinColumnHolders;
	}

	/**
	 * Casts whatever setUser placed in the schema object.
	 */
	public UserOracle getUser() {
		return (UserOracle) getSchemaObject();
	}

	public void setUser(UserOracle user) {
		setSchemaObject(user);
	}

	/** One join condition of the index: inner column = outer column. */
	public static class ColumnHolder {
		public final String innerOwner;
		public final String innerTable;
		public final String innerColumn;
		public String outerOwner;
		public String outerTable;
		public String outerColumn;

		public ColumnHolder(String innerOwner, String innerTable, String innerColumn) {
			this.innerOwner = innerOwner;
			this.innerTable = innerTable;
			this.innerColumn = innerColumn;
		}

		/**
		 * Until this is called, the three outer fields hold null.
		 */
		public void setOuterColumn(String owner, String table, String column) {
			this.outerOwner = owner;
			this.outerTable = table;
			this.outerColumn = column;
		}
	}
	public void setJoinColumns(String columns) {
		put("joinColumns", columns);
	}

	public void setDimensionKeys(String keys) {
		put("dimensionKeys", keys);
	}
}
