/*
 * Walks a design object and its children depth first, writing each one as a JSON object through a
 * jakarta.json generator over the caller's writer. transformFromObject handles the separating
 * comma and the generator; writeObject does the recursive walk.
 */
package oracle.dbtools.crest.model.metadata;

import jakarta.json.Json;
import jakarta.json.stream.JsonGenerator;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * Writes a design object as a JSON object: its name, properties and child collections (see
 * DesignObject.getJSONContent), leaving out the named properties.
 */
public class JSONObjToStreamTransformer {

	/** Properties never written: internal bookkeeping. */
	public static final List<String> POPERTIES_TO_SKIP = Collections.unmodifiableList(Arrays.asList("objectID", "designPart", "container"));

	/**
	 * Writes the object to the stream; "first" false writes a comma before it. The parent
	 * argument and processExternals are not used; withChildren false leaves out child collections.
	 */
	public void transformFromObject(DesignObject obj, Object parent, Writer writer, boolean processExternals,
			boolean withChildren, List<String> skip, boolean first) throws IOException {
		if (!first) {
			writer.write(",");
		}
		// The generator is flushed but never closed, so the caller's writer stays open for further
		// objects.
		JsonGenerator gen = Json.createGenerator(writer);
		writeObject(gen, null, obj, skip, withChildren);
		gen.flush();
	}

	private void writeObject(JsonGenerator gen, String key, DesignObject obj, Collection<String> skip, boolean withChildren) {
		if (key == null) {
			gen.writeStartObject();
		} else {
			gen.writeStartObject(key);
		}
		for (Map.Entry<String, Object> e : obj.getJSONContent().entrySet()) {
			String k = e.getKey();
			Object v = e.getValue();
			// Null values and keys in skip are dropped at every level, because the same skip list
			// is passed down to the children.
			if (v == null || (skip != null && skip.contains(k))) {
				continue;
			}
			if (v instanceof List) {
				// Only the first element decides whether a list counts as children; an empty list
				// is still written as [].
				if (!withChildren && !((List<?>) v).isEmpty() && ((List<?>) v).get(0) instanceof DesignObject) {
					continue;
				}
				gen.writeStartArray(k);
				for (Object item : (List<?>) v) {
					if (item instanceof DesignObject) {
						writeObject(gen, null, (DesignObject) item, skip, withChildren);
					} else if (item != null) {
						// Non-object items become JSON strings and null items are dropped, so [1,
						// null] becomes ["1"].
						gen.write(item.toString());
					}
				}
				gen.writeEnd();
			} else if (v instanceof Boolean) {
				gen.write(k, (Boolean) v);
			} else {
				// Numbers and other types are written as strings, so an Integer 5 becomes "5";
				// only Boolean keeps its JSON type.
				gen.write(k, v.toString());
			}
		}
		gen.writeEnd();
	}
}
