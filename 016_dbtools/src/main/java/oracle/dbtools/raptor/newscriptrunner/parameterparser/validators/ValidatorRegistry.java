/*
 * Turns a validator name from an option table into a new validator instance.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

/**
 * Validators by name, for option tables that name their validator (e.g. "schema").
 */
public final class ValidatorRegistry {

	private ValidatorRegistry() {
	}

	/** A new validator for the name, or null for an unknown name. */
	public static AbstractValidatorService<?> getValidator(String name) {
		// Matching ignores case, so "Schema" and "SCHEMA" both work; null becomes the empty string
		// and falls to the default, returning null instead of throwing. Each call returns a fresh
		// instance, so parameters never share a validator.
		switch (name == null ? "" : name.toLowerCase()) {
		case "string": return new StringValidator();
		case "stringornull": return new StringOrNullValidator();
		case "stringlist": return new StringListValidator();
		case "directory": return new DirectoryValidator();
		case "schema": return new DbSchemaValidator();
		case "schemalist": return new DbSchemaListValidator();
		case "objectname": return new DbObjectNameValidator();
		case "qualifiedname": return new DbQualifiedNameValidator();
		case "simplename": return new DbSimpleNameValidator();
		case "simplenamelist": return new DbSimpleNameListValidator();
		case "tablespace": return new DbTableSpaceValidator();
		case "dbdirectory": return new DbDirectoryValidator();
		case "credential": return new DbCredentialValidator();
		default: return null;
		}
	}
}
