/*
 * Base class for IO board safari groups. It holds the board's IoSram, its IO asics and a map from
 * Fireplane port to DX ports; subclasses supply the asics and the slot-to-port/bus/description
 * mapping. POST setup runs initPostStructs and fillPostStructs against that SRAM, and setPostType
 * limits the test list to the IO phases. findTester searches the board's domain for a CPU safari
 * group to act as test master, claims it with its tester flag and keeps it in testerCsg.
 * updateStatus writes a master-port result code into the SPD record of the current phase, and the
 * error methods pass each request to every non-null asic.
 */
package sun.serengeti;

import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.tree.TreePrune;

/****************************************************
 * super class of all io safari groups.
 ****************************************************/
public abstract class IoSafariGroup extends SafariGroup implements SlotNames {
    /**
     * Built with this group as owner; the POST struct methods and getSramComm all go through this
     * one instance.
     */
    public IoSram  sram         = new IoSram(this);
    /**
     * Holds the last group claimed by findTester, or null when the last search that ran to its end
     * found none.
     */
    protected CpuSafariGroup testerCsg = null;
    /**
     * The error methods walk this array and skip null entries, but the array itself must be set
     * before any of them is called.
     */
    public IoAsic[] ioAsics;
    IoCsr csr;
    IoVoltageA2D voltageAD;
    /**
     * Row index is the Fireplane port: port 0 maps to DX port 0 and port 1 maps to DX port 2.
     * setDxPortList can replace the whole table.
     */
    int[][] dxPortList = { {0}, {2} };

    IoSafariGroup(SbbcGroup grp)
        { super(grp); }

    /**
     * Passes straight to the SRAM object, so the wait and the InterruptedException come from
     * there.
     */
    public Comm getSramComm(long from) throws InterruptedException
        { return sram.getSramComm(from); }

    public void fillSafariGroup() { }
    public abstract IoAsic[] createIoAsics();

    public abstract int getPortOfCard(int slot);
    public abstract int getBusOfCard(int slot);
    public abstract int getDescpOfCard(int slot);
    public abstract int getSlotCount();

    public void initPostStructs() throws SramException, FailedHwException {
        super.initPostStructs(sram);
    }

    public void fillPostStructs() throws SramException {
        super.fillPostStructs(sram);
        // Loads spd[0] and spd[1] after the base fill. updateStatus later indexes spd by the
        // current phase id, so that id must be 0 or 1.
        for (int i = 0; i < 2; i++)
            spd[i] = sram.sramGetSpd(i);
    }

    public void setPostType() {
        postType = POST_IO_TEST;
        postTestList.setMinPhase(PostTestList.FIRST_IO_TEST);
        postTestList.setMaxPhase(PostTestList.LAST_IO_TEST);
    }

    /**
     * Used in MasterPort test.
     * @return the Exerciser Enterprise Server.
     **/
     public CpuSafariGroup findTester() {
         // A board with no domain has no tree to search, so the method reports this and returns
         // without changing testerCsg.
         if (sbbcGroup.hpu.getDomain() == null) {
            StdIO.println("This board does not belong to any domain!");
            StdIO.println("Please attach it first.");
            return null;
         }
         TreeNode root = sbbcGroup.hpu.getDomain().getNode();
         // Collects every CpuSafariGroup node under the domain's tree and keeps only those whose
         // HPU state is at least STANDBY.
         CpuSafariGroup [] csg = (CpuSafariGroup[]) TreeHelper.getTypeArray( "CpuSafariGroup" , root,
             new TreePrune() {
             public boolean keep(Object node) {
                return (((CpuSafariGroup)node).sbbcGroup.hpu.getState() >=
                Hpu.STANDBY) ? true : false;
             }});

         boolean noCandidate = true;

         // Makes up to 10 passes with a 100 ms sleep after each pass that does not stop early, so
         // the search waits about one second at most.
         int nleft = 10;
         while (nleft--> 0 ) {
            noCandidate = true;
            for (int i =0; i< csg.length; i++) {
               // A busy group counts as a candidate even though it may not be claimable yet, so
               // the loop keeps retrying instead of giving up.
               if (csg[i].isBusy() || (csg[i].isUsable() && ((L1Hpu) csg[i].sbbcGroup.hpu).hasMemory()))
               {
                  noCandidate = false;
                  // A value of -1 means the group has no good agent, and it is skipped for this
                  // pass.
                  int port = csg[i].findGoodAgent();
                  if (port != -1) {
                       // The check and the setting of the tester flag happen under the group's own
                       // monitor, so two callers that lock it here cannot both claim the same
                       // group; an already claimed group is passed over.
                       synchronized (csg[ i ]) {
                          if (csg[i].isTester()) continue;
                          csg[i].setTesterFlag();
                       }
                       csg[i].setMasterPort(port);
                       return testerCsg = csg[i];
                  }
               }
            }
            // If no group qualified as a candidate in this pass, retrying cannot help and the
            // search ends with null.
            if (noCandidate) break;
            try {
               Thread.sleep(100);
            } catch (InterruptedException e) {
               StdIO.println("IoSafariGroup.findTester: " + e);
               return null;
            }
         }
         return testerCsg = null;
     }

     public void prepareSafariGroup() throws HpuFailedException {
         try {
            // Enables the interrupt and then clears any pending status. A hardware failure is
            // rethrown as HpuFailedException so the caller sees an HPU failure.
            sbbcGroup.sbbc.setPIE(true);
            sbbcGroup.sbbc.clearPIS();
         } catch (FailedHwException e) {
            throw new HpuFailedException("IoSafariGroup.prepare: " + e);
         }
     }

    public void updateStatus(int port, int mPortStatus) {
        // The phase id picks the SPD record and the test record id is passed to the SEPROM status
        // update. An SRAM error in any branch is logged and the port is marked failed.
        int phase = postTestList.getCurPhaseId();
        int spd_index = postTestList.getTestRecId();
        Spd spd = this.spd[phase];
        try {
            switch (mPortStatus) {
            case 1:
                // Fill in the agent and port status if they are still unset.
                if (spd.spdGetAgentStatus() == Spd.SPD_UNKNOWN)
                    spd.spdUpdateAgentStatus(Spd.SPD_PASS);
                // Only unknown fields are set to pass, so an earlier failure recorded in the SPD
                // is never overwritten by a passing result.
                if (spd.spdGetPortStatus() == Spd.SPD_UNKNOWN)
                    spd.spdUpdatePortStatus(Spd.SPD_PASS);
                break;

            case 2:
            case 3:
                // Mark the port as failed.
                setSpdPortFailed(phase);
                setPortFailed(phase);
                setPortSepromStatus(phase, (byte) -64, spd_index, 1, null);
                break;

            default:
                // Any other code is stored as its low byte and echoed on the console with the
                // phase prefix.
                spd.spdUpdatePortStatus((byte)mPortStatus);
                StdIO.println(getPrefix(phase) + "test result is " + mPortStatus);
                break;
            }
        } catch (SramException e) {
            Chassis.logErrorSCProc("IoSafariGroup.updateStatus: " + e);
            setPortFailed(phase);
        }
    }

    public int[] getDxPortList(int fireport) {
        // Returns null for any port with no row; with the default table that is port 2 and above.
        if (fireport >= dxPortList.length)
            return null;
        else
            return dxPortList[fireport];
    }
    public void setDxPortList(int[][] portlist) {
        this.dxPortList = portlist;
    }

    /**
     * Set the Local DX Fireplane ports enable bits
     * @param fireport to be enabled/disabled
     * @param dx to be enabled/disabled
     * @param asiconlin mask of asic that are online
     * @param enable TRUE->enable;  FALSE->disable
     * @param DXClient client type passed to setSafariPort
     * @exception FailedHwException
     **/
    public void setLocalDxPortEnables(int fireport, DxAsic[] dx, boolean[] asiconlin,
                                      boolean enable, int DXClient) throws FailedHwException {
       int pc;
       // Each Fireplane port owns a two-bit field, so port 0 gives mask 0x1 and port 1 gives 0x4.
       int portbit = 1 << (fireport*2);
       int[] localPortList;

       // The lock on hpu.dxLock makes the read-modify-write of the local OR bits one step, so
       // concurrent callers cannot lose each other's bits.
       synchronized (hpu.dxLock) {
          try {
             // Only dx[0] is read, and its value is the base written back to every DX asic.
             pc = dx[0].getLocalOr();
          } catch (CommException e) {
             throw new FailedHwException("IoSafariGroup.setLocalDxPortEnables: "
                                          + "Failed getting DX localOr bits: " + e);
          }

          // Example: pc = 0x5 and port 1 disabled gives 0x5 & ~0x4 = 0x1; enabled, it stays 0x5.
          int newOr = enable ? pc | portbit : pc & ~portbit;

          localPortList = getDxPortList(fireport);

          try {
             // For each DX asic, every mapped safari port is set first and the new OR value is
             // written after.
             for (int i = 0; i < dx.length; i++) {
                 for (int j =0; j < localPortList.length; j++)
                     dx[i].setSafariPort(localPortList[j], DXClient, enable, true);
                 dx[i].setLocalOr(newOr);
             }
          } catch (CommException e) {
             throw new FailedHwException("IoSafariGroup.setLocalDxPortEnables: "
                                         + "Failed enabling DX Fireplane port: " + e);
          }
       }
    }

    /**
     * Clear error logs and status bits */
    public void clearErrors(Domain domain) throws HpuFailedException {
          for (int i = 0; i < ioAsics.length; i++)
              if (ioAsics[i] != null)
                  ioAsics[i].clearErrors(domain);
    }
    /**
     * Display any asic errors... but only on asics that reported safari errors
     * @param domain
     * @throws sun.serengeti.HpuFailedException
     */
    public void displayErrors(Domain domain) throws HpuFailedException {
          // Asics are shown only when the SBBC reports a safari port error at the same index as
          // the asic.
          for (int i = 0; i < ioAsics.length; i++)
              if (ioAsics[i] != null && sbbcGroup.sbbc.checkSafPortError(i))
                  ioAsics[i].displayErrors(domain);
    }
    /**
     * Enable error reporting on all asics
     * @param enable
     * @throws sun.serengeti.HpuFailedException
     */
    public void enableErrors(Domain domain, boolean enable) throws HpuFailedException {
        for (int i = 0; i < ioAsics.length; i++)
            if (ioAsics[i] != null)
                ioAsics[i].enableErrors(domain, enable);
    }
    /**
     * Log any errors off all asics
     * @param domain
     * @throws sun.serengeti.HpuFailedException
     */
    public void logErrors(Domain domain, long when) throws HpuFailedException {
          for (int i = 0; i < ioAsics.length; i++)
              if (ioAsics[i] != null)
                  ioAsics[i].logErrors(domain, when);
    }

    void setPIG() throws FailedHwException {
       sbbcGroup.sbbc.setPIG(0x01, true);
    }

    public int getPIS() throws FailedHwException {
       return sbbcGroup.sbbc.getPIS();
    }

    public int bankInBlackList(int ioport, int ionum) {
        // Always returns 0 here, so no memory bank counts as blacklisted unless a subclass
        // overrides this method.
        return 0;
    }
}
