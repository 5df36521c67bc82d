// Stand-in for oracle.sql.json.OracleJsonNumber.
package oracle.sql.json;

import java.math.BigDecimal;

public interface OracleJsonNumber extends OracleJsonValue {
  BigDecimal bigDecimalValue();

  default int intValue() {
    return bigDecimalValue().intValue();
  }
}
