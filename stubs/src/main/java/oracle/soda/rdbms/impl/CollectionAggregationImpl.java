// Stand-in for oracle.soda.rdbms.impl.CollectionAggregationImpl: counts, sizes and distinct
// values over a collection's documents.
package oracle.soda.rdbms.impl;

import java.io.Closeable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.json.common.DistinctValue;
import oracle.json.util.Pair;
import oracle.soda.OracleCursor;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;
import oracle.soda.OracleOperationBuilder;
import oracle.sql.json.OracleJsonDatum;
import oracle.sql.json.OracleJsonFactory;
import oracle.sql.json.OracleJsonValue;

import org.bson.BsonDocument;
import org.bson.BsonValue;

public class CollectionAggregationImpl {
  private final OracleCollectionImpl coll;

  public CollectionAggregationImpl(OracleCollectionImpl coll) {
    this.coll = coll;
  }

  /** An iterator over values that holds resources until closed. */
  public interface CloseableIterator<T> extends Iterator<T>, Closeable {
  }

  private List<BsonDocument> documents(OracleDocument filter) throws OracleException {
    OracleOperationBuilder b = coll.find();
    if (filter != null) {
      b.filter(filter);
    }
    List<BsonDocument> docs = new ArrayList<>();
    try (OracleCursor c = b.getCursor()) {
      while (c.hasNext()) {
        docs.add(Bson.decode(((OracleDocumentImpl) c.next()).getContent()));
      }
    } catch (java.io.IOException e) {
      throw new OracleException(e);
    }
    return docs;
  }

  /** The number of matching documents and the bytes of their content. */
  public Pair<Long, Long> summarize(OracleDocument filter) throws OracleException {
    long count = 0;
    long size = 0;
    for (BsonDocument d : documents(filter)) {
      count++;
      size += Bson.encode(d).length;
    }
    return new Pair<>(count, size);
  }

  private List<BsonValue> distinctValues(String path, OracleDocument filter) throws OracleException {
    List<BsonValue> values = new ArrayList<>();
    for (BsonDocument d : documents(filter)) {
      for (BsonValue v : Bson.resolve(d, Bson.steps(path))) {
        for (BsonValue each : v.isArray() ? v.asArray().getValues() : List.of(v)) {
          boolean seen = false;
          for (BsonValue s : values) {
            seen |= s.getBsonType() == each.getBsonType() && Bson.compare(s, each) == 0;
          }
          if (!seen) {
            values.add(each);
          }
        }
      }
    }
    return values;
  }

  public List<DistinctValue> distinct(String path, OracleDocument filter) throws OracleException {
    List<DistinctValue> out = new ArrayList<>();
    for (BsonValue v : distinctValues(path, filter)) {
      out.add(new DistinctValue(v));
    }
    return out;
  }

  /** The distinct values of the path as JSON values. */
  @SuppressWarnings("unchecked")
  public <T> CloseableIterator<T> distinctStrict(String path, OracleDocument filter, Class<T> type)
      throws OracleException {
    OracleJsonFactory f = coll.db.getJsonFactory();
    Iterator<BsonValue> it = distinctValues(path, filter).iterator();
    return new CloseableIterator<T>() {
      @Override
      public boolean hasNext() {
        return it.hasNext();
      }

      @Override
      public T next() {
        String json = new BsonDocument("x", it.next()).toJson();
        OracleJsonValue v = f.createJsonTextValue(new StringReader(json)).asJsonObject().get("x");
        OracleJsonDatum datum = () -> v;
        return (T) datum;
      }

      @Override
      public void close() {
        // values are in memory
      }
    };
  }
}
