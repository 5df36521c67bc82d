/*
 * Keeps transformers per class in a map and falls back to one shared JSON writer for any
 * DesignObject class that has no entry of its own.
 */
package oracle.dbtools.crest.model.metadata;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * The transformers (to JSON and back) registered per kind of design object.
 */
public class MDTransformationManager {

	/** Transformers of one kind of object. */
	public static class TrObjects {
		private final Object fromObjectToJsonStreamTransformer;

		public TrObjects(Object fromObjectToJsonStreamTransformer) {
			this.fromObjectToJsonStreamTransformer = fromObjectToJsonStreamTransformer;
		}

		public Object getFromObjectToJsonStreamTransformer() {
			return fromObjectToJsonStreamTransformer;
		}
	}

	private final Map<Class<?>, TrObjects> transformers = new HashMap<Class<?>, TrObjects>();
	/**
	 * This one instance serves every unregistered design object class; JSONObjToStreamTransformer
	 * has no fields, so sharing it carries no state.
	 */
	private final TrObjects designObjects = new TrObjects(new JSONObjToStreamTransformer());

	/** Transformers for the class; every design object kind writes through the generic one. */
	public TrObjects getTransformersFor(Class clazz) {
		// An explicit entry from register wins over the fallback; a class that is neither
		// registered nor a DesignObject gives null.
		TrObjects t = transformers.get(clazz);
		if (t == null && clazz != null && DesignObject.class.isAssignableFrom(clazz)) {
			return designObjects;
		}
		return t;
	}

	public void register(Class<?> clazz, TrObjects trObjects) {
		transformers.put(clazz, trObjects);
	}
}
