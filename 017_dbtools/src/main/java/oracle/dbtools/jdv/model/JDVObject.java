/*
 * Models a duality view object as a property bag that subclasses describe through three hooks run
 * at construction: the ordered list of properties to emit, internal-to-JSON name mappings, and
 * data type names. validate prunes BOOLEAN properties with unusable text. toJSONString walks the
 * list through writeProperties, which recurses into nested JDVObject properties to produce one
 * JSON object.
 */
package oracle.dbtools.jdv.model;

import jakarta.json.Json;
import jakarta.json.JsonValue;
import jakarta.json.stream.JsonGenerator;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.PropertiesObject;

/**
 * Base of the duality view model: a properties object with the list of its properties in output
 * order, their JSON names and their data types, set up by the subclass hooks at construction.
 */
public abstract class JDVObject extends PropertiesObject {

	protected List<String> propsList = new ArrayList<String>();
	protected Map<String, String> propToJsonMap = new HashMap<String, String>();
	protected Map<String, String> dataTypes = new HashMap<String, String>();

	/**
	 * The hooks run here, after this class's field initializers but before any subclass field
	 * initializers, so a hook can fill the three collections but must not rely on subclass fields.
	 */
	public JDVObject() {
		initPropsList();
		initPropertyToJsonMap();
		initDataTypes();
	}

	public abstract void initPropsList();

	public void initPropertyToJsonMap() {
		propToJsonMap.put(JDVConstants.OBJECT_TYPE, "objectType");
	}

	public abstract void initDataTypes();

	@Override
	public String getInternalPropertyName(String jsonName) {
		// Finds the internal name by scanning the map values. If two properties share a JSON name,
		// which one is returned depends on HashMap iteration order, and an unmapped name gives
		// null.
		for (Map.Entry<String, String> e : propToJsonMap.entrySet()) {
			if (e.getValue().equals(jsonName)) {
				return e.getKey();
			}
		}
		return null;
	}

	@Override
	public String getPropertyDataType(String name) {
		return dataTypes.get(name);
	}

	/**
	 * Drops BOOLEAN properties whose text is neither true nor false, and keeps the others.
	 */
	@Override
	public void validate() {
		// Iterates a copy of the keys so entries can be removed inside the loop; a null value
		// fails both tests and is dropped too.
		for (String prop : new ArrayList<String>(properties.keySet())) {
			if ("BOOLEAN".equals(dataTypes.get(prop))) {
				String v = properties.get(prop);
				if (!"true".equalsIgnoreCase(v) && !"false".equalsIgnoreCase(v)) {
					properties.remove(prop);
				}
			}
		}
	}

	public String toJSONString(boolean pretty) {
		StringWriter sw = new StringWriter();
		Map<String, Object> config = pretty ? Collections.singletonMap(JsonGenerator.PRETTY_PRINTING, (Object) Boolean.TRUE)
				: Collections.<String, Object>emptyMap();
		try (JsonGenerator gen = Json.createGeneratorFactory(config).createGenerator(sw)) {
			gen.writeStartObject();
			writeProperties(gen);
			gen.writeEnd();
		}
		return sw.toString().trim();
	}

	/**
	 * Writes the listed properties in list order under their JSON names; BOOLEAN as JSON booleans,
	 * JSON as raw JSON, PropertiesObject as the nested object.
	 */
	protected void writeProperties(JsonGenerator gen) {
		for (String prop : propsList) {
			String name = propToJsonMap.getOrDefault(prop, prop);
			String type = dataTypes.get(prop);
			if ("PropertiesObject".equals(type)) {
				PropertiesObject po = getObjectForProperty(prop);
				// A nested property that is absent or not a JDVObject is skipped without writing
				// its name.
				if (po instanceof JDVObject) {
					gen.writeStartObject(name);
					((JDVObject) po).writeProperties(gen);
					gen.writeEnd();
				}
				continue;
			}
			String value = getProperty(prop);
			if (value == null) {
				continue;
			}
			// A BOOLEAN whose text is not true or false, in any case, falls through to the last
			// branch and is written as a plain string.
			if ("BOOLEAN".equals(type) && ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value))) {
				gen.write(name, Boolean.parseBoolean(value.toLowerCase()));
			} else if ("JSON".equals(type) || "JsonObject".equals(type)) {
				JsonValue jv;
				try {
					// Text that parses, such as [1,2], is embedded as JSON; text that does not,
					// such as abc, is written as the JSON string "abc".
					jv = Json.createReader(new StringReader(value)).readValue();
				} catch (RuntimeException e) {
					jv = Json.createValue(value);
				}
				gen.write(name, jv);
			} else {
				gen.write(name, value);
			}
		}
	}
}
