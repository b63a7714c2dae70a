package sun.serengeti;

/*
 * Controls the 2.5V supply of a WCI board; there are separate
 * implementations for SP and non-SP WCI boards.
 */
interface WciCsrControl {
    void setPower25(boolean setOn) throws FailedHwException;
    /**
     * The margin code goes into the supply's CSR bits; the encoding is set by each implementation.
     */
    void setMargin25(int marginOp) 
                                    throws HpuFailedException;
    int getMargin25() throws HpuFailedException;
}
