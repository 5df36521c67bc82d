/*
 * Base of the Scheduler kinds. Each subclass supplies constant metadata, and this class turns the
 * stored properties into DDL values and JSON. getName, getLongName and getAttributeValue build on
 * one another to produce the quoted name. setProperty ignores object_type, so keys written by
 * toJSONString can be passed back without storing it.
 */
package oracle.dbtools.crest.model.scheduling;

import jakarta.json.Json;
import jakarta.json.stream.JsonGenerator;

import java.io.StringWriter;
import java.util.Collections;
import java.util.Map;

import oracle.dbtools.crest.model.PropertiesObject;
import oracle.dbtools.crest.util.string.StringUtilities;

/**
 * A Scheduler object as its dictionary view shows it: the properties are the view's columns in
 * lower case (owner, job_name, ...). Each kind names its dictionary view, its name column, the
 * DBMS_SCHEDULER procedure that creates it and the attributes that procedure takes.
 */
public abstract class SchedulerObject extends PropertiesObject {

	/** Dictionary view without the ALL_/DBA_ prefix, e.g. SCHEDULER_JOBS. */
	public abstract String getViewSuffix();

	/** Column (and property, in lower case) holding the object name. */
	public abstract String getNameColumn();

	/** Object type as the dictionary names it, e.g. SCHEDULER_JOB. */
	public abstract String getObjectType();

	/** DBMS_SCHEDULER procedure that creates this kind, e.g. CREATE_JOB. */
	public abstract String getCreateProcedure();

	/** Attributes passed to the create procedure, in order, when set. */
	public abstract String[] getCreateAttributes();

	/** Attributes set after creation with SET_ATTRIBUTE, when set. */
	public String[] getOtherAttributes() {
		return new String[0];
	}

	/** Whether the dictionary view has an OWNER column (windows and job classes belong to SYS). */
	public boolean hasOwner() {
		return true;
	}

	/** Whether the object is created disabled and then enabled when its "enabled" is TRUE. */
	public boolean canBeEnabled() {
		return false;
	}

	/**
	 * Value passed for a DDL attribute: the property of that name, or the long name for the name
	 * attribute (the first create attribute).
	 */
	public String getAttributeValue(String attr) {
		// Subclasses must return at least one create attribute, or this index throws
		// ArrayIndexOutOfBoundsException; for a job, "job_name" returns the long name.
		if (attr.equals(getCreateAttributes()[0])) {
			return getLongName();
		}
		return getProperty(attr);
	}

	public String getOwner() {
		return getProperty("owner");
	}

	public String getName() {
		// JOB_NAME, for example, becomes the property key job_name.
		return getProperty(getNameColumn().toLowerCase());
	}

	/**
	 * Name for DDL: "OWNER"."NAME", or "NAME" for objects without an owner column.
	 */
	public String getLongName() {
		String owner = getOwner();
		// A null or empty owner also falls back to the unqualified form; owner HR and name N give
		// "HR"."N".
		if (hasOwner() && owner != null && !owner.isEmpty()) {
			return "\"" + owner + "\".\"" + getName() + "\"";
		}
		return "\"" + getName() + "\"";
	}

	/**
	 * Writes the properties as a JSON object of strings, values encoded for the design JSON.
	 */
	public String toJSONString(boolean pretty) {
		StringWriter sw = new StringWriter();
		Map<String, Object> config = pretty ? Collections.singletonMap(JsonGenerator.PRETTY_PRINTING, (Object) Boolean.TRUE)
				: Collections.<String, Object>emptyMap();
		// Closing the generator at the end of the try flushes it, which is why sw is read only
		// after the block; trim removes any surrounding whitespace that pretty printing adds.
		try (JsonGenerator gen = Json.createGeneratorFactory(config).createGenerator(sw)) {
			gen.writeStartObject();
			// Written before the properties so that it leads the object, although it is not a
			// stored property.
			gen.write("object_type", getObjectType());
			for (Map.Entry<String, String> e : properties.entrySet()) {
				gen.write(e.getKey(), StringUtilities.encodeAttributeValueJSON(e.getValue()));
			}
			gen.writeEnd();
		}
		return sw.toString().trim();
	}

	/** The object_type key written by toJSONString is not a column. */
	@Override
	public void setProperty(String name, String value) {
		if (!"object_type".equals(name)) {
			super.setProperty(name, value);
		}
	}
}
