/*
 * Declares power control over the Power channels: set, read, get, margin and status calls, each
 * with an overload taking a powerMask of channel bits and one without.
 */
package sun.serengeti;

public interface PowerCtl extends Power {

    /* Power Channel Methods */

    public void setPower(int powerMask, boolean state)
			throws HpuFailedException, IllegalParameterException;
    public void setPower(boolean state)
			throws HpuFailedException, IllegalParameterException;
    public boolean readPower(int powerMask)
			throws HpuFailedException, IllegalParameterException;
    public boolean readPower()
			throws HpuFailedException;
    /**
     * Unlike readPower, the getPower methods declare no exceptions.
     */
    public boolean getPower(int powerMask);
    public boolean getPower();
    public void setMargin(int powerMask, int margin)
			throws HpuFailedException;
    public void setMargin(int margin)
			throws HpuFailedException;
    public int getMargin(int powerMask)
			throws HpuFailedException;
    public int getMargin()
			throws HpuFailedException;
    public int getStatus(int powerMask)
			throws HpuFailedException;
    public int getStatus()
			throws HpuFailedException;

}
