package com.oracle.pic.identity.common.taskSchedule;

import java.util.concurrent.atomic.AtomicBoolean;

import lombok.ToString;

/**
 * A task run periodically by the TaskManager. Subclasses implement doTask().
 */
@ToString
public abstract class ScheduledTask {

    /**
     * Define types of the tasks
     */
    public enum TaskType {
        LAZY,
        URGENT
    }

    /**
     * Type of the task: LAZY or URGENT
     */
    public final TaskType type;
    // @TODO : should be private
    public AtomicBoolean scheduled;

    /**
     * Timestamp when the task has to be run next time.
     * For URGENT tasks TaskManager advances it by 'period' each time the task is due.
     * For LAZY tasks it is recomputed once a run finishes, akin to the following:
     *     nextRun = currentTimeMillis + period
     */
    public long nextRun;
    /**
     * In case of URGENT task period is interpreted as distance between the start times of the tasks
     * In case of LAZY task period is similar to distance between EndOfTaskRun and StartOfNextTaskRun: StartOfNextTaskRun = EndOfTaskRun + period.
     */
    public long period;


    /**
     * Constructs the ScheduledTask class.
     * @param type = ScheduledTask.TaskType.<URGENT|LAZY>
     * @param period the time period in milliseconds (the task lifecycle period)
     * @param nextRun when the task must be scheduled (the moment)
     */
    public ScheduledTask(TaskType type, long period, long nextRun) {
        this.type = type;
        this.period = period;
        this.nextRun = nextRun;
        // Starts false so the first due tick can claim the task.
        this.scheduled = new AtomicBoolean(false);
    }

    /**
     * Wraps doTask() in a Runnable. Once the run ends, also on an exception, the next run time of a LAZY task
     * is recomputed and the scheduled flag is cleared.
     * @return Runnable running this task
     */
    public Runnable schedule() {
        return () -> {
            try {
                doTask();
            }
            finally {
                // Computed from the end of the run, e.g. period 60000 and a run ending at 10000
                // gives nextRun 70000.
                if (type == TaskType.LAZY) {
                    nextRun = System.currentTimeMillis() + this.period;
                }
                // Cleared last, after nextRun is updated, so the ticker never sees a free LAZY
                // task with its old, already-passed nextRun. Being in finally, it is cleared even
                // when doTask throws.
                scheduled.set(false);

            }
        };
    }

    public abstract void doTask();


}
