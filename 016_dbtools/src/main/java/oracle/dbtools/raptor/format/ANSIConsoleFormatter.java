/*
 * Collects each result row as a list of display strings and hands them, a page at a time, to a
 * shared list printer that lays them out on the console. start resets the state and records the
 * column names and which columns are NUMBER. startRow, printColumn and endRow then build each row
 * and print the buffer once it reaches the page size. end prints what is left with newlines muted
 * and copies the column names and the last row's values into the context's column map. The list
 * printer is static, so setContext and setListPrinter affect every instance.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.commands.SetPause;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.dbtools.raptor.utils.IListPrinter;
import oracle.dbtools.raptor.utils.ListPrinter;
import oracle.dbtools.raptor.utils.NLSUtils;
import oracle.dbtools.util.Logger;
import oracle.sql.BOOLEAN;
import oracle.sql.NUMBER;

public class ANSIConsoleFormatter extends ResultsFormatter implements IContextAwareFormatter {
    public static final String TYPE = "ansiconsole";
    private List<List<?>> data = new ArrayList<List<?>>();

    /**
     * The previous row is kept so that end can fall back to it when the current row has no values.
     */
    private ArrayList<String> lastRow = null;
    private ArrayList<String> currRow = null;
    private ArrayList<String> colNames;
    private ArrayList<Boolean> numberCol = new ArrayList<Boolean>(); // flags numeric columns for the list printer
    /**
     * Set as soon as any column is printed; end uses it to choose between passing names only or
     * names with values.
     */
    boolean hasData = false;

    
    /**
     * Static, so it is shared by every instance and holds whichever script context was set last.
     */
    private static IListPrinter _listPrinter = new ListPrinter();
    private int _totalRows = 0;
    
    public ANSIConsoleFormatter() {
    	super(TYPE, null, ".log");    	
    }
    
	@Override
	public void setContext(ScriptRunnerContext ctx) {
		_listPrinter.setScriptContext(ctx);
	}
    
	@Override
	public void start() throws IOException {
		data.clear();
		lastRow = null;
		hasData = false;
		_totalRows = 0;
		colNames = new ArrayList<>();
		for (int i=0; i<getColumnCount(); i++) {
			colNames.add(getColumnName(i));
			// Only the Oracle NUMBER type counts as numeric here; other numeric JDBC types are
			// flagged false.
			numberCol.add(getDataType(i)==oracle.jdbc.OracleTypes.NUMBER);
		}
		// A page size of 0, which is also the result when the property is missing, writes no
		// leading blank line.
		if (getPageSize() != 0) {
			getScriptContext().write("\n");
		}
	}

	@Override
	public void startRow() throws IOException {
		lastRow = currRow;
		currRow = new ArrayList<>();
	}

	@Override
	public void printColumn(final Object col, int viewIndex, int modelIndex) throws IOException {
		hasData = true;
		Object col2 = col;
        // Oracle NUMBER values become BigDecimal so that the java.lang.Number branch below formats
        // them; if the conversion fails the value is left as it was.
        if((col!=null) && (col instanceof NUMBER)) {
        	try {
        		col2 = ((NUMBER)col).bigDecimalValue();
        	}
        	catch(SQLException e) {    		
        	}
        }
        else if((col!=null) && (col instanceof BOOLEAN)) {
        	try {
                // Only an exact Boolean.FALSE prints "false"; any other result, including null,
                // prints "true".
                col2 = (Objects.equals(((BOOLEAN)col).toJdbc(), Boolean.FALSE))?"false":"true";
        	}
        	catch(SQLException e) {
        		Logger.warn(getClass(), e);
        	}
        }
        // Prepare number format string
		String val = null;
		String[] formatterOptions = (String[])this.getScriptContext().getProperty("sql.format.full");
		String numFormat = null;
		// Options from index 3 onward are joined with no separator, skipping nulls and "-config"
		// entries, e.g. {a,b,c,"#,##0",".00"} gives the pattern "#,##0.00".
		if(formatterOptions!=null && formatterOptions.length > 3) {
			String[] opts = new String[formatterOptions.length - 3];
			System.arraycopy(formatterOptions, 3, opts, 0, formatterOptions.length - 3);
			if (opts != null){
				for (String s : opts) {
					if(s == null){continue;}
					if (s.startsWith("-config")) continue;
					numFormat = ((numFormat==null)?"":numFormat) + s;
				}
			}
		}
		if(col2 instanceof java.lang.Number) {
			if(numFormat != null) {
				// Check if default
				if (numFormat.equalsIgnoreCase("default")){
					// Groups thousands and keeps a long run of optional fractional digits, so
					// nothing is rounded away for typical values.
					DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance();
					formatter.applyPattern("###,###.###########################################################################");
					val = formatter.format((java.lang.Number)col2);
				}
				else { 
				// Do conversion to Number with Format
					try {
						DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance();
						formatter.applyPattern(numFormat);
						val = formatter.format((java.lang.Number)col2);        		
					}
					catch(Exception e) {
						// A pattern that DecimalFormat rejects shows this text instead of failing
						// the row, and because val is now set the NLS fallback below is skipped.
						val = "INVALID FORMAT";
					}
				}
			}			
			if(val == null || numFormat == null) {
				val = NLSUtils.format(getConnection(), col2);
			}
			// Add to current row collection of Strings
			currRow.add(val);
		} else if (col2 instanceof Clob) {
	        Integer size = null;
	        if(getScriptContext() != null) {
	            size = (Integer)getScriptContext().getProperty("script.runner.setlong");
	        }
	        // The "setlong" size, when set, limits how much of the CLOB is shown.
	        if(size!=null) {
			    val = DataTypesUtil.stringValue(col2, getConnection(), size);
	        }
	        else {
			    val = DataTypesUtil.stringValue(col2, getConnection());				        	
	        }
	        currRow.add(val);
        } else if(col2 instanceof Blob) {
	        Integer size = null;
	        if(getScriptContext() != null) {
	            size = (Integer)getScriptContext().getProperty("script.runner.setlong");
	        }
        	final Blob bb = (Blob)col2;
        	String ss = null;
        	if(bb!=null) {
            	byte[] bdata=null;
            	try {
        			// JDBC blob positions start at 1; without a "setlong" size the whole BLOB is
        			// read, and the bytes are shown as uppercase hex.
        			int printSize = size!=null?((size).intValue()):(int)bb.length();
        			bdata = bb.getBytes(1, printSize);
        			if (bdata == null) {
        				ss = "";
        			} else {
        				ss = (new String(ScriptUtils.bytesToHex(bdata))).toUpperCase();
        			}        			
        		}
				catch (SQLException e) {
					Logger.warn(getClass(), e);
				}
        	}
	        if(size!=null) {
			    val = DataTypesUtil.stringValue(ss, getConnection(), (size).intValue());
	        }
	        else {
			    val = DataTypesUtil.stringValue(ss, getConnection());				        	
	        }
            currRow.add(val);
        } else if(col2 instanceof ResultSet) {
    		currRow.add("Cursor");
        } else {
        	//nulls
        	col2 = ScriptUtils.isNullToNull(col2, _type);      	
			currRow.add(NLSUtils.format(getConnection(), col2));
        }
   	}


	
	@Override
	public void endRow() throws IOException {
		// Inserting at index data.size() appends the row.
		data.add(data.size(), currRow);
		int pagesize = getPageSize();
		// With a page size of 50 the 50th buffered row triggers a print; with page size 0 every
		// row is printed on its own.
		if (data.size() >= pagesize) {
			getOutputStream().flush();
			SetPause.directWriteOut(this.getScriptContext(), new OutputStreamWriter(getOutputStream()));
			printDataList(pagesize,"");
		}
	}

	@Override
	public void end() throws IOException {
		int pagesize = getPageSize();
		if (data != null && !data.isEmpty()) {
			getOutputStream().flush();
			SetPause.directWriteOut(this.getScriptContext(), new OutputStreamWriter(getOutputStream()));
		}
		// The previous mute flag is saved so that the finally block can restore it, or remove it
		// if it was absent, even when printing throws.
		Boolean before = (Boolean)getScriptContext().getProperty("ILISTPRINTER_MUTE_NEWLINE");
		try {
			getScriptContext().putProperty("ILISTPRINTER_MUTE_NEWLINE",Boolean.TRUE);
			// Runs even when no rows are buffered, so the column names are printed as a header.
			printDataList(pagesize,"");			
		} finally {
			if (before == null) {
				getScriptContext().removeProperty("ILISTPRINTER_MUTE_NEWLINE");
			} else {
				getScriptContext().putProperty("ILISTPRINTER_MUTE_NEWLINE",before);
			}
		}
		ArrayList<String> lastData = null;
		if(currRow != null && !currRow.isEmpty()) {
			lastData = currRow;
		}
		else {
			// currRow is empty only if the last started row received no columns, so the row before
			// it is used.
			lastData = lastRow;
		}
		// update the column map with the column names and the last row's values
		if(getScriptContext() != null && getScriptContext().getColumnMap() != null && !getScriptContext().getColumnMap().isEmpty()){			
			if(colNames != null){
				// Both arrays get an empty first slot, e.g. names [ID,NAME] and values [1,x]
				// become ["",ID,NAME] and ["","1","x"].
				ArrayList<String> colNamesPlus1 = new ArrayList<>();
				colNamesPlus1.add("");
				for (String colName : colNames) {
					colNamesPlus1.add(colName);							
				}
				if(!hasData) {
					getScriptContext().updateColumn(colNamesPlus1.toArray(new String[colNamesPlus1.size()]), null, null);					
				}			
				else if(lastData != null && getScriptContext() != null && colNames.size() == lastData.size()){
					ArrayList<String> lastDataPlus1  = new ArrayList<>();	
					lastDataPlus1.add("");
					for (String s : lastData) {
						lastDataPlus1.add(s);							
					}					
					getScriptContext().updateColumn(colNamesPlus1.toArray(new String[colNamesPlus1.size()]), lastDataPlus1.toArray(new String[lastDataPlus1.size()]), null);						
				}
			}					
		}
		
	}

	private void printDataList(int pagesize, String nullDisplay) throws IOException {
		// The count is taken before the header row is inserted at index 0, so the header is not
		// counted; the buffer is emptied afterwards.
		_totalRows += data.size();
		data.add(0,colNames);
		_listPrinter.print(getOutputStream(), getConnection(), data, pagesize, nullDisplay,numberCol);
		data.clear();			
	}

	private int getPageSize() {
		int pagesize = 0;		 
		try {
			// A missing property makes the Integer unboxing throw, which is caught, so the page
			// size stays 0.
			pagesize = (Integer)getScriptContext().getProperty("script.runner.setpagesize");		
		} catch (Exception e) {
			;
		}
		return pagesize;
	}
    @Override
    public boolean allowsLobs() {
        return true;
    }
    @Override
    public void setTableName(String tName) {
    }
	@Override
	public boolean isInternalOnly() {
		return true;
	}
	public static String join(List<String> s, String delimiter) {
	    // For ["a","b"] and "," the result is "a,b"; a null or empty list gives "".
	    if (s == null || s.isEmpty()) return "";
	    Iterator<String> iter = s.iterator();
	    StringBuilder builder = new StringBuilder(iter.next());
	    while(iter.hasNext()) builder.append(delimiter).append(iter.next());
	    return builder.toString();
	}
	
    // replaces the shared list printer
    public static void setListPrinter(IListPrinter listprinter) {
    	_listPrinter = listprinter;
    }

	@Override
	public Boolean isCandidateForSpoolMax() {
		return true;
	}
}
