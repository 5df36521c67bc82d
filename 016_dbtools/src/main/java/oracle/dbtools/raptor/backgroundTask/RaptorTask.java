package oracle.dbtools.raptor.backgroundTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.naming.OperationNotSupportedException;

/**
 * RaptorTask is an asynchronous task which result can be wait upon (using {@link #getResult()}).<br/>
 * Override {@link #doWork()} to implement your own.
 * @param <V> the return type of the task
 */
public abstract class RaptorTask<V> implements Callable<V>{

    private boolean _isPausable = false;
    private boolean _isCancelable = true;
    private IRaptorTaskStatus _requestedStatus = null;
    
    private Object _pauseLock = new Object();
    private Object _waitLock = new Object();
    
    private List<String> _tasksToWait4 = new ArrayList<>();
    private RaptorTaskDescriptor _raptorTaskDescriptor;

    private Future<V> _future = null;
    private boolean _outcomeSet;
    private IRaptorTaskProgressUpdater _updater = new TaskProgressUpdater();
    
    /**
     * Constructor
     * @param name the task name.
     */
    public RaptorTask(String name) {
        _raptorTaskDescriptor = new RaptorTaskDescriptor(name);
    }

    /**
     * Constructor
     * @param name the task name.
     * @param isInDeterminate true if the task status is not determinate
     */
    public RaptorTask(String name, boolean isInDeterminate) {
        _raptorTaskDescriptor = new RaptorTaskDescriptor(name, isInDeterminate);
    }

    /**
     * Constructor
     * @param name the task name.
     * @param isInDeterminate whether the task status is not determinate
     * @param mode the run mode of the task.
     */
    public RaptorTask(String name, boolean isInDeterminate, IRaptorTaskRunMode mode) {
        _raptorTaskDescriptor = new RaptorTaskDescriptor(name, isInDeterminate, mode);
    }
    
    @Override
    public String toString() {
       // The hash code tells apart tasks that share a name, e.g. "export_12345".
       return _raptorTaskDescriptor.getName() + "_" + this.hashCode();
    }
    
    /**
     * Called when task is requested to be cancelled. Sets the Raptor status to cancelled before calling {@link #cancel()}. <br/>
     * @return true if the task was actually cancelled, false if not (not cancellable or failure)
     */
    public final boolean requestCancel(){
        if (!isCancellable()) {
            return false;
        }
        // Cancelling is requested as FINISHED. The task stops only when its own code calls
        // checkCanProceed, which then throws.
        synchronized (_pauseLock) {
            _requestedStatus = IRaptorTaskStatus.FINISHED;
            _pauseLock.notifyAll();
        }
        setMessage(Messages.getString("RaptorTask.3")); 
        // The message is updated before and after the subclass hook, so the user sees both the
        // request and its outcome.
        boolean cancelled = this.cancel();
        if (cancelled){
            setMessage(Messages.getString("RaptorTask.0")); 
        }else{
            setMessage(Messages.getString("RaptorTask.5")); 
        }
        return cancelled;
    }

    /**
     * Override to tell how the task should be cancelled. No-op by default.<br/>
     * Typically used to close connections or update task message.
     * @return true by default
     */
    public boolean cancel() { return true;}
    
    /**
     * @return the cancelable behavior the task.
     */
    public boolean isCancellable(){
        return _isCancelable;
    }

    /**
     * Sets the cancelable behavior of the task.
     * @param cancellable set to true if the task can be stopped
     */
    public void setCancellable(boolean cancellable){
        _isCancelable = cancellable;
    }

    /**
     * @return the pausable behavior the task.
     */
    protected boolean isPausable(){
        return _isPausable;
    }

    /**
     * Sets the pausable behavior of the task.
     * @param pausable set to true if the task can be paused
     */
    public void setPausable(boolean pausable){
        _isPausable = pausable;
    }
    
    /**
     * Called when task is requested to be paused. Sets the Raptor status to paused if
     * pausable is true
     */
    public final void requestPause(){
        // Requests on a task that cannot pause are silently ignored.
        if (!isPausable()) {
            return;
        }
        _requestedStatus = IRaptorTaskStatus.PAUSED;
        setMessage(Messages.getString("RaptorTask.6")); 
    }

    /**
     * Runs the task through {@link #doWork()} and calls {@link #tearDown()} afterwards.
     * @return the result object of the task (null by default)
     * @throws Exception if the task is not completed for whichever reason. 
     * The exception is wrapped in the {@link ExecutionException} thrown by {@link #getResult()} method.
     */
    @Override
	public final V call() throws Exception{
        setStatus(IRaptorTaskStatus.RUNNABLE);
        V returnObj = null;
        try {
            returnObj =  doWork();
        } catch (Exception e) {
            throw e;
        } finally {
            // Runs even when doWork throws, so subclasses can always release resources here.
            tearDown();
        }
        // Wakes a getResult caller waiting on this. Reached only when doWork returns normally; a
        // thrown exception skips it.
        synchronized (this) {
        	notify();
        }
        return returnObj;
    }

    /**
     * Hook for things to be done before releasing the {@link #getResult}.
     * Nop by default.
     */
    protected void tearDown(){}

    /**
     * Execute the implementation of the task.
     * @return the result object of the task (null by default)
     * @throws TaskException if the task did not complete normally for whichever reason. 
     */
    abstract protected V doWork() throws TaskException;

    /**
     * Restarts a paused task.
     */
    public final void resume(){
        synchronized (_pauseLock) {
            // Set under the lock before notify, so the paused thread wakes up with the request
            // already changed back to RUNNABLE, unless a cancel was requested.
            if (_requestedStatus != IRaptorTaskStatus.FINISHED) {
                _requestedStatus = IRaptorTaskStatus.RUNNABLE;
            }
            _pauseLock.notifyAll();
        }
    }

    /**
     * @return the task status
     */
	public final IRaptorTaskStatus getStatus(){
        return _raptorTaskDescriptor.getStatus();
    }

    /**
     * @return the status descriptor (error message and stack traces for a {@code FAILED} status).
     */
	public final RaptorTaskDescriptor getDescriptor(){
        return _raptorTaskDescriptor;
    }

    /**
     * Sets the task status. 
     * @param status a IRaptorTaskStatus
     */
    void setStatus(IRaptorTaskStatus status){
        getDescriptor().setStatus(status);
    }

    /**
     * @param message sets the task message.
     */
    public void setMessage(String message){
    	getDescriptor().setMessage(message);
    }
    
    /**
     * Blocks the current thread until {@link #resume} is called.
     */
    protected void pause(){
        synchronized (_pauseLock) {
            try {
                _raptorTaskDescriptor.setStatus(IRaptorTaskStatus.PAUSED);
                // The message is saved so it can be restored once the task resumes.
                String oldMessage = getDescriptor().getMessage();
                setMessage(Messages.getString("RaptorTask.8")); 
                while (_requestedStatus == IRaptorTaskStatus.PAUSED) {
                    _pauseLock.wait();
                }
                setMessage(oldMessage);
                _raptorTaskDescriptor.setStatus(IRaptorTaskStatus.RUNNABLE);
            } catch (InterruptedException e) {
            }
        }
    }
    
    /**
     * returns a list of tasks that the task is waiting for
     * 
     */
    public List<String> getTasksToWait4() {
        return _tasksToWait4;
    }

    /**
     * Waits for the given tasks through the task manager.<br/>
     * Sets the task status to {@code WAITING} meanwhile, then restores the previous status and message.
     * @param tasks the tasks that the thread depends on.
     */
    protected void wait4(List<String> tasks) {
        // The message and status are saved and restored afterwards, so waiting does not leave the
        // task showing WAITING.
        String oldMessage = getDescriptor().getMessage();
        IRaptorTaskStatus oldStatus = getStatus();
        _raptorTaskDescriptor.setStatus(IRaptorTaskStatus.WAITING);
        setMessage(Messages.getString("RaptorTask.10"));
        // Appends without clearing, so getTasksToWait4 collects the tasks from every wait4 call.
        _tasksToWait4.addAll(tasks );
        RaptorTaskManager.getInstance().wait4Tasks(tasks, _waitLock);
        setMessage(oldMessage);
        _raptorTaskDescriptor.setStatus(oldStatus);
    }

    /**
     * Stops the thread if needed.<br/>
     * To be called at task scope.
     */
    protected void checkCanProceed() throws ExecutionException {
        // Nothing to do when no request is pending or the task is already in the requested state.
        // After resume, both are RUNNABLE.
        if (_requestedStatus == null 
            || _requestedStatus == _raptorTaskDescriptor.getStatus()) {
            return;
        }
        switch (_requestedStatus) {
            case FINISHED:
                // Marks the descriptor cancelled before throwing, so observers can tell
                // cancellation apart from failure.
                getDescriptor().setCancelled(true);
                throw new ExecutionException(new CancellationException(Messages.getString("RaptorTask.0")));//$NON-NLS-1$
            case PAUSED:
                // Blocks this thread inside the task until resume() notifies _pauseLock.
                pause();
                break;
            default:
                break;
        }
    }
    
    /**
     * Set the task {@link Future}.
     * @param f a {@code Future}
     */
    void setFuture(Future<V> f) {
        _future = f;
    }

    /**
     * Waits for the task to be launched before it gets the result object
     * @return the result of the {@link #doWork()} method 
     * @throws InterruptedException If the waiting thread was interrupted
     * @throws ExecutionException if the task was cancelled or threw an exception
     */
    public V getResult() throws InterruptedException, ExecutionException {
        // A result can be taken only once: after a successful get the future is dropped and later
        // calls fail.
        if (_outcomeSet) {
            throw new ExecutionException(new OperationNotSupportedException("Can only call getResult once."));
        }
        // Polls once a second until setFuture has run or the task has left NEW. The notify at the
        // end of call() can end a wait early, but the timeout makes that optional.
        while (_future == null && getStatus() == IRaptorTaskStatus.NEW) {
            synchronized(this) {
            	wait(1000);        		
        	}
        }
        // The task left NEW without a future ever being set, so there is no result to wait on.
        if (_future == null) {
            throw new ExecutionException(Messages.getString("RaptorTask.10"), new NullPointerException()); 
        }
        try {
            V _outcome = _future.get();
            _outcomeSet = true;
            _future = null;
            return _outcome;
        } catch (CancellationException ce) {
            throw new ExecutionException(ce);
        }
    }
    
    /**
     * @return null by default
     */
    public ISchedulingRule getSchedulingRule(){
        return null;
    }
    
    public IRaptorTaskProgressUpdater getRaptorTaskProgressUpdater() {
        return _updater;
    }

    /**
     * TaskProgressUpdater is the class implementing the User progression interface (cancel, pause, resume).
     *
     */
    private final class TaskProgressUpdater implements IRaptorTaskProgressUpdater {
        @Override
        public void checkCanProceed() throws ExecutionException {
            RaptorTask.this.checkCanProceed();
        }
        @Override
        public RaptorTaskDescriptor getDescriptor() {
            return RaptorTask.this.getDescriptor();
        }
        @Override
        public boolean isCancellable() {
            return RaptorTask.this.isCancellable();
        }
        @Override
        public boolean isPausable() {
            return RaptorTask.this.isPausable();
        }
    };

    /**
     * @return whether the task thread may be interrupted; false by default
     */
    protected boolean mayInterrupt(){return false;}
}
