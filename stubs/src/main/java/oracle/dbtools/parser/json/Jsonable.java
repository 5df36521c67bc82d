// Stand-in for the parser engine's JSON support (oracle.dbtools.parser.json.Jsonable): an object
// that writes itself as JSON text.
package oracle.dbtools.parser.json;

public interface Jsonable {
	String toJson();
}
