// Stand-in for the SQL parser engine's token kinds (oracle.dbtools.parser.Token).
package oracle.dbtools.parser;

public enum Token {
	IDENTIFIER, DQUOTED_STRING, QUOTED_STRING, BQUOTED_STRING, DIGITS, OPERATION, LINE_COMMENT, COMMENT, WS,
	MACRO_SKIP, SQLPLUSLINECONTINUE_SKIP, INCOMPLETE
}
