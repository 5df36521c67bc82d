/*
 * Writes one row of an open result set to the response as a JSON object. generate walks the rows
 * and hands the first that passes the optional filter to write. write names each column by an
 * aliasing made from its label, converts each value by its JDBC type and, when a parent path is
 * set, adds a collection link.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.aliasing.AliasingGenerator;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.json.JSONStreamsProvider;
import oracle.dbtools.plugin.api.json.JSONWriter;

/**
 * Answers with one row of a query as a JSON object: its columns by their aliases and a link to
 * the collection it belongs to.
 */
public final class JDBCItemResource {
	private final ItemFilter filter;
	private final String parent;

	private JDBCItemResource(ItemFilter filter, String parent) {
		this.filter = filter;
		this.parent = parent;
	}

	/**
	 * Writes the first row the filter takes.
	 * @throws NotFoundException when there is none
	 */
	public void generate(HttpServletRequest request, HttpServletResponse response, ResultSet rs)
			throws SQLException, IOException {
		// Advances the cursor past rejected rows, so the caller's result set is left on the
		// written row, or past the last row when none is written.
		while (rs.next()) {
			// Without a filter, the first row is always taken.
			if (filter == null || filter.test(rs)) {
				write(request, response, rs);
				return;
			}
		}
		// Reached for an empty result set, or when the filter rejects every row.
		throw new NotFoundException();
	}

	private void write(HttpServletRequest request, HttpServletResponse response, ResultSet rs)
			throws SQLException, IOException {
		ResultSetMetaData meta = rs.getMetaData();
		// Only the labels matter here: they go in with null values, and the returned map is read
		// by label below to get each property name.
		Map<String, String> names = new LinkedHashMap<>();
		for (int column = 1; column <= meta.getColumnCount(); column++) {
			names.put(meta.getColumnLabel(column), null);
		}
		Map<String, String> aliases = AliasingGenerator.ALIASINGGENERATOR.generateAliasings(AliasingGenerator.NAME2ALIASING, names);
		OutputStream out = response.getOutputStream();
		JSONWriter json = new JSONStreamsProvider().jsonWriter(out);
		json.startObject();
		for (int column = 1; column <= meta.getColumnCount(); column++) {
			Object value = rs.getObject(column);
			json.propertyName(aliases.get(meta.getColumnLabel(column)));
			// Numbers and booleans stay JSON numbers and booleans. CLOB and SQLXML values become
			// their text, a BLOB becomes Base64 text, anything else becomes its toString, and SQL
			// NULL is written as JSON null.
			if (value instanceof Number) {
				json.value((Number) value);
			} else if (value instanceof Boolean) {
				json.value((Boolean) value);
			} else if (value instanceof Clob) {
				Clob clob = (Clob) value;
				json.value(clob.getSubString(1, (int) clob.length()));
			} else if (value instanceof Blob) {
				Blob blob = (Blob) value;
				json.value(Base64.getEncoder().encodeToString(blob.getBytes(1, (int) blob.length())));
			} else if (value instanceof SQLXML) {
				json.value(((SQLXML) value).getString());
			} else {
				json.value(value == null ? null : value.toString());
			}
		}
		if (parent != null) {
			json.propertyName("links");
			json.startArray();
			json.startObject();
			json.property("rel", "collection");
			// The parent path is resolved through the request's URI, so the href depends on the
			// request it is answered for.
			json.property("href", UriRequest.uriRequest(request).resolveLocation(parent));
			json.endObject();
			json.endArray();
		}
		json.endObject();
		// Flushed but not closed, so the response's stream stays open for the container.
		json.flush();
	}

	/**
	 * Decides whether a row may be answered.
	 */
	public interface ItemFilter {
		boolean test(ResultSet row) throws SQLException;
	}

	public static final class Builder {
		private ItemFilter filter;
		private String parent;

		Builder() {
		}

		public Builder itemFilter(ItemFilter filter) {
			this.filter = filter;
			return this;
		}

		/**
		 * @param parent the path of the collection, relative to the service root
		 */
		public Builder parent(String parent) {
			this.parent = parent;
			return this;
		}

		public JDBCItemResource build() {
			return new JDBCItemResource(filter, parent);
		}
	}
}
