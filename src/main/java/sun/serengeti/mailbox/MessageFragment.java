package sun.serengeti.mailbox;

/**
 * Defines a fragment of a longer mailbox message: the header
 * length and the byte offsets of the header fields.
 */
class MessageFragment {

  static final int TYPE_REQUEST = 1;
  static final int TYPE_REPLY = 2;
  static final int TYPE_UNSOLICITED = 3;

  /**
   * The header is eight 4-byte ints at offsets 0 to 28, so 32 bytes in all.
   */
  static final int LENGTH_HEADER =    32; // bytes
  static final int OFFSET_ID =        0;  // int
  static final int OFFSET_TYPE =      4;  // int
  static final int OFFSET_STATUS =    8;  // int
  static final int OFFSET_LENGTH =    12; // int
  static final int OFFSET_FRAGMENT_LENGTH = 16; // int
  static final int OFFSET_FRAGMENT_OFFSET = 20; // int
  static final int OFFSET_DATA0 =     24; // int
  static final int OFFSET_DATA1 =     28; // int

}
