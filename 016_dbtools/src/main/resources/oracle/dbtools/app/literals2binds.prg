-- Which literals of a PL/SQL block become binds (read by the parser stand-in's Arbori subset).

-- Code with a pragma is left as it is.
exceptions: [p) pragma;

-- Calls: literals inside calls of dbms_sql, dbms_output, userenv, xmltype and sys_ functions stay.
"procedureCall": [procedureCall) function_call;

-- Literals of executable statements (not of declarations or type sizes).
"arg": [arg) literal & [s) plsql_statement & s < arg;
