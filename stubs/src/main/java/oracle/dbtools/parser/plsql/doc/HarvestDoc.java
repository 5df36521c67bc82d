// Stand-in for the parser engine's harvested SQL documentation (oracle.dbtools.parser.plsql.doc.
// HarvestDoc): keyword frequencies for ranking suggestions and syntax diagram links. The stand-in
// has no harvested documentation: no frequencies (suggestions are then listed alphabetically) and
// no diagrams.
package oracle.dbtools.parser.plsql.doc;

import java.util.Collections;
import java.util.Map;

public final class HarvestDoc {

	private HarvestDoc() {
	}

	public static Map<Long, Integer> getFrequencies() {
		return null;
	}

	public static Map<Integer, DocURL> getRailroads() {
		return Collections.emptyMap();
	}
}
