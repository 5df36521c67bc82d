/*
 * Forwards every ReadService call, including getDefaultColumnNames, to the reader returned by
 * getDelegate, so a subclass only supplies that reader.
 */
package oracle.dbtools.data.readservice;

/**
 * Represents a simple delegate to reader
 */
public abstract class ReadServiceDelegate implements ReadService {
  /**
   * Called afresh on each forwarded call; a null result makes that call throw
   * NullPointerException, and a changed result redirects later calls to the new reader.
   */
  protected abstract ReadService getDelegate ();

  protected ReadServiceDelegate() { }

  public String getType() { return getDelegate().getType(); }

  public String getFormat() { return getDelegate().getFormat(); }

  public String[] getColumnNames() throws DataFormatException { return getDelegate().getColumnNames(); }

  public String[] getDefaultColumnNames(int columnCount) { return getDelegate().getDefaultColumnNames(columnCount); }

  public int getColumnCount() { return getDelegate().getColumnCount(); }

  public void open() { getDelegate().open(); }

  public void start() { getDelegate().start(); }

  public boolean hasMoreRows() { return getDelegate().hasMoreRows(); }

  public boolean hasMoreRows(int maxRows) { return getDelegate().hasMoreRows(maxRows); }
  
  public Object[] readline() throws DataFormatException { return getDelegate().readline(); }

  public void close() { getDelegate().close(); }

}
