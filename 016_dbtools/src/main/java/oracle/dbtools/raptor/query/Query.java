/*
 * A mutable holder that ObjectQueries fills from XML. Identity covers the text and version only.
 */
package oracle.dbtools.raptor.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import oracle.dbtools.common.utils.Version;

/**
 * A SQL text with its binds and the lowest database version it runs on.
 */
public class Query {
	private String sql;
	private List<Bind> binds = new ArrayList<Bind>();
	private Version minversion;

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public List<Bind> getBinds() {
		return binds;
	}

	public void setBinds(List<Bind> binds) {
		// Stores a copy, so later changes to the caller's list do not affect this query; null
		// becomes an empty list.
		this.binds = binds == null ? new ArrayList<Bind>() : new ArrayList<Bind>(binds);
	}

	public void addBind(Bind bind) {
		binds.add(bind);
	}

	public Version getMinversion() {
		return minversion;
	}

	public void setMinversion(Version minversion) {
		this.minversion = minversion;
	}

	@Override
	public boolean equals(Object o) {
		// Binds are ignored: two queries with the same sql and minversion are equal. Changing
		// either field after putting a query in a hash set changes its hash.
		return o instanceof Query && Objects.equals(sql, ((Query) o).sql)
				&& Objects.equals(minversion, ((Query) o).minversion);
	}

	@Override
	public int hashCode() {
		return Objects.hash(sql, minversion);
	}
}
