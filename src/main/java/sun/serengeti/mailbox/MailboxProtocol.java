package sun.serengeti.mailbox;

/**
 * Defines a collection of constants that define the Mailbox protocol.
 * Since all of our code is in Java, we don't have the same namespace
 * issues as the C header files. So within the context of the Mailbox
 * interface, we'll keep code clean by using abbreviated descriptions
 * for the constants.
 */
public interface MailboxProtocol {


  /*
   *  Messages over the mailbox should be less than 32K.
   */
  public static final int MAX_MESSAGE_LENGTH = 32 * 1024;

  /*
   *  Status codes used by mbox_reply_t.status
   */
  public static final int EINVAL = 22;
  /**
   * Values follow the POSIX errno numbering. The worker replies with EINVAL when a message is
   * corrupt or its dispatch fails.
   */
  public static final int ENXIO = 6;


  /*
   *  FRUId messages
   */
  public static final int STATUS_SUCCESS               =  0;
  /**
   * FRUId results are zero for success and negative for failure, so they cannot be confused with
   * the positive errno codes above.
   */
  public static final int STATUS_COMMAND_FAILURE       = -1;
  public static final int STATUS_HARDWARE_FAILURE      = -2;
  public static final int STATUS_ILLEGAL_PARAMETER     = -3;
  public static final int STATUS_BOARD_ACCESS_DENIED   = -4;
  public static final int STATUS_STALE_CONTENTS        = -5;
  public static final int STATUS_STALE_OBJECT          = -6;
  public static final int STATUS_NO_SEPROM_SPACE       = -7;
  public static final int STATUS_NO_MEMORY             = -8;
  public static final int STATUS_NOT_SUPPORTED         = -9;
  public static final int STATUS_ILLEGAL_NODE          = -10;
  public static final int STATUS_ILLEGAL_SLOT          = -11;
  public static final int STATUS_LINK_NOT_UP           = -12;

  /*
   * mbox_msg_t.type values
   */
  public static final int OBP_TYPE =  1; // mbox_obp_msg_t
  /**
   * A new type must not reuse a listed value; 8 to 13 and 15 to 30 are unassigned here.
   */
  public static final int DR_TYPE =   2; // mbox_dr_msg_t
  public static final int RSM_TYPE =  3; // reserved for support module types
  public static final int ENV_TYPE =  4; // mbox_env_msg_t
  public static final int CPCI_TYPE = 5; // mbox_cpci_msg_t
  public static final int INFO_TYPE = 6; // mbox_info_msg_t

  public static final int FRUID_TYPE = 7; // mbox_fruid_msg_t
  public static final int LW8_TYPE = 14;  // LW8 message type
  public static final int DBG_TYPE = 31;  // reserved for debug messages

  /*
   * generic event message subtypes
   */
  public static final int EVENT_GENERIC = 0x8; /* generic event message */
 /**
  * Event subtypes run on from EVENT_GENERIC as consecutive values, 0x8 to 0xF.
  */
 public static final int EVENT_KEY_SWITCH = 0x9; /* key switch event message */
 public static final int EVENT_DOMAIN_LOG_HOST = 0xA; /* log hander event message */
 public static final int EVENT_PANIC_SHUTDOWN = 0xB; /* Solaris panic shutdown */
 public static final int EVENT_ENV = 0xC; /* Environmentals already posted */
 public static final int EVENT_CPCI_ENUM = 0xD; /* CompactPCI enumeration message */
 public static final int EVENT_LINK_UP = 0xE; /* link up event generic event */
 public static final int MBOX_EVENT_LW8 = 0xF; /* LW8 event */

  /*  LW8 Domain Shutdown events */
  public static final int LW8_EVENT_REQUESTED_SHUTDOWN = 0x00;
  /**
   * These values overlap the LW8_MBOX_* subtypes below, so the message decides which set applies,
   * not the number.
   */
  public static final int LW8_EVENT_VOLTAGE_SHUTDOWN = 0x01;
  public static final int LW8_EVENT_TEMPERATURE_SHUTDOWN = 0x02;
  public static final int LW8_EVENT_FANFAIL_SHUTDOWN = 0x03;
  public static final int LW8_EVENT_NO_SCC_SHUTDOWN = 0x04;
  public static final int LW8_EVENT_NEW_LOG_MSG = 0x05;

 /* LW8-specific message subtypes */
 public static final int LW8_MBOX_UPDATE_FW = 0x00;
 public static final int LW8_MBOX_GET_INFO = 0x01;
 public static final int LW8_MBOX_SET_CTL = 0x02;
 public static final int LW8_MBOX_GET_LED = 0x03;
 public static final int LW8_MBOX_SET_LED = 0x04;
 public static final int LW8_MBOX_GET_EVENTS = 0x05;
 public static final int LW8_MBOX_GET_NEXT_MSG = 0x06;

 /*
   * OBP specific message subtypes.
   */
  public static final int MSG_GET_NVRAM =            0x1001;
  /**
   * Subtype ranges line up with the type values: 0x1xxx with OBP_TYPE 1, 0x2xxx with DR_TYPE 2,
   * and so on up to 0x5xxx with CPCI_TYPE 5.
   */
  public static final int MSG_SET_NVRAM =            0x1002;
  public static final int MSG_GET_NVRAM_LEN =        0x1003;
  public static final int MSG_FIRMWARE_VERSION =     0x1004;
  public static final int MSG_IDPROM =               0x1005;
  public static final int MSG_RESET =                0x1006;
  public static final int MSG_FLASH_UPDATE =         0x1007;

  public static final int MSG_OBP11 =        				0x1011;
  public static final int MSG_OBP12 =                 0x1012;
  public static final int MSG_STARTCPU =              0x1013;
  public static final int MSG_STOPCPU =               0x1014;
  public static final int MSG_TUNNELSWITCH =          0x1015;
  public static final int MSG_GET_CHASSIS_TYPE =      0x1016;
  public static final int MSG_GET_PROM_VERSION =      0x1017;

  /*-------------------------------------------------------------*
   * domain reconfiguration message subtypes
   *-------------------------------------------------------------*/
  public static final int MSG_GET_BOARD_INFO =            0x2002;
  public static final int MSG_POWER_ON_BOARD =            0x2003;
  public static final int MSG_ASSIGN_BOARD =              0x2004;
  public static final int MSG_TEST_BOARD =                0x2005;
  public static final int MSG_MBOX_STICK_ADM =            0x2006;
  public static final int MSG_SLICESWAP =                 0x2007;
  public static final int MSG_STARTCPU_SOL =              0x2008;
  public static final int MSG_STOPCPU_SOL =               0x2009;
  /**
   * These values are hex, so this entry skips 0x200A to 0x200F rather than following 0x2009 by
   * one.
   */
  public static final int MSG_STARTCPUS =                 0x2010;
  public static final int MSG_CLAIM =                     0x2011;
  public static final int MSG_UNCLAIM =                   0x2012;
  public static final int MSG_DR_NOOP =                   0x2013;

  /*-------------------------------------------------------------*
   * Repeater RSM message subtypes
   *-------------------------------------------------------------*/
  public static final int MSG_UPLINK =                    0x3000;
  public static final int MSG_DOWNLINK =                  0x3001;
  public static final int MSG_GET_LINKDATA =              0x3002;
  public static final int MSG_ALLOC_NCSLICE =             0x3003;
  public static final int MSG_SET_LEDS =                  0x3004;
  public static final int MSG_SET_SEPROM =                0x3005;

  /*-------------------------------------------------------------*
   * Environmental message subtypes
   *-------------------------------------------------------------*/
  public static final int MSG_GET_HPUKEYS =               0x4000;
  public static final int MSG_GET_VOLATILES =             0x4002;
  public static final int MSG_GET_THRESHOLDS =            0x4003;
  public static final int MSG_GET_CONSTANTS =             0x4004;

  /*-------------------------------------------------------------*
   * compact PCI message subtypes
   *-------------------------------------------------------------*/
  public static final int MSG_GET_CPCI_SLOT_STATUS=       0x5000;
  public static final int MSG_SET_CPCI_SLOT_FAULT_LED=    0x5001;
  public static final int MSG_SET_CPCI_SLOT_RESET=        0x5002;
  public static final int MSG_SET_CPCI_SLOT_POWER=        0x5003;
  public static final int MSG_GET_CPCI_MAX_SLOTS=         0x5004;
  public static final int MSG_CPCI_ENUM_CLEARED=          0x5005;
  public static final int MSG_GET_CPCI_BOAT_TYPE=         0x5006;

 /*
  * MSG_CPCI_ENUM_CLEARED retstat is of this form.
  */
  public static final int RESET_SHIFT = 13;       /* board is in reset */
  /**
   * Each shift is a bit position in retstat. For example, a board that is powered on and healthy
   * gives (1 << 12) | (1 << 0) = 0x1001.
   */
  public static final int HEALTHY_SHIFT = 12;     /* board is in healthy state */
  public static final int HOT_SWAP_STATUS_SHIFT=5;/* actual switch status LSB used */
  public static final int SLOT_EMPTY_SHIFT = 4;
  public static final int LED_HP_SHIFT = 3;
  public static final int LED_FAULT_SHIFT = 2;
  public static final int LED_POWER_SHIFT = 1;
  public static final int POWER_ON_SHIFT = 0;

  /* used Values for HOT_SWAP_STATUS */
  public static final int UNKNOWN = 0;
  /**
   * FAILED is 3, which needs two bits starting at HOT_SWAP_STATUS_SHIFT, bits 5 and 6.
   */
  public static final int OK = 1;
  public static final int FAILING = 2;
  public static final int FAILED = 3;

  /*-------------------------------------------------------------*
   * Set node name message
   *-------------------------------------------------------------*/
  public static final int SET_NODE_NAME =                 0x6000;

  /*-------------------------------------------------------------*
   * New Solaris ECC error message
   *-------------------------------------------------------------*/
  public static final int SOLARIS_ECC_NOTICE =            0x6001;


  /*-------------------------------------------------------------*
   * Mailbox protocol version message
   *-------------------------------------------------------------*/
  public static final int GET_MAILBOX_VERSION =            0x6002;

  /*-------------------------------------------------------------*
   * New Solaris ECC error message which carries Short FRU information
   *-------------------------------------------------------------*/
  public static final int SOLARIS_FRUID_ECC_NOTICE =       0x6003;

  /*-------------------------------------------------------------*
   * New Solaris diag board test message
   *-------------------------------------------------------------*/
  public static final int SOLARIS_DIAG_NOTICE =           0x6004;

  /*-------------------------------------------------------------*
   * SBBC (Serengeti Bus Bridge Controller) messages.
   *-------------------------------------------------------------*/
  public static final int MSG_SIM_EVENT       =        0x1F01;
  public static final int MSG_SBBC_ECHO       =        0x1F02;
  public static final int MSG_SBBC_WRITE      =        0x1F03;
  public static final int MSG_SBBC_READ       =        0x1F04;

  /*
  ** The value used to signify that no overruling diag debug
  ** level should be sent in the mailbox and that the NVCI
  ** diag level value should be used instead.
  */
  public static final int USE_NVCI_DIAG_LEVEL =    0xFFFF;

  /*
   * LW8 Sensor defs
   */
  public static final int LW8_MAX_EVENTS = 128;
  /**
   * A full event list of 128 strings of 80 bytes is 10240 bytes, well under MAX_MESSAGE_LENGTH of
   * 32768.
   */
  public static final int LW8_MAX_EVENT_STR = 80; // Event message string

}
