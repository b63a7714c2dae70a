package sun.serengeti.api;

import sun.serengeti.CpuSafariGroup;
import sun.serengeti.Domain;
import sun.serengeti.Hpu;
import sun.serengeti.L1Hpu;
import sun.serengeti.ScThread;
import sun.serengeti.tree.TreeHelper;

/** Puts the CPUs of a domain's CPU safari groups into OBP and then starts a thread that
  * flushes their console buffers.
  */ 
class SlaveEnterObp
{
   static int TIMEOUT = 200;
   /**
    * Enters OBP on both CPUs (index 0 and 1) of each usable group in state 6 or higher, then
    * starts the flushing thread even if no CPU entered OBP.
    */
   static void invoke ( String domainName, long domainTimeout)
			throws InterruptedException
   {
      Domain domain = Domain.getDomain ( domainName );

      /* Get the CPU safari groups of this domain */
      CpuSafariGroup[] cpusgs = (CpuSafariGroup[]) TreeHelper.getTypeArray( "CpuSafariGroup", domain.getNode() );
   
      for (int i = 0;i<cpusgs.length;i++)
      {
         for (int j=0; j<2; j++)
         {
            // Only enter OBP when the HPU has reached state 6 and is usable
            if ((cpusgs[i].hpu.getState() >= Hpu.STANDBY))
            {
                if (((L1Hpu)cpusgs[i].hpu).isUsable())
                {
                    try {
                       cpusgs[i].enterOBP(j, domainTimeout);
                    } catch (InterruptedException intr) {
                        // Rethrown so an interrupt stops the loop; later groups are not entered
                        // and no watcher thread is started.
                        throw intr; 
                    }
                }
            }
         }
      }
      spawnWatcher(domain, cpusgs);
   }
	
   private static void spawnWatcher(final Domain domain, final CpuSafariGroup[] groups)
   {
      String tag = "FlushConsoleBuffer " + domain.getTag();
      ScThread th = new ScThread(tag) {
         // Polls every 50 ms for at most TIMEOUT rounds, so 200 rounds is about 10 seconds of
         // flushing. The thread stops early when any group's state drops below 2 or when it is
         // interrupted.
         public void run() {
            int rounds=0;
            while (rounds<TIMEOUT) {
               for (int i=0; i<groups.length; i++) {
		    int cpuState=groups[i].sbbcGroup.hpu.getState();
                  if (cpuState<Hpu.ON) return;
                  if (cpuState>=Hpu.STANDBY) {
                     for (int j=0; j<2; j++) {
                        groups[i].flushConsoleBuffer(true,j);
                     }
                  }
               }
               try {
                  Thread.sleep(50);
                  rounds++;
               } catch (InterruptedException iexception) {
                  return;
               }
            }
         }
      };
      th.start();
   }
}
