// Timer of the SC's periodic and delayed jobs: one thread runs its ScTimerTasks in order.
package sun.serengeti.util;

import java.util.Timer;

/**
 * A java.util.Timer: one thread runs every task in turn, so a slow task delays the rest.
 */
public class ScTimer extends Timer
{
	public ScTimer()
	{
		super();
	}

	public ScTimer(String name)
	{
		super(name);
	}
}
