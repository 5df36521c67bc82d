// Stand-in for the parser engine's MySQL parser (oracle.dbtools.parser.mysql.MysqlEarley). The
// stand-in parses MySQL with its one SQL parser.
package oracle.dbtools.parser.mysql;

import java.util.List;
import java.util.Map;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.SqlEarley;

public class MysqlEarley extends Earley {
	private final SqlEarley sql = SqlEarley.partialRecognizer();

	public MysqlEarley() {
		this.allSymbols = sql.allSymbols;
		this.symbolIndexes = sql.symbolIndexes;
	}

	@Override
	public ParseNode parse(List<LexerToken> src) {
		ParseNode n = sql.parse(src);
		allSymbols = sql.allSymbols;
		return n;
	}

	/** No keyword frequencies are known. */
	public static Map<Long, Integer> getFrequencies() {
		return null;
	}
}
