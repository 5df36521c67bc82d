/*
 * Implements the "codescan" command, which runs the BestPractice and PsrChecks scanners over every
 * SQL and PL/SQL source file under a directory. The command line is first split into options
 * (-path, -format, -ignore, -output, -settings and -cut) and their values. Rule ids come from
 * -ignore, and a JSON settings file's ignore list replaces them. Both sources are written into
 * ruleExclusions on the shared BestPractice instance before scanning starts. Findings for all
 * files go into one text or JSON buffer, which is written to the -output file or to the context.
 * log_error and log_info fall back to the java.util.logging logger when writing to the context
 * throws.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import com.fasterxml.jackson.jr.ob.JSON;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.app.BestPractice;
import oracle.dbtools.app.Issue;
import oracle.dbtools.app.PsrChecks;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.util.Directory;
import oracle.dbtools.util.Service;

public class CodeScan extends CommandListener implements IHelp {

    private final Logger logger = Logger.getLogger(getClass().getName());

    @Override
    public String getCommand() {
        return "CODESCAN";
    }

    @Override
    public String getHelp() {
        return CommandsHelp.getString(getCommand());
    }

    @Override
    public boolean isSqlPlus() {
        return false;
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd)  {               
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

        String sql = cmd.getSql().trim();

        // The match uses lowered text with whitespace removed, so "CodeScan -path x" is also
        // accepted; other commands fall through to the final return false.
        if (cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("codescan")) {

            // Delimiters are returned as tokens, so "codescan -ignore a,b" yields codescan, " ",
            // -ignore, " ", a, ",", b; the delimiter tokens are skipped further down.
            StringTokenizer st = new StringTokenizer(sql, " ,=", true);
            List<String> tokens = new LinkedList<String>();
            Map<String, String> option2value = new HashMap<String,String>();
            
            while ( st.hasMoreTokens() ) {
                tokens.add( st.nextToken() );
            }
            String option = null;
            for (String tOken : tokens) {
                String token = tOken.toLowerCase();
                String syntax = "Syntax: codescan { -path dir | -format {json|text} \n"
                        + "| -ignore ruleNo [[,] ruleNo]* | -output file | -setting[s] file }* \n";
                // A dash token switches the current option, and later non-delimiter tokens
                // accumulate as that option's value; an unknown option prints the syntax and ends
                // the command.
                if (token.startsWith("-")) {
                    option = token.substring(1);
                    if ("path".equals(option)) {
                        continue;
                    }
                    if ("format".equals(option)) {
                        continue;
                    }
                    if ("ignore".equals(option)) {
                        continue;
                    }
                    if ("output".equals(option)) {
                        continue;
                    }
                    if ("setting".equals(option)) {
                        // "-setting" is normalised to "settings" so both spellings are stored
                        // under one key.
                        option = option + "s";
                        continue;
                    }
                    if ("settings".equals(option)) {
                        continue;
                    }
                    
                    if ("cut".equals(option)) {
                        continue;
                    }

                    log_error(ctx, syntax);
                    return true;
                } else {
                    // Before any option has been seen, only the command word and spaces are
                    // accepted; any other token prints the syntax.
                    if (option == null & !"codescan".equals(token) & !" ".equals(token)) {
                        log_error(ctx, syntax);
                        return true;
                    }                   
                }
                if (" ".equals(token) || ",".equals(token) || "=".equals(token)) {
                    continue;
                }
                // Repeated values are joined with single spaces in their original case, so
                // "-ignore a,b" stores "a b" under "ignore".
                String tmp = option2value.get(option);
                if (null == tmp) {
                    option2value.put(option, tOken);
                } else {
                    option2value.put(option, tmp + " " + tOken);
                }
            }

            BestPractice scanner = BestPractice.getInstance();
            PsrChecks psrScanner = PsrChecks.getInstance();

            //
            // Apply ignore list if present in codescan command
            String ignore = option2value.get("ignore");
            // Exclusions are reset on every run because the scanner instance is shared across
            // commands.
            scanner.ruleExclusions = new HashSet<>();
            if (ignore != null) {
                StringTokenizer st1 = new StringTokenizer(ignore, " ");
                while (st1.hasMoreTokens()) {
                    String ignoreRule = st1.nextToken();
                    if (ignoreRule.startsWith("\"")) {
                        ignoreRule = ignoreRule.substring(1);
                    }
                    if (ignoreRule.endsWith("\"")) {
                        ignoreRule = ignoreRule.substring(0, ignoreRule.length() - 1);
                    }
                    // Parse out id if in format IDENTIFIER:ruleid
                    final int ic = ignoreRule.indexOf(':');
                    if (0 < ic) {
                        ignoreRule = ignoreRule.substring(0, ic);
                    }
                    scanner.ruleExclusions.add(ignoreRule);
                }
            }

            String path = option2value.get("path");
            // Without -path, the _PWD variable from the context map is used; if that is absent
            // too, path stays null.
            if (path == null) {
                Object o = ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString());
                if (o != null) {
                    path = (String) o;
                }
            }

            //
            // Override ignore list if present in scan directory
            // check if settings file supplied
            String settingsFile = option2value.get("settings");
            if (settingsFile != null) {
                if (settingsFile.startsWith("\"")) {
                    settingsFile = settingsFile.substring(1);
                }
                if (settingsFile.endsWith("\"")) {
                    settingsFile = settingsFile.substring(0, settingsFile.length() - 1);
                }
                if (path != null) {
                    // The settings name is joined to the scan path, so "-path /src -settings
                    // s.json" reads "/src/s.json".
                    settingsFile = path + "/" + settingsFile;
                }
                try {
                    final String settings = Service.readFile(settingsFile);
                    // The file must hold a JSON object whose "ignore" or "IGNORE" array replaces
                    // the command-line exclusions entirely.
                    Map<String, Object> map = JSON.std.mapFrom(settings);
                    @SuppressWarnings("unchecked")
                    List<String> rules = (List<String>) map.get("ignore");
                    if (rules == null) {
                        @SuppressWarnings("unchecked")
                        List<String> tmp = (List<String>) map.get("IGNORE");
                        if (tmp != null) {
                            rules = tmp;
                        }
                    }
                    if (rules != null) {
                        scanner.ruleExclusions = new HashSet<>();
                        for (String rule : rules) {
                            scanner.ruleExclusions.add(rule);
                        }
                    } else {
                        // A settings file with neither key stops the command before any scanning.
                        log_error(ctx, "Missing attribute \"ignore\"\n");
                        return true;
                    }
                } catch (AssertionError e) {
                    // An AssertionError is reported and scanning continues; any other exception
                    // except IOException is printed and the current exclusions are kept.
                    log_error(ctx, e.getMessage() + "\n");
                } catch (IOException e) {
                    log_error(ctx, "File " + settingsFile + " not found \n");
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The format value is compared case-insensitively; anything other than json, or no
            // -format at all, produces text output.
            boolean isJson = (option2value.get("format") != null
                    && "json".equals(option2value.get("format").toLowerCase()));
            String output = option2value.get("output");
            {
            	String cut = option2value.get("cut");
            	// Files longer than the threshold are cut to their first threshold characters
            	// before scanning; the default is 1,000,000 characters.
            	int threshold = 1000000;
            	if(null != cut) {
            		threshold = Integer.parseInt(cut);
            	}
            	
	            StringBuilder ret = new StringBuilder((isJson) ? "[\n" : "");
	            // The runner object stored in the context drives both the directory walk and the
	            // cancellation checks.
	            ScriptExecutor sqlcl = (ScriptExecutor) ctx.getProperty("runner");
	            try {
		            // Only files with these extensions are collected for scanning.
		            List<String> files = Directory.visitor4Directory(path, new String[] { "sql", "pks", "pkb", "pkh", "pls",
		                    "plb", "pck", "tps", "tpb" }, sqlcl);
		            int i = 0;
		            int total = 0;
		            for (String file : files) {
		                // Cancellation is checked before each file and ends the command without
		                // writing any of the results gathered so far.
		                if (sqlcl.getInterrupted()) {
		                    System.out.println("\nCancelled codescan");
		                    return true;
		                }
		                i++;
		                String msg = "scanned " + i + " files...";
		                // The carriage return makes each progress message overwrite the previous
		                // one on the console.
		                System.out.print(msg + '\r');
		                String code = null;
		    
		                code = Service.readFile(file);
		                if(threshold < code.length() ) {
		                	code = code.substring(0, threshold);
		                }
		                Set<Issue> report = scanner.report(code);
		                report.addAll(psrScanner.report(code));
		                // Findings from both scanners are merged and then reduced to distinct
		                // issues, so total counts distinct warnings per file.
		                report = Issue.filterUnique(report); // remove
		                                           // duplicates
		    
		                total += report.size();
		                // Files without findings add nothing to the buffer.
		                if (0 < report.size()) {
		                    if (isJson) {
		                        ret.append("{\"file\": \"" + file + "\", \"issues\": [\n");
		                    } else {
		                        ret.append("***** " + file + '\n');
		                        ret.append("*** " + report.size() + " distinct warnings" + '\n');
		                    }
		                    int j = 0;
		                    for (Issue iss : report) {
		                        if (isJson) {
		                            ret.append("     " + iss.toJson() + ",\n");
		                        } else {
		                            ret.append(iss.toString() + '\n');
		                        }
		                        j++;
		                    }
		                    if (isJson) {
		                        // Each issue line ends in ",\n", so length - 2 is the comma after
		                        // the last issue, and removing it keeps the array valid JSON.
		                        ret.deleteCharAt(ret.length() - 2);
		                        ret.append("]},\n");
		                    }
		                }            
		            }
		            log_info(ctx, i + " files, " + total + " total distinct warnings\n" );
		        } catch (NullPointerException e) {
		            // Any NullPointerException from the walk or the scan, including one caused by
		            // a null path, is reported as a missing directory.
		            log_error(ctx, "Directory " + path + " does not exist\n");
		        } catch (Exception e) {
		        	log_error(ctx,e.getMessage());              
		            return true;
		        }
	            
		        if (isJson) {
		            // strip the trailing comma only when at least one entry was written
		            if (ret.length() > 2) {
		                ret.deleteCharAt(ret.length() - 2);
		            }
		            ret.append("]\n");
		        }            
		        if(output != null){            
		            try {
		                // FileWriter replaces any existing file at the output path, and write
		                // errors are reported rather than thrown.
		                BufferedWriter writer = new BufferedWriter(new FileWriter(output));
		                writer.write(ret.toString());
		                writer.close();            
		            } catch (Exception e) {            
		                log_error(ctx, e.getMessage());            
		            }            
		        } else {
		        	log_info(ctx, ret.toString());
		        }
            }
            return true;
        }
        return false;
    }

    /**
     * Writes to the context first; if that throws, the message goes to the class logger at SEVERE
     * so it is not lost.
     */
    private void log_error(ScriptRunnerContext ctx, String msg){
      boolean logged = false;
      try{
        ctx.write(msg);
        logged = true;
      }catch(Throwable t){
      }
      if ( ! logged ) {
        logger.log(Level.SEVERE, msg);
      }
    }

    /**
     * Same fallback as log_error, logging at INFO level.
     */
    private void log_info(ScriptRunnerContext ctx, String msg){
        boolean logged = false;
        try{
          ctx.write(msg);
          logged = true;
        }catch(Throwable t){
        }
        if ( ! logged ) {
          logger.log(Level.INFO, msg);
        }
      }
}
