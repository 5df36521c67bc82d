/*
 * Maps validator ids to the SQL text each validator runs. The map is filled once in the static
 * initializer and nothing else writes to it.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * Dictionary queries of the parameter validators. Each returns one value: the checked name, or a
 * count (0 when the name does not exist); :VALUE is the value checked.
 */
public final class Queries {

	private Queries() {
	}

	public static final class ValidatorQuery {
		private static final Map<String, String> QUERIES = new HashMap<String, String>();
		static {
			QUERIES.put("validatorAssertName", "select dbms_assert.simple_sql_name(:VALUE) from dual");
			QUERIES.put("validatorAssertObjectName", "select dbms_assert.sql_object_name(:VALUE) from dual");
			QUERIES.put("validatorAssertQualifiedSqlName", "select dbms_assert.qualified_sql_name(:VALUE) from dual");
			QUERIES.put("validatorAssertSchema", "select dbms_assert.schema_name(:VALUE) from dual");
			// The credential and directory counts read ALL_ views, which cover objects the user
			// can see, while the tablespace count reads USER_TABLESPACES.
			QUERIES.put("validatorExistsCredential", "select count(*) from all_credentials where credential_name = :VALUE");
			QUERIES.put("validatorExistsDirectory", "select count(*) from all_directories where directory_name = :VALUE");
			QUERIES.put("validatorExistsTablespace", "select count(*) from user_tablespaces where tablespace_name = :VALUE");
		}

		private ValidatorQuery() {
		}

		/** The query of the id (the same for every database version), or null. */
		public static String getQuery(String id, Connection conn) {
			// The lookup is a plain map get, so ids are case-sensitive: "validatorAssertName"
			// matches but "validatorassertname" does not.
			return QUERIES.get(id);
		}
	}
}
