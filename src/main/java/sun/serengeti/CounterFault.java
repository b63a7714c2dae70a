package sun.serengeti;

import sun.serengeti.util.Assert;

/**
 * Fault injection based on a counter.
 * <p>
 * This sub-type of <code>{@link FaultInjector}</code> 
 * repeatedly triggers on specific occurrences of the calls
 * on which it is applied.
 * The behavior is controlled with three data:
 * <dl>
 * <dt>initial period<dd>Number of calls until it triggers for the first time
 * <dt>repeating period<dd>May be zero to specify no repeat,
 * otherwise the number of follow-on calls until it triggers for the next time
 * <dt>counter<dd>A counter that is decremented to 0 on which shall trigger.
 * </dl>
 * <p>
 * Specifing a trigger: first the initial period, followed by
 * the repeating period, separated with a comma, i.e.
 * you'd say "1,10" to trigger on the 1st call and repeat every 10 calls
 * thereafter.
 */

public
class CounterFault
extends FaultInjector
{
	/**
	 * The counter for the next trigger.
	 * @see #recount
	 */
	private int counter;

	/**
	 * The repeat count.
	 * <code>recount</code> specifies the number of calls before
	 * it is triggered again, 0 means never.
	 * @see #counter
	 */
	private int recount;

	/**
	 * Default repeat count 1.
	 */
	public static final int DEFAULT_REPEAT = 1;

	/**
	 * Construct a Counter Fault injector.
	 */
	public CounterFault(String identifier) {
		super(identifier);
	}

	/**
	 * Triggers if the counter has reached 0 since last time.
	 */
	protected synchronized boolean checkTrigger() {
		// Callers must only check while the counter is armed above zero.
		Assert.assert__2(counter>0, "CounterFault.checkTrigger: " + this);
		// An initial period of 3 triggers on the third call; the counter is then reloaded from
		// recount.
		if (--counter>0) return false;		// Trigger not yet reached
		// Trigger reached, disable unless to retrigger
		counter = recount;
		// A zero repeat period disarms the injector after its single trigger.
		if (counter==0) setTrigger(null);
		return true;
	}
	
	/**
	 * Parse the following format:
	 * {@link #counter} "," {@link #recount}
	 */
	protected synchronized boolean parseTrigger(String trigstr) {
		if (   (trigstr==null) ) return false;
		int initial, period;
		try {
			// Defaults are plain trigger without repeating
			int rep;
			if ((rep=trigstr.indexOf(','))<0) {
				initial = Integer.parseInt(trigstr);
				// Without a comma the repeat period defaults to 1, so once reached it triggers on
				// every later call.
				period = DEFAULT_REPEAT;
			} else {
				initial = Integer.parseInt(trigstr.substring(0,rep));
				period = Integer.parseInt(trigstr.substring(rep+1));
			}
		} catch (NumberFormatException e) {
			throw new IllegalTriggerException(this,
				"Illegal counting trigger \"" + trigstr + "\": " + e);
		}
		if (initial<0 || period<0) throw new IllegalTriggerException(this,
				"Illegal initial period " + initial
				+ "and/or repeating period " + period
				+ ", both must be >= 0 (non-negative)");
		counter = initial;
		recount = period;
		// An initial period of 0 is accepted but leaves the trigger unarmed.
		return (counter>0);
	}
	
	/**
	 * Generate a trigger in syntax for {@link #setTrigger}
	 */
	protected synchronized String fetchTrigger() {
		return Integer.toString(counter)+","+Integer.toString(recount);
	}
}
