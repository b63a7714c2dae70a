/*
 * Board-level handler for a WCI CPCI I/O board. It extends the CPCI I/O handler by plugging in
 * WCI-specific parts: a Safari group, a repeater control (WciIoHpuCtl) and an AR ASIC. Power,
 * margin and temperature calls first do the inherited work, then also drive the board's own 2.5V
 * supply or its Safari group. The DX parity and pause-timeout helpers compute register bit values
 * for the single WCI layout. testBtest runs a built-in self test per SBBC group, then power-cycles
 * the CSR and puts the board back in the ON state.
 */
package sun.serengeti;

import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.jtag.JtagController;
import sun.serengeti.seprom.SepromOps;

public class WciCpciIoHpu extends CpciIoHpu
{
   private static final int   WCI_CPCI_LOAD = 154;
    
    public WciCpciIoHpu(SepromOps sepromOps, int hpuType) {
        // AR reset stays off from the start, so WciArAsic.setResetEnable does nothing until the
        // flag is set again.
        super(sepromOps, hpuType);

        // Don't set ARRESET since we are WCI.
        
        setArResetEnable(false);

    }


    public SafariGroup createSafariGroup(SbbcGroup sg) {
        return new WciCpciIoSafariGroup(sg);
    }

    public RepeaterHpuCtl createRepeaterHpuCtl() {
        return new WciIoHpuCtl(this);
    }

    public ArAsic createArAsic(ScSbbcAsic sbbc, JtagController ctrl, int slot) { 
        return new WciArAsic(sbbc, ctrl, slot); 
    }


    /**
     * Fixed power-load figure reported for this board type.
     */
    public int  getPowerLoad() { return WCI_CPCI_LOAD; }

    /**
     * The inherited CSR power change runs first, then the 2.5V supply follows it; on a non-SP
     * board that step sleeps 500 ms.
     */
    public void setCsrPower(boolean setOn) throws FailedHwException {
        super.setCsrPower(setOn);
        ((WciIoHpuCtl)hpuControl).setPower25(setOn);
    }

    public void setMargin(int voltage, int marginOp)
                                    throws HpuFailedException {
        // Only the 2.5V channel goes to the WCI control; the cast needs hpuControl to be the
        // WciIoHpuCtl built by createRepeaterHpuCtl.
        if (voltage == CHANNEL_25) {
            ((WciIoHpuCtl)hpuControl).setMargin25(voltage, marginOp); 
        } else { 
            super.setMargin(voltage, marginOp);
        }
    }

    public int  getMargin(int voltage) throws HpuFailedException { 
        int rval; 
        // Reads mirror setMargin: 2.5V from the WCI control, every other channel from the
        // superclass.
        if (voltage == CHANNEL_25) {
            rval = ((WciIoHpuCtl)hpuControl).getMargin25(voltage);
        } else {
            rval = super.getMargin(voltage);
        }
        return rval;
    }

   public byte getSpdBrdType(int brdIndex) {
  
      // Board 0 reports its type from the card count of the first SBBC group's Safari group: 4 or
      // 6 cards map to their types, and any other count gives the null type.
      if (brdIndex == 0) {

        CpciIoSafariGroup sg = (CpciIoSafariGroup) sbbcGroup[0].safariGroup;
        switch(sg.maxCpciCard) {
            case 4 :
               return Spd.SPD_CPCI4_WCI_TYPE;

            case 6 :
               return Spd.SPD_CPCI6_WCI_TYPE;
                     
        }
        return Spd.SPD_NULL_TYPE;
      } else {

         // pretend that cpci card is 4 up so the same board type is returned

         return Spd.SPD_CPCI4_WCI_TYPE;
      }
   }

    public void updateTemperatureRec(int nodeId, float temperature) {
        super.updateTemperatureRec(nodeId, temperature);
        // Only node 0 also queues its reading to the Safari group for SEPROM storage.
        if (nodeId == 0) {
      ((WciCpciIoSafariGroup)sbbcGroup[0].safariGroup).
            queueSepromTemperature(nodeId, temperature);
        }
    }

    public void prepareDxAsic(DxAsic dxAsic) throws CommException, FailedHwException {
           /*
            * Called from L1 configuration process before using asic
            */
        super.prepareDxAsic(dxAsic);
        // The WIB is prepared only after the inherited DX preparation has finished.
        dxAsic.prepareWib();
    }

    /*
     * checkDXParityError
     *
     * Returns the address bits of uval that may cause a DX parity
     * error for the given configuration, or 0 if there are none.
     */
    public int checkDXParityError(int uval, int port)
    {
        // Stays 0 when port is outside 0..5 or no flagged bits are set.
        int   parityErr = 0;
        // Each port has its own mask. For example, port 0 with uval 0x0104 returns 0x0104 & 0x3F3C
        // = 0x0104, while port 1 with the same uval returns 0x0104 & 0x4 = 0x4.
        switch (port)
        {
            case 0 : 
               if ( (uval & 0x3F3c) != 0)
                   parityErr = uval & 0x3F3c;
               break;

            case 1 :
               if ((uval & 0x4) != 0)
                   parityErr = uval & 0x4;
               break;

            case 2 :
               if ( (uval & 0x2020) != 0)
                   parityErr = uval & 0x2020;
               break;

            case 3:
            case 4:
            case 5:
               if ( (uval & 0x0006) != 0)
                   parityErr = uval & 0x0006;
               break;
        }
        return parityErr;
    }

    /*
     * createDXCheckPauseTO
     *
     * This method sets the dx pause timeout bits for
     * a wci.
     *
     */
    public int createDXCheckPauseTO(int propSize, int asicNum)
    {
        /*
         * only one possible configuration
         */

        int sval = 0;
        // Only asic 0 with propSize 1 sets a bit: (0 >>> 1) + 8 = 8, so sval = 0x100. Every other
        // input returns 0.
        if (asicNum == 0)
        {
           if (propSize == 1)
           {
               sval |= (1 << ((asicNum>>> 1) + 8));
           }
        }
        return sval;
    }

   public void testBtest() {

      // Valid states run from ON up to ON_PREPPED.
      int status = this.getState();

      if ((status < ON) || (status > ON_PREPPED)) {

         StdIO.println("WciCpciIoHpu.testBtest: Illegal State for Btest testing"); 
      }

       Domain dom = getDomain();

       // A board with no domain takes its diag level from the isolated domain.
       if (dom == null) {

         dom = IsolatedDomain.getInstance();
       }

       byte simAlarms = dom.getDiagLevel();
 
       for (int l2bus = 0; l2bus < sbbcGroup.length; l2bus++) { 

         WciCpciIoSafariGroup safariGroup = (WciCpciIoSafariGroup)sbbcGroup[l2bus].safariGroup;

         safariGroup.bistStatusInit();

         // The test runs only at a diag level of 16 or more; at lower levels each group just has
         // its BIST status reset.
         if (simAlarms >= 16) {

            try {

               // A failure in prepare or in the test ends the whole method, so any groups still to
               // come are skipped.
               prepare();

            } catch (HpuFailedException x) {

               Chassis.logErrorSCProc("WciCpciIoHpu.testBtest: " + x);

               return;

            } catch (InvalidStateException x) {

               Chassis.logErrorSC("WciCpciIoHpu.testBtest: " + x);

               return;
            }


            // The board leaves environmental monitoring before the test runs.
            EnvironmentalDB.unRegisterHpu(this);

                //
                // initiate CPCI Agent chips test
                //
                try {

                  safariGroup.testBtest();
                } catch (HpuFailedException x) {

                   Chassis.logErrorSCProc("WciCpciIoHpu.testBtest: " + x);

                   return;
                }


                if (safariGroup.isBoardBistPassed() == false) {

                    // A failing BIST lights the fault LED, and the method still goes on to the
                    // power cycle.
                    setFaultLed();
                }


                // bring down domain 
     
                try { 

                   // The console port is switched off before power is cut; a failure here is
                   // printed and the sequence continues.
                   CbhAsic.getInstance().setConsolePort(slot, false, 0, 0); 

                } catch (FailedHwException x) {

                   StdIO.println("WciCpciIoHpu.testBtest: " + x);
                }


                // turn off/ disable power

                try {

                   // Power-cycle the CSR: off, update the dynamic FRU record, wait 500 ms, then on
                   // again. If the off step fails, the on step is skipped.
                   csr.setPower(false);    

                   updateDynFruRec(3);

                 try {

                         Thread.sleep(500);

                 } catch (InterruptedException x) {
                     
                    Chassis.logNoticeSC("WciCpciIoHpu.testBtest: " + x);
                 }

                   csr.setPower(true);
   
                } catch (FailedHwException x) {

                   StdIO.println("WciCpciIoHpu.testBtest: " + x);
                }


		// give time for sc to update status before jumping to post power

                try {

                         Thread.sleep(200);

                } catch (InterruptedException x) {

                   Chassis.logNoticeSC("WciCpciIoHpu.testBtest: " + x);
                }


                // NB: SC will update status after post power, so do not set btest complete

                // for failing; we need to resume at post power 

                this.setState(ON);
                // The board ends in ON with its test status NOT_TESTED and its LEDs
                // re-initialised, ready to resume at post power.
                this.setTestStatus(NOT_TESTED);
                this.initAllLeds(false);

          }
      }

    }   
}
