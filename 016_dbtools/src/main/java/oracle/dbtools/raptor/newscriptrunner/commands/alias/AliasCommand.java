/*
 * Implements the ALIAS command: it declares the command's grammar and, for each parsed command,
 * dispatches on its sub-type to a handler that reads or changes the shared Aliases registry. A
 * definition is rejoined around its '=' signs by adjustCmdSql, matched by the grammar's choice
 * between NAME = QUERY and a bare group name, and then handed to handleAdd. handleAdd resolves a
 * bind-variable or q-quoted payload, refuses predefined names and groups, and stores the query
 * with its parsed binds. Listing, searching and group display select aliases from the registry and
 * print them with fixed-width padding or in columns from printColumns. LOAD and SAVE act only when
 * the context carries the jline property, and LOAD then parses binds for loaded user aliases that
 * have none.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.alias;

import java.io.IOException;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.ConnectionIdentifier;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Node;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Parser;
import oracle.dbtools.raptor.query.Query;

/**
 * <pre>
 *   ALIAS name = query
 *   ALIAS DETAILS name
 *   ALIAS DROP [-silent] name
 *   ALIAS LIST [group]
 *   ALIAS SEARCH literal
 *   ALIAS LOAD [filename]
 *   ALIAS SAVE [filename]
 *   ALIAS GROUPS
 * </pre>
 */

public class AliasCommand extends ParsedCommandListener implements IHelp {

	/**
	 * Ids for the command tree: ALIAS is the root type, the sub-command ids name the child types,
	 * and the remaining ids key parameters and options read back in handleEvent.
	 */
	public static enum Symbol implements Id {
		ALIAS,                          // Root of the command.
		LIST, DETAILS, GROUPS, DROP,    //types 
		SAVE, LOAD, SEARCH, FILENAME,   
		NAME, GROUP,                    // Parameters.
		SILENT, DESC, NULLDEFAULTS,     // Option.
		QUERY, SEARCHSTRING             // Placeholder for literals.
	}
	
	/**
	 * Id of the single grammar rule that parses the bare ALIAS form, either a NAME = QUERY
	 * definition or a group name.
	 */
	public static enum GrammarSymbol implements Id {
		AliasCmdRule;
	}

    /**
     * NAME = QUERY
     */
    private static class AliasVal {

        /**
         * Taken from the first node of the NAME = QUERY sequence.
         */
        String aliasName;
        /**
         * Taken from the third node; the second node is the '=' word and is not stored.
         */
        String aliasQuery;

        
        /**
         * Builds the value for the NAME = QUERY sequence; it relies on the grammar supplying
         * exactly three nodes in that order, so reordering the sequence in createType would break
         * these indexes.
         */
        AliasVal(List<Node> nodes, TransformContext context, Environment environment) {
            aliasName  = (String) nodes.get(0).getValue();
            aliasQuery = (String) nodes.get(2).getValue();
        }

    }

    /**
     * ALIAS = AliasVal
     * ALIAS LIST
     */
    private static class AliasCmdVal {

        /**
         * Set only when the grammar matched the single group-name variable; null for a definition.
         */
        String listGroup;
        AliasVal alias;

        
        /**
         * Receives whichever branch of the choice matched: an AliasVal for a definition, otherwise
         * the group name string, so exactly one of the two fields ends up set.
         */
        AliasCmdVal(Node node, TransformContext context, Environment environment) {
            Object obj = node.getValue();
            if(obj instanceof AliasVal) {
               alias = (AliasVal) node.getValue(); 
            } else {
               listGroup = (String) node.getValue(); 
            }
        }

    }


    /**
     * Builds the command tree: the root ALIAS type has one child type per sub-command, root-level
     * options (SILENT, NULLDEFAULTS, GROUP, DESC) that apply to definitions, and a grammar whose
     * value type is AliasCmdVal. Name and group parameters get completion transformers that add
     * suggestions and leave the typed value unchanged.
     */
    @Override
    protected Type createType() {
		
		Type type = Factory.type(Symbol.ALIAS)
				.add(Factory.type(Symbol.DETAILS)
						.add(Factory.parameter(Symbol.NAME).required().transformer(this::nameCompletion).build())
						.build())
				.add(Factory.type(Symbol.DROP)
						.add(Factory.option(Symbol.SILENT).flag().build())
						.add(Factory.parameter(Symbol.NAME).required().transformer(this::nameCompletion).build())
						.build())
				.add(Factory.type(Symbol.GROUPS).build())
				.add(Factory.type(Symbol.LIST)
						.add(Factory.parameter(Symbol.GROUP).transformer(this::groupCompletion).build())
						.build())
				.add(Factory.type(Symbol.SEARCH)
						.add(Factory.parameter(Symbol.SEARCHSTRING).required()
								.build())
						.build())
				.add(Factory.type(Symbol.LOAD)
						.add(Factory.parameter(Symbol.FILENAME).build())
						.build())
				.add(Factory.type(Symbol.SAVE)
						.add(Factory.parameter(Symbol.FILENAME).build())
						.build())
				.add(Factory.option(Symbol.SILENT).flag().build())
				.add(Factory.option(Symbol.NULLDEFAULTS).flag().build())
				.add(Factory.option(Symbol.GROUP).transformer(this::groupNewCompletion).helpId("GROUP_NEW").build())
				.add(Factory.option(Symbol.DESC).build()).set(Factory.grammar().dataType(AliasCmdVal.class)                  
						.add(Factory
								.rule(GrammarSymbol.AliasCmdRule).helpId()
								.eq(Factory
										.choice(AliasCmdVal::new,
												Factory.seq(AliasVal::new,                           
														Factory.var("NAME").helpId("NAME_NEW"),                  
														Factory.word("=").helpId(),                  
														Factory.literal("QUERY")
														),
										    Factory.var("LIST_GROUP", this::groupCompletion).helpId("GROUP")
											)
								  )
						)
						.build())
						.build();

       	// The grammar's choice yields an AliasCmdVal, which handleEvent reads back through
       	// getGrammarValue.
       	return type;
    }
    
    /*
     * Rejoins the command around each '='. An '=' directly after a -GROUP or -DESC
     * option is kept tight; every other '=' is surrounded by single spaces.
     */
    @Override
	protected String adjustCmdSql(String cmdSql) {
		// split drops trailing empty strings, so an '=' at the very end of the text disappears
		// from the result; text without any '=' comes back unchanged as a single part.
		String[] parts = cmdSql.split("=");
		
		String result = null;  
		String lastPart = null;  
		
		// Trace for "alias -group=g x=select 1": the parts are "alias -group", "g x" and "select
		// 1"; the second joins tightly because the previous part ends in -GROUP, the third gets "
		// = ", giving "alias -group=g x = select 1".
		for(String p : parts) {
			// The suffix test is case-insensitive, so -group= and -Desc= keep their value attached
			// to the option.
			if (lastPart!=null && (lastPart.toUpperCase().endsWith("-GROUP") || lastPart.toUpperCase().endsWith("-DESC") )){
				result = result + "=";
			}else{
				if (result!=null) {
					result = result + " = ";
				}
			}
			if (result==null){
				result = p; 
			} else{
				result = result + p;
			}
			lastPart = p;
		}
		return result;
	}


    @Override
    protected boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {

    	// Other products get only a message and no alias handling; returning true still marks the
    	// command as consumed.
    	if (!ctx.isProductNameSQLDeveloper() && !ctx.isProductNameSQLcl()) {
            ctx.writeln(Messages.getString("AliasCommand.35"));
            return true;
        }

        // NOTE: the parsed command delivers a normalised form of what has been typed,
        // therefore, this version of ALIAS can be simpler than the original...

        Id command = parsedCommand.getType().getId();
        // Dispatch is on the parsed sub-type id; the bare form (definition or list) arrives with
        // the root ALIAS id.
        if(command == Symbol.ALIAS ) {
            // ALIAS foo = DROP TABLE fubar
        	String group= (String) parsedCommand.getOptionValue(Symbol.GROUP);
        	String desc= (String) parsedCommand.getOptionValue(Symbol.DESC);
        	boolean nulldefaults = parsedCommand.isFlagSet(Symbol.NULLDEFAULTS);
        	boolean silent = parsedCommand.isFlagSet(Symbol.SILENT);
        	
        	// May be null when no grammar branch matched; handleAlias then treats the command as a
        	// list request.
        	AliasCmdVal aliasVal = (AliasCmdVal)parsedCommand.getGrammarValue();
        
            handleAlias(ctx,aliasVal,group,desc,nulldefaults,silent);
            
        } else if(command == Symbol.LIST ) {
            // ALIAS LIST [group]
        	String group = (String) parsedCommand.getParameterValue(Symbol.GROUP);
            handleList(ctx, group);
   
        } else if(command == Symbol.DETAILS ) {
            // ALIAS DETAILS c
        	String alias = (String) parsedCommand.getParameterValue(Symbol.NAME);
            handleDetails(conn,ctx, alias);

        } else if(command == Symbol.SEARCH ) {
            // ALIAS SEARCH xxxx
        	String searchstring = (String) parsedCommand.getParameterValue(Symbol.SEARCHSTRING);
            handleSearch(conn,ctx, searchstring);
        
        } else if(command == Symbol.GROUPS ) {
            // ALIAS GROUPS
            handleGroups(ctx);
        
        } else if(command == Symbol.DROP ) {
        	// ALIAS DROP name
        	String aliasName = (String) parsedCommand.getParameterValue(Symbol.NAME);
        	boolean silent = parsedCommand.isFlagSet(Symbol.SILENT);
            handleDrop(ctx,aliasName,silent);          	
            
        } else if(command == Symbol.SAVE) {
        	// ALIAS SAVE [filename or URL]
            String alt = (String) parsedCommand.getParameterValue(Symbol.FILENAME);
            handleSave(ctx, alt);
          	
        } else if(command == Symbol.LOAD) {
        	// ALIAS LOAD [filename or URL]
            String alt = (String) parsedCommand.getParameterValue(Symbol.FILENAME);
            handleLoad(conn, ctx, alt);  
        }
        
        // Command handled. Do not let another handler have a go.
        return true; 
    }



    /**
     * Suggests every alias whose name starts with the typed text, ignoring case, and returns the
     * raw text so the parsed value is not altered.
     */
    private String nameCompletion(String rawValue, TransformContext context, Environment environment) {

        for(String alias : Aliases.getInstance().getAliases()) {
            if(alias.toUpperCase().startsWith(rawValue.toUpperCase())) {
                context.addCompletion(alias);
            }
        }
        return rawValue;
    }


    /**
     * Collects distinct non-null groups that start with the typed text, ignoring case, sorts them
     * and offers them as completions; the raw text is returned unchanged.
     */
    private String groupCompletion(String rawValue, TransformContext context, Environment environment) {

        List<String> groups = new ArrayList<>();
       
        for(String alias : Aliases.getInstance().getAliases()) {
            Alias al = Aliases.getInstance().get(alias);
            
            if(al.getGroup() != null && al.getGroup().toUpperCase().startsWith(rawValue.toUpperCase())) {
            	if (!groups.contains(al.getGroup())){
            		groups.add(al.getGroup());
            	}
            }
            
        }
        Collections.sort(groups);
        for (String group: groups){
        	context.addCompletion(group);
        }
        return rawValue;
    }
    
    /**
     * Same as groupCompletion but skips predefined aliases, so -GROUP only suggests groups already
     * used by user-defined aliases.
     */
    private String groupNewCompletion(String rawValue, TransformContext context, Environment environment) {

        List<String> groups = new ArrayList<>();
       
        for(String alias : Aliases.getInstance().getAliases()) {
            Alias al = Aliases.getInstance().get(alias);
            if (al.isPredefined()){
            	continue;
            }
            if(al.getGroup() != null && al.getGroup().toUpperCase().startsWith(rawValue.toUpperCase())) {
            	if (!groups.contains(al.getGroup())){
            		groups.add(al.getGroup());
            	}
            }
            
        }
        Collections.sort(groups);
        for (String group: groups){
        	context.addCompletion(group);
        }
        return rawValue;
    }


    /**
     * Checks run in order, each printing a message unless silent and returning without storing:
     * the reserved name ALIAS, an empty or unresolved payload, an existing predefined alias of
     * that name, and a predefined target group. Only after all pass are binds parsed and the alias
     * added, then a confirmation is printed.
     */
    private void handleAdd(ScriptRunnerContext ctx, String group, String alias,
            boolean nulldefaults, String payload, String desc, boolean silent) {

        // "ALIAS" itself cannot be used as an alias name.
        if("ALIAS".equalsIgnoreCase(alias)) {
            if (!silent) {
                ctx.writeln(Messages.getString("AliasCommand.10"));
            }
            return;
        }

        String query = null;

        // A payload such as ":q1" takes its query text from the bind variable Q1 in the context's
        // variable map rather than using the literal text.
        if(payload.startsWith(":")) {
            // Is this a bind variable?
            if(payload.length() > 1) {
                payload = payload.substring(1);
                // Variable map keys are looked up in upper case, so ":q1" and ":Q1" find the same
                // bind.
                Bind b = (Bind)ctx.getVarMap().get(payload.toUpperCase());
                if(b != null) {
                    query = b.getValue();
                }
            }
            if(query == null || query.equals("")) {
                if (!silent) {
                    ctx.writeln(Messages.getString("AliasCommand.16"));
                }
                return;
            }
        }
        else {
            // Strip a q'...' quoted payload down to its content.
            String payloadUpper = payload.toUpperCase();
            // For a q-quoted payload longer than five characters whose last two characters are the
            // closing delimiter that ScriptParser pairs with the opening one, followed by a quote,
            // the three-character prefix and two-character suffix are dropped; a 12-character
            // payload keeps characters 3 to 9.
            if (payload.length() > 5 && payloadUpper.startsWith("Q'") && payload.endsWith(ScriptParser.getEndQuoteString(payload.substring(2, 3))+"'")){
               payload = payload.substring(3,payload.length()-2);
            } else if(payload == null || payload.equals("")) {
                if (!silent) {
                    ctx.writeln(Messages.getString("AliasCommand.20"));
                }
                return;
            }
            query = payload;

        }


        // Are we trying to overwrite an existing predefined alias
        // or trying to create a new alias under a predefined group.
        Alias existing = Aliases.getInstance().get(alias);
        // Predefined aliases cannot be replaced, even with -silent; the check happens before
        // anything is stored.
        if (existing != null && existing.isPredefined()) {
            if (!silent) {
                ctx.writeln(MessageFormat.format(Messages.getString("AliasCommand.36"),alias));
            }
            return;
        }

        // Refuses to add any alias under a predefined group, whatever its name.
        if (Alias.isPredefinedGroup(group)) {
            if (!silent) {
                ctx.writeln(MessageFormat.format(Messages.getString("AliasCommand.37"),group));
            }
            return;
        }

        // Check for binds replacements.

        List<Bind> binds = parseBinds(ctx, query);

        // Stores the resolved query, not the original payload, so a bind-variable alias keeps the
        // variable's value at definition time.
        Aliases.getInstance().add(alias, query, desc, nulldefaults, group, binds);
        if (!silent) {
            ctx.writeln(MessageFormat.format(Messages.getString("AliasCommand.38"),alias));
        }
    }

    /**
     * Loading needs the jline property on the context; without it only a message is written and
     * the registry is left as it was.
     */
    private void handleLoad(Connection conn, ScriptRunnerContext ctx, String alt) {

        // script runner may be running headless...
        if(ctx.getProperty("script.runner.jline") != null) {
            // A blank or missing name loads from the registry's default source.
            if (alt != null && !alt.isBlank()) {
                // if not web location change to local cd
                if (!alt.startsWith("http://") && !alt.startsWith("https://") && !alt.startsWith("ftp://")) {
                    // Only names that are not http, https or ftp locations are resolved against
                    // the current directory.
                    alt = ctx.prependCD(alt);
                }
                ctx.writeln(Aliases.getInstance().load(alt));
            } else {
                ctx.writeln(Aliases.getInstance().load());
            }                                                                              

            // get the aliases marked for deferred parsing of their binds             
            for(String alias : Aliases.getInstance().getAliases()) {
                // After loading, each alias is revisited so that user aliases loaded without binds
                // get them parsed now.
                Alias aliasObj = Aliases.getInstance().get(alias);
                // Picks the query variant matching the connection, or the fallback version when
                // there is no connection.
                Query query = getQuery(aliasObj, conn);
                
                // Parses only for non-predefined aliases whose query has an empty, non-null bind
                // list, and only when the SQL contains ':', so queries that already carry binds
                // are not given duplicates.
                if (!aliasObj.isPredefined() && (query!=null) && (query.getBinds() != null) && (query.getBinds().size() == 0)) {
                    // only non predefined aliases require parsing
                    if ((query.getSql() != null) && query.getSql().contains(":")) {
                        // don't parse when no ':' in the sql as there will be no binds      
                        List<Bind> binds = parseBinds(ctx, query.getSql());
                        binds.forEach(bind -> query.addBind(bind));
                    }
                }
            }
            
           
        } else {
            // no readline loaded so do nothing
            ctx.writeln(Messages.getString("AliasCommand.30"));
        }
    }

    /**
     * Mirrors handleLoad: nothing is saved without the jline property, and local file names are
     * resolved against the current directory while http, https and ftp locations are passed
     * through.
     */
    private void handleSave(ScriptRunnerContext ctx, String alt) {
        if(ctx.getProperty("script.runner.jline") != null) {
            if (alt != null && !alt.isBlank()) {
                // if not web location change to local cd
                if (!alt.startsWith("http://") && !alt.startsWith("https://") && !alt.startsWith("ftp://")) {
                    alt = ctx.prependCD(alt);
                }
                ctx.writeln(Aliases.getInstance().save(alt));
            } else {
                ctx.writeln(Aliases.getInstance().save());
            }
        } else {
            // no readline loaded so do nothing
            ctx.writeln(Messages.getString("AliasCommand.29"));
        }
    }

    /**
     * The registry's drop call produces the outcome message; -silent only suppresses printing, not
     * the drop.
     */
    private void handleDrop(ScriptRunnerContext ctx, String aliasName, boolean silent) {
    	String message = Aliases.getInstance().drop(aliasName);
        if (!silent) {
            ctx.writeln(message);
        }
	}

    /**
     * Prints every distinct non-null group once, sorted, in columns; the HashSet keeps the first
     * occurrence and the list keeps the printed order.
     */
    private void handleGroups(ScriptRunnerContext ctx) {
    	ArrayList<String> aliases = Aliases.getInstance().getAliases();
    	ArrayList<String> groups = new ArrayList<String>();
    	HashSet<String> dedup = new HashSet<String>();
    	 for (String alias : aliases) {
             Alias current=Aliases.getInstance().get(alias);
             // Group names are compared exactly here, so groups differing only in case are listed
             // separately.
             if (current.getGroup()!=null && dedup.add(current.getGroup())) {
            	 	groups.add(current.getGroup());
             }
         }
    	 Collections.sort(groups);
    	 try {
    		 ctx.writeln(printColumns(groups, ctx));
    	 } catch (IOException e) {
				e.printStackTrace();
		}
	}

    /**
     * Matches the pattern, upper-cased, against each alias name, its description and then its
     * query SQL, all upper-cased, with a whole-string regex match; the first field that matches
     * adds the alias once.
     */
    private void handleSearch(Connection conn, ScriptRunnerContext ctx, String searchstring) {
    	String searchstring1 = searchstring.toUpperCase(); 
    	// A '*' becomes '.*', so "emp*" only finds values starting with EMP; without a '*' the
    	// text is wrapped as ".*EMP.*" and may appear anywhere. Other regex characters are passed
    	// through as typed.
    	if (searchstring1.contains("*")){
    		searchstring1 = searchstring1.replace("*", ".*"); 
    	} else{
    		searchstring1 = ".*" + searchstring1 + ".*";
    	}
    	
    	ArrayList<String> aliases = Aliases.getInstance().getAliases();
    	ArrayList<String> searchResult = new ArrayList<String>();
    	for (String alias : aliases) {
            Alias a=Aliases.getInstance().get(alias);
         
            // Search for name or description
            if (
            		alias.toUpperCase().matches(searchstring1) 
            		||
            		(a.getDesc()!=null && a.getDesc().toUpperCase().matches(searchstring1))
            	) 
            { 
            	searchResult.add(alias);
            	continue;
            }            	
        	// Aliases with no query set are matched on name and description only.
        	if (a.getQueries() == null){
        		continue;
        	}

    		Query query = getQuery(a,conn);
            if (query!=null && query.getSql()!=null && query.getSql().toUpperCase().matches(searchstring1)){
            	searchResult.add(alias);
            	continue;
            } 
		}
    	// The message echoes the search text as typed, not the upper-cased pattern.
    	if (searchResult.isEmpty()) {
    		ctx.writeln(MessageFormat.format(Messages.getString("AliasCommand.39"),searchstring ));
    		return;
        }                    

    	try {
    		ctx.writeln(printColumns(searchResult, ctx));
    	} catch (IOException e) {
    			e.printStackTrace();
    	}

	}

    /**
     * Prints a header of name, NULLDEFAULTS marker, group and description, a dashed rule, any
     * binds with their tooltips, another rule, and the SQL for the current connection; a name not
     * in the registry gets a not-found message.
     */
    private void handleDetails(Connection conn, ScriptRunnerContext ctx, String alias) {
    	ArrayList<String> aliases = Aliases.getInstance().getAliases();
    	if (aliases.contains(alias)){

    	   String aliasdesc = "";
    	   Alias withProperties=Aliases.getInstance().get(alias);
    	   String withProp = alias;
    	   if (withProperties.isNullDefaults()) {
        	   withProp += " NULLDEFAULTS";
    	   }
           aliasdesc = withProp;
           
           String group = withProperties.getGroup();
    	   if (group!=null && (!group.isBlank())){
    		   aliasdesc += " " + group;
    	   }
    	   String desc = withProperties.getDesc();
    	   
    	   if (desc!=null && !desc.isBlank()) {
    		   aliasdesc += " - " + desc;
    	   }
    	   
    	   Query query = getQuery(withProperties, conn);
    	   
    	   if (query!=null) {
	    	   // Builds a dash rule as long as the header, for example 16 dashes under "foo
	    	   // NULLDEFAULTS".
	    	   String line = (new String(new char[aliasdesc.length()])).replace("\0", "-");
	           
	           String bindsDesc = "";
	           List<Bind> binds = query.getBinds();
	           if (binds!=null && binds.size()>0 ){
	        	   bindsDesc += line + "\n";
	       		   for (Bind bind:binds) {
	       			bindsDesc += "  " + bind.getName() + ": " + bind.getTooltip()+ "\n";
	       		  }
	        	   
	           }
	       	   // With no binds, the header is followed directly by a single rule; with binds, the
	       	   // list sits between two rules.
	       	   ctx.write(MessageFormat.format("{0}\n{1}{2}\n", aliasdesc,bindsDesc,line));
	       	   ctx.write(query.getSql() + "\n\n");
    	   }
    	                            
    	}else {
    		ctx.writeln(MessageFormat.format(Messages.getString("AliasCommand.27"),alias  ));
    	}
	}

    /**
     * Selects aliases for a listing and prints a message when none match, so callers only need to
     * check for an empty result.
     */
    private List<Alias> findAliases(ScriptRunnerContext ctx, String group){
    	
    	List<Alias> result = new ArrayList<Alias>();
    	ArrayList<String> aliases = Aliases.getInstance().getAliases();
    	for (String x : aliases) {
            Alias a=Aliases.getInstance().get(x);
            // "ALL" takes everything; a named group matches ignoring case; no group takes
            // predefined aliases outside the DEFAULT group.
            if (    ("ALL".equalsIgnoreCase(group))
            	||	(group!=null && group.equalsIgnoreCase(a.getGroup()))
            	||	( group==null && (a.isPredefined() && !"DEFAULT".equalsIgnoreCase(a.getGroup())))
            	){
            	result.add(a);
            }
    	}
        // The message chosen mirrors which of the three selection cases applied.
        if (result.isEmpty()) {
            if(    ("ALL".equalsIgnoreCase(group))){
            	ctx.writeln(Messages.getString("AliasCommand.40"));
            } else if (group!=null) {
                ctx.writeln(MessageFormat.format(Messages.getString("AliasCommand.42"),group));
            } else {
                ctx.writeln(Messages.getString("AliasCommand.41"));
            }
        }
    	
    	return result;
    }
    
    /**
     * ALIAS LIST [group|ALL]
     * Show aliases that belong to group, ALL groups or the predefined non-default aliases.
     */
    private void handleList(ScriptRunnerContext ctx,String group) {
    	
    	List<Alias> aliases = findAliases(ctx,group);
    	if (aliases.isEmpty()) {
    		return; // Find aliases has presented warning
    	}
    	
        // Each row holds name, group and description, so the comparator can sort without looking
        // up the aliases again.
        ArrayList<String[]> interrumSort = new ArrayList<String[]>();
        int i = 0;
        for (Alias a : aliases) {
           String[] tosort = new String[]{a.getName(),a.getGroup(),a.getDesc()};
           interrumSort.add(tosort);
           // i ends as the longest name length and later drives the padding widths.
           if (a.getName().length() > i)
               i = a.getName().length();
        }

        // Sort by group, then by name, nulls first.
        Comparator<String[]> aliascomparator = new Comparator<String[]>() {
    		
			@Override
			public int compare(String[] o1, String[] o2) {
				 // Orders by group, then by name, with null groups placed first.
				 int compare = nullFirst(o1[1],o2[1]);
				 if (compare==0){
					 compare = nullFirst(o1[0],o2[0]);
				 } 
				 return compare;				
			}
	        
	        public int nullFirst(String o1, String o2) {
	            // Handle nulls
	            if (o1 == null && o2 != null) {
	                // Yields a negative result, placing the null value first; the next branch
	                // yields the positive mirror.
	                return "a".compareTo("b"); // nulls first
	            } else if (o1 != null && o2 != null) {
	                // Perform regular comparison
	                return o1.compareTo(o2);
	            } else if (o1 != null && o2 == null) {
	                return "b".compareTo("a");
	            } else {
	                // both are null
	                return 0;
	            }
	            
	        }
    	};
    	// Sorting happens after the widths are measured; order does not affect the padding.
    	interrumSort.sort(aliascomparator);	

        for (String[] sorted:interrumSort) {
            String x = sorted[0];
            String group2= sorted[1];
            String desc = sorted[2];

            // Names are padded to the longest name when it is under 30, otherwise to 30; longer
            // names are not cut.
            if (i < 30 && i > 0) {
                x = String.format("%1$-" + i + "s", x);
            } else {
                x = String.format("%1$-30s", x);
            }

            String thisGroup=group2;
            String toWrite = x;
            String padGroup = thisGroup;
            if (padGroup!=null) {
	            // Groups reuse the name width when it is under 20, otherwise 20; with a longest
	            // name of 8, group "hr" is padded to 8 characters.
	            if (i < 20) {
	            	padGroup = String.format("%1$-" + i + "s", padGroup);
	            } else {
	            	padGroup = String.format("%1$-20s", padGroup);
	            }
            }
            
            if (thisGroup!=null) {
            	toWrite += " " + padGroup;            	
            }
            
            if (desc!=null && desc.length()>0) {
            	toWrite += " - " + desc;            	 
            }
            toWrite += "\n";
            
            ctx.write(toWrite);
       }
    }

    /**
     * Decides between defining and listing: a definition is present only when the grammar produced
     * an AliasCmdVal with no list group.
     */
    private void handleAlias(ScriptRunnerContext ctx, AliasCmdVal aliasCmdVal, String group,String desc, boolean nulldefaults, boolean silent) {
    	
    	      
        // A bare ALIAS with no grammar value falls to the else branch and lists with a null group,
        // which findAliases treats as predefined non-default aliases.
        if(aliasCmdVal != null && aliasCmdVal.listGroup == null) {
                        
            // Add a new alias
            String name = aliasCmdVal.alias.aliasName;
            // Collapses " = " sequences in the query, such as those adjustCmdSql inserts around
            // each '=', back to a bare '='.
            String query=aliasCmdVal.alias.aliasQuery.replace(" = ", "=");
            
            handleAdd(ctx, group, name, nulldefaults, query, desc, silent); 
            
        } else {
            // List
            handleListSimple(ctx,  (aliasCmdVal != null)?aliasCmdVal.listGroup:null);
        }
    }

    /**
     * Prints just alias names, sorted and laid out in columns, for the bare ALIAS form.
     */
    private void handleListSimple(ScriptRunnerContext ctx, String group) {
    	
    	List<Alias> aliases = findAliases(ctx,group);
    	if (aliases.isEmpty()) {
    		return; // Find aliases has presented warning
    	}
    	
        List<String> depdupeCommands = new ArrayList<>();
        for (Alias a : aliases) {
        	depdupeCommands.add(a.getName());
        }
        
        
        Collections.sort(depdupeCommands);

        if (depdupeCommands != null && !depdupeCommands.isEmpty()) {
            // Entries consisting of line breaks or a single space are removed after sorting so
            // they do not take a column slot.
            depdupeCommands.remove("\n");
            depdupeCommands.remove("\n\n");
            depdupeCommands.remove(" ");
        }
        try {
            ctx.writeln(printColumns(depdupeCommands, ctx));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Lays items out left to right in equal-width cells, starting a new line when the row is full;
     * an empty or null collection gives an empty string.
     */
    private String printColumns(final Collection<? extends CharSequence> items, ScriptRunnerContext ctx)
            throws IOException {
    	StringBuilder s = new StringBuilder();
        if (items == null || items.isEmpty()) {
            return "";
        }

        int width = 82; // default width; widened to the console width on the command line

        // The console width can only widen the layout; a narrower console still uses 82.
        if(ctx.isCommandLine()) {
            if(ctx.getSQLPlusConsoleReader().getWidth() > width) {
                width = ctx.getSQLPlusConsoleReader().getWidth();
            }
        }

        int maxWidth = 0;
        for (CharSequence item : items) {
            maxWidth = Math.max(maxWidth, item.length());
        }
        // Each cell is the longest item plus three spaces of gap.
        maxWidth = maxWidth + 3;

        StringBuilder buff = new StringBuilder();
        // With a longest item of 12 the cell is 15, so an 82-wide line holds five cells and the
        // sixth item starts the second row.
        int cols = width / maxWidth;
        int col = 0;
        for (CharSequence item : items) {
            String name = item.toString();
            // Every item is padded to the full cell width, including the last one on a line.
            if (col < cols) {
                buff.append(name);

                for (int i = 0; i < (maxWidth - item.length()); i++) {
                	buff.append(' ');
                }
                col++;
            } else {
            	// The finished row is emitted only when the next item arrives, so the final row is
            	// added after the loop.
            	s.append(buff.toString()+"\n");
            	buff.setLength(0);

                col = 0;
                buff.append(name);
                for (int i = 0; i < (maxWidth - item.length()); i++) {
                	buff.append(' ');
                }
                col++;
            }
        }
        // The last row has no trailing newline; callers use writeln to end it.
        if (buff.length()>0){
        	 s.append(buff.toString());
        }
        return s.toString();
    }

    /**
     * Return a list of binds that we need to substitute.
     *
     * @param query the alias query to parse
     * @return A List of Bind objects.
     */
    private List<Bind> parseBinds(ScriptRunnerContext ctx, String query) {
        // Check for binds replacements.
        ScriptParser sp = new ScriptParser(query);
        // The context is attached before parsing so the parser works in the caller's script
        // settings.
        sp.setScriptRunnerContext(ctx);
        List<Bind> binds = new ArrayList<Bind>();             
        try {    
            // Only the first statement of the query text is examined for binds.
            ISQLCommand icmd =  sp.next();
            List<Bind> parserBinds = Parser.getInstance().getBinds(icmd.getSql(),false);
                     
            // filter out our internal magic.
            for(Bind parserBind : parserBinds) {                        	            	
            	// Drops the bind with this reserved name, which is excluded from the returned
            	// list.
            	if (!("SPECIALBINDFORALIASNULLS".equalsIgnoreCase(parserBind.getName()))) {
            		binds.add(parserBind);
            	}
            }           
        } catch (IOException e) {
        }                              

        // If reading the statement throws an IOException, the list is returned with whatever was
        // gathered, possibly empty.
        return binds;
    }

    /**
     * Chooses which of the alias's query variants applies: the one for the live connection's
     * identifier when there is a connection.
     */
    private Query getQuery (Alias aliasObj,Connection conn){
    	if (conn!=null) {
    		ConnectionIdentifier connId = DefaultConnectionIdentifier.createIdentifier(conn);
    		return aliasObj.getQueries().getQuery(connId);    
    	} 
    	// Without a connection, the variant is selected by a fixed Version object instead.
    	return aliasObj.getQueries().getQuery(new Version("8"));
    }

}
