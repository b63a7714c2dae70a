/*
 * Thread subclass that carries a per-thread Hashtable of named objects. Each constructor calls
 * initialize on the creating thread. A child of an ScThread starts with a shallow clone of its
 * parent's table, so later puts or removes on either side do not affect the other. Any other
 * thread starts with a fresh table holding the SerialIO instance under "input.output".
 */
package sun.serengeti;

import java.util.Hashtable;

import sun.serengeti.console.SerialIO;

public class ScThread extends Thread {

    protected Hashtable environment;

    public ScThread() {
	super();
	initialize();
    }
    
    public ScThread(Runnable r) {
	super(r);
	initialize();
    }
    
    public ScThread(String name) {
	super(name);
	initialize();
    }
    
    public ScThread(ThreadGroup group, Runnable r) {
	super(group, r);
	initialize();
    }
    
    public ScThread(ThreadGroup group, String name) {
	super(group, name);
	initialize();
    }
    
    public ScThread(Runnable r, String name) {
	super(r, name);
	initialize();
    }
    
    public ScThread(ThreadGroup group, Runnable r, String name) {
	super(group, r, name);
	initialize();
    }

    public Object getEnv(String var) {
		return environment.get(var);
    }

    public void putEnv(String var, Object object) {
		environment.put(var, object);
    }

    /**
     * Returns the value that was stored for var, or null if var had no entry.
     */
    public Object remove(String var) {
		return environment.remove(var);
    }

    private void initialize() {
		// This is the thread running the constructor, i.e. the creator, because the new thread has
		// not been started yet.
		Thread th =  Thread.currentThread();
		if (th instanceof ScThread)
			environment = (Hashtable)(((ScThread) th).environment.clone());
		else {
			environment = new Hashtable(17);
			putEnv("input.output", SerialIO.getInstance());
		}
    }
}
