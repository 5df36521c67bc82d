package oracle.dbtools.data.readservice;

/***
 * Captures common attributes for reading data in a particular format and is intended to be extended to suit a
 * particular data format. Some of the parameters in this class are only used by some data
 * formats.
 *
 */
abstract public class ReadParmsAPI {

    /**
     * The value -1 marks "no row limit"; isLimitRows compares against it, so any other negative
     * limit still counts as a limit.
     */
    public static int UNLIMITED = -1;

    public enum SERVICE_TYPE {CSV, DSV, JSON, XLS, XLSX};

    protected boolean _header = true;

    protected boolean _headerBeforeSkip = true;
    
    private int _skipRows = 0;

    private int _limitRows = UNLIMITED;

    /**
     * The delimited builder is the default, so a null builder passed to the constructor leaves
     * this in place rather than clearing it.
     */
    private ReadService.Builder _readServiceBuilder = ReadServiceDelimited.builder();
    
	public ReadParmsAPI(boolean header, boolean headerBeforeSkip, int skipRows, int limitRows, ReadService.Builder readServiceBuilder) {
		_header=header;
		_headerBeforeSkip=headerBeforeSkip;
		_skipRows=skipRows;
		_limitRows=limitRows;
    	// Goes through the setter so that a null builder keeps the delimited default instead of
    	// overwriting it.
    	setReadServiceBuilder(readServiceBuilder);

	}
	
    abstract public SERVICE_TYPE getServiceType();

    public boolean isHeader() { return _header; }
    public void isHeader(boolean value) { _header = value; }

    public boolean isHeaderBeforeSkip() { return _headerBeforeSkip; }
    public void isHeaderBeforeSkip(boolean value) { _headerBeforeSkip = value; }

    public void setSkipRows(int value) { _skipRows = value; }
    public int getSkipRows() { return _skipRows; }

    public void setLimitRows(int value) { _limitRows = value; }
    public int getLimitRows() { return _limitRows; }
    /**
     * Only the exact sentinel -1 means unlimited; 0 means a limit of zero rows.
     */
    public boolean isLimitRows() { return (_limitRows != UNLIMITED); }


    /**
     * Sets the ReadService implementation being used.  The ReadService.Builder provided will be preserved and
     * used whenever the ReadService is accessed to ensure that it is always the correct implementation.
     * A null value leaves the current builder in place.
     *
     * @param readServiceBuilder The ReadService.Builder to be used.
     */
    public void setReadServiceBuilder(ReadService.Builder readServiceBuilder) {
        if (readServiceBuilder != null) {
            _readServiceBuilder = readServiceBuilder;
        }
    }

    /*
     * Obtain the ReadService.Builder being used.
     * 
     * @return ReadService.Builder to for creating new instances.
     */
    public ReadService.Builder getReadServiceBuilder() {
        return _readServiceBuilder;
    }
}
