package sun.serengeti.errors;

/**
 * Description of an error bit.
 */
public class ErrorDescriptor {

    /**
     * the numerical identifier of the error
     */
    public int errorIdentifier;

    /**
     * the register offset on the device where this error resides
     */
    public int registerOffset;

    /**
     * the position of the field to examine to test this error
     */
    public int fieldPosition;

    /**
     * the size of the field to examine to test this error
     */
    public int fieldSize = 1;

    /**
     * the value of the field to cause an error
     */
    public int value;


    /**
     * a flag saying this error can be masked
     */
    public boolean maskable;

    /**
     * the register offset for the field which masks the error this descriptor describes.
     */
    public int maskRegisterOffset;

    /**
     * the position of the masking field
     */
    public int maskFieldPosition;

    /**
     * the size of the masking field
     */
    public int maskFieldSize = 1;

    /**
     * the value of the field to cause masking
     */
    public int maskValue = 1;

    public ErrorDescriptor(int errorIdentifier) {
        // Passing -1 for the position and size makes getBitId() return 255.
        this(errorIdentifier, -1, -1, -1);
    }

    public ErrorDescriptor(int errorIdentifier, int registerOffset, int fieldPosition,
                                                int fieldSize) {
        this.errorIdentifier = errorIdentifier;
        this.registerOffset = registerOffset;
        this.fieldPosition = fieldPosition;
        // This overwrites the default fieldSize of 1, even with -1.
        this.fieldSize = fieldSize;
    }

    public ErrorDescriptor(int errorIdentifier, int registerOffset, int fieldPosition,
                                                int fieldSize, int value) {
        this(errorIdentifier, registerOffset, fieldPosition, fieldSize);
        this.value = value;
    }

    public ErrorDescriptor(int errorIdentifier, int registerOffset, int fieldPosition,
            int fieldSize, int value, boolean maskable, int maskRegisterOffset,
            int maskFieldPosition, int maskFieldSize, int maskValue) {
        this(errorIdentifier, registerOffset, fieldPosition, fieldSize);
        this.value = value;
        this.maskable = maskable;
        this.maskRegisterOffset = maskRegisterOffset;
        this.maskFieldPosition = maskFieldPosition;
        this.maskFieldSize = maskFieldSize;
        this.maskValue = maskValue;
    }

    /**
     * get the bit number of the field's single set bit.
     * @return the set bit number, or 255 if the value does not have exactly one set bit
     */
    public int getBitId() {
        int bitnum = 255;
        boolean setBit = false;

        // With -1 for either the position or the size there is no field to inspect.
        if (fieldPosition == -1 ||
            fieldSize == -1) {
            return(bitnum);
        }

        for (int i = 0; i < fieldSize; i++) {
            if ((value & (1 << i)) != 0) {
                if (setBit) {
                    // A second set bit means the value is not a single-bit error, so 255 is
                    // returned. A value of 0 also yields 255.
                    bitnum = 255;

                    break;
                }

                setBit = true;
                // The returned bit number is only 8 bits wide once it is packed into the id, so
                // position plus bit index must stay below 255.
                bitnum = i + fieldPosition;
            }
        }

        return(bitnum);
    }
}
