/*
 * Names register offsets as interface constants, which Java makes implicitly public, static and
 * final, so any class can read them by name or pick them up by implementing the interface. Most
 * values are multiples of 0x10 listed in ascending order. Per-port blocks come as a BASE value
 * paired with an OFFSET stride, and the list also includes one port limit and one shift count.
 */
package sun.serengeti;

/**
 * This class defines the register offset of the System Controller Safari
 * Bus Controller and hence the base physical address of all the SC JTAG
 * chains.
 *
 */

public interface RegisterOffset {
    int DEVICE_ID       = 0x000;
    int DEVICE_TEMPERATURE = 0x0010;
    int INTERCONNECT_SCRATCH_AND_PATTERN = 0x0020;
    int INTERCONNECT_TEST_L1MASTER = 0x0030;
    int INTERCONNECT_TEST_ERROR = 0x0040;
    int DEVICE_CONFIGURATION = 0x0050;
    int DEVICE_RESET_CONTROL = 0x0060;
    int DEVICE_RESET_STATUS = 0x0070;
    int DEVICE_ERROR_STATUS = 0x0080;
    int DEVICE_ERROR_CONTROL = 0x0090;
    int JTAG_CONTROL = 0x00A0;
    int JTAG_COMMAND = 0x00B0;
    int I2C_ADDRESS_AND_COMMAND = 0x00C0;
    int I2C_DATA = 0x00D0;
    int PCI_ERROR_STATUS = 0x00E0;
    int DOMAIN_CONFIGURATION = 0x00F0;
    /**
     * With a stride of 0x10 and ports up to MAX_SAFARI_PORT (9), base plus nine strides is 0x190.
     * That is still below SAFARI_PORT_ERROR_BASE at 0x200, so the two blocks do not overlap.
     */
    int SAFARI_PORT_CONFIGURATION_BASE = 0x0100;
    int SAFARI_PORT_CONFIGURATION_OFFSET = 0x10;
    int SAFARI_PORT_ERROR_BASE = 0x0200;
    int SAFARI_PORT_ERROR_OFFSET = 0x10;
    /**
     * A port limit rather than an offset, so it must not be added to a base address directly.
     */
    int MAX_SAFARI_PORT = 9;
    int CONSOLE_BUS_CONFIGURATION = 0x0300;
    int CONSOLE_ERROR_ADDRESS = 0x0310;
    int CONSOLE_ERROR_ACK = 0x0320;
    /**
     * Written without the leading zero, but it is the same value as 0x0330 and stays in sequence
     * between 0x0320 and 0x0340.
     */
    int CONSOLE_BUS_ERROR_INJECT_0 = 0x330;
    int CONSOLE_BUS_ERROR_INJECT_1 = 0x0340;
    int CONSOLE_PORT_ERROR_BASE = 0x0400;
    int CONSOLE_PORT_ERROR_OFFSET = 0x10;
    int PARTITION_AND_DOMAIN_SLAVE_ERROR_STATUS = 0x04F0;
    int SBBC_SYNCHRONIZATION = 0x1000;
    int DEVICE_ACCESS_TIMING_BASE = 0x1100;
    int DEVICE_ACCESS_TIMING_OFFSET = 0x10;
    int SPARE_INPUT_OUTPUT = 0x1200;
    int MONITOR_CONTROL = 0x1800;
    int PORT_INTERRUPT_GENERATION_BASE = 0x2000;
    int PORT_INTERRUPT_GENERATION_OFFSET = 0x10;
    int SYSTEM_CONTROLLER_INTERRUPT_GENERATION = 0x2020;
    int SYSTEM_INTERRUPT_STATUS = 0x2300;
    int SYSTEM_INTERRUPT_ENABLE = 0x2310;
    int PCI_INTERRUPT_STATUS = 0x2320;
    int PCI_INTERRUPT_ENABLE = 0x2330;
    int PCI_CONSOLE_BUS_MAPPING = 0x4000;
    int CONSOLE_BUS_PCI_MAPPING = 0x4010;
    int SCM_CONSOLE_ADDRESS_MAPPING = 0x4020;
    int AR_SLOT_TRANSACTION_COUNT_BASE = 0x6000;
    int AR_SLOT_TRANSACTION_COUNT_OFFSET = 0x10;
    int AR_TRANSACTION_COUNT_OVERFLOW = 0x6100;
    int AR_TRANSACTION_COUNT_UNDERFLOW = 0x6110;
    int L1L1_CONFIGURATION = 0x6130;
    /**
     * A bit-shift count rather than an address offset, even though it sits among the L1L1 register
     * offsets.
     */
    int L1L1_DOMAIN_SHIFT  = 16;
    int LOCKSTEP_ERR       = 0x6140;
    int L2_CHECK_ERR       = 0x6150;
    int INTERCON_TEST_L1_SLAVE = 0x6160;
    int INTERCON_TEST_L2_SLAVE = 0x6170;
    int ECC_STATUS = 0x6180;
    int EVNT_CTR0 = 0x6200;
    int EVNT_CTR1 = 0x6210;
    int EVNT_CTR2 = 0x6220;
    int MON_CTR_CTL = 0x6300;
    int AXACT_ID_MATCH = 0x6310;
    int DTL_CALIBRATION = 0x6320;
    /**
     * These two values are not multiples of 0x10, unlike the other register offsets in this list.
     */
    int SELECT_CSR_ADDRESS = 0x10001;
    int SELECT_CSR_SHADOW_CHAIN = 0x20001;
}
