/*
 * Builds and checks the I2C devices of a CPU board's HPU. fillHpuCtl creates the CpuCsr, the
 * voltage A/D and a Pcf8574 status port on the HPU's bus and adds each one to the tree. probe,
 * prepare and checkBoard then extend the inherited checks with a read of that status port, so
 * fillHpuCtl must run first.
 */
package sun.serengeti;

import sun.serengeti.jtag.JtagRing;
import sun.serengeti.tree.TreeHelper;

/**
 * HPU control for the CPU board.
 */
public class CpuHpuCtl extends RepeaterHpuCtl {

    public Pcf8574 e$status;
    /**
     * Indexed by bit position in the status byte: bit i selects e$num[i], so 0x05 selects 4300 and
     * 5300.
     */
    static int e$num[] = { 4300, 4400, 5300, 5400, 6300, 6400, 7300, 7400 };

    static final byte CSR_2_ADDR = 0x6;

    public CpuHpuCtl(RepeaterHpu hpu) {
        super(hpu);
    }

    public void checkBoard() throws HpuFailedException {
        super.checkBoard();
        try {
            getE$status();
        } catch (I2cException e) {
            throw new HpuFailedException("CpuHpuCtl.checkBoard: " + e);
        }
    }

    public void fillHpuCtl() {
        ScSbbcAsic aSbbc = ScSbbcAsic.getInstance();
        int hpuFpga = hpu.getI2cBus();

        // 2 and CSR_2_ADDR become the serial numbers of the CpuCsr's first and second power CSRs.
        hpu.csr = new CpuCsr(aSbbc, hpuFpga, (byte)2, CSR_2_ADDR, hpu);
        hpu.voltageAD = new VoltageA2D(aSbbc, hpuFpga, (byte)3);
        e$status = new Pcf8574(aSbbc, hpuFpga, (byte)4);
        TreeHelper.add(hpu, hpu.csr);
        TreeHelper.add(hpu, hpu.voltageAD);
        TreeHelper.add(hpu, e$status);
    }

    public void getE$status() throws I2cException {
        byte k = e$status.read();
        String eStatus = "";
        for (int i = 0; i < 8; i++) {
            if (((byte)(1 << i) & k) != 0) {
                eStatus += " J" + e$num[i];
            }
        }
    }

    //////
    //
    // prepare()
    //
    //////
    public void prepare() throws HpuFailedException {
        probe();
    }

    //////
    //
    // probe()
    //
    //////
    public void probe() throws HpuFailedException {
        super.probe();
        try {
            e$status.read();
        } catch (CommException e) {
            throw new HpuFailedException("CpuHpuCtl.probe: " + e);
        }
    }

    /*
     *  JTAG scan rings.
     */
    public JtagRing[] jtagRingAllocate(SbbcGroup sbbcGroup) {
        // Returns six empty slots, all null.
        return new JtagRing[6];
    }

}
