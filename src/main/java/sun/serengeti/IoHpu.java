package sun.serengeti;

import sun.serengeti.api.SetBlackList;
import sun.serengeti.seprom.SepromOps;

/**
 * This class is an abstract class that implements services common to single-board IO Hpus
 */

public abstract class IoHpu extends L1Hpu {

    /**
     * Number of Dx(s) per ioHpu(s).
     */
    private final static int IO_DX_COUNT = 2;

    /**
     * Number of SBBC(s) per IoHpu(s). There is only 1 SBBC per IoHpu
     */
    private static final int IO_SBBC_COUNT = 1;

    /**
     * Create an IoHpu with the provided location.
     * @param type the hpu type for this IoHpu(s).
     */
    public IoHpu(SepromOps place,int type) {
        super(place,type);
    }

    /**
     * Get the number of DXs this L1Hpu has.
     */
    protected int getDxCount() {
        return IO_DX_COUNT;
    }

    /**
     * Get the number of SBBCs this L1Hpu has.
     */
    protected int getSbbcCount() {
        return IO_SBBC_COUNT;
    }

   //Instance indicates which DX of the board this is
    public void prepareDxAsic(DxAsic dxAsic)
    throws CommException,FailedHwException {

        // dx1 gets a pause timeout of 2
        if (dxAsic.instance == 1) {
            // Only dx1 gets the pause timeout; dx0 keeps its own.
            dxAsic.setPauseTimeout(DxAsic.PAUSE_TIMEOUT);
        }

        dxAsic.setDxMode(DxAccess.L1_IO_NORMAL);
        dxAsic.prepareIo();
    }

    public int getDXErrCtlSetting() {

        // fixed error control register value for IO boards
        return 1086545919;
    }

    public int checkDXParityError(int compare, int mode) {


        int check = 0; //dxparityerror s

        // Modes 0 and 2 check the wide parity mask 0x3f3c; every other mode checks only bit 2.
        if(mode != 0 &&
                mode != 2) {

            // only bit 2
            if((compare & 0x4) != 0) {
                check = compare & 0x4;
            }

        } else {
            if((compare & 0x3f3c) != 0) {
                check = compare & 0x3f3c;
            }
        }
        return check;
    }

    public int createDXCheckPauseTOMask(int error,int instance) {

        int check = 0;

        if ((instance ==0 || instance == 2) &&  //dx0, dx2
                error == 1) {

            // dx0 maps to bit 8 and dx2 to bit 9, since instance >>> 1 gives 0 or 1.
            check = 1 <<  ((instance >>> 1) + 8);

        }

        return check;
    }

    public int createDXErrChkReportMask(boolean error,int mode) {

        int check = 0;

        if( !error && mode == 1) {
            // A check mask is set only for mode 1 when no error has been seen; otherwise it is
            // zero.
            check = 786444;
        }
        return check;
    }

    public void updateMemSliceInfo(DomSliceInfo dsi,MemSliceElement[] mse)
    throws ObjectNotFoundException,SramException {
        // nothing to update for IO boards
    }

    protected boolean l1HpuInSepromBlackList() {
        String moduleS = place.toString();
        // IO boards are looked up in the blacklist by slot and module name alone, with the other
        // positions zero.
        return PostChs.componentInBlacklist(slot,0,0,0,0,0,SetBlackList.COMP_IB,moduleS);
    }

}
