-- What SqlCompleter looks up in the statement being completed (read by the parser stand-in's
-- Arbori subset).

-- Variables and arguments declared in the PL/SQL around the cursor.
"localVars": [id) identifier & [decl) variable_declaration & decl < id;
localVars: "localVars";

-- A CONNECT command (its hosts are completed).
connect: [command) connect;

-- The query blocks, and the tables with their aliases in them.
"widest qb": [query_block) query_block;
"table_alias in widest qb": [table) table_name & [alias) table_alias & [ref) table_reference & ref < table & ref < alias;
