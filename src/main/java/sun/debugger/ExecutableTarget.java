package sun.debugger;

/**
 * A class which represents a DebugTarget which executes program
 * instructions.
 */
public abstract class ExecutableTarget extends DebugTarget {
}
