package oracle.ml;

/**
 * The monitor of the request rates of the server's connections; the shortest server sets no
 * limits, so it has nothing to count.
 */
public class RateMonitor {
}
