/*
 * Implements the SET DDL command, which keeps a session's DBMS_METADATA transform settings both in
 * the script context and on the server. A command such as "set ddl storage off" is split into
 * words. Its parameter name and value are checked against the defaults map and normalized. The
 * pair is then sent to the server as a session transform parameter through an anonymous PL/SQL
 * block with binds. Only after that call succeeds is the pair stored in the context parameter set
 * named by DDL_PARMS, which SHOW DDL prints as a table beside the defaults, and RESET sends each
 * default entry through the same setter.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.db.VersionTracker;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowPrefixNameNewline;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

@Restricted(level = Restricted.Level.NONE)
public class SetDDLSettings extends CommandListener implements IHelp, IShowCommand, IShowPrefixNameNewline {
    /**
     * Name of the parameter set inside the context's parameter instance where accepted DDL
     * settings are kept.
     */
    public static final String DDL_PARMS="ddl.parms";
    // parameters supported
    public static final String PRETTY="PRETTY";
    public static final String SQLTERMINATOR="SQLTERMINATOR";
    public static final String CONSTRAINTS="CONSTRAINTS";
    public static final String REF_CONSTRAINTS="REF_CONSTRAINTS";
    public static final String CONSTRAINTS_AS_ALTER="CONSTRAINTS_AS_ALTER";
    public static final String OID="OID";
    public static final String SIZE_BYTE_KEYWORD="SIZE_BYTE_KEYWORD";
    public static final String PARTITIONING="PARTITIONING";
    public static final String SEGMENT_ATTRIBUTES="SEGMENT_ATTRIBUTES";
    public static final String STORAGE="STORAGE";
    public static final String TABLESPACE="TABLESPACE";
    public static final String SPECIFICATION="SPECIFICATION";
    public static final String BODY="BODY";
    public static final String FORCE="FORCE";
    public static final String INSERT="INSERT";
    public static final String INHERIT="INHERIT";
    public static final String RESET="RESET";
    public static final String COLLATION_CLAUSE="COLLATION_CLAUSE";
    public static final String EMIT_SCHEMA="EMIT_SCHEMA";
    public static final String DEFAULT="DEFAULT";
    
    /**
     * Mutable name/value pair; the validators upper-case and normalize it in place, so callers
     * read the cleaned values back from the same object.
     */
    public static class Parameter {
        String parm =null;
        String value = null;
        
        public Parameter() {
            
        }
        public Parameter(String parm,String value) {
            this.parm = parm;
            this.value = value;
        }
        public String getParm() {
            return parm;
        }
        public String getValue() {
            return value;
        }
        public void setParm(String parm) {
            this.parm=parm;
        }
        public void setValue(String value){
            this.value = value;
        }
    }
    
    public enum SET_COLLATION_OPTIONS {NEVER,ALWAYS,NON_DEFAULT}
    public enum SET_DDL_OPTIONS {ON,OFF,TRUE,FALSE};
    public enum SET_DDL_PARAMS { PRETTY,SQLTERMINATOR,CONSTRAINTS,
                                 REF_CONSTRAINTS,CONSTRAINTS_AS_ALTER,
                                 OID,SIZE_BYTE_KEYWORD,PARTITIONING,
                                 SEGMENT_ATTRIBUTES,STORAGE,TABLESPACE,
                                 SPECIFICATION,BODY,FORCE,
                                 INSERT,INHERIT, RESET,
                                 COLLATION_CLAUSE,EMIT_SCHEMA
                               };
    /**
     * Values accepted for COLLATION_CLAUSE, compared after upper-casing the user's value.
     */
    static final ArrayList<String> ddlCollateOptions =new ArrayList<String>() { 
        private static final long serialVersionUID = 1L;
        { 
            add("NEVER"); 
            add("ALWAYS"); 
            add("NON_DEFAULT"); 
            }};
            
    /**
     * Values accepted for every other known parameter; TRUE is later folded into ON and FALSE into
     * OFF.
     */
    static final ArrayList<String> ddlBooleanOptions =new ArrayList<String>() { 
                 private static final long serialVersionUID = 1L;
              { 
                add("ON");
                add("OFF"); 
                add("TRUE"); 
                add("FALSE"); 
            }};
                
    /**
     * Local function ifelse returns false only for the exact string OFF and true for anything
     * else, so a value such as FALSE passed here unnormalized would switch the transform on.
     */
    static final String SET_BOOL_DDL ="declare \n FUNCTION ifelse (bool_in IN varchar2) \n   RETURN boolean \n IS \n BEGIN \n"+
                                            "   IF bool_in = 'OFF' \n   THEN \n     RETURN false; \n  ELSE \n     RETURN true; \n  END IF;\n  END; \n begin \n "+
                                            "dbms_metadata.set_transform_param(dbms_metadata.session_transform,:OPTION,ifelse(:VALUE)); \n end;\n";
    /**
     * Used for COLLATION_CLAUSE, whose values are words rather than booleans, so the bound value
     * goes to the server unchanged.
     */
    static final String SET_STRING_DDL="begin dbms_metadata.set_transform_param(dbms_metadata.session_transform,:OPTION,:VALUE); end;";
    
    
    // getter for parameters
    public static HashMap<String,Object> getDDLParameters(ScriptRunnerContext ctx){
        HashMap<String,Object> set = null;
        try {
            // The lookup happens before the null checks, so a null context throws and lands in the
            // catch block rather than the if below.
            ScriptRunnerContext.Parameters parms = ctx.getParameterInstance();
            set = parms.getParameters(DDL_PARMS);
            if (ctx ==null || parms ==null || set == null) {
                // setup defaults -- causes communication with server!
                resetDDLParameters(ctx);
                set = parms.getParameters(DDL_PARMS);
            }  
        } catch (Exception e) {
            // If reading failed, defaults are pushed to the server, but the method still returns
            // set or a fresh default map rather than re-reading the context.
            resetDDLParameters(ctx);
        }
        // The caller gets the values stored in the context, or a freshly built default map when
        // none could be read.
        return set != null ? set : getDefaultMap(ctx);
    }
    
    // setup defaults
    public static HashMap<String,Object> getDefaultMap(ScriptRunnerContext ctx){
        // A new map is built on every call, and each build asks VersionTracker for the database
        // version, so callers in loops repeat that lookup.
        HashMap<String,Object> defaultMap = new HashMap<String,Object>();
        boolean col = true;
        Version ver = VersionTracker.getDbVersion(DefaultConnectionIdentifier.createIdentifier(ctx.getCurrentConnection()));    
        // Collation defaults only exist from version 13; for example, a 12.2 database gets no
        // COLLATION_CLAUSE key, so validateParameter will not recognise that name there.
        if (ver.compareTo(new Version("13"))<0)
            col = false;
        defaultMap.put(PRETTY,"ON"); 
        defaultMap.put(SQLTERMINATOR,"ON");
        defaultMap.put(CONSTRAINTS,"ON");
        defaultMap.put(REF_CONSTRAINTS,"ON");
        defaultMap.put(CONSTRAINTS_AS_ALTER,"ON");
        defaultMap.put(OID,"ON");
        defaultMap.put(SIZE_BYTE_KEYWORD,"ON");
        defaultMap.put(PARTITIONING,"ON");
        defaultMap.put(SEGMENT_ATTRIBUTES,"ON");
        defaultMap.put(STORAGE,"ON");
        defaultMap.put(TABLESPACE,"ON");
        defaultMap.put(SPECIFICATION,"ON");
        defaultMap.put(BODY,"ON");
        defaultMap.put(FORCE,"ON");
        defaultMap.put(INSERT,"ON");
        defaultMap.put(INHERIT,"ON");
        if (col)
        	defaultMap.put(COLLATION_CLAUSE,"NEVER");
        defaultMap.put(EMIT_SCHEMA,"ON");
        return defaultMap;
    }
    
    // setup defaults
    public static void resetDDLParameters(ScriptRunnerContext ctx) {
    	// Clears the stored set first so the loop below rebuilds it from the defaults, entry by
    	// entry.
    	ctx.getParameterInstance().resetParameters(DDL_PARMS);
	    boolean col = true;
	    Version ver = VersionTracker.getDbVersion(DefaultConnectionIdentifier.createIdentifier(ctx.getCurrentConnection()));    
	    // Versions below 12.1 clear col, which gates the first branch of the loop.
	    if (ver.compareTo(new Version("12.1"))<0)
	        col = false;
        // Each default is sent through the context setter with report off, which both sets the
        // server transform and stores the value; a server error is written per entry and leaves
        // that key unset.
        for (String key: getDefaultMap(ctx).keySet()){
            if (getDefaultMap(ctx).get(key).equals(COLLATION_CLAUSE)) {
                if (col)
                    setDDLParameter(ctx, new Parameter(key,(String)getDefaultMap(ctx).get(key)), false);
            } else {
                setDDLParameter(ctx,new Parameter(key,(String)getDefaultMap(ctx).get(key)), false);
            }
        }


    }

    /**
     * Sends one setting straight to the server without validation or storing it in a context; the
     * value must already be ON/OFF for booleans, since only OFF maps to false.
     */
    public static void setDDLParameter(Connection conn,String key, String value) throws SQLException {
        String sql = null;
        Map<String,Object> binds = new HashMap<String,Object>();
        final DBUtil dbUtil = DBUtil.getInstance(conn);
        if (key.equals(COLLATION_CLAUSE)) {
            sql = SET_STRING_DDL;
        } else {
            sql = SET_BOOL_DDL;    
        }
        binds.put("OPTION",key);
        binds.put("VALUE",value);
        dbUtil.execute(sql,binds);
        // DBUtil records the failure instead of throwing, so it is fetched and rethrown here to
        // reach the caller.
        SQLException e = dbUtil.getLastException();
        if (e != null)     
            throw e;
    }
    
    
    // setter for set DDL params
    public static void setDDLParameter(ScriptRunnerContext ctx,Parameter parmsObj,boolean report) {
    	// Makes sure a stored set exists before adding to it; the reset also pushes defaults to
    	// the server.
    	if (ctx.getParameterInstance().getParameters(DDL_PARMS) == null) {
			resetDDLParameters(ctx);
    	}
        String sql=null;
        Map<String,Object> binds = new HashMap<String,Object>();
		// Checked before any validation, so with no connection nothing is validated, stored or
		// sent.
		if (ctx.getCurrentConnection() == null) {
			ctx.write (SetDdlCommand.format("INVALID_CONNECTION",parmsObj.getParm()));
			return;
		} 
        final DBUtil dbUtil = DBUtil.getInstance(ctx.getCurrentConnection());
        // Validation also upper-cases the name and folds values to ON/OFF, so the binds below get
        // normalized text. When it fails, validateParameter decides whether the name was known
        // (bad value) or unknown (bad parameter).
        if (!  validateParamAndOption(parmsObj,ctx)) {
            if (  validateParameter(parmsObj, ctx)) {
                ctx.write (SetDdlCommand.format("INVALID_VALUE",parmsObj.getValue(),parmsObj.getParm()));
            } else {
                ctx.write (SetDdlCommand.format("INVALID_PARAM",parmsObj.getParm()));
            }
            return;
        }
        // RESET never reaches the server call below; its own reset does all the work.
        if (parmsObj.getParm().equals(COLLATION_CLAUSE)) { 
            // Is collate something like NEVER that is handed to setddl as is
            sql = SET_STRING_DDL;    
        } else if (parmsObj.getParm().equals(RESET)) {
            // Reset ddl parameters to defaults including parm list and server setting
            resetDDLParameters(ctx);
            if (report) {
                ctx.write(SetDdlCommand.format("SET_DDL_RESET"));
            }
            return;
        } else {
            // The rest are bool
            sql = SET_BOOL_DDL;   
        }
        binds.put("OPTION",parmsObj.getParm());
        binds.put("VALUE",parmsObj.getValue());
        // OPTION binds the parameter name and VALUE its normalized value, for example STORAGE and
        // OFF, which set_transform_param receives as STORAGE and false.
        dbUtil.execute(sql,binds);
        // need sql exception regardless or report is true
        SQLException e = dbUtil.getLastException();
        // On a server error the context is left unchanged, so SHOW DDL keeps showing the last
        // value that succeeded.
        if (e != null) {
            ctx.write(SetDdlCommand.format("SETDDL_ERROR",e.getMessage(),parmsObj.getValue()));
            return;
        } 
        // DEFAULT is reported like a reset and is never stored as a key in the set.
        if (!parmsObj.getParm().equals(DEFAULT)) {
            ctx.getParameterInstance().putParameter(DDL_PARMS, parmsObj.getParm(), parmsObj.getValue()); 
        }
        if (report) {
            if (parmsObj.getParm().equals(DEFAULT)) {
                ctx.write(SetDdlCommand.format("SET_DDL_RESET"));
            } else {
                ctx.write(SetDdlCommand.format("SET_DDL_OUTPUT",parmsObj.getParm(),parmsObj.getValue()));
            }
        }
    }
    
    public static void setDDLParameter(ScriptRunnerContext ctx,String name,String value) {
        setDDLParameter(ctx,new Parameter(name,value),false);
    }
    
    // validation
    private static boolean validateParamAndOption(Parameter parmsObj,ScriptRunnerContext ctx){
        // Name and value are compared case-insensitively, and on success both are written back
        // upper-cased. For example, pretty/true becomes PRETTY/ON, while storage/no returns false
        // and is left as given.
        if (parmsObj.getParm().toUpperCase().equals(COLLATION_CLAUSE)){
            if  (ddlCollateOptions.contains(parmsObj.getValue().toUpperCase())){
                parmsObj.setValue(parmsObj.getValue().toUpperCase());
                parmsObj.setParm(parmsObj.getParm().toUpperCase());
                return true;
            }
            return false;
        } else if (getDefaultMap(ctx).containsKey(parmsObj.getParm().toUpperCase()) && 
                !parmsObj.getParm().toUpperCase().equals(COLLATION_CLAUSE)) {
            // value is on | off then we have boolean SP will take care of this
            if  (ddlBooleanOptions.contains(parmsObj.getValue().toUpperCase())){
                // TRUE and ON collapse to ON, FALSE and OFF to OFF, so the stored set only ever
                // holds ON or OFF for booleans.
                if (parmsObj.getValue().toUpperCase().equals("TRUE") || parmsObj.getValue().toUpperCase().equals("ON")){
                    parmsObj.setValue("ON");
                    parmsObj.setParm(parmsObj.getParm().toUpperCase());
                    return true;
                } else if (parmsObj.getValue().toUpperCase().equals("FALSE") || parmsObj.getValue().toUpperCase().equals("OFF")){
                    parmsObj.setValue("OFF");
                    parmsObj.setParm(parmsObj.getParm().toUpperCase());
                    return true;
                }
            } 
            return false;
        } else if ( parmsObj.getParm().toUpperCase().equals(RESET) && (parmsObj.getValue().toUpperCase().equals("TRUE") || parmsObj.getValue().toUpperCase().equals("ON"))) {
        	parmsObj.setValue("ON");
        	parmsObj.setParm(parmsObj.getParm().toUpperCase());
        	return true;
        }
        return false;
    }
    
    // validate param - check if param is valid and get the substitution
    private static boolean validateParameter(Parameter parmsObj, ScriptRunnerContext ctx){
        // A known name here means the value was the problem, which lets callers pick the
        // INVALID_VALUE message over INVALID_PARAM.
        if (parmsObj.getParm() == null) {
            return false;
        }
        if (getDefaultMap(ctx).containsKey(parmsObj.getParm().toUpperCase())){
            // On a match, the name is upper-cased, so the caller's later message shows the
            // parameter name.
            parmsObj.setParm(parmsObj.getParm().toUpperCase());
            return true;
        }
        return false;
    }

    // do nothing
    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }
    
    // do nothing
    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }
    
    // SETDDL Command is triggered by SETDDL
    @Override
    public String getCommand() {
        return "SETDDL";
    }
    
    
    // return full command help
    @Override
    public String getHelp() {
        return SetDdlCommand.getString("SETDDL");
    }
    
    // show alternate for set ddl
    @Override
    public String[] getShowAliases() {
        return new String[] {"DDL"};
    }
    
    // handle setddl command
    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx,ISQLCommand cmd)   {
        // Matching on the text with all whitespace removed accepts both "setddl" and "set ddl"
        // spellings.
        if (!cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("setddl")) {
            return false;
        }        
        // Words are counted on the original text, so the expected form is four words, "set ddl
        // <param> <value>". For example, "set ddl storage off" gives set, ddl, storage, off, so
        // the name is taken from index 2 and the value from index 3.
        String cmds[] =cmd.getSQLOrig().toLowerCase().split("\\s+");
        int length= cmds.length;
        if (conn ==null) {
			ctx.write(SetDdlCommand.getString("INVALID_CONNECTION"));
			return true;
        }
        Parameter parmObj= new Parameter();
        if (length ==4) {
            parmObj.setParm(cmds[2].toUpperCase());
            parmObj.setValue(cmds[3].toUpperCase());
        } else if (length ==3) {
            // With only three words, such as "set ddl pretty", the value defaults to TRUE, which
            // validation turns into ON.
            parmObj.setParm(cmds[2].toUpperCase());
            parmObj.setValue("TRUE");
        } else {
			ctx.write(SetDdlCommand.getString("INVALID_COMMAND"));
			return true;
		}
        try{
            // A copy of the validated pair is passed with report on; the setter validates it
            // again, which is harmless because the values are already normalized.
            if (validateParamAndOption(parmObj,ctx)) {
                 setDDLParameter(ctx, new Parameter(parmObj.getParm(),parmObj.getValue()),true);
            } else if (validateParameter(parmObj, ctx)){
                ctx.write (SetDdlCommand.format("INVALID_VALUE",parmObj.getValue(),parmObj.getParm()));
            } else {
                ctx.write (SetDdlCommand.format("INVALID_PARAM",parmObj.getParm()));                    
            }
        } catch (Exception e) {
            // Any runtime failure, such as a null value during validation, is written to output
            // and the command is still reported as handled.
            ctx.write(e.getMessage());
        }                
        return true;    
    }
    
    // handle show ddl command
    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        if (ctx !=null) {
        	// An empty or missing set is filled with the defaults, so SHOW DDL lists every default
        	// setting even before any SET DDL was run.
        	if (ctx.getParameterInstance().getParameters(DDL_PARMS) == null || ctx.getParameterInstance().getParameters(DDL_PARMS).size()==0) {
				ctx.getParameterInstance().putParameterSet(DDL_PARMS, getDefaultMap(ctx));
        	}
        }

		// The defaults map goes in as the second argument so the table can show stored values
		// against their defaults.
		ctx.getParameterInstance().printParametersAsTable(DDL_PARMS, getDefaultMap(ctx));
        return true;
    }
    // no show all
    @Override
    public boolean inShowAll() {
        return false;
    }
    
    // not SQL*Plus
    @Override
    public boolean isSqlPlus() {
        return false;
    }
    
    // no db needed
    @Override
    public boolean needsDatabase() {
        // Returning false lets SET DDL run even without a database; the connection checks above
        // then write INVALID_CONNECTION instead.
        return false;
    }
}
