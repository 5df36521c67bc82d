/*
 * Describes a sequence with every numeric setting held as text, so bounds such as maxValue and
 * startWith are not limited by int or long here. Cache and noCache go under separate keys and are
 * set independently, and the owner goes to the schema object.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * Oracle storage object: Sequence.
 */
public class SequenceOracle extends StorageObject {

	public SequenceOracle(oracle.dbtools.crest.model.design.DesignObject owner) {
		super(owner);
	}

	public void setCache(String value) {
		put("cache", value);
	}

	public void setCycle(String value) {
		put("cycle", value);
	}

	public void setIncrementBy(String value) {
		put("incrementBy", value);
	}

	public void setLastNumber(String value) {
		put("lastNumber", value);
	}

	public void setMaxValue(String value) {
		put("maxValue", value);
	}

	public void setMinValue(String value) {
		put("minValue", value);
	}

	public void setNoCache(String value) {
		put("noCache", value);
	}

	public void setOrder(String value) {
		put("order", value);
	}

	public void setSession(String value) {
		put("session", value);
	}

	public void setStartWith(String value) {
		put("startWith", value);
	}

	public void setUser(UserOracle value) {
		setSchemaObject(value);
	}

}
