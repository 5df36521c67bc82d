package oracle.dbtools.data.readservice;

import java.io.InputStream;
import java.util.Locale;

/**
 * Represents a source of data from a service and returns a row of data along with column information 
 */
public interface ReadService {

  /**
   * Returns the type of the ReadService
   */
  public String getType();

  /**
   * Returns the format
   */
  public String getFormat();

  /**
   * Returns the column names in order
   */
  public String[] getColumnNames() throws DataFormatException;

  /**
   * Returns a default set of column names
   */
  public String[] getDefaultColumnNames(int columnCount);

  /**
   * Returns the column count
   */
  public int getColumnCount();

  /**
   * Opens the data source.  The column names can be accessed directly after the open
   */
  public void open();

  /**
   * Starts reading data from data source.
   */
  public void start();

  /**
   * Determines if the ReadService has more rows to read.
   */
  public boolean hasMoreRows();

  /**
   * Determines if the ReadService has more rows to read up to a limit.  
   */
  public boolean hasMoreRows(int maxRows);
  
  /**
   * Reads a single a row from the data source and returns an array of Objects representing the
   * data in each column.  The objects can be any type supported and Oracle or the default of
   * String for unknown values.
   */
  public Object[] readline() throws DataFormatException;

  /**
   * Close the data source
   */
  public void close();

  /**
   * Builds ReadService for given ReadService factories.
   * 
   */
  interface Builder {
    /**
     * Callers should set parms and the input stream before build; the order among the setters is
     * up to the implementation.
     */
    public ReadService build ();
    public Builder parms (ReadParmsAPI parms);
    public Builder inputStream (InputStream inputStream);
    /**
     * A null locale list makes ReadServiceBase return messages untranslated.
     */
    public Builder responseLocales (Iterable<Locale> responseLocales);
  }
}
