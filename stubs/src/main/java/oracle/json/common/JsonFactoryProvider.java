// Stand-in for oracle.json.common.JsonFactoryProvider: the source of the JSON parser factories;
// the stand-ins parse with the JSON-P provider on the class path.
package oracle.json.common;

public class JsonFactoryProvider {
}
