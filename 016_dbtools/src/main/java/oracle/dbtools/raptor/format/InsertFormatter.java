/*
 * Turns result rows into a SQL script of INSERT statements. start writes a script header and
 * records whether the session's decimal separator is a comma. For each row, startRow writes
 * "Insert into <table> (<columns>) values (", printColumn appends each value as a SQL literal
 * chosen by its JDBC type, and endRow closes the statement and can add a commit every commitRows
 * rows; end commits any rows still pending. Text goes to the internal buffer when no output stream
 * or zipper is set, and through the superclass otherwise. Long CLOBs are split into concatenated
 * TO_CLOB pieces, and BLOBs are uuencoded by a database call and written as TO_BLOB(HEXTORAW(...))
 * pieces.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleClob;
import oracle.jdbc.OracleTypes;
import oracle.sql.BFILE;
import oracle.sql.RAW;

public class InsertFormatter extends ResultsFormatter {
    public static final String TYPE = "INSERT";
    public static final String EXT = "sql";

    public static final String KEY_REC_TERM = "EXPORT_INS_REC_TERM";
    public static final String COMMIT = "COMMIT";
    public static final String COMMIT_ROWS = "COMMIT_ROWS";

    private final static Logger LOGGER = Logger.getLogger(InsertFormatter.class.getName());

    /**
     * Receives the script text when no output stream or zipper is set; start replaces it and
     * getString returns it.
     */
    StringBuffer sb = new StringBuffer();

    String tableName;
    boolean isTruncate;
    boolean isCommit;
    int commitRows;

    /**
     * When true, numeric values are quoted, because a value such as 1,5 would otherwise read as
     * two values in the VALUES list.
     */
    boolean isDecSepComma;
    long rowCount;
    /**
     * Counts the rows since the last commit; endRow compares it with commitRows and resets it.
     */
    float block;

    public InsertFormatter() {
        super(TYPE, "SQL File", EXT);
    }

    public String getString() {
        return sb.toString(); 
    }

    public boolean allowsHeader() {
        return false;
    }

    public String getTableName() {
        return tableName;
    }

    @Override
    public void setTableName(String tName) {
        this.tableName = tName;
    }

    @Override
    public void start() throws IOException {
        sb = new StringBuffer();
        write("REM INSERTING into " + this.tableName);
        write(getLineTerminator());
        write("SET DEFINE OFF;");
        write(getLineTerminator());

        isDecSepComma = ',' == NLSProvider.getProvider(getWrapper().getConnection()).getDecimalSeparator();
        block = 0;
        rowCount = 0;
    }

    @Override
    public void startRow() throws IOException {
        int size = getColumnCount();
        StringBuffer header = new StringBuffer();
        int x = 0;
        // A leading column named exactly "Row" is left out of the column list; the list is rebuilt
        // for every row.
        if ("Row".equals(getColumnName(0))) {
            x = 1;
        }
        if (size > x) {
            header.append(DBUtil.addDoubleQuote(getColumnName(x)));
            x = x + 1;
        }
        for (int i = x; i < size; i++) {
            header.append(',').append(DBUtil.addDoubleQuote(getColumnName(i)));
        }
        write("Insert into ");
        // A name containing a dot, such as HR.EMP, is written unchanged; a plain name is passed
        // through DBUtil.addDoubleQuote.
        if(-1 < getTableName().indexOf(".")) 
        	write(this.tableName); 
        else
        	write(DBUtil.addDoubleQuote(this.tableName)); 
        write(" (" + header +") values (");
        rowCount++;
        block++;
    }

    @Override
    public void printColumn(Object col,int viewIndex, int modelIndex) throws IOException {
    	String colm = "";
        // Every value except the one at view index 0 is preceded by a comma.
        String sep = (0 == viewIndex) ? "" : ",";

        // Null CLOB and BLOB columns become empty LOBs; other nulls use the null display text.
        if (null == col) {
            int type = getDataType(viewIndex);
            if (oracle.jdbc.OracleTypes.CLOB == type) {
                colm = sep + " EMPTY_CLOB()";
            } else if (oracle.jdbc.OracleTypes.BLOB == type) {
                colm = sep + " EMPTY_BLOB()";
            } else {
                colm = sep + getNullDisplay();
            }
        } else {

            int type = getDataType(viewIndex);

            if (oracle.jdbc.OracleTypes.DATE == type) {
            	// Without a date format the value is a plain quoted string; with one it is wrapped
            	// in to_date using that format.
            	if(null == getDateFormat()) {
            		colm = sep + "'" + cleanString(getValue(col).toString()) + "'";           		
            	} else {
            		colm = sep + "to_date('" + cleanString(getValue(col).toString()) + "','"+getDateFormat()+"')";            		
            	}
            } else if (oracle.jdbc.OracleTypes.INTEGER == type || oracle.jdbc.OracleTypes.BIGINT == type
                    || oracle.jdbc.OracleTypes.FLOAT == type || oracle.jdbc.OracleTypes.REAL == type
                    || oracle.jdbc.OracleTypes.DOUBLE == type || oracle.jdbc.OracleTypes.NUMBER == type
                    || oracle.jdbc.OracleTypes.NUMERIC == type || oracle.jdbc.OracleTypes.TINYINT == type
                    || oracle.jdbc.OracleTypes.DECIMAL == type) {
                colm = cleanString(getValue(col).toString());
                // Values that already start with a quote are not quoted again.
                if(isDecSepComma && !colm.startsWith("'")) {
                    colm = "'"+colm+"'";
                }
                colm = sep + colm;
            } else if (OracleTypes.TIMESTAMP == type || OracleTypes.TIMESTAMPLTZ == type) {
            	// Timestamp values are inserted without quote escaping, using the formatter's
            	// timestamp format.
            	colm = sep + "to_timestamp('" + getValue(col)+ "','"+getTimeStampFormat()+"')";               
            } else if (OracleTypes.TIMESTAMPTZ == type) {
            	colm = sep + "to_timestamp_tz('" + getValue(col)+ "','"+getTimeStampTZFormat()+"')";
            } else if (oracle.jdbc.OracleTypes.CLOB == type) {
                try {
                	String str = getClobString(col,"TO_CLOB");
                	// A null or empty CLOB string, or a failed read, becomes EMPTY_CLOB().
                	if(null != str && !str.isEmpty()) {
                		colm = sep + str;
                	} else {
                		colm = sep + " EMPTY_CLOB()";                		
                	}
                } catch(SQLException sqle) {
                	colm = sep + " EMPTY_CLOB()";
                }
            } else if (oracle.jdbc.OracleTypes.NCLOB == type) {
                try {
                	String str = getClobString(col,"TO_NCLOB");
                    colm = sep +  str;
                } catch(SQLException sqle) {
                	colm = sep + " EMPTY_NCLOB()";
                }
                
            } else if (oracle.jdbc.OracleTypes.BLOB == type) {
                try {
                    String str = getUUEncodedBlob(col);
                    colm = sep + "'" + str +"'";
                    colm = sep+str;
                } catch(SQLException e) {
                    // A failure while encoding is logged, and the column falls back to
                    // EMPTY_BLOB().
                    LOGGER.log(Level.WARNING, e.getMessage(), e);
                    colm = sep + " EMPTY_BLOB()";                	
                }
            } else if (col instanceof byte[] && (oracle.jdbc.OracleTypes.BINARY == type || oracle.jdbc.OracleTypes.BINARY == type ||  oracle.jdbc.OracleTypes.VARBINARY == type)) {
            	// Raw byte arrays are written as a quoted string of lowercase hex digits.
            	String str = byteArrayToHexValue(col);
            	colm = sep+"'"+str+"'";            	
            } else if (oracle.jdbc.OracleTypes.BFILE == type) {
            	try {
                // A BFILE is rebuilt from its directory alias and file name; a SQLException is
                // rethrown as an IOException.
                colm = sep+" BFILENAME ('"+((BFILE)col).getDirAlias()+"', '"+((BFILE)col).getName()+"')";
            	} catch(SQLException e) {
            		throw new IOException(e.getMessage());
            	}
            } else if (oracle.jdbc.OracleTypes.STRUCT == type) {
                // STRUCT and ARRAY values are written unquoted, as their string form.
                colm = sep+getValue(col).toString();
            } else if (oracle.jdbc.OracleTypes.ARRAY == type) {
                colm = sep+getValue(col).toString();
            } else {
            	colm = sep+"'"+cleanString(getValue(col).toString())+"'";
            }
        }
        write(colm);
    }

    private String getNullDisplay() {
        // getValue(null) supplies the configured null text; without it the literal null is
        // written.
        Object nullValue = getValue(null);
        return null != nullValue ? nullValue.toString() : "null";
    }

    /*
     * escape single quotes.
     */
    @Override
    public String cleanString(String str) { 
        // Each single quote is doubled, e.g. O'Brien becomes O''Brien; the text is built by string
        // concatenation.
        String newStr = ""; 
        Character qt = new Character('\'');
        for(int i = 0; i < str.length(); i++) {
          Character ch = new Character(str.charAt(i));
          if(ch.equals(qt))     { 
            newStr += "''";            
          } else { 
            newStr += ch;                
          }        
        }
        return newStr; 
    } 

    @Override
    public void endRow() throws IOException {
        write(");" + getLineTerminator());
        // With commitRows 100, a commit follows rows 100, 200 and so on, and the counter resets; a
        // commitRows of 0 adds no commits here.
        if (isCommit && 0 < commitRows && block == commitRows) {
            write("commit;" + getLineTerminator());
            block = 0;
        }
    }

    @Override
    public void end() throws IOException {
        // With 250 rows and commitRows 100, this writes the commit for the last 50; with
        // commitRows 0 the counter never resets, so one commit ends the script if any rows were
        // written.
        if (isCommit && 0 != block) {
            write("commit;" + getLineTerminator());
        }
    }

    @Override
    public Boolean getPromptForTable() {
        return true;
    }

    @Override
    protected void write(String s) throws IOException {
        // don't output null strings can happen for error
        if (null==s) {
            return;
        }
        // if _out and _zipper are null buffer only, otherwise write out
        if(null==_out && null==_zipper) {
            sb.append(s);
        }
        else {
            super.write(s);
        }
        // Runs after both the buffered and the streamed write.
        checkAndFlush(); 
    }
    
    @Override
    public boolean allowsLobs() {
        return false;
    }

    @Override
    public boolean allowsVirtual() {
        return false;
    }

    /* provide lob data for clob data types */
    private String getClobString(Object clob,String function) throws SQLException {
    	long length = 0; 
    	if(clob instanceof OracleClob) {
    		length = ((OracleClob)clob).length();
    	} else {
    		length = ((Clob)clob).length();
    	}
    	// A CLOB over 500 characters is read in chunks of up to 500 characters, each wrapped in
    	// the given function and joined by a line terminator and "||", so 1200 characters give
    	// pieces of 500, 500 and 200.
    	if(500 < length) {
    		StringBuilder work = new StringBuilder();
    		Reader dataReader = null;
        	if(clob instanceof OracleClob) {
        		dataReader = ((OracleClob)clob).getCharacterStream();
        	} else {
        		dataReader = ((Clob)clob).getCharacterStream();
        	}
    		char[] cbuf = new char[500];
    		int charsRead = 0;
    	    String savedQuote="";
    	    String CONCAT = getLineTerminator() + "|| ";
    	    String concat = "";
    	    try {
        	    while (-1 != (charsRead = dataReader.read(cbuf,0,500))) {
					String chunk = new String(cbuf, 0, charsRead);
					// A chunk containing "]'" would end the q'[...]' quote early, so it uses plain
					// quoting with quotes doubled instead.
					if(chunk.contains("]'")) {
						work.append(concat+function+"('");
						work.append(cleanString(chunk));
						work.append("')");
					} else {
						work.append(concat+function+"(q'[");
						work.append(chunk);
						work.append("]')");
					}
    				concat = CONCAT;
    			}
    	    } catch (IOException e) {
    			LOGGER.log(Level.WARNING, e.getMessage(), e);
    			// A read failure replaces the whole value with EMPTY_CLOB().
    			return " EMPTY_CLOB()";
    		}
       		return work.toString();
    	} else if(0 < length) {
    		// A CLOB of 1 to 500 characters becomes one quoted literal; a length of 0 returns an
    		// empty string.
    		return "'"+cleanString(getValue(clob).toString())+"'";    		
    	} else {
    		return "";
    	}
    }

    /* UU Encode BLOB data. */
    private String getUUEncodedBlob(Object aBlob) throws SQLException {
    	String encodedString = null;
    	long aBlobLength = 0;
    	byte[] aBlobBytes = null;
		Connection conn = getConnection();
		// Encoding runs on the database, so each BLOB costs a round trip; the statement is closed
		// on every path.
		OracleCallableStatement ocst = (OracleCallableStatement) conn.prepareCall("{ ? = call utl_encode.uuencode(?,'1','uuencode.buf') }");
		try {
		// The encoded result comes back as a RAW out parameter.
		ocst.registerOutParameter(1, OracleTypes.RAW);
    	if(aBlob instanceof OracleBlob) {
    		aBlobLength = ((OracleBlob)aBlob).length();
    		// The whole BLOB is read from position 1, with its length cast to int.
    		aBlobBytes = ((OracleBlob)aBlob).getBytes(1,(int)aBlobLength);
    	} else if(aBlob instanceof Blob) {
    		aBlobLength = ((Blob)aBlob).length();
    		aBlobBytes = ((Blob)aBlob).getBytes(1,(int)aBlobLength);;
    	}
		// The bytes are sent to the encoder as a RAW, as they are.
		ocst.setBytes(2, aBlobBytes);
		ocst.execute();
		RAW rawEncoded = ocst.getRAW(1);
    	// The RAW's string form is what the HEXTORAW literals below receive.
    	encodedString = rawEncoded.stringValue(); 
		} finally {
    	ocst.close();
		}

    	// An encoding over 500 characters is read 100 characters at a time, so 1250 characters
    	// give 13 TO_BLOB pieces (12 of 100 and one of 50), joined by a line terminator and "||";
    	// a shorter one is a single quoted string.
    	if(500 < encodedString.length()) {
    		StringBuilder work = new StringBuilder();
    		Reader dataReader = new StringReader(encodedString);
    		char[] cbuf = new char[500];
    		int charsRead = 0;
    	    String CONCAT = getLineTerminator() + "|| ";
    	    String concat = "";
    	    try {
        	    while (-1 != (charsRead = dataReader.read(cbuf,0,100))) {
        	    	work.append(concat+"TO_BLOB(HEXTORAW('");
        	    	for(int i=0;i<charsRead;i++) {
        	    		work.append(cbuf[i]);
        	    	}
        	    	work.append("'))");
        	    	concat = CONCAT;
        	    }
    	    } catch (IOException e) {
    			LOGGER.log(Level.WARNING, e.getMessage(), e);
    		}
    	    return work.toString();
    	} else {
    		return "'"+encodedString+"'";     	
    	}
    }
    
    private String byteArrayToHexValue(Object col) {
    	byte b[] = (byte[])col;
    	String result = "";
    	for (int i=0; i < b.length; i++) {
    		// Adding 0x100 forces three hex digits, and the first is dropped: byte 0x0A gives 266,
    		// "10a", then "0a"; byte -1 gives 511, "1ff", then "ff".
    		result += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
    	}
    	return result;
    }

    
    @Override
    public boolean isLineTerminatorSupported() {
        return true;
    }

    @Override
    public boolean isTableNameSupported() {
        return true;
    }

    @Override
    public String getLineTerminatorConfigKey() {
        return KEY_REC_TERM;
    }

	@Override
	public boolean isTruncateSupported() {
		return true;
	}

	@Override
	public boolean isTruncate() {
		return this.isTruncate;
	}

	@Override
	public void isTruncate(boolean value) {
        this.isTruncate = value;
		
	}

	@Override
	public boolean isCommitSupported() {
		return true;
	}

	@Override
	public boolean isCommit() {
		return this.isCommit;
	}

	@Override
	public void isCommit(boolean value) {
        // Together with commitRows, this decides whether endRow and end write commit statements.
        this.isCommit = value;
		
	}

	@Override
	public int getCommitRows() {
		return this.commitRows;
	}

	@Override
	public void setCommitRows(int value) {
        this.commitRows = value;		
	}

	@Override
	public String getCommitConfigKey() {
		return COMMIT;
	}

	@Override
	public String getCommitRowsConfigKey() {
		return COMMIT_ROWS;
	}

	@Override
	public Boolean isCandidateForSpoolMax() {
		return true;
	}

}
