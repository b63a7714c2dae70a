package sun.serengeti;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.util.ScTimerTask;
import sun.serengeti.vxworks.Clock;

/**
 * A CpciMonitor to do CPCI event managing.
 */
public class CpciMonitor extends ScTimerTask
{
	
    //
    // Static CpciMonitor configuration items.
    //

	// CPCI polling mode: True=Polling enabled, False=Polling disabled
    public static boolean cpciPollEnable = true;

	/**
	 * Timer callback: polls the CPCI safari groups when polling is enabled.
	 */
	public void run ()
	{
        
        try
        {            
        	// The flag is checked on every tick, so setCpciPoll takes effect on the next run
        	// without rescheduling.
        	if (cpciPollEnable == true)
        	{
             	cpciEventManager();
			}
        }
        catch (java.lang.InterruptedException iEx) {
            Chassis.logWarningSC(Msg.getMessage("share.terminated", 
                new Object[] {"CpciMonitor"}));
       
            // An interrupt or any runtime exception cancels the task for good; it does not retry
            // on later ticks.
            cancel();
        }
        catch (RuntimeException rtEx) {
            logException(rtEx, "caught " + rtEx.toString());
       
            Chassis.logWarningSC(Msg.getMessage("share.terminated", 
                new Object[] {"CpciMonitor"}));
            
            cancel();
        }

		return;		
	}

	
	/**
	 * CPCI Monitor Manager for handling CPCI events and performing I2C poll.
	 */
	private void cpciEventManager() throws InterruptedException {

	    CpciIoSafariGroup cpciSg[] = (CpciIoSafariGroup[])TreeHelper.getTypeArray("CpciIoSafariGroup");
	    
	    // poll each SafariGroup
        for (int i = 0; i < cpciSg.length; i++) {
            int status = 0;

            RepeaterHpu globalHpu = cpciSg[i].sbbcGroup.hpu;
            
            // Groups with no HPU are skipped.
            if (globalHpu == null) {
                continue;
            }
            try {
            	// The read permit is always released in the finally block, even when polling
            	// throws.
            	globalHpu.getReadPermit();
            	
                // check if the HPU is healthy
                if (globalHpu.isHealthy()) cpciSg[i].poll();

            } catch (FailedHwException e) {
                // A hardware failure marks this HPU only, and the loop goes on to the other
                // groups.
                if (globalHpu.getDomain() != null) {
                    globalHpu.getDomain().logErrorSCProc(
                        "CpciMonitor.cpciEventManager: " + e.getMessage());
                } else {
                    Chassis.logErrorSC(
                        "CpciMonitor.cpciEventManager: " + e.getMessage());
                }
                globalHpu.setTestStatus(TestStates.FAILED_TEST);
            
            } finally {
                globalHpu.dropReadPermit();
            }
	    
        }
    }
    
    
    /**
     * Set cpci polling enable or disable
     */
	public static boolean setCpciPoll(boolean onOff) {
	    // Returns the old setting so a caller can put it back.
	    boolean old = cpciPollEnable;
	
	    cpciPollEnable = onOff;

	    return old;
	}
    

 	//
	// CPCI Polling Source Control Methods.
    //

	public final static int NO_POLICY = 0;
	public final static int DISPLAY = 1;
	public final static int CLEAR = 2;
	public final static int DIAGNOSE = 3;

	/** Clock tick rate times ten. */
	public final static long CLOCK_STABILITY_DELAY = (Clock.getTickRate() * 10L);

					
	/**
	 * Logs the message and the exception's stack trace.
	 */
    private static void logException(Exception e, String msgString) {

      Chassis.logErrorSC("ErrorMonitor: " + msgString);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintStream printStream = new PrintStream(baos);
      
      e.printStackTrace(printStream);
      printStream.flush();
      
      Chassis.logErrorSC(baos.toString());    
    }
    
}
