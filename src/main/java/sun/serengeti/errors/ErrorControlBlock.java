package sun.serengeti.errors;

import java.util.Date;

import sun.serengeti.Asic;
import sun.serengeti.Chassis;
import sun.serengeti.Hpu;
import sun.serengeti.text.Msg;

/**
 * Base class for an error
 */
public class ErrorControlBlock {
    /**
     * the id of the error
     */
    public long id;

    /**
     * a description of the error
     */
    public ErrorDescriptor error;

    /**
     * the board running the agent
     */
    public Hpu board;

    /**
     * the device reporting the error
     */
    public Asic source;

    /**
     * error group of the reporting device
     */
    public int bbcgroup;

    /**
     * the port the error belongs to
     */
    public int port;

    /**
     * the timestamp of the error
     */
    public long timeStamp;

    /**
     * a description of the device reporting the error
     */
    public String hwName;

    public int errno;

    public boolean firstError;
    public boolean analyzed;
    public boolean cleared;


    // support logged errors that can be displayed freely
    protected boolean displayable;

    public boolean isDisplayable() {
        return(displayable);
    }

    public void setDisplayable(boolean displayOnly) {
        displayable = displayOnly;
    }

    public ErrorControlBlock(ErrorDescriptor error, Hpu board, Asic source, int port, int bbcgroup) {
        this.error = error;
        this.board = board;
        this.source = source;
        this.port = port;
        // Only the low 8 bits of the group are kept, so a caller passing a sign-extended byte
        // still compares equal to 1 below.
        this.bbcgroup = bbcgroup & 0xff;

        // The id is computed before the timestamp and hwName are set, and it reads error, source,
        // board, bbcgroup and port, so those must be assigned first.
        calculateId();
        this.timeStamp = System.currentTimeMillis();

        // The source must be non-null here; a null source fails with a NullPointerException before
        // the block is usable.
        hwName = source.hwPathname(false);
    }

    public ErrorControlBlock(ErrorDescriptor error, Hpu board, Asic source, int port,
                                                int bbcgroup, boolean displayOnly) {
        this(error, board, source, port, bbcgroup);
        this.displayable = displayOnly;
    }

    public ErrorControlBlock(ErrorDescriptor error, Hpu board, Asic source, int port) {
        this(error, board, source, port, 0);
    }

    public ErrorControlBlock(ErrorDescriptor error, Hpu board, Asic source, int port, boolean displayOnly) {
        this(error, board, source, port);
        this.displayable = displayOnly;
    }

    public ErrorControlBlock(ErrorDescriptor error, Hpu board, Asic source) {
        // A port of -1 packs as 0xf into the low nibble of the id, because of the mask in
        // calculateId.
        this(error, board, source, -1, 0);
    }

    public ErrorControlBlock(ErrorDescriptor error, Hpu board, Asic source, boolean displayOnly) {
        this(error, board, source, -1, 0);
        this.displayable = displayOnly;
    }

    /**
     * Constructor for subclasses; sets only the descriptor and the timestamp.
     */
    protected ErrorControlBlock(ErrorDescriptor error) {
        this.error = error;
        this.timeStamp = System.currentTimeMillis();
    }

    /**
     * Calculates the error id.
     * <pre>
     *
     * struct def {
     *     int error_category : 4; ([28,31])
     *     int master_id : 4; ([24,27]) instance of the reporting device
     *     int device_number : 4; ([20,23]) error register id
     *     int device_type_id : 4; ([16,19]) chassis type id
     *     int slot_id: 4; ([12,15]) slot group of the board
     *     int error_id :8; ([4,11]) error bit number
     *     int error_port : 4; ([0,3]) port id
     * } error_id;
     * </pre>
     */

    protected void calculateId() {
        // The category is bits 12 to 15 of the identifier; for example, 0x4123 gives category 4.
        int category = ((error.errorIdentifier >>> 12) & 0xf);

        // category 0 gets no id
        if (category == 0) {
            // An id of 0 suppresses the ErrorID line in getPrefix().
            id = 0;
            return;
        }

        int podNumber = source.instance;

        // shift the instance for the second group
        if (bbcgroup == 1) {
            // Only categories 4 and 7 are shifted in the second group; any other category keeps
            // the plain instance.
            switch (category) {
                case ErrorCodes.DCDS:
                    podNumber += 8;
                    break;
                case ErrorCodes.CHEETAH:
                    podNumber += 2;
                    break;
            }
        }

        int deviceTypeId = Chassis.getInstance().getTypeId();
        int bitnum = error.getBitId();

        int slot_id = 0;

        if (board != null) {
            // A slot above 16, or a null board, leaves slot_id at 0.
            int slotNumber = getSlotId(board);

            if (slotNumber < 6) {
                slot_id = 1;
            } else if (slotNumber < 10) {
                slot_id = 2;
            } else if (slotNumber < 14) {
                slot_id = 3;
            } else if (slotNumber < 16) {
                slot_id = 4;
            } else if (slotNumber == 16) {
                slot_id = 5;
            }
        }

        int regofs = source.getErrorRegId(error.registerOffset);

        // pack the fields into the id
        id = (category & 0xf) << 28 | (podNumber & 0xf) << 24 | (regofs & 0xf) << 20 |
                (deviceTypeId & 0xf) << 16 | (slot_id & 0xf) << 12 | (bitnum & 0xff) << 4 | (port & 0xf);
    }

    public static int getSlotId(Hpu board) {
        return board.getSlotId();
    }

    private static long getNode() {
        return(0L);
    }

    protected String getPrefix() {
        StringBuffer sb = new StringBuffer();
        Date date = new Date(timeStamp);

        sb.append("  Date: ");
        sb.append(date.toString());
        sb.append(Msg.eol);

        sb.append("  Device: ");
        sb.append(hwName);
        sb.append(Msg.eol);

        // Ids of 0 and -1 are treated as having no meaningful value and are left out.
        if (id != 0 && id != -1L) {
            sb.append("  ErrorID: 0x");
            sb.append(Long.toHexString(id));
            sb.append(Msg.eol);
        }

        sb.append("  Register: ");

        return(sb.toString());
    }

    public String display() {
        int reg = error.registerOffset;
        // The descriptor value is shifted into its register position, so that it lines up with the
        // raw register bits passed to getErrors.
        int errval = error.value << error.fieldPosition;
        String errs = source.registerDB.getErrors(reg,errval);

        if (errs != null) {
            String prefix = getPrefix();
            return(prefix + errs);
        } else {
            // Null means the register database found no error text, so callers must handle a block
            // with nothing to show.
            return(null);
        }
    }

}
