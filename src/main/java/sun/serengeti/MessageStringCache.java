/*
 * Interns message strings as reference-counted shared instances. getInstance looks up the static
 * table by the string, creates and stores an instance on first use, and adds one user on each
 * call. Each decUser drops one user and removes the table entry when the count reaches zero, so a
 * later getInstance for that string builds a fresh instance.
 */
package sun.serengeti;

import java.util.Hashtable;

public final class MessageStringCache {
    private static Hashtable messageTable = new Hashtable();

    private String message;
    private int userCount = 0;
    
    
    private MessageStringCache(String logStr) {
        message = logStr;
    }

    /**
     * Operator method
     */
    
    public void decUser() 
    {
        synchronized (MessageStringCache.class) {
            // Extra decUser calls after the count has reached zero do nothing, so the count never
            // goes negative.
            if (userCount == 0)
                return;

            userCount--;
        
            if (userCount == 0) {
                // decUser holds the same class lock as getInstance, so a release cannot race
                // with a lookup of the same message.
                messageTable.remove(message);
            }
        }
    }
    
    public int hashCode() {
        return message.hashCode();
    }
    
    public boolean equals(Object o) {
        MessageStringCache thatObj = (MessageStringCache) o;        
        return (thatObj.message.equals(message));
    }

    /**
     * Query method
     */
    
    public String getMessage() {
        return message;
    }
    
    /**
     * Factory method
     */

    public synchronized static MessageStringCache getInstance(String message) {
        	
        MessageStringCache msc = 
            (MessageStringCache) messageTable.get(message);
        
        if (msc == null) {
            msc = new MessageStringCache(message);
            msc.userCount++;
            messageTable.put(message, msc);
        } else {
            msc.userCount++;            
        }        
        return msc;    
    }
}
