package oracle.dbtools.raptor.backgroundTask;

/**
 * The states of a {@link RaptorTask}
 */
public enum IRaptorTaskStatus {

  /**
   * The task is running.
   */
  RUNNABLE {
    @Override
    public String value() {
      return Messages.getString("IRaptorTaskStatus.0"); 
    }
  },
  /**
   * The task is runnable/runs but waits for some stuff.
   */
  WAITING{
    @Override
    public String value() {
      return Messages.getString("IRaptorTaskStatus.1"); 
    }
  },
  /**
   * The task has been stopped by the user for now.<br/>
   * It might be {@link #RUNNABLE runnable} again on demand.
   */
  PAUSED{
    @Override
    public String value() {
      return Messages.getString("IRaptorTaskStatus.2"); 
    }
  },
  /**
   * The task is finished.
   */
  FINISHED{
    // FINISHED and FAILED are the only terminal states; every other constant keeps the default
    // isAlive() of true.
    @Override
    public boolean isAlive(){return false;}
    @Override
    public String value() {
      return Messages.getString("IRaptorTaskStatus.4"); 
    }
  },
  /**
   * The task has been created but not started yet.
   */
  NEW{
    @Override
    public String value() {
      return Messages.getString("IRaptorTaskStatus.5"); 
    }
  },
  /**
   * The task has failed unexpectedly.<br/>
   * Use {@link IRaptorTaskProgressUpdater#getDescriptor()} to get further information.
   */
  FAILED{
    @Override
    public boolean isAlive(){return false;}
    @Override
    public String value() {
      return Messages.getString("IRaptorTaskStatus.6"); 
    }
  };

  /**
   * @return user friendly string.
   */
  public abstract String value();

  /**
   * @return true if the task might do something in the future.
   */
  public boolean isAlive(){return true;}
  
  /**
   * 
   * @param stat a TaskStatus
   * @return true if the stat param is youngish... 
   */
  public static boolean isAlive(IRaptorTaskStatus stat){
    // Matches the instance isAlive(), apart from null: a null status is not alive here, because
    // none of the comparisons match.
    if (stat == IRaptorTaskStatus.NEW 
        || stat == IRaptorTaskStatus.RUNNABLE
        || stat == IRaptorTaskStatus.PAUSED
        || stat == IRaptorTaskStatus.WAITING
        ) {
      return true;
    }
    return false;
  }
}
