package com.oracle.pic.identity.common.taskSchedule;

import com.oracle.pic.commons.metrics.MetricsScope;

import io.dropwizard.lifecycle.Managed;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Schedule scheduledTask utility.
 * Make sure that ScheduledTask and tasks (inner-runnable) are thread safe.
 *
 * Usage example:
 *
 *  taskManager = new TaskManager(threadsLazy, threadsUrgent, taskHealthReport);
 *
 *   taskManager.addTask(task1);
 *   taskManager.addTask(task2);
 *   taskManager.addTask(task3);
 *
 *   taskManager.start();
 *   taskManager.stop();
 */
public class TaskManager implements Managed {

    private static final Logger log = LoggerFactory.getLogger(TaskManager.class);

    /**
     * Milliseconds between ticker passes.
     */
    private static final long DEFAULT_TASK_EVALUATION_PERIOD = 1000;

    private final int THREADS_URGENT_TASKS;
    private final int THREADS_LAZY_TASKS;

    // Flag to indicate activity
    private final AtomicBoolean active;

    private final ExecutorService controlExecutor;
    private final ExecutorService urgentExecutor;
    private final ExecutorService lazyExecutor;


    private final Runnable healthReportTask;

    private long taskEvaluationPeriod;

    private final List<ScheduledTask> tasks;


    public TaskManager(int lazyThreads, int urgentThreads, Runnable healthReportTask, long taskEvaluationPeriod) {
        this.taskEvaluationPeriod = taskEvaluationPeriod;

        this.THREADS_LAZY_TASKS = lazyThreads;
        this.THREADS_URGENT_TASKS = urgentThreads;

        // Control threads: one for the ticker, one for the health report task.
        controlExecutor = Executors.newFixedThreadPool(2);
        // Executors.newFixedThreadPool rejects a thread count of zero or less, so both counts must
        // be positive.
        urgentExecutor = Executors.newFixedThreadPool(this.THREADS_URGENT_TASKS);
        lazyExecutor = Executors.newFixedThreadPool(this.THREADS_LAZY_TASKS);


        this.healthReportTask = healthReportTask;
        this.tasks = new LinkedList<>();
        active = new AtomicBoolean(false);
    }

    // Uses the default task evaluation period
    public TaskManager(int lazyThreads, int urgentThreads, Runnable healthReportTask) {
        this.taskEvaluationPeriod  = DEFAULT_TASK_EVALUATION_PERIOD;

        this.THREADS_LAZY_TASKS = lazyThreads;
        this.THREADS_URGENT_TASKS = urgentThreads;

        controlExecutor = Executors.newFixedThreadPool(2);
        // Same positive thread-count requirement as the other constructor.
        urgentExecutor = Executors.newFixedThreadPool(this.THREADS_URGENT_TASKS);
        lazyExecutor = Executors.newFixedThreadPool(this.THREADS_LAZY_TASKS);

        this.healthReportTask = healthReportTask;

        this.tasks = new LinkedList<>();
        this.active = new AtomicBoolean(false);
    }

    @Override
    public void start() throws Exception {
        log.info("Start task manager");
        // Must be true before the ticker is submitted, or its loop would exit immediately.
        active.set(true);
        controlExecutor.execute(buildTaskManagerTask());
        if (healthReportTask != null) {
            controlExecutor.execute(healthReportTask);
        }
    }

    @Override
    public void stop() throws Exception {
        log.info("Stop task manager");
        // Cleared first so the ticker stops handing out new runs while stop waits for running
        // ones.
        active.set(false);
        boolean pending;
        // Polls every 500 ms and blocks for as long as any task stays flagged as scheduled.
        while(true) {
            pending = false;
            for (ScheduledTask task : tasks) {
                pending |= task.scheduled.get();
            }
            if (!pending) {
                // shutdownNow also interrupts the ticker's sleep; with active already false its
                // loop then ends.
                urgentExecutor.shutdownNow();
                lazyExecutor.shutdownNow();
                controlExecutor.shutdownNow();
                break;
            } else {
                // Check again after sleeping
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignore) {}
            }
        }
     }

    /**
     * Adds task
     * All task must be added before start method is executed. @TODO check where it must be synchronized ?
     * @TODO : Fix issue of thread safety
     * @param task the task to add
     */
    public synchronized void addTask(ScheduledTask task) {
        // The list is read without locking by the ticker and by stop.
        tasks.add(task);
    }

    /**
     * Defines periodically invoked task which re-schedules other tasks for further execution.
     *
     * Every taskEvaluationPeriod milliseconds each task whose 'nextRun' has passed is handed to its thread pool,
     * unless it is still scheduled from a previous run.
     * For URGENT tasks 'nextRun' is advanced by 'period' each time the task is due, so
     * 'period' should exceed the average time required to handle the task.
     * For LAZY tasks 'nextRun' is recomputed when a run finishes:
     * nextRun = System.currentTimeMillis() + period.
     *
     * In order to stop all tasks, method stop sets 'active' flag to false. Main loop of
     * 'ticker' may not detect the flag instantly.
     *
     * @return the ticker loop
     */
    private Runnable buildTaskManagerTask() {
        return () -> {
            while (active.get()) {
                try  {
                    // One metric sample is emitted per tick, so the tick count tracks how often
                    // tasks were evaluated.
                    try (MetricsScope metric = MetricsScope.create(
                            "TaskManagerRun",
                            true,
                            false)) {
                        metric.emit("taskManagerTick", 1.0);
                        evaluateTasks();
                    }
                } catch (Throwable ex) {
                    log.error("Unexpected exception in the ticker thread", ex);
                }

                try {
                    Thread.sleep(taskEvaluationPeriod);
                } catch (InterruptedException ignore) {
                }
            }
        };
    }

    private void evaluateTasks() {
        // One timestamp per pass, so every task is compared against the same moment.
        long now = System.currentTimeMillis();
        Executor executor;

        for (ScheduledTask scheduledTask: tasks) {
            // A task becomes due once nextRun is at or before now.
            if (scheduledTask.nextRun > now) {
                continue;
            }

            if (scheduledTask.type == ScheduledTask.TaskType.URGENT) {
                //Will set the next RUN only for URGENT so that it does not have to wait for when the LAZY task ends to be executed again
                scheduledTask.nextRun += scheduledTask.period;
                executor = urgentExecutor;
            } else {
                executor = lazyExecutor;
            }

            // 'scheduled' flag set to 'true' means the task is scheduled with a thread pool;
            // as soon as the task finishes its work, it sets the flag back to false.
            if (scheduledTask.scheduled.compareAndSet(false, true)) {
                log.debug("Scheduling ...");
                executor.execute(scheduledTask.schedule());
            }
        }
    }

    public long getTaskEvaluationPeriod() {
        return taskEvaluationPeriod;
    }

    public void setTaskEvaluationPeriod(long taskEvaluationPeriod) {
        // Takes effect after the ticker's current sleep ends.
        this.taskEvaluationPeriod = taskEvaluationPeriod;
    }
}
