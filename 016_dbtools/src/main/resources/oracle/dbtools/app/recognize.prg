-- Symbols SqlRecognizer reports (read by the parser stand-in's Arbori subset). A quoted rule name
-- whose attribute has the same name is a result the recognizer returns.

"sql_statement": [sql_statement) sql_statement;
"columnSelect": [columnSelect) select_term;
"tableFrom": [tableFrom) table_reference;
"predicateWhere": [predicateWhere) condition & [w) where_clause & w < predicateWhere;
"orderBy": [orderBy) order_by_item;
"groupBy": [groupBy) group_by_item;
"withClause": [withClause) with_clause;
"assignedBind": [assignedBind) assignedBind;
"return": [return) return_statement;

-- Callbacks of the recognizer.
allTables: [tableFrom) table_name -> ;
