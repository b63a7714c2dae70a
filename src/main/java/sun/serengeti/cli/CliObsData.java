package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.CommException;
import sun.serengeti.RegisterOffset;
import sun.serengeti.SbbcAsic;
import sun.serengeti.SbbcGroup;

/**
 * Try to send observation data through the OBS_DATA bit.
 *
 * This command sets obs_on within the regReport_config register
 * and then toggles obs_data the given number of times, leaving
 * it cleared.
 *
 * We assume that System Controller register has already been
 * configured to send observation traffic.  If not use the
 * 'regwrite' command.
 *
 * regWrite /ebus3/serengeti@10/SystemController@0,0/SbbcAsic@0,0/ 0x1200 0x081a0000
 */

class CliObsData extends CliCmd
        implements RegisterOffset
{
    /**
     * Returns -13 for a missing count, no SBBC ancestor or an unparsable count; once toggling
     * starts, 0 is returned even if a register access fails.
     */
    int
    invoke(String arg[])
            throws IOException
    {
        /* some number of clock is required */
        if (arg.length == 1) {
            println("syntax error, more arguments expected");
            return -13;
        }

        /* select the SBBC to use */
        SbbcGroup sbbcGroup = (SbbcGroup)getAncestor("SbbcGroup");
        if (sbbcGroup == null) {
            println("cannot determine which SBBC to use");
            return -13;
        }
        SbbcAsic sbbc = sbbcGroup.sbbc;

        /* parse clock count */
        int clockCount;
        try {
            clockCount = parseInt(arg[1]);
        } catch (NumberSyntaxError e) {
            println("invalid count: " + e.getMessage());
            return -13;
        }

        /* start toggling */
        try {
            /* set obs_on (0x1200 is regReport_config) */
            int reg = sbbc.regs.getInt(0x1200);
            // 0x1000000 is the obs_on bit; it stays set on every write in the loop below.
            reg |= 0x1000000;

            /* toggle obs_data */
            for (int i = 0; i < clockCount; i++) {
                // Each pass writes a set and then a clear of 0x100, so the bit always ends
                // cleared; a count of zero or less writes nothing, not even obs_on.
                reg |= 0x100;
                sbbc.regs.setInt(0x1200, reg);

                reg &= ~0x100;
                sbbc.regs.setInt(0x1200, reg);
            }
        }  catch (CommException e) {
            // The error is only printed, so the exit code is still 0 and some toggles may have
            // been written already.
            println("caught exception: " + e);
        }

        return 0;

    }
}
