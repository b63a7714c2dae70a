/*
 * Request codes that FailoverRmi.execute switches on, numbered consecutively from 0x1000 to
 * 0x101b, plus bit flags that execute ORs together for the FO_IS_MASTER reply.
 */
package sun.serengeti.failover;

public interface FailoverOps {

    /**
     * Both SCs must agree on these values, because a code the receiver does not handle is only
     * logged there and answered with null.
     */
    public static final int FO_IS_MASTER = 0x1000;
    public static final int FO_GET_SCAPP_VERSION = 0x1001;
    public static final int FO_GET_VXWORKS_VERSION = 0x1002;
    public static final int FO_GET_PSEUDOCRC = 0x1003;
    public static final int FO_REWRITECRC = 0x1004;
    public static final int FO_GET_VALID = 0x1005;
    public static final int FO_PUT_NVCI = 0x1006;
    public static final int FO_PUT_NVCI_DOMAIN = 0x1007;
    public static final int FO_GET_NVCI_DOMAIN = 0x1008;
    public static final int FO_RELOAD_CONFIG = 0x1009;
    public static final int FO_REBOOT = 0x100a;
    public static final int FO_SET_SRAM = 0x100b;
    public static final int FO_SET_1_SRAM = 0x100c;

    public static final int FO_GET_SCSRAM_COUNT = 0x100d;
    public static final int FO_SET_SCSRAM_COUNT = 0x100e;
    public static final int FO_HEALTH_STATUS = 0x100f;
    public static final int FO_SET_ACTIVE = 0x1010;

    public static final int FO_TRIGGER = 0x1011;
    public static final int FO_GET_FAILOVER_INTERFACE = 0x1012;
    public static final int FO_GET_CLOCKFAIL_STATUS = 0x1013;
    public static final int FO_SYNC_NETCONF = 0x1014;

    public static final int FO_TRIGGER2 = 0x1015;
    public static final int FO_STOP_MASTER = 0x1016;
    public static final int FO_REBOOT_SC = 0x1017;

    public static final int FO_SET_ENABLE = 0x1018; // enable/disable failover
    public static final int FO_TOD_SYNC = 0x1019;
    public static final int FO_GET_DATE = 0x101a;
    public static final int FO_GET_CAPABILITY = 0x101b;

    // Bitweighted return masks for FO_IS_MASTER
    //
    public static final int FO_ROLE_NOW  = 0x1;
    /**
     * Set when FailoverTodData.getOldRole() is true. For example, an SC that is master now, was
     * master before and has finished deciding replies 0x1 | 0x2 | 0x4 = 7.
     */
    public static final int FO_ROLE_PREVIOUS = 0x2;
    /**
     * Reflects ScHpu.decisionDone(), so a reply without this bit means the role is still
     * undecided.
     */
    public static final int FO_ROLE_SET = 0x4;
}
