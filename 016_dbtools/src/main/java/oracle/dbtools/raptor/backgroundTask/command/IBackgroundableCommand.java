package oracle.dbtools.raptor.backgroundTask.command;

/**
 * Pausing and cancelling are cooperative: they take effect only where the running command checks
 * for them.
 */
public interface IBackgroundableCommand {

    /**
     * @return The command can cooperatively get paused by the user.
     */
    public boolean pausable();
    
    /**
     * @return The command can cooperatively get cancelled by the user.
     */
    public boolean cancellable();
    
    
    /**
     * @return The command cannot keep track of its progression
     * (typically because it does not communicate with a server).
     */
    public boolean inDeterminate();
    
}
