package sun.serengeti.mailbox;

import java.io.IOException;
import java.util.Date;

import sun.serengeti.EcacheDimm;
import sun.serengeti.L1Hpu;
import sun.serengeti.WciCpciIoSafariGroup;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.records.data.DynFruData;
import sun.serengeti.seprom.records.data.SoftErrorData;
import sun.serengeti.text.Msg;

/**
 * This object contains the data fields which pertain to a
 * ECC Error message(from the WCI ASIC) that are received from the
 * domain processor.
 */
public class WciEccErrorData implements WciSetSepromData {

    // Typed data buffer field
    private int ce;
    private int syndrome;
    private int address;
    private int timeStamp;
    private byte component;
    private byte errorCode;
    private byte[] syndromeArray;
    private int targetIndex;
    private byte bank;
    private byte sram;

    // Target Fru
    private EcacheDimm ecache;
    private WciCpciIoSafariGroup wciSafGroup;

    private MailboxDataInputStream in;
    private L1Hpu boardFru;

    // syndrome sizes
    public static final int SYNDROME_SIZE = 10;

    // field definitions
    public static final int SYNDROME_OFFSET = 24;
    /**
     * Seven bits, 0x7F, so the syndrome always indexes within the 0x80-entry table.
     */
    public static final int SYNDROME_MASK = 0xFF >>> 1;

    public static final int CE_OFFSET = 31;
    /**
     * One bit; with offset 31 the CE flag is the top bit of the word.
     */
    public static final int CE_MASK = 0xFF >>> 7;

    public static final int ADDRESS_OFFSET = 0;
    /**
     * The low 24 bits; e.g. 0x85123456 gives ce 1, syndrome 0x05, address 0x123456.
     */
    public static final int ADDRESS_MASK = 0xFFFFFF >>> ADDRESS_OFFSET;

    // defs for syndrome
    public static final int SYNDROME_TABLE_SIZE = 0x80;
    private static byte[] syndromeTable =
    {
             -1, -64, -63,  -1, -62,  -1,  -1,  34, -61,  -1,  -1,  38,  -1,  24,  16,  -1,
            -60,  -1,  -1,  36,  -1,  22,   7,  -1,  -1,  19,   6,  -1,   1,  -1,  -1,  -1,
            -59,  -1,  -1,  33,  -1,  21,   5,  -1,  -1,  17,  18,  -1,   0,  -1,  -1,  -1,
             -1,  23,   2,  -1,  39,  -1,  -1,  -1,  -1,  -1,  -1,  -1,  -1,  -1,  -1,  -1,
            -58,  -1,  -1,  25,  -1,  20,   4,  -1,  -1,  35, -61,  -1,  40,  -1,  -1,  -1,
             -1,  32,   9,  -1,  -1,  -1,  -1,  37,  48,  -1,  -1,  -1,  -1,  -1,  -1,  -1,
             -1,   8,  49,  -1,  41,  -1,  -1,  -1,  51,  -1,  -1,  -1,  -1,  -1,  -1,  -1,
             50,  -1,  -1,  -1,  -1,  -1,  -1,  -1,  -1, -96, -95,  -1,  -1,  -1,  -1,  -1
    };

    // constructor
    public WciEccErrorData(MailboxDataInputStream in, L1Hpu boardFru) throws IOException {
        this.in = in;
        this.boardFru = boardFru;
        // Assumes the first SBBC group of a WCI board holds a WciCpciIoSafariGroup; any other type
        // throws ClassCastException here.
        wciSafGroup = (WciCpciIoSafariGroup) boardFru.sbbcGroup[0].safariGroup;

        int ceSynAddr;

        // read the WCI Error data off the mailbox
        ceSynAddr = in.readInt();

        // parse out the CE error flag, Syndrome, and the error address
        ce = ((ceSynAddr >>> CE_OFFSET) & CE_MASK);
        syndrome = ((ceSynAddr >>> SYNDROME_OFFSET) & SYNDROME_MASK);
        address = ((ceSynAddr >>> ADDRESS_OFFSET) & ADDRESS_MASK);
    }

    /**
     * Returns null without touching the mailbox data for a missing or non-WCI board; otherwise
     * also sets the target FRU as a side effect.
     */
    public SoftErrorData processMessage() {
        SoftErrorData seRec = null;
        byte synCode, syn0, syn1, syn2, syn3, syn5, syn6, syn7, syn8, syn9;

        // only WCI boards carry this data
        if (boardFru == null || !boardFru.isWciBoard()) {
            return null;
        }

        // get current time and date
        timeStamp = DynFruData.getTimeStamp();

        // bank number is the lowest address bit
        bank = (byte) ((address >> 0) & 0x01);
        sram = getMinorIndex();
        // Bank goes in the upper nibble, SRAM index in the lower; bank 1 with SRAM 9 gives 0x19.
        component = (byte) ((bank << 4)|(sram & 0x0F));

        errorCode = (byte) ((ce) & 0xFF);

        int  bldNum, mmaFault, xorFault, multiple, parity;

        bldNum = mmaFault = xorFault = multiple = parity = 0;

        synCode = syndromeTable[syndrome];

        // Byte comparisons are sign-extended, so 0xFF matches the -1 table entries.
        if (synCode == (byte) 0xFF) {
            bldNum = 15;                                            // bad/no syndrome reported
            syn0 = 0;
        } else if ((synCode & (byte) 0xA0) == (byte) 0xA0) {        // parity error?
            bldNum = 15;
            syn0 = 0;
            parity = 1;
        } else if ((synCode & (byte) 0xC0) == (byte) 0xC0) {        // xor error?
            bldNum = 15;
            syn0 = 0;
        } else {
            bldNum = 1;
            syn0 = synCode;
        }

        syn1 = (byte) ((address >> 0) & 0xFF);  // error address 7:0
        syn2 = (byte) ((address >> 8) & 0xFF);  // error address 15:8
        syn3 = (byte) ((address >> 16) & 0xFF); // error address 23:16

        syn5 = (byte) parity;             // parity error?
        syn6 = 0;                         // spare
        syn7 = 0;                         // spare
        syn8 = 0;                         // spare
        syn9 = 0;                         // spare

        // Index 4 holds syn3, so the slot numbering skips a syn4; the array stays ten bytes long.
        syndromeArray = new byte[SYNDROME_SIZE];

        syndromeArray[0] = (byte) bldNum;
        syndromeArray[1] = syn0;
        syndromeArray[2] = syn1;
        syndromeArray[3] = syn2;
        syndromeArray[4] = syn3;
        syndromeArray[5] = syn5;
        syndromeArray[6] = syn6;
        syndromeArray[7] = syn7;
        syndromeArray[8] = syn8;
        syndromeArray[9] = syn9;

        // Create new data
        seRec = new SoftErrorData(timeStamp,
                                  component,
                                  errorCode,
                                  syndromeArray);

        // The bank bit, 0 or 1, picks the ecache entry, so that array needs at least two elements.
        this.ecache = wciSafGroup.getWci().ecache[bank];

        return seRec;
    }

    /**
     * Method to return the target FRU
     *
     * @return the target FRU which the soft error may change
     */
    public SepromOps getTargetFru() {
       return ecache;
    }

    /**
     * Returns 0 when the SRAM size code is unsupported or the selected address bits match no known
     * SRAM.
     */
    private byte getMinorIndex() {
        int addrLine, secDimmAddr;

        addrLine = secDimmAddr = 0;

        // the SRAM size code decides which address bits select the SRAM
        switch ((int) wciSafGroup.getWci().getSramSize()) {
            case 0:
            case 4:
                secDimmAddr = ((address >> 18) & 0xF);
                break;
            case 1:
            case 5:
                secDimmAddr = ((address >> 19) & 0xF);
                break;
            case 2:
            case 6:
                secDimmAddr = ((address >> 20) & 0xF);
                break;
            default: // NONE or NOT supported
                break;
        }

        switch (secDimmAddr) {
            case 1: addrLine = 9;  break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9: addrLine = secDimmAddr+1;  break;
            // Value 8 cannot be decoded from the address alone and is resolved from the syndrome.
            case 8: addrLine = lookUpSram();  break;
            default: addrLine = 0;  break;
        }

        return (byte) addrLine;
    }

    private byte lookUpSram() {
        int targetIndex;

        // Single-bit syndromes take index 11; the non-short-circuit | only evaluates all
        // comparisons.
        if (syndrome == 4 | syndrome == 8  | syndrome == 16 |
            syndrome == 32| syndrome == 64) {
            targetIndex = 11;
        } else if ((syndrome > 0) && (syndrome < SYNDROME_TABLE_SIZE)) {
            if (syndromeTable[syndrome] == (byte) 0xFF) {
                targetIndex = 12;
            } else {
                targetIndex = 2;
            }
        } else {
            targetIndex = 0;
        }

        return (byte) targetIndex;
    }

    /**
     * Prints out the WCI error messages contents to a string
     *
     * @return Returns a <code>String</code> containing the WCI error messages contents
     */
    public String toString() {
        String text = new String();

       // The stored timestamp counts seconds; it is scaled to milliseconds for Date.
       text += "timeStamp = " + (new Date((long) timeStamp * (long) 1000)) + Msg.eol;
       text += "ce = 0x" + Integer.toHexString(ce) + Msg.eol;
       text += "address = 0x" + Integer.toHexString(address) + Msg.eol;
       text += "syndrome = 0x" + Integer.toHexString(syndrome) + Msg.eol;
       text += " component = 0x" + Integer.toHexString(component) + Msg.eol;
       text += " errorCode = 0x" + Integer.toHexString(errorCode) + Msg.eol;
       // Throws NullPointerException if processMessage has not built syndromeArray yet.
       for (int ii=0; ii < SYNDROME_SIZE; ii++)
        text += " syndrome[" + ii + "] = 0x" + Integer.toHexString(syndromeArray[ii] & 0xFF) + Msg.eol;

       return (text);
    }
}
