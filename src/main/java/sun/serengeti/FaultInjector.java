package sun.serengeti;

import sun.serengeti.util.Assert;

///////////////////////////// Faults declaration ////////////////////////////////
public abstract

class FaultInjector
{

    private String name;

    private boolean enabled;

    /**
     * Every FaultInjector registers here on construction, so names are unique across the program.
     */
    private static final FaultDictionary dictionary = new FaultDictionary();

    public static FaultDictionary getDictionary() {
        return dictionary;
    }

    /////////////////////////////// Faults handling /////////////////////////////

    /**
     * Tells whether the fault should fire now.
     */
    protected abstract boolean checkTrigger();

    /**
     * Must be built before the other static fields that use it; it is itself registered as
     * "enable".
     */
    private static final GlobalEnableFault faultsEnable =
                    new GlobalEnableFault("enable");

    public static final String globalEnable = "enable";

    public static final boolean injectionOn = true;

    public static synchronized boolean isFaultInjectionEnabled() {
        return faultsEnable.isTriggerSet();
    }
    public static synchronized boolean enableFaultInjection() {
        faultsEnable.setTrigger("on");
        return faultsEnable.isTriggerSet();
    }
    public static synchronized boolean disableFaultInjection() {
        faultsEnable.setTrigger(disable);
        return faultsEnable.isTriggerSet();
    }

    public static final String disable = "off";

    /**
     * Determines whether a given trigger condition disables the trigger:
     * null and "off" do.
     */
    public static boolean disablesTrigger(String condition) {
        // Any string other than null or "off" counts as a trigger condition.
        return condition==null || condition.equals(disable);
    }

    /**
     * Creates the named fault, initially disabled, and registers it in the dictionary.
     */
    public FaultInjector(String name) {
        if (name==null || name.length()<=0) {
            throw new IllegalArgumentException("FaultInjector: Name is null or empty");
        }
        this.name=name;
        this.enabled=false;

        FaultDictionary dict = getDictionary();
        dict.put(this);
    }

    public String getName() {
        return name;
    }

    public synchronized String toString() {
        if (!isTriggerSet()) {
            return getName()+"="+disable;
        } else {
            return getName()+"="+getTrigger();
        }
    }

    public synchronized boolean isTriggerSet() {
        return enabled;
    }

    /**
     * Test point
     */
    public synchronized boolean triggerFault() {
        // Fires only when global injection is on, this trigger is set, and the subclass condition
        // holds, in that order.
        return isFaultInjectionEnabled()&&isTriggerSet()&&checkTrigger();
    }

    /**
     * Returns null when the trigger is not set.
     * Never returns a disabling condition for a set trigger.
     */
    public synchronized String getTrigger() {
        if (!isTriggerSet()) {
            return null;
        } else {
           String res=fetchTrigger();
           Assert.assert__2(!disablesTrigger(res),"Enabled fault \""+getName()+"\" returned disabling condition: "+res);
           return res;
        }
    }

    /**
     * Sets the trigger condition, or clears it for a disabling condition.
     * Returns the previous trigger condition.
     */
    public synchronized String setTrigger(String str) {
        // Read before parsing so the returned value is the previous condition.
        String oldstr = getTrigger();
        if (!disablesTrigger(str)) {
            enabled=parseTrigger(str);
        } else {
            // A disabling condition goes to parseTrigger as null, never as "off".
            enabled=parseTrigger(null);
        }
        Assert.assert__2((isTriggerSet()&&!disablesTrigger(getTrigger()))||(!isTriggerSet()&&getTrigger()==null),
               "FaultInjector.setTrigger: "+getName()+": isTriggerSet="+isTriggerSet()+", whilst getTrigger="+getTrigger());
        return oldstr;
    }

    /**
     * Returns whether the trigger ends up set; it is given null to clear it.
     */
    protected abstract boolean parseTrigger(String str);

    protected abstract String fetchTrigger();

}
