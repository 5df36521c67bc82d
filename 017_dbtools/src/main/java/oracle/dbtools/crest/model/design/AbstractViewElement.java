/*
 * One select-list element of a view, stored as properties of the owning DesignObject through put,
 * so a null value removes the setting.
 */
package oracle.dbtools.crest.model.design;

/**
 * One select-list element of a view: name, alias, header alias and data type.
 */
public class AbstractViewElement extends DesignObject {

	public AbstractViewElement(DesignObject owner) {
		super(owner);
	}

	public void setAlias(String alias) {
		put("alias", alias);
	}

	public void setHeaderAlias(String alias) {
		put("headerAlias", alias);
	}

	public void setDataType(String type) {
		put("dataType", type);
	}

}
