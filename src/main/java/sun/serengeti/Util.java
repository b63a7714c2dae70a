package sun.serengeti;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;

import sun.serengeti.text.Msg;

/**
 * Collection of assorted static methods that don't fit elsewhere.
 *
 */
public class Util
{
    /**
     * Return number of bits set in an integer.  Uses a parallel counting
     * algorithm.
     *
     */
    static public int popc( int v )
    {
        // Each step adds neighbouring bit-field counts: pairs, then nibbles, bytes, halfwords. For
        // v=0xFF: 0x55, 0x22, 0x08, then 8.
        v=((v>>>1)&0x55555555)+(v&0x55555555);
        v=((v>>>2)&0x33333333)+(v&0x33333333);
        v=((v>>>4)&0x0F0F0F0F)+(v&0x0F0F0F0F);
        v=((v>>>8)&0x00FF00FF)+(v&0x00FF00FF);
        // The total fits in 6 bits, so the halves can be added without a mask; >>> keeps negative
        // inputs correct.
        v=(v>>>16)+(v&0x0000FFFF);
        return v;
    }

    /**
     * Return number of bits set in a long.
     */
    static public int popc( long v )
    {
        // Adds the counts of the low and high 32-bit halves.
        return popc( (int)v ) + popc( (int)(v>>>32) );
    }


    /**
     * Return the position of the most significant bit set in an integer.
     * If the integer has no bits set, zero is returned. Positions are numbered
     * starting with one.
     * <br><br>
     * <code>highBit(0x86)</code> returns 8. <br>
     * <code>highBit(0x80)</code> returns 8. <br>
     * <code>highBit(0x01)</code> returns 1. <br>
     * <code>highBit(0x00)</code> returns 0. <br>
     * <br>
     *
     * @param v the source integer
     * @return the position of the highest bit set, or zero if no bits set in v
     * @see #highBit(long)
     */
    static public int highBit(int v)
    {
        int width = 1;

        if (v==0)
            return 0;

        // Binary search: each test halves the width still to be scanned. For 0x86: no high 16, no
        // byte 2, nibble 0x8 gives width 5, v=8; 0xC test gives 7, v=2; the bit-1 test gives 8.
        if ((v & 0xFFFF0000)!=0)
        {
            width+=16;
            v >>>=16;
        }
        if ((v & 0x0000FF00)!=0)
        {
            width+=8;
            v >>>=8;
        }
        if ((v & 0x000000F0)!=0)
        {
            width+=4;
            v >>>=4;
        }
        if ((v & 0x0000000C)!=0)
        {
            width+=2;
            v >>>=2;
        }
        if ((v & 0x00000002)!=0)
            width+=1;

        return width;
    }

    /**
     * Return the position of the most significant bit set in a long.
     *
     * @see #highBit(int)
     */
    static public int highBit( long v )
    {
        // A nonzero high word: the (int) cast drops the low word only if shifted; here it is
        // shifted, so the result depends on the high half.
        if ( (v & 0xFFFFFFFF00000000L) != 0 )
            return highBit( (int)(v>>>32) ) + 32;
        else
            return highBit( (int)v );
    }

    /**
     * Sleep that hides the <code>InterruptedException</code>.
     * It should never be used to do runtime polling of booleans,
     * use ScCond or ScLock.
     *
     * @param time Time to sleep in milliseconds
     * @return  true if the interrupted exception was encountered
     *
     */
    static public boolean sleep(int time)
    {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e){
            // The interrupt flag is cleared by the exception, and the caller learns of it only
            // through this return value.
            return true;
        }
        return false;
    }

    /**
     * This method hides the <code>InterruptedException</code>.
     *
     * @param thread to be joined with
     * @return  true if the interrupted exception was encountered
     */
    static public boolean join( Thread thread )
    {
        try {
            thread.join();
        } catch ( InterruptedException e ) {
            return true;
        }
        return false;
    }

    /**
     * Starts a thread that every waitSec seconds runs a GC and prints a
     * one line summary of the heap utilization statistics together with
     * the keyswitch phase of the first four domains.
     */
    public static void memUsageLoop(final int waitSec) {
        new ScThread("memUsageLoop("+waitSec+")") {
                public void run() {
                    Runtime r = Runtime.getRuntime();
                    long max=0;
                    long sum=0;
                    long cnt=0;

                    long used;

                    Enumeration domains = Domain.getDomains();
                    Domain[] domainList = new Domain[4];
                    // Fewer than four domains leaves nulls, and the print below then throws
                    // NullPointerException.
                    for (int i = 0; domains.hasMoreElements() && i < 4; i++)
                        domainList[i] = (Domain) domains.nextElement();
                for (;;) {
                    r.gc();
                    // clean out memory as best we can
                    long freeK = r.freeMemory()/1000;
                    long totalK = r.totalMemory()/1000;
                    used=(totalK-freeK);

                    cnt++;
                    // sum/(float)cnt loses precision once sum grows large, so the mean is
                    // approximate.
                    sum+=used;
                    max=Math.max(max,used);
                                StdIO.println("memStat(1000): used="+(used)+" total="+(totalK)+
                                                    " max="+max+" mean="+((long)(sum/(float)cnt))+
                                              " phase: A."+domainList[0].keyswitchPhase
                                              +" B."+domainList[1].keyswitchPhase
                                              +" C."+domainList[2].keyswitchPhase
                                              +" D."+domainList[3].keyswitchPhase);

                    Util.sleep(waitSec*1000);
                }
                    }
            }.start();
	
    }

    /**
     * Prints information about memory usage.
     *
     */
    static public void memUsage()
    {
        // Clean out memory as best we can
        System.gc();

        // Display resulting memory usage
        Runtime r = Runtime.getRuntime();
        long freeK = r.freeMemory()/1024;
        long totalK = r.totalMemory()/1024;
        long usedK=totalK-freeK;
        // A totalMemory below 1K makes totalK 0 and throws ArithmeticException.
        long percent = (freeK*100) / totalK;
        StdIO.println("Current memory usage: "+usedK+"K of "+totalK+"K used ("+percent+"% free)");
    }

    /**
     * On occasions we may want to force all the collectable garbage to
     * be collected so that a statement like Util.memUsage()
     * shows only the blocks that we are holding onto and not the
     * statements that "appear to be" leaked memory.
     *
     */
    static public void forceGC(int nMB)
    {
        StdIO.print("Before ");
        memUsage();

        try {
            // The allocation is meant to make the VM collect; an OutOfMemoryError is expected and
            // ignored. For nMB of 2048 or more, nMB*1024*1024 overflows int.
            byte[] bb=new byte[nMB*1024*1024];
        } catch (Throwable e) {
        }

        StdIO.print("After ");
        memUsage();
    }


    /**
     * Copy the block of memory from <i>src</i> to <i>dest</i> of length of
     * <i>len</i> bytes.
     */
    static public native void bcopy(int src, int dest, int len);

    /**
     * Zero the block of memory from <i>addr</i>, of size <i>len</i> bytes.
     */
    static public native void bzero(int addr, int len);

    /**
     * Disables task switching during the execution of the sequence of
     * instructions following this call, until
     * Util.taskUnlock() is called. Should be used only when totally
     * necessary.
     *
     */
    static public native void taskLock();

    /**
     * Re-enabled task switching.
     * @see Util#taskLock
     */
    static public native void taskUnlock();

    /**
     * Native interrupt lock.
     */
    static public native int intLock();

    /**
     * Native interrupt unlock.
     */
    static public native void intUnlock(int s);

    /**
     * Returns what interface revision Java uses to interface with VxWorks.
     * The return value is expected to change whenever there is a major
     * interface with the OS.
     *
     */
    static public native int getVxWorksInterfaceRev();

/* Raises the recorded maximum pause if the given value is higher. */
public static long setPauseMax(long maxPause) {
    synchronized(Util.pauseLock) {
    // Stores the larger of the two values, so pauseMax never decreases.
    Util.pauseMax=(maxPause > Util.pauseMax)?maxPause:Util.pauseMax;
    return Util.pauseMax;
    }
}

public static long getPauseMax() {
    synchronized(Util.pauseLock) {
	return Util.pauseMax;
    }
}
/* Highest pause time recorded. */
private static long pauseMax=0;
private static Object pauseLock=new Object();


public static void logStackTrace(Throwable e) {
	StringWriter sw=new StringWriter();
	PrintWriter pw=new PrintWriter(sw);
	e.printStackTrace(pw);

	// Splits the trace at the characters of Msg.eol, so each line is logged on its own; empty
	// lines are dropped.
	StringTokenizer st= new StringTokenizer(sw.toString(),Msg.eol);
	while (st.hasMoreTokens()) {
	    Chassis.logNoticeSC(st.nextToken());
	}
    }
}
