/*
 * Runs the domain test for a named domain, then either starts OBP or marks the boards that passed
 * as DOMAIN_IDLE. The four-argument invoke checks the domain and its board list and picks an IO
 * SRAM through findGoodIoSram, which also points the DCBs of every usable CPU group at the chosen
 * IO board. Outside OBP mode it initialises and updates that SRAM's PDA. It then tests either all
 * boards through the three-argument invoke or a single board. Most failure paths set the domain's
 * haltKeyswitch before they throw a ScappError or return.
 */
package sun.serengeti.api;

import java.io.IOException;
import java.util.Vector;

import sun.serengeti.CpuSafariGroup;
import sun.serengeti.Domain;
import sun.serengeti.GlobalDomain;
import sun.serengeti.Hpu;
import sun.serengeti.HpuFailedException;
import sun.serengeti.IoSafariGroup;
import sun.serengeti.IoSram;
import sun.serengeti.L1Hpu;
import sun.serengeti.Pda;
import sun.serengeti.PlaceHelper;
import sun.serengeti.SramException;
import sun.serengeti.StdIO;
import sun.serengeti.TunnelSwitchFailedException;
import sun.serengeti.errors.ScappError;
import sun.serengeti.seprom.SlotTypes;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.tree.TreePrune;

public class TestDomain extends ApiClass {

  /**
   * Each mode is a separate bit, so one mode value can carry several of them; the is*Mode helpers
   * at the end test one bit each through the inherited isMode.
   */
  static public final int SINGLE_MASTER_MODE     = 0x1;
  static public final int INTERACTIVE_MODE       = 0x2;
  static public final int FULLTEST_MODE          = 0x4;
  static public final int OBP_MODE               = 0x8;

  /**
   * Picks the master board and runs the test; availBoards must be non-null and may hold non-system
   * boards, which are skipped.
   */
  static public void invoke(String serial, int mode, L1Hpu [] availBoards)
  throws HpuFailedException, InterruptedException, ScappError {

    // These two flags let the checks after the loop report the most basic missing resource first:
    // no system board in STANDBY or DOMAIN_IDLE, then none that is usable, then none that has
    // memory.
    boolean noCpuAvailable  = true;
    boolean noGoodCpu       = true;
          
    int  masterBoardIndex = -1;

    Domain d = Domain.getDomain(serial);

    if(d == null ) {
      throw new ScappError(3,
                   "\""+serial+"\" is not a valid domain name");
    }
    if( availBoards.length <= 0 ){
      d.haltKeyswitch = true;
      throw new ScappError(3,"No CPU/IO boards available to run domain test");
    }

    for(int i=0;i<availBoards.length;++i){
      L1Hpu bd = availBoards[i];
      if(!bd.isSysBoard()) {
        continue;
      }
      if((bd.getState() != Hpu.STANDBY) &&
         (bd.getState() != Hpu.DOMAIN_IDLE)) {
        continue;
      }
      noCpuAvailable = false;

      if(!bd.isUsable()) {
        continue;
      }
      
      noGoodCpu = false;

      // The master is the usable board with memory that has the lowest slot, whatever its place in
      // the array; e.g. slots [3, 1, 0] where slot 1 lacks memory give index 0 first, leave it at
      // slot 1, then move to index 2 (slot 0).
      if(((masterBoardIndex == -1) ||
          (bd.slot < availBoards[masterBoardIndex].slot)) &&
          (bd.hasMemory())) {
        masterBoardIndex = i;
      }

      // In fulltest mode each usable board is made master in turn and tested with cpu -1 inside
      // the loop, so every board is tested before the availability checks below run.
      if(isFulltestMode(mode)) {
        d.setMasterBoard(bd.slot);
        try {
          bd.testDomain(mode,-1);
        } catch (InterruptedException ie) {
          throw ie;
        }
      }
    }

    if( noCpuAvailable ) {
      d.haltKeyswitch = true;
      throw new ScappError(3,"No CPU boards available to run domain test");
    }

    if( noGoodCpu ) {
      d.haltKeyswitch = true;
      throw new ScappError(3,"No good CPU board available to run domain test");
    }

    if( masterBoardIndex == -1 ) {
      d.haltKeyswitch = true;
      throw new ScappError(3,"No CPU boards with memory available to run domain test");
    }

    // Outside fulltest mode only the chosen master board is tested, after all the checks have
    // passed.
    if(! isFulltestMode(mode)) {
      d.setMasterBoard(availBoards[masterBoardIndex].slot);
      try {
        availBoards[masterBoardIndex].testDomain(mode,-1);
      } catch (InterruptedException ie) {
        throw ie;
      }
    }
  }

  /**
   * boardNum -1 tests every board in the domain; any other value tests only that board, and cpuNum
   * is passed through to its testDomain.
   */
  static public void invoke(String serial, int mode, int boardNum,int cpuNum)
  throws ScappError,InterruptedException, HpuFailedException,IOException {

    Domain d = null;
    if((d = Domain.getDomain(serial)) == null ) {
      throw new ScappError(3,"Domain "
                           + serial + " doesn't exist!");
    }
    // Cleared on every call, before any check can fail.
    d.repeatDomainTest = false;

    TreeNode root = d.getNode();
    Vector availBoards = d.getBoardList();

    L1Hpu [] availBoardsArray;
    availBoardsArray = new L1Hpu[availBoards.size()];
    // copyInto throws ArrayStoreException if any element of the board list is not an L1Hpu.
    availBoards.copyInto(availBoardsArray);

    if( availBoardsArray.length <= 0 ){
      d.haltKeyswitch = true;
      throw new ScappError(3,"No CPU/IO boards available to run domain test");
    }

    IoSram ioSram = null;

    try {
      ioSram = findGoodIoSram(d);
    } catch (InterruptedException ie) {
      throw ie;
    }

    if (ioSram == null) {
      d.haltKeyswitch = true;
      throw new ScappError(3,"Cannot find any good IO sram!");
    }

    // The PDA is only set up outside OBP mode; it is initialised before it is updated with this
    // domain.
    if (!isOBPMode(mode)) {
      Pda pda = ioSram.sramGetPda();

      try {
        // A failed PDA init is printed, sets haltKeyswitch and ends the test with error code 3.
        pda.pdaInit();
      } catch (SramException ex) {
        StdIO.println("TestDomain.invoke: " + ex);
        d.haltKeyswitch = true;
        throw new ScappError(3,"PDA initialisation failed: " + ex);
      }

      pda.pdaUpdate(d);
    }

    if(boardNum == -1) {
      try { 
        invoke(serial,mode,availBoardsArray);
      } catch (InterruptedException ie) {
        throw ie;
      }

    } else {

      L1Hpu instance = (L1Hpu) TreeHelper.getInstance("L1Hpu", root, boardNum);

      // A board whose state is below STANDBY counts as outside the domain (code 2); a board that
      // is present but not usable gets code 3.
      if (instance == null || instance.getState() < Hpu.STANDBY) {
        d.haltKeyswitch = true;
        throw new ScappError(2,"Board " + boardNum + " is not in domain-" + d);

      } else if(!instance.isUsable()) {
        d.haltKeyswitch = true;
        throw new ScappError(3,"Board "
              + boardNum + " has no good CPU");
      }

      try {
        instance.testDomain(mode,cpuNum);
      } catch (InterruptedException ie) {
        throw ie;
      }
    }


    //
    // Depending on the mode, we either jump to the OBP or mark
    // the tested boards
    //
    if(isOBPMode(mode) && d.isMaster()) {
      boolean ssmDomain = d.isSsmDomain();

      // For an SSM domain the global domain is formed before the OBP address is read.
      if(ssmDomain) {
        d.formGlobalDomain();
      }

      // obpPA stays 0 when getObpPA throws, so the zero check below catches both a failed read and
      // a zero address; that case logs and returns without throwing.
      long obpPA = 0;

      try {
        obpPA  = d.getObpPA();
      } catch (SramException ex) {
        StdIO.println("TestDomain.invoke: " + ex);
      }

      if (obpPA == 0) {
        d.haltKeyswitch = true;
        d.logErrorPOST(Msg.getMessage("Spost.noObpPa"));
        return;
      }

      // For SSM, the master board jumps to OBP only if the global domain test passes, and then the
      // slaves enter OBP at obpPA; a failure is logged only if haltKeyswitch was not already set.
      if(ssmDomain) {

        L1Hpu l1HpuMstr = ((L1Hpu)PlaceHelper.findL1Place(d.getMasterBoard()).getHpu());
		  GlobalDomain gd = d.getGlobalDomain();

        if (TestGlobalDomain.invoke(d,gd)) {
          l1HpuMstr.jumpToOBP();
          gd.slaveEnterObp(obpPA);

        } else if(!d.haltKeyswitch) {
          d.logErrorPOST(Msg.getMessage("TestGlobalDomain.failed"));
        }
      } else if(!d.haltKeyswitch) {

        try {
          SlaveEnterObp.invoke(serial,obpPA);
        } catch (InterruptedException ie) {
          throw ie;
        }
      }

    } else {
 
      // Only STANDBY, usable boards in full or half Safari slots move to DOMAIN_IDLE; boards in
      // any other state are left as they are.
      for(int i=0;i<availBoardsArray.length;++i) {

        if(((availBoardsArray[i].getSlotType() == SlotTypes.FULL_SAFARI_CLASS) ||
            (availBoardsArray[i].getSlotType() == SlotTypes.HALF_SAFARI_CLASS)) &&
           (availBoardsArray[i].getState() == Hpu.STANDBY)  &&
           availBoardsArray[i].isUsable()) {
          availBoardsArray[i].setState(Hpu.DOMAIN_IDLE);
        }
      }
    }
  }

  /**
   * Prefers the domain's current ISRM board if it is a half-Safari board that is usable, can reach
   * the global IO SRAM, is in STANDBY or DOMAIN_IDLE, and accepts setIsrmBoard. Otherwise it takes
   * the first tree board that meets the same tests. Returns null if there is none, or if the
   * switch to that board fails.
   */
  static public IoSram findGoodIoSram(Domain d) throws InterruptedException {

    boolean isrmAvailable = false;

    TreeNode root = d.getNode();

    IoSram ioSram = null;
    L1Hpu  ioBoard = null;
    IoSafariGroup ioSafariG = null;

    byte ioSramType = 0;

    int isrmBd = d.getIsrmBoard();

    if(isrmBd != -1) {

      ioBoard = (L1Hpu) TreeHelper.getInstance("L1Hpu",root,isrmBd);

      if(ioBoard != null) {

        if(ioBoard.getSlotType() == SlotTypes.HALF_SAFARI_CLASS) {

          if(ioBoard.isUsable() && ioBoard.isGlobalIoSramAccessible()) {

            if((ioBoard.getState() == Hpu.STANDBY) ||
               (ioBoard.getState() == Hpu.DOMAIN_IDLE)){
              isrmAvailable = true;

              try {
                // A tunnel switch failure on the preferred board does not end the search; it
                // leaves isrmAvailable false so the tree search below runs.
                d.setIsrmBoard(isrmBd);
              } catch (TunnelSwitchFailedException e) {
                isrmAvailable = false;
              } catch (InterruptedException ie) {
                throw ie;
              }

              if(isrmAvailable) {
                ioSafariG = (IoSafariGroup)ioBoard.sbbcGroup[0].safariGroup;
                ioSram = ioSafariG.sram;
                ioSramType = ioSafariG.getIoSramType();
              }
            }
          }
        }
      }
    } // end isrmBd

    if(! isrmAvailable) {

       TreePrune prune = new TreePrune() { public boolean keep(Object node)
       {
         if (node instanceof L1Hpu) {
           L1Hpu l1Hpu = (L1Hpu)node;

           if(l1Hpu.getSlotType() != SlotTypes.HALF_SAFARI_CLASS) {
             return false;
           }
           if(!l1Hpu.isUsable() || !l1Hpu.isGlobalIoSramAccessible()) {
             return false;
           }
           if((l1Hpu.getState() == Hpu.STANDBY) ||
              (l1Hpu.getState() == Hpu.DOMAIN_IDLE)){
             return true;
           }
         }
         return false;
       }
       };

       L1Hpu[] localArray = (L1Hpu[]) TreeHelper.getTypeArray("L1Hpu", root, prune);

       // use the first one
       if(localArray.length == 0) {
         return null;

       } else {

         ioSafariG = ((IoSafariGroup)localArray[0].
                        sbbcGroup[0].safariGroup);

         ioSram = ioSafariG.sram;
    
         ioSramType = ioSafariG.getIoSramType();
     
         isrmBd = localArray[0].slot;

         try {
           // Unlike the preferred board, a switch failure here ends the search: the error is
           // logged, haltKeyswitch is set and null is returned.
           d.setIsrmBoard(isrmBd);
         } catch (TunnelSwitchFailedException e) {
           // ignore the ioSram found
           d.logErrorSC(e.getMessage());
           d.haltKeyswitch = true;
           return null;
         } catch (InterruptedException ie) {
           throw ie;
         }
       }
     }
    
     // set isrm on all 
     TreePrune prune = new TreePrune() { public boolean keep(Object node)
     {
       if (node instanceof CpuSafariGroup) {
         CpuSafariGroup cpuSafariG = (CpuSafariGroup)node;
         L1Hpu l1Hpu = (L1Hpu)cpuSafariG.hpu;

         if(l1Hpu.isUsable() && ((l1Hpu.getState() == Hpu.STANDBY) ||
		   		             (l1Hpu.getState() == Hpu.DOMAIN_IDLE))){
           return true;
         }
       }
       return false;
     }
     };

     CpuSafariGroup [] localArray =
                         (CpuSafariGroup[]) TreeHelper.getTypeArray("CpuSafariGroup", root, prune);

     for(int i=0;i<localArray.length;i++){
       for(int j=0;j<2;j++){
         try {
           // The slot is cast to a byte; an SramException on one DCB is printed and the loop goes
           // on to the next.
           localArray[i].dcb[j].dcbSetIsrmBoard((byte)isrmBd,ioSramType);
         } catch ( SramException ex ) {
           StdIO.println("TestDomain.findGoodIoSram: " + ex);
         }
       }
     }
    return ioSram;
  }

  static public boolean isSingleMasterMode(int m) {
    return(isMode(m,SINGLE_MASTER_MODE));
  }
  static public boolean isInteractiveMode(int m) {
    return(isMode(m,INTERACTIVE_MODE));
  }
  static public boolean isFulltestMode(int m) {
    return(isMode(m,FULLTEST_MODE));
  }
  static public boolean isOBPMode(int m) {
    return(isMode(m,OBP_MODE));
  }
}
