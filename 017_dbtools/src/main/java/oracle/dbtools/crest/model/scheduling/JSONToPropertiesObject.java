/*
 * Loads JSON into PropertiesObject models. Each member of a JSON object is mapped to an internal
 * property name, its value is turned into text and decoded with StringUtilities, and the result is
 * set on the model; arrays and nested objects recurse into child objects the model creates. After
 * all members are applied, the model may sync its properties to fields and is then validated. The
 * static helpers read single values, or arrays of objects, into strings and sorted maps using the
 * same unquoting and decoding. Instances hold no state.
 */
package oracle.dbtools.crest.model.scheduling;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.model.PropertiesObject;
import oracle.dbtools.crest.util.string.StringUtilities;

public class JSONToPropertiesObject {

	public static final String EMPTY_STR = "";
	public static final String DATA_TYPE_JSON_OBJECT = "JsonObject";

	public static void main(String[] args) {

		String json1 = "{\r\n\"owner\":\"SCHED_DEMO_USER\",\r\n\"job_name\":\"RAND_EXEC_HOUR0_20_40\",\r\n\"job_style\":\"REGULAR\",\r\n\"program_owner\":\"SCHED_DEMO_USER\",\r\n\"program_name\":\"RANDOM_EXEC_TIME\",\r\n\"schedule_type\":\"CALENDAR\",\r\n\"start_date\":\"2021-09-09T09:32:05Z\",\r\n\"repeat_interval\":\"freq=hourly;byminute=0,20,40\",\r\n\"job_class\":\"DEFAULT_JOB_CLASS\",\r\n\"enabled\":\"TRUE\",\r\n\"auto_drop\":\"FALSE\",\r\n\"job_priority\":\"3\",\r\n\"store_output\":\"TRUE\",\r\n\"stop_on_window_close\":\"FALSE\",\r\n\"instance_stickiness\":\"TRUE\",\r\n\"nls_env\":\"NLS_LANGUAGE=&apos;AMERICAN&apos; NLS_TERRITORY=&apos;AMERICA&apos; NLS_CURRENCY=&apos;$&apos; NLS_ISO_CURRENCY=&apos;AMERICA&apos; NLS_NUMERIC_CHARACTERS=&apos;.,&apos; NLS_CALENDAR=&apos;GREGORIAN&apos; NLS_DATE_FORMAT=&apos;DD-MON-RR&apos; NLS_DATE_LANGUAGE=&apos;AMERICAN&apos; NLS_SORT=&apos;BINARY&apos; NLS_TIME_FORMAT=&apos;HH.MI.SSXFF AM&apos; NLS_TIMESTAMP_FORMAT=&apos;DD-MON-RR HH.MI.SSXFF AM&apos; NLS_TIME_TZ_FORMAT=&apos;HH.MI.SSXFF AM TZR&apos; NLS_TIMESTAMP_TZ_FORMAT=&apos;DD-MON-RR HH.MI.SSXFF AM TZR&apos; NLS_DUAL_CURRENCY=&apos;$&apos; NLS_COMP=&apos;BINARY&apos; NLS_LENGTH_SEMANTICS=&apos;BYTE&apos; NLS_NCHAR_CONV_EXCP=&apos;FALSE&apos;\",\r\n\"allow_runs_in_restricted_mode\":\"FALSE\",\r\n\"comments\":\"starting hourly on minute 0,20,40\",\r\n\"restartable\":\"FALSE\",\r\n\"has_constraints\":\"FALSE\",\r\n\"fail_on_script_error\":\"FALSE\",\r\n\"parallel_instances\":\"FALSE\"\r\n}";
		String nls = "NLS_LANGUAGE='AMERICAN' NLS_TERRITORY='AMERICA' NLS_CURRENCY='$' NLS_ISO_CURRENCY='AMERICA' NLS_NUMERIC_CHARACTERS='.,' NLS_CALENDAR='GREGORIAN' NLS_DATE_FORMAT='DD-MON-RR' NLS_DATE_LANGUAGE='AMERICAN' NLS_SORT='BINARY' NLS_TIME_FORMAT='HH.MI.SSXFF AM' NLS_TIMESTAMP_FORMAT='DD-MON-RR HH.MI.SSXFF AM' NLS_TIME_TZ_FORMAT='HH.MI.SSXFF AM TZR' NLS_TIMESTAMP_TZ_FORMAT='DD-MON-RR HH.MI.SSXFF AM TZR' NLS_DUAL_CURRENCY='$' NLS_COMP='BINARY' NLS_LENGTH_SEMANTICS='BYTE' NLS_NCHAR_CONV_EXCP='FALSE'";
		// Round-trips the sample NLS string through the encoder and decoder and prints both
		// results.
		String enc = StringUtilities.encodeAttributeValueJSON(nls);
		System.out.println(enc);
		System.out.println(StringUtilities.decodeAttributeValueJSON(enc));
	}

	public void transformToObject(PropertiesObject object, InputStream stream) {
		JsonObject jdoc = null;
		
		try {
			// As in the string overload, a parse failure goes to the caller; processProperties
			// handles its own failures.
			jdoc = Json.createReader(stream).readObject();
			processProperties(object, jdoc);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * As with the stream overload, parse errors propagate to the caller; the string is read as
	 * UTF-8.
	 */
	public void transformToObject(PropertiesObject object, String json) {
		JsonObject jdoc = null;
		InputStream stream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
		jdoc = Json.createReader(stream).readObject();
		processProperties(object, jdoc);
	}

	/**
	 * Failures of any kind are caught and printed, not thrown, so the remaining members are
	 * skipped and propsToVars and validate do not run, and the caller cannot tell. A null
	 * pmElement leaves obj untouched.
	 */
	public void processProperties(PropertiesObject obj, JsonObject pmElement) {

		try {
			if (pmElement != null) {
				for (Map.Entry<String, JsonValue> entry : pmElement.entrySet()) {
					String key = entry.getKey();
					
					// Falls back to the raw JSON key when the model has no mapping, so the
					// datatype lookup and setProperty use the same name.
					String name = obj.getInternalPropertyName(key);
					if(name == null){
						name = key;
					}
					JsonValue val = entry.getValue();
					JsonValue.ValueType type = val.getValueType();
					String datatype = obj.getPropertyDataType(name);					
					// JSON null clears the property rather than storing the text "null" that
					// getString would give.
					if (JsonValue.NULL.equals(val)) {
						obj.setProperty(StringUtilities.decodeAttributeValueJSON(name), null);
						continue;
					} else if (type.equals(JsonValue.ValueType.ARRAY)) {
						// Arrays bypass string conversion and are loaded element by element.
						if (val instanceof JsonArray) {						
							processArray(obj, name, (JsonArray) val);
							continue;
						}
					} 
					String evalue = getString(val);
					if (name != null && evalue != null && !"".equals(name)) {
						// Three paths: JsonObject-typed properties keep the raw JSON text.
						// PropertiesObject-typed ones load into the existing child object, or,
						// when the model has none, fall through and store the undecoded text.
						// Everything else is decoded first.
						if (datatype != null && DATA_TYPE_JSON_OBJECT.equals(datatype)) {
							// JSON object values are stored without decoding
						} else if("PropertiesObject".equalsIgnoreCase(datatype)){
							PropertiesObject po = obj.getObjectForProperty(name);
							if(po != null) {
								processProperties(po, (JsonObject)val);
								continue;
							}
						} else {
							evalue = StringUtilities.decodeAttributeValueJSON(evalue);
						}						
						obj.setProperty(StringUtilities.decodeAttributeValueJSON(name), evalue);						
					}
				}
				// Runs once after every member is set, so field values reflect the complete
				// property set before validation.
				if(obj instanceof PropertiesObject.PropsVarsSynch) {
					((PropertiesObject.PropsVarsSynch)obj).propsToVars();
				}
				obj.validate();
			}
		} catch (Throwable e) {			
			e.printStackTrace();
		}
	}

	/**
	 * Each object element becomes a child from createObjectForCollection, is filled recursively
	 * and is then added; if no child is created, the element is dropped. Other elements, strings
	 * and numbers alike, are stored as raw JsonValues.
	 */
	public void processArray(PropertiesObject obj, String name, JsonArray jarr) {

		jarr.forEach(arrval -> {
			if (arrval instanceof JsonObject) {
				PropertiesObject so = obj.createObjectForCollection(name);
				if(so != null) {
					processProperties(so, (JsonObject)arrval);
					obj.addObject(name, so);
				}
			} else {
				obj.addJSONValue(name, arrval);
			}
		});
	}

	/**
	 * Returns null when the key is absent; the value is unquoted but not decoded.
	 */
	public static String getString(JsonObject object, String key) {
		JsonString js = object.getJsonString(key);
		if (js != null)
			return getString(js);
		return null;
	}

	/**
	 * Strings are unquoted and, unless empty, decoded, and a nested object gives null. Numbers,
	 * booleans, arrays and JSON null come back as their JSON text, e.g. true as "true".
	 */
	public static String getDecodedString(JsonObject object, String key) {
		JsonValue js = object.get(key);
		if (js != null && js instanceof JsonString) {
			String value = getString(js);
			if (value != null && !value.isEmpty()) {
				value = StringUtilities.decodeAttributeValueJSON(value);
			}
			return value;
		} else if (js instanceof JsonObject) {
			// nested objects are not returned as strings
		} else if (js != null) {
			return getString(js);
		}
		return null;
	}

	/**
	 * Works on the JSON text from toString, so a string keeps its JSON escapes: a JsonString
	 * holding abc prints as "abc" and becomes abc, while the number 3 stays "3". The value must be
	 * non-null.
	 */
	public static String getString(JsonValue value) {
		String res = "";
		res = value.toString();
		if (res.equals("\"\"")) {
			res = "";
		} else if (res.startsWith("\"") && res.endsWith("\"")) {
			res = res.substring(1, res.length() - 1);
		}
		return res;
	}

	/**
	 * Each object element becomes a TreeMap, so keys come out sorted, with keys and values both
	 * decoded. Non-object elements are skipped, and an empty array gives an empty list. Two keys
	 * that decode to the same text keep the later value.
	 */
	public static List<Map<String, String>> getArrayAsListOfMaps(JsonArray array) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = null;
		if (array.size() > 0) {
			for (JsonValue value : array) {
				if (value instanceof JsonObject) {
					map = new TreeMap<String, String>();
					for (Map.Entry<String, JsonValue> entry : ((JsonObject) value).entrySet()) {
						String name = entry.getKey();
						String evalue = getString(entry.getValue());
						map.put(StringUtilities.decodeAttributeValueJSON(name), StringUtilities.decodeAttributeValueJSON(evalue));
					}
					list.add(map);
				}
			}
		}
		return list;
	}

	/**
	 * Same conversion as getArrayAsListOfMaps, but appends to the caller's list instead of
	 * returning a new one; an empty array leaves the list unchanged.
	 */
	public static void processArrayToListOfMaps(JsonArray array, List<Map<String, String>> list) {
		Map<String, String> map = null;
		if (array.size() > 0) {
			for (JsonValue value : array) {
				if (value instanceof JsonObject) {
					map = new TreeMap<String, String>();
					for (Map.Entry<String, JsonValue> entry : ((JsonObject) value).entrySet()) {
						String name = entry.getKey();
						String evalue = getString(entry.getValue());
						map.put(StringUtilities.decodeAttributeValueJSON(name), StringUtilities.decodeAttributeValueJSON(evalue));
					}
					list.add(map);
				}
			}
		}
	}

}
