/*
 * Writes OracleJsonValue objects into the context's JSON output by passing them to a marshal
 * handler that is built once in the constructor. Values of any other type are reported as
 * unsupported and ignored by writeValue, and no hyperlink value is ever handled.
 */
package oracle.dbtools.rest.resource.jdbc.writer;

import java.sql.SQLException;

import oracle.dbtools.json.marshal.JSONDataValueMarshalHandler;
import oracle.sql.json.OracleJsonValue;

/**
 * Write oracle.sql.json.OracleJsonValue object
 */
public class OracleJsonValueWriter extends JSONAbstractWriterPlugin
implements JSONItemWriterPlugin
{
  /**
   * Marshaller
   */
  final JSONDataValueMarshalHandler handler;

  /**
   * Constructor.
   */
  public OracleJsonValueWriter(Context context)
  {
    super(context);
    handler=new JSONDataValueMarshalHandler(getContext().getJSONWriter().graftChildren(false),false);
  }

  /**
   * @see JSONItemWriterPlugin#isSupportedValue(Object)
   */
  @Override
  public boolean isSupportedValue(Object value)
  {
    if (value instanceof OracleJsonValue) {
      return true;
    }
    return false;
  }

  /**
   * @see JSONItemWriterPlugin#writeValue(Object)
   */
  @Override
  public void writeValue(Object value)
      throws SQLException
  {
    if (!isSupportedValue(value)) {
      return;
    }
    OracleJsonValue oracleJsonValue = (OracleJsonValue) value;
    handler.customMarshal(oracleJsonValue, null);
  }

  @Override
  public boolean isSupportedHyperlinkValue(Object value)
  {
    // Returning false means JSONTopLevelWriter's hyperlink loop never picks this plugin.
    return false;
  }

  @Override
  public String getHyperlinkValue(Object value)
  {
    return null;
  }
}
