package oracle.dbtools.data.readservice;

/***
 * Captures the attributes for reading delimited data.
 *
 */
public class ReadParmsDelimitedAPI extends ReadParmsAPI {
    /**
     * These defaults are shared by the builder and the instance fields, so changing one changes
     * both.
     */
    public static String DEFAULT_ENCODING = "UTF8";
    public static String DEFAULT_DELIMITER = ",";
    public static String DEFAULT_ENCLOSURE = "\"";
    /**
     * Hides the base class constant with the same value, so the builder's default limit and
     * lineMax match ReadParmsAPI.UNLIMITED.
     */
    public static int UNLIMITED = -1;
    // Well known line terminators
    public static final String EOL_CRLF = "\r\n";
    public static final String EOL_LF = "\n";
    public static final String EOL_CR = "\r";
    private SERVICE_TYPE _serviceType;

    /**
     * Names used as the message of IllegalStateException when a setting fails validation.
     */
    private enum PARMS {
      SERVICE_TYPE,
      HEADER,
      SKIP_BEFORE_HEADER,
      SKIP_ROWS,
      LIMIT_ROWS,
      ENCODING,
      DELIMITER,
      LEFT_ENCLOSURE,
      RIGHT_ENCLOSURE,
      RIGHT_ENCLOSURE_DOUBLE,
      LINE_END,
      MAX_LENGTH
    }
    
    private String _encoding = DEFAULT_ENCODING;
    private String _delimiter = DEFAULT_DELIMITER;
    private String _enclosureLeft = DEFAULT_ENCLOSURE;
    private String _enclosureRight = DEFAULT_ENCLOSURE;
    private boolean _enclosureRightDouble = false;
    /**
     * Null means no explicit terminator was given; isStandardTerminator treats null as standard.
     */
    private String _lineEnd;
    private int _lineMax;
    
	  public static class Builder {
	    private String _format = "CSV";
	    private SERVICE_TYPE _serviceType = SERVICE_TYPE.CSV;
	    private boolean _header = true;
	    private boolean _headerBeforeSkip = true;
	    private int _skipRows = 0;
	    private int _limitRows = UNLIMITED;
	    private String _encoding = DEFAULT_ENCODING;
	    private String _delimiter = DEFAULT_DELIMITER;
	    private String _enclosureLeft = DEFAULT_ENCLOSURE;
	    private String _enclosureRight = DEFAULT_ENCLOSURE;
	    private boolean _enclosureRightDouble = false;
	    /**
	     * Left null unless set; the base constructor then keeps its delimited default.
	     */
	    private ReadService.Builder _readServiceBuilder;
        private String _lineEnd;
        private int _lineMax = UNLIMITED;
	    
	    /**
	     * Optional boolean specifying whether data has a header.
	     * 
	     * @param header  default value is true
	     * @return The Builder for use in a fluent API.
	     */
	    public Builder header(boolean header) {
	      _header = header;
	      return this;
	    }
	    /**
	     * Optional: boolean specifying whether header is before or after the skipped rows.
	     * 
	     * @param headerBeforeSkip  default value is true
	     * @return The Builder for use in a fluent API.
	     */
	    public Builder headerBeforeSkip(boolean headerBeforeSkip) {
	      _headerBeforeSkip = headerBeforeSkip;
	      return this;
	    }
	    /**
	     * Optional: int specifying how many rows to skip.
	     * 
	     * @param skipRows  default value is 0
	     * @return The Builder for use in a fluent API.
	     */
	    public Builder skipRows(int skipRows) {
	      _skipRows = skipRows;
	      return this;
	    }
	    /**
	     * Optional: int specifying how many rows to limit.
	     * 
	     * @param limitRows  default value is -1 unlimited
	     * @return The Builder for use in a fluent API.
	     */
	    public Builder limitRows(int limitRows) {
	      _limitRows = limitRows;
	      return this;
	    }
	    /**
	     * Optional: String specifying the text encoding for the data.
	     * 
	     * @param encoding  default value is UTF8
	     * @return The Builder for use in a fluent API.
	     */
	    public Builder encoding(String encoding) {
	      // Null falls back to the default encoding, while the other string setters store null as
	      // given and the constructor turns it into "".
	      _encoding = ((encoding == null) ? DEFAULT_ENCODING : encoding);
	      return this;
	    }
	    /**
	     * Optional: String specifying the string data item delimiter.
	     * 
	     * @param delimiter  default value is ,
	     * @return The Builder for use in a fluent API.
	     */
	    public Builder delimiter(String delimiter) {
	      _delimiter = delimiter;
	      return this;
	    }
	    /**
	     * Optional: String specifying the string for delimiting field data that contains the
	     * delimiter string.  If only one character is supplied then the same delimiter is for the leading left and 
	     * trailing right delimiter.  If two are specified then the left and right are used respectively.
	     * 
	     * @param enclosures default value is "
	     * @return The Builder for use in a fluent API.
	     */
	    public Builder enclosures(String enclosures) {
    		// Null or empty disables enclosures, which makes isEnclosed return false.
    		if (enclosures == null || enclosures.length() == 0) {
    			_enclosureLeft = "";
    			_enclosureRight = "";
    		} else if (enclosures.length() == 1) {
    			_enclosureLeft = enclosures;
    			_enclosureRight = enclosures;
    		} else {
    			// Only the first two characters are used; for example, "[]" gives left "[" and
    			// right "]", and any further characters are ignored.
    			_enclosureLeft = enclosures.substring(0, 1);
    			_enclosureRight = enclosures.substring(1, 2);
    		}
	      return this;
	    }
	    /**
	     * Optional: String specifying the 1 character string for delimiting the left side of
	     * field data that contains the delimiter string.
	     * 
	     * @param enclosureLeft default value is "
	     * @return The Builder for use in a fluent API.
	     */
	    public Builder enclosureLeft(String enclosureLeft) {
	      _enclosureLeft = enclosureLeft;
	      return this;
	    }
	    /**
	     * Optional: String specifying the 1 character string for delimiting the right side of
	     * field data that contains the delimiter string. 
	     * This value is only used if the enclosureLeft is set.
	     * 
	     * @param enclosureRight default value is "
	     * @return The Builder for use in a fluent API.
	     */
	    public Builder enclosureRight(String enclosureRight) {
	      _enclosureRight = enclosureRight;
	      return this;
	    }
	    /**
	     * Optional: boolean specifying whether the right side of
	     * field data that contains the delimiter string 
	     * is a single character or doubled character. This is to handle
	     * CSV's quoting of quotes with "".
	     * 
	     * @param enclosureRightDouble  default value is false
	     * @return The Builder for use in a fluent API.
	     */
	    public Builder enclosureRightDouble(boolean enclosureRightDouble) {
	      _enclosureRightDouble = enclosureRightDouble;
	      return this;
	    }
	    /**
	     * Optional: String specifying the string for delimiting the end of line.
	     * Escaped forms such as \r, \r\n and \n are converted to the actual characters.
	     * 
	     * @param lineEnd default value is EOL.
	     * @return The Builder for use in a fluent API.
	     */
	    public Builder lineEnd(String lineEnd) {
	      // Any value other than the three escaped forms is stored unchanged, including real
	      // control characters.
	      _lineEnd = lineEnd;
	    	if( lineEnd!= null) {
	    		if(lineEnd.equals("\\r")){
	    			_lineEnd="\r";
	    		}else if(lineEnd.equals("\\r\\n")){
	    			_lineEnd="\r\n";
	    		}else if(lineEnd.equals("\\n")){
	    			_lineEnd="\n";
	    		}
	    	}
	      return this;
	    }
	    /**
	     * Optional: int specifying maximum size of physical line.
	     * 
	     * @param lineMax  default value is unlimited; values below 1 mean unlimited
	     * @return The Builder for use in a fluent API.
	     */
	    public Builder lineMax(int lineMax) {
	      // Values below 1 are turned into UNLIMITED when the instance is built.
	      _lineMax = lineMax;
	      return this;
	    }
	    /**
	     * The ReadService.Builder to be used.
	     */
	    public Builder readServiceBuilder(ReadService.Builder readServiceBuilder) {
	      _readServiceBuilder = readServiceBuilder;
	      return this;
	    }
	    /**
	     * Optional:  Overrides the default service from the base class.
	     */
	    public Builder serviceType(SERVICE_TYPE serviceType) {
	      _serviceType = serviceType;
	      return this;
	    }

	    /**
	     * Builds the ReadParmsDelimited specified by the
	     * previously set values.  If any required settings are not set then IllegalStateException
	     * is thrown.
	     * 
	     * @return Dynamically created instance of ReadParmsAPI.
	     */
	    public ReadParmsDelimitedAPI build() {
	      return new ReadParmsDelimitedAPI(this);
	    }
	  
	  }
	  
	  private ReadParmsDelimitedAPI (Builder builder) {
		  // Skip and limit values are passed through unchecked here; the negative skip check runs
		  // at the end of this constructor.
		  super(builder._header, builder._headerBeforeSkip, builder._skipRows,	builder._limitRows,builder._readServiceBuilder);
		  _serviceType = builder._serviceType;
		  // Null strings become "", so the getters below never return null for these fields.
		  _encoding = notNull(builder._encoding);
		  _delimiter = notNull(builder._delimiter);
		  _enclosureLeft = notNull(builder._enclosureLeft);
		  _enclosureRight = notNull(builder._enclosureRight);
		  _enclosureRightDouble = builder._enclosureRightDouble;
		  _lineEnd = builder._lineEnd;
		  _lineMax = builder._lineMax;
		  // Mandatory
		  validateParm(PARMS.SERVICE_TYPE,_serviceType);
		  //
		  // right must be set if left is
		  if (_enclosureLeft.length() > 0 && _enclosureRight.length() == 0)
		  _enclosureRight = _enclosureLeft;
		  // For example, 0 or -5 both become -1, so getUseMaxLength is true only for a positive
		  // maximum.
		  if (_lineMax < 1) _lineMax = UNLIMITED;
		  // Other constraints
		  if(getSkipRows() < 0) {throw new IllegalStateException(PARMS.SKIP_ROWS.toString());}
	  }
		  
	  private void validateParm(Enum<PARMS> parm,Object parmValue) {
		  // An empty string fails the same way as null.
		  if (parmValue == null || ( (parmValue instanceof String) && ((String) parmValue).length() == 0))
		  {
			  throw new IllegalStateException(parm.toString());
		  }
	  }
	  private String notNull(String string) {
		  return string != null ? string : "";
	  }

  public SERVICE_TYPE getServiceType() { return _serviceType; }

  public String getEncoding() { return _encoding; }

  public String getDelimiter() { return _delimiter; }
  /**
   * Whitespace delimiting is represented by exactly two spaces, the value getDelimiterValue gives
   * for "WHITESPACE"; a single space does not count.
   */
  public static boolean  isDelimiterWhiteSpace(String delimiter) {
	  return  (delimiter.length()>1 && delimiter.equals("  "))?true:false;
  }
  public boolean  isDelimiterWhiteSpace() {
	  return isDelimiterWhiteSpace(_delimiter);
  }
  /**
   * Turns the keywords TAB, WHITESPACE and SPACE into their characters; any other value is
   * returned unchanged.
   */
  public  String getDelimiterValue() {
      String delimChars = getDelimiter();
      if (delimChars != null && delimChars.length() > 0){
          if (delimChars.equals("TAB")) {
              delimChars = "\t";
          }else if(delimChars.equals("WHITESPACE")){
              delimChars = "  ";
          }else if(delimChars.equals("SPACE")){
              delimChars = " ";
          }
      }
      return delimChars;
    }
  /**
   * Gives a display form: TAB becomes X'09', a real tab becomes the two characters \t, and
   * WHITESPACE is left as the keyword. Throws if delim is null.
   */
  public static String  getDelimiterString(String delim) {
	    String delimChars =delim;

	    if (delimChars.equals("TAB")) {
	    	delimChars = "X'09'";
	    }else if(delimChars.equals("WHITESPACE")){
	    	delimChars = "WHITESPACE";
	    }else if(delimChars.equals("SPACE")){
	    	delimChars = " ";
	    }
        // Runs after the keyword mapping, so it only catches a delimiter that was already a
        // literal tab.
        if(delimChars.equals("\t")) {
        	return "\\t";
        }
	    return delimChars;

	    }
  
  public boolean isEnclosed() {
	  // Both sides must be non-empty; the constructor fills an empty right side from the left, so
	  // in practice this depends on the left side.
	  if (getEnclosureLeft().length() == 0 || getEnclosureRight().length() == 0) {
		  return false;
	  }
	  return true;
  }
  
  public String getEnclosureLeft() { return _enclosureLeft; }

  public String getEnclosureRight() { return _enclosureRight; }

  public boolean isEnclosureRightDouble() { return _enclosureRightDouble; }

  public static String getEnvTerminatorValue() { return System.getProperty("line.separator");}
  public String getTerminator() {
	  return _lineEnd;
  }
  public boolean isStandardTerminator() {
	  // Null counts as standard. CRLF is compared ignoring case, which makes no difference for
	  // control characters.
	  return (_lineEnd == null || _lineEnd.equalsIgnoreCase(EOL_CRLF) || _lineEnd.equals(EOL_CR)||_lineEnd.equals(EOL_LF))?true:false;
  }
  public boolean getUseMaxLength() {
	  return (_lineMax > 0)?true:false;
  }
  public int getMaxLength() {
	  return _lineMax;
  }

  
}
