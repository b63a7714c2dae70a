package sun.serengeti.errors;

/**
 * Error descriptor for a DX ECC error. The error code is always DX_ECC_ERR; the other fields hold
 * the details passed to the constructor.
 */
public class EccError extends ErrorDescriptor {
    public int targetAid;
    public int transactionId;
    public int syndrome;
    public int mTag;
    public boolean write;
    public boolean toSafariAgent; /* true if originating DX is an updater and sending
     * data to another node. This DX will later send
     * the data to the Safari agent to check ECC. */
    
    public EccError(int targetAid, int transactionId, int syndrome, int mTag, boolean write, boolean toSafariAgent) {
        super(ErrorCodes.DX_ECC_ERR);
        this.targetAid = targetAid;
        this.transactionId = transactionId;
        this.syndrome = syndrome;
        this.mTag = mTag;
        this.write = write;
        this.toSafariAgent = !toSafariAgent;
    }
}
