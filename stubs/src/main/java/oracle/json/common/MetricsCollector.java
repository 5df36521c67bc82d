// Stand-in for oracle.json.common.MetricsCollector: the collector of the document store's
// operation metrics; the stand-in keeps none.
package oracle.json.common;

public class MetricsCollector {
}
