// A job run once or repeatedly by an ScTimer.
package sun.serengeti.util;

import java.util.TimerTask;

/**
 * An exception thrown from run ends the ScTimer's thread, and every later task with it.
 */
public abstract class ScTimerTask extends TimerTask
{
	protected ScTimerTask()
	{
		super();
	}
}
