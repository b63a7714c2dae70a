/*
 * Stands in for a CPCI I/O safari group with no I/O ASICs: it refuses slot power and reset changes
 * and logs the noDR notice for the board's place. The notice is logged on construction and when
 * setPower is called with states -1 and on true. Board power and slot status still go through the
 * parent class. The status is reported as powered off unless the slot's state is 6.
 */
package sun.serengeti;

import sun.serengeti.text.Msg;

//---------------------------------------------------------------------------------------------------------------------------
// DisabledCpciIoSafariGroup
//---------------------------------------------------------------------------------------------------------------------------
public class DisabledCpciIoSafariGroup extends CpciIoSafariGroup
{
    /**
     * The notice always goes to the chassis log, and to the domain log only when the HPU belongs
     * to a domain.
     */
    public DisabledCpciIoSafariGroup(SbbcGroup sbbcGroup)
    {
        super(sbbcGroup);
        Object noDrMsg[] = {hpu.place};
        Chassis.logNoticeSC(Msg.getMessage("DisabledCpciIoSafariGroup.noDR", noDrMsg));
        Domain domain = hpu.getDomain();
        if (domain != null) {
            domain.logNoticeSC(Msg.getMessage("DisabledCpciIoSafariGroup.noDR", noDrMsg));
        }
    }
    //---------------------------------------------------------------------------------------------------------------------------
    // createIoAsics
    //---------------------------------------------------------------------------------------------------------------------------
    public IoAsic[] createIoAsics()
    {
        // Returns null instead of an array, so this group has no I/O ASICs to hand out.
        return null;
    }
//---------------------------------------------------------------------------------------------------------------------------
// setPower
//---------------------------------------------------------------------------------------------------------------------------
    public void setPower(int states, boolean on) throws HpuFailedException
    {
        // if we are powering on, notify the domain that DR is not available
        if (states == -1 && on) {
            // Only states -1 with on true triggers the domain notice; every call, on or off, is
            // still passed to the parent.
            Domain domain = hpu.getDomain();
            if (domain != null) {
                Object noDrMsg[] = {hpu.place};
                domain.logNoticeSC(Msg.getMessage("DisabledCpciIoSafariGroup.noDR", noDrMsg));
            }
        }
        super.setPower(states, on);
    }
//---------------------------------------------------------------------------------------------------------------------------
// setCpciSlotPower
//---------------------------------------------------------------------------------------------------------------------------
    public void setCpciSlotPower(int slot, boolean on) throws HpuFailedException, IllegalParameterException
    {
        // Always throws UnsupportedOperationException with the noDR message, for any slot, before
        // anything is changed; setCpciSlotReset below does the same.
        Object noDrMsg[] = {hpu.place};
        throw new UnsupportedOperationException(Msg.getMessage("DisabledCpciIoSafariGroup.noDR", noDrMsg));
    }

//---------------------------------------------------------------------------------------------------------------------------
// setCpciSlotReset
//---------------------------------------------------------------------------------------------------------------------------
    public synchronized void setCpciSlotReset(int slot, int state) throws FailedHwException, IllegalParameterException, I2cException
    {
        Object noDrMsg[] = {hpu.place};
        throw new UnsupportedOperationException(Msg.getMessage("DisabledCpciIoSafariGroup.noDR", noDrMsg));
    }

//---------------------------------------------------------------------------------------------------------------------------
// poll
//---------------------------------------------------------------------------------------------------------------------------
    public synchronized void poll(int tmp) throws FailedHwException
    {
    }
//---------------------------------------------------------------------------------------------------------------------------
// getCpciSlotStatus
//---------------------------------------------------------------------------------------------------------------------------
    public synchronized int getCpciSlotStatus(int slot) throws FailedHwException, IllegalParameterException, I2cException
    {
        // The parent's status is kept for slots in state 6; for any other slot bits 4 to 7 are
        // forced to 0x1 and bits above 15 are dropped, so 0x0234 becomes 0x0214.
        int status = super.getCpciSlotStatus(slot);

        // With debugOn, the status is printed before and after any replacement.
        if (debugOn) System.out.println("orig: ib" + hpu.slot + " cpci slot=" + slot + " status=0x" + Format.padx(status));

        if (cpciSlots.getState(slot) != 6) {
            status = (status & 0xff0f) | 0x10;     // replace powered on state with powered off state

            if (debugOn) System.out.println("repl: ib" + hpu.slot + " cpci slot=" + slot + " status=0x" + Format.padx(status));
        }
        return status;
    }
}
