// Stand-in for oracle.soda.rdbms.impl.OracleOperationBuilderImpl: selects the rows of the
// collection's table by key (one, a set or a range, in key order), then evaluates the filter
// (QBE with $query/$orderby), the ordering, skip, limit and projection on the documents.
package oracle.soda.rdbms.impl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import oracle.soda.OracleCursor;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;
import oracle.soda.OracleOperationBuilder;

import org.bson.BsonDocument;

public class OracleOperationBuilderImpl implements OracleOperationBuilder {
  private final OracleCollectionImpl coll;
  private String key;
  private Set<String> keys;
  private String startKey;
  private boolean startAscending;
  private boolean startInclusive;
  private BsonDocument filter;
  private BsonDocument projection;
  private long skip;
  private int limit = -1;
  private boolean headerOnly;
  private boolean lock;
  private boolean descending;
  private String hint;

  OracleOperationBuilderImpl(OracleCollectionImpl coll) {
    this.coll = coll;
  }

  @Override
  public OracleOperationBuilder key(String key) {
    this.key = key;
    return this;
  }

  @Override
  public OracleOperationBuilder keys(Set<String> keys) {
    this.keys = keys;
    return this;
  }

  @Override
  public OracleOperationBuilder startKey(String key, boolean ascending, boolean inclusive) {
    this.startKey = key;
    this.startAscending = ascending;
    this.startInclusive = inclusive;
    this.descending = !ascending;
    return this;
  }

  @Override
  public OracleOperationBuilder filter(OracleDocument filterDoc) throws OracleException {
    this.filter = content(filterDoc);
    return this;
  }

  private static BsonDocument content(OracleDocument doc) throws OracleException {
    OracleDocumentImpl d = (OracleDocumentImpl) doc;
    return d.isBinary() ? Bson.decode(d.getContent()) : BsonDocument.parse(d.getContentAsString());
  }

  @Override
  public OracleOperationBuilder skip(long skip) {
    this.skip = skip;
    return this;
  }

  @Override
  public OracleOperationBuilder limit(int limit) {
    this.limit = limit;
    return this;
  }

  /** Key order; descending reverses it. */
  @Override
  public OracleOperationBuilder orderByKey(boolean descending) {
    this.descending = descending;
    return this;
  }

  public OracleOperationBuilder keyOrder(boolean ascending) {
    this.descending = !ascending;
    return this;
  }

  @Override
  public OracleOperationBuilder headerOnly() {
    this.headerOnly = true;
    return this;
  }

  @Override
  public OracleOperationBuilder hint(String hint) {
    this.hint = hint;
    return this;
  }

  @Override
  public OracleOperationBuilder lock() {
    this.lock = true;
    return this;
  }

  public OracleOperationBuilder project(OracleDocument spec) throws OracleException {
    this.projection = content(spec);
    return this;
  }

  public OracleOperationBuilder project(OracleDocument spec, boolean a, boolean b, boolean c,
      boolean d) throws OracleException {
    return project(spec);
  }

  private String sql(List<String> binds) {
    StringBuilder sql = new StringBuilder("SELECT ");
    if (hint != null && !hint.isEmpty()) {
      sql.append("/*+ ").append(hint).append(" */ ");
    }
    sql.append(coll.keyColumn()).append(", ").append(coll.contentColumn())
        .append(", CREATED, LAST_MODIFIED, VERSION FROM ").append(coll.table());
    String k = coll.keyColumn();
    if (key != null) {
      sql.append(" WHERE ").append(k).append(" = ?");
      binds.add(key);
    } else if (keys != null) {
      sql.append(" WHERE ").append(k).append(" IN (");
      for (String each : keys) {
        sql.append(binds.isEmpty() ? "?" : ", ?");
        binds.add(each);
      }
      sql.append(')');
    } else if (startKey != null) {
      sql.append(" WHERE ").append(k).append(startAscending ? " >" : " <")
          .append(startInclusive ? "= ?" : " ?");
      binds.add(startKey);
    }
    sql.append(" ORDER BY ").append(k).append(descending ? " DESC" : "");
    if (lock) {
      sql.append(" FOR UPDATE");
    }
    return sql.toString();
  }

  /** The selected documents, before skip, limit and projection. */
  private List<OracleDocumentImpl> select() throws OracleException {
    List<String> binds = new ArrayList<>();
    List<OracleDocumentImpl> docs = new ArrayList<>();
    List<BsonDocument> contents = new ArrayList<>();
    try (PreparedStatement ps = coll.db.conn.prepareStatement(sql(binds))) {
      for (int i = 0; i < binds.size(); i++) {
        ps.setString(i + 1, binds.get(i));
      }
      coll.db.running(ps);
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          String k = rs.getString(1);
          byte[] content = rs.getBytes(2);
          BsonDocument bdoc = content == null ? new BsonDocument() : Bson.decode(content);
          if (filter != null && !Bson.matches(k, bdoc, filter)) {
            continue;
          }
          OracleDocumentImpl d = new OracleDocumentImpl(k, content, true);
          d.createdOn = rs.getString(3);
          d.lastModified = rs.getString(4);
          d.version = rs.getString(5);
          docs.add(d);
          contents.add(bdoc);
        }
      }
    } catch (SQLException e) {
      throw new OracleException(e);
    } finally {
      coll.db.running(null);
    }
    Comparator<BsonDocument> order = filter == null ? null : Bson.ordering(filter);
    if (order != null) {
      List<Integer> idx = new ArrayList<>();
      for (int i = 0; i < docs.size(); i++) {
        idx.add(i);
      }
      idx.sort((x, y) -> order.compare(contents.get(x), contents.get(y)));
      List<OracleDocumentImpl> sorted = new ArrayList<>();
      for (int i : idx) {
        sorted.add(docs.get(i));
      }
      return sorted;
    }
    return docs;
  }

  /** The documents to read: selected, then skip, limit, projection and header-only applied. */
  private List<OracleDocumentImpl> read() throws OracleException {
    List<OracleDocumentImpl> all = select();
    List<OracleDocumentImpl> out = new ArrayList<>();
    for (int i = (int) Math.min(skip, all.size()); i < all.size(); i++) {
      if (limit >= 0 && out.size() >= limit) {
        break;
      }
      OracleDocumentImpl d = all.get(i);
      byte[] content = headerOnly ? null
          : projection == null ? d.getContent()
          : Bson.encode(Bson.project(Bson.decode(d.getContent()), projection));
      OracleDocumentImpl r = new OracleDocumentImpl(d.getKey(), content, true);
      r.createdOn = d.createdOn;
      r.lastModified = d.lastModified;
      r.version = d.version;
      out.add(r);
    }
    return out;
  }

  @Override
  public OracleCursor getCursor() throws OracleException {
    return new OracleCursorImpl(read());
  }

  @Override
  public OracleDocument getOne() throws OracleException {
    List<OracleDocumentImpl> docs = read();
    return docs.isEmpty() ? null : docs.get(0);
  }

  @Override
  public long count() throws OracleException {
    return select().size();
  }

  @Override
  public int remove() throws OracleException {
    List<OracleDocumentImpl> docs = select();
    try (PreparedStatement ps = coll.db.conn.prepareStatement(
        "DELETE FROM " + coll.table() + " WHERE " + coll.keyColumn() + " = ?")) {
      int n = 0;
      for (OracleDocumentImpl d : docs) {
        ps.setString(1, d.getKey());
        n += ps.executeUpdate();
      }
      return n;
    } catch (SQLException e) {
      throw new OracleException(e);
    }
  }

  private int update(String k, byte[] content, OracleDocumentImpl stamped) throws OracleException {
    OracleCollectionImpl.stamp(stamped, false);
    try (PreparedStatement ps = coll.db.conn.prepareStatement("UPDATE " + coll.table() + " SET "
        + coll.contentColumn() + " = ?, LAST_MODIFIED = ?, VERSION = ? WHERE "
        + coll.keyColumn() + " = ?")) {
      ps.setBytes(1, content);
      ps.setString(2, stamped.lastModified);
      ps.setString(3, stamped.version);
      ps.setString(4, k);
      return ps.executeUpdate();
    } catch (SQLException e) {
      throw new OracleException(e);
    }
  }

  /** Replaces the content of the one selected document; null when none is selected. */
  @Override
  public OracleDocument replaceOneAndGet(OracleDocument doc) throws OracleException {
    // The stub replaces the first document of whatever selection is set, with or without a key,
    // and the result it returns carries the new content. SODA's replaceOneAndGet must be used with
    // key() and returns a result document that holds only the key and row facts, without content.
    List<OracleDocumentImpl> docs = select();
    if (docs.isEmpty()) {
      return null;
    }
    String k = docs.get(0).getKey();
    OracleDocumentImpl d = (OracleDocumentImpl) doc;
    OracleDocumentImpl result = new OracleDocumentImpl(k, d.getContent(), d.isBinary());
    return update(k, d.getContent(), result) == 0 ? null : result;
  }

  @Override
  public boolean mergeOne(OracleDocument patch) throws OracleException {
    return merge(patch).getSuccessfulCount() > 0;
  }

  /** Applies the merge patch to every selected document. */
  public WriteResult merge(OracleDocument patch) throws OracleException {
    BsonDocument p = content(patch);
    long n = 0;
    for (OracleDocumentImpl d : select()) {
      BsonDocument merged = Bson.merge(Bson.decode(d.getContent()), p);
      n += update(d.getKey(), Bson.encode(merged), new OracleDocumentImpl(d.getKey(), null, true));
    }
    return new WriteResult(n);
  }

  /** The database's plan of the key selection; the filter is evaluated on the rows it yields. */
  public String explainPlan(String level, String format) throws OracleException {
    List<String> binds = new ArrayList<>();
    String sql = sql(binds);
    try (PreparedStatement ps = coll.db.conn.prepareStatement("EXPLAIN " + sql)) {
      for (int i = 0; i < binds.size(); i++) {
        ps.setString(i + 1, binds.get(i));
      }
      StringBuilder plan = new StringBuilder();
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          plan.append(rs.getString(1)).append('\n');
        }
      }
      return plan.toString();
    } catch (SQLException e) {
      throw new OracleException(e);
    }
  }
}
