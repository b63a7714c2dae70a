package sun.serengeti.power;

import sun.serengeti.HpuFailedException;
import sun.serengeti.InvalidOperationException;
import sun.serengeti.NvciHelper;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.PsHpu;

/**
 * This class turns power to a group of 48VPCPAs on or off.
 *
 */
public class PowerCtlGrid  {
    public PowerCtlGrid() {
    }

    /**
     * This activates/deactivates the power supplies of one power grid.
     * Nothing is done in aft mode.
     * @param objNum the grid id number for the 48VPCPA to invoke the command on
     * @param activate boolean flag on whether to activate or deactivate
     * @param immediate boolean flag on whether to turn power on/off immediately
     * @exception InvalidOperationException indicates failure
     */
    public static void  invoke(int objNum, boolean activate, boolean immediate)
        throws HpuFailedException, InvalidOperationException
    {
        PsHpu target;
        int result, i;

        // In aft mode the method does nothing at all.
        boolean aft = NvciHelper.getBoolean("aft-mode");
        // Returns quietly when no places are found.
        Place[] places = PlaceHelper.findPlaces(32, true);
        if ((! aft) && (places == null)) {
            return;
        }
      if (! aft) {
        for (i = 0; i < places.length; i++) {
          target = (PsHpu) places[i].getHpu();
          // Empty places and supplies on other grids are skipped.
          if (target == null) continue;
          // confirm proper grid
          if (target.powerGrid != objNum) continue;

          // proceed with power actions:
          if (activate)
            PowerManager.activatePowerSupply(target, true);
          else {
            result = PowerManager.deactivatePowerSupply(target);
            // The first supply that returns 2 stops the loop, leaving earlier supplies of the grid
            // already deactivated.
            if (result == 2)
              throw new
                InvalidOperationException
                  (7,
                    target, new Boolean(activate));
          }
        } // for all PSUs
        return;
      } // if not aft mode
    } // invoke()
}
