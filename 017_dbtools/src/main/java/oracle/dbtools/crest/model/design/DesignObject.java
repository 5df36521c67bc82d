/*
 * Gives every model object a random upper-case UUID id, a name, a container link and an ordered
 * property map read through typed accessors. getDesign and getDesignPart walk up the container
 * chain. getJSONContent flattens the name, the properties and getChildCollections into one ordered
 * map for writing, and remove detaches the object from an ObjectSet container.
 */
package oracle.dbtools.crest.model.design;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import oracle.dbtools.crest.model.ModelObject;

/**
 * Base of every object of a design: an id, a name, named properties (kept as text), the object
 * that contains it, and the child collections that are written out with it.
 */
public class DesignObject implements ModelObject {

	/**
	 * Set once at construction and new for every instance.
	 */
	private final String objectID = UUID.randomUUID().toString().toUpperCase();
	private String name;
	private boolean nameHasQuotes;
	private DesignObject container;
	/**
	 * Values may be strings, numbers, booleans or other design objects; insertion order sets the
	 * output order.
	 */
	protected final Map<String, Object> props = new LinkedHashMap<String, Object>();

	public DesignObject() {
	}

	public DesignObject(DesignObject owner) {
		this.container = owner;
	}

	public String getObjectID() {
		return objectID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isNameHasQuotes() {
		return nameHasQuotes;
	}

	public void setNameHasQuotes(boolean nameHasQuotes) {
		this.nameHasQuotes = nameHasQuotes;
	}

	public DesignObject getContainer() {
		return container;
	}

	public void setContainer(DesignObject owner) {
		this.container = owner;
	}

	/**
	 * Set only on objects that hold the design directly; all others resolve it through their
	 * containers.
	 */
	private Design design;

	/** The design this object belongs to: the one set, else through its containers. */
	public Design getDesign() {
		if (design != null) {
			return design;
		}
		// Walks up the containers until one has a design; a top object without one gives null.
		return container == null ? null : container.getDesign();
	}

	public void setDesign(Design design) {
		this.design = design;
	}

	public String getSchema() {
		return str("schema");
	}

	/** Whether the other object has the same properties (name and id aside). */
	public boolean hasEqualProperties(DesignObject other) {
		// Compares only the property maps, with values matched by equals; name, id and container
		// are ignored.
		return other != null && props.equals(other.props);
	}

	/** The design part (relational or storage design) this object belongs to. */
	public DesignObject getDesignPart() {
		// Returns the topmost container unless a subclass stops the walk, as DataTypesDesign does
		// by returning itself.
		return container == null ? this : container.getDesignPart();
	}

	public String getProperty(String name) {
		Object v = props.get(name);
		// Non-string values come back as text, so Boolean TRUE gives "true".
		return v == null ? null : v.toString();
	}

	public void setProperty(String name, String value) {
		put(name, value);
	}

	/** Stores a value; null removes it. */
	protected void put(String name, Object value) {
		if (value == null) {
			props.remove(name);
		} else {
			props.put(name, value);
		}
	}

	protected Object get(String name) {
		return props.get(name);
	}

	protected String str(String name) {
		Object v = props.get(name);
		return v == null ? null : v.toString();
	}

	protected int num(String name) {
		Object v = props.get(name);
		// Anything that is not a Number, including numeric text such as "5", reads as 0; lnum
		// behaves the same.
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	protected long lnum(String name) {
		Object v = props.get(name);
		return v instanceof Number ? ((Number) v).longValue() : 0;
	}

	protected boolean flag(String name) {
		// Boolean.TRUE or any value whose text is "true" counts as set. A missing value gives
		// false, because String.valueOf(null) is "null".
		return Boolean.TRUE.equals(props.get(name)) || "true".equals(String.valueOf(props.get(name)));
	}

	@Override
	public void setSourceObjSchema(String schema) {
		put("sourceObjSchema", schema);
	}

	@Override
	public void setSourceObjName(String name) {
		put("sourceObjName", name);
	}

	/**
	 * Content written to JSON: name and the properties in insertion order (values that are design
	 * objects by their name), then the child collections.
	 */
	public Map<String, Object> getJSONContent() {
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		res.put("name", name);
		for (Map.Entry<String, Object> e : props.entrySet()) {
			Object v = e.getValue();
			// A design-object value is written by its name, so the output holds a reference, not a
			// nested object.
			res.put(e.getKey(), v instanceof DesignObject ? ((DesignObject) v).getName() : v);
		}
		for (Map.Entry<String, List<? extends DesignObject>> e : getChildCollections().entrySet()) {
			// Empty collections are left out; the others are copied into new lists.
			if (!e.getValue().isEmpty()) {
				res.put(e.getKey(), new ArrayList<DesignObject>(e.getValue()));
			}
		}
		return res;
	}

	/** Child collections written with this object; none by default. */
	public Map<String, List<? extends DesignObject>> getChildCollections() {
		return new LinkedHashMap<String, List<? extends DesignObject>>();
	}

	/** Removes this object from the set that holds it. */
	public void remove() {
		// Only an object whose container is an ObjectSet is removed; otherwise nothing changes.
		if (container instanceof ObjectSet) {
			((ObjectSet<?>) container).removeElement(this);
		}
	}

	@Override
	public String toString() {
		// Null for an object that was never named.
		return name;
	}
}
