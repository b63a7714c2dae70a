package sun.serengeti.util;

/**
 * Define some static thread priority levels here.
 */
public interface ThreadPriority {
    // used to notify an executed Runnable when a command has ended.
    int SHELL_THREAD_INVOKE_PRIORITY = 5;
    
    // used to run a shell command after it has been parsed and constructed.
    int SHELL_THREAD_PRIORITY = 6;
    
    // Used to suspend threads and to place them in a desired state for debugging.
    int SYNC_PAUSE_PRIORITY = 7;

    // Used by command-on-demand thread
    int COD_THREAD_PRIORITY = 1;
}
