package oracle.dbtools.raptor.backgroundTask;

/**
 * A resource a task holds while it runs (RaptorTask.getSchedulingRule; none by default).
 */
public interface ISchedulingRule {
}
