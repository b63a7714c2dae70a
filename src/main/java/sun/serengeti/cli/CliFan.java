package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.Chassis;
import sun.serengeti.FailedHwException;
import sun.serengeti.FanCsr;
import sun.serengeti.FanHpu;
import sun.serengeti.GlobalApi;
import sun.serengeti.IllegalParameterException;
import sun.serengeti.InvalidOperationException;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.RepeaterHpu;
import sun.serengeti.errors.SoftwareError;
import sun.serengeti.seprom.FruTypes;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;

/**
 * Implements the fan command: status, automatic, off, low or high, applied to one fan or to all of
 * them.
 */
class CliFan extends CliCmd {

    private static final int GOOD_FAN = 0;

    /** {@inheritDoc} */
    int invoke(String[] args) throws IOException {
        int c;
        Place fan = null, placeList[];
        boolean all = false;
        String num, cmd;
        int speed;

        // Places with no HPU are placeholders. Every loop below skips them.
        placeList = PlaceHelper.findPlaces(PlaceHelper.INCLUDE_FAN, true);
        GetOpt getopt = new GetOpt("h?");

        if ((c = getopt.getOpt(args)) != -1) {
            switch (c) {
                // HELP
                case 'h':
                case '?':
                    help(true);
                    return 0;
                    // Unknown
                default:
                    usage();
                    return 7;
            }
        }
        // If there are more than two args then fail.
        if (((args.length - getopt.optind) > 2)) {
            println(Msg.getMessage("share.manyArg"));
            usage();
            return 6;
            // If there are no args then it implies all.
        } else if ((args.length - getopt.optind) == 0) {
            // Loop through each place
            for (int i = 0; i < placeList.length; i++) {
                // No hpu means its a place holder.
                if (placeList[i].getHpu() != null) {
                    getFanStatus(placeList[i]);
                }
            }
            return 0;
            // If there is one arg then it implies all.
        } else if ((args.length - getopt.optind) == 1) {
            all = true;
        } else {
            num = args[getopt.optind++];
            // See if its the all keyword.
            if (matches("all", num)) {
                all = true;
            } else {
                // Find the place for the requested slot.
                fan = PlaceHelper.findPlace(num, PlaceHelper.INCLUDE_FAN);
                // If it didn't resolve to a place or its place holder fail.
                if ((fan == null) || (fan.getHpu() == null)) {
                    println(Msg.getMessage("share.badFan", new Object[]{num}));
                    return 8;
                }
            }
        }

        cmd = args[getopt.optind];
        if (matches("status", cmd)) {
            // If the cmd is status...
            if (all) {
                // Loop through each place
                for (int i = 0; i < placeList.length; i++) {
                    // No hpu means its a place holder.
                    if (placeList[i].getHpu() != null) {
                        getFanStatus(placeList[i]);
                    }
                }
            } else {
                getFanStatus(fan);
            }
            return 0;
        } else if (matches("automatic", cmd)) {
            // If the cmd is automatic...
            println(Msg.getMessage("CliFan.autoFan"));
            FanHpu.setAutomaticFanControll(true);
            return 0;
        } else if (matches("off", cmd)) {
            // If the cmd is off...
            speed = FanCsr.SPEED_OFF;
        } else if (matches("low", cmd)) {
            // If the cmd is low...
            speed = FanCsr.SPEED_LOW;
        } else if (matches("high", cmd)) {
            speed = FanCsr.SPEED_HIGH;
        } else {
            // Print out the badSpeed error
            println(Msg.getMessage("CliFan.badSpeed", new Object[]{cmd}));
            usage();
            return 8;
        }
        // Returns 14 without changing the controller mode or any fan speed when the requested
        // speed is not allowed.
        if(!verifyFanCooling(all, fan, speed)){
            return 14;
        }

        // Any speed other than low puts the controller into manual mode before the speeds are
        // written.
        if(speed == FanCsr.SPEED_LOW) {
            // Low speed leaves the fan controller in automatic mode
            println(Msg.getMessage("CliFan.autoFan"));
            FanHpu.setAutomaticFanControll(true);
        } else {
            println(Msg.getMessage("CliFan.manualFan"));
            FanHpu.setAutomaticFanControll(false);
        }

        // Find out if its for all.
        if (all) {
            // Loop through each place
            for (int i = 0; i < placeList.length; i++) {
                // No hpu means its a place holder.
                if (placeList[i].getHpu() != null) {
                    setSpeed(placeList[i], speed);
                }
            }
        } else {
            setSpeed(fan, speed);
        }
        return 0;
    }

    /**
     * Checks whether the fans may be set to the requested speed.
     *
     * @param all  true if cmd is applied on all fans
     * @param fan Place for selected fan
     * @param speed
     * @throws IOException
     */
    boolean verifyFanCooling(boolean all, Place fan, int speed) throws IOException {

        if(FanHpu.isInRecoveryMode() && (speed==FanCsr.SPEED_OFF || speed==FanCsr.SPEED_LOW)) {
            println(Msg.getMessage("CliFan.highTemp"));
            return false;
        }
        // only switching the fans off needs further checks
        if(speed!=FanCsr.SPEED_OFF) {
            return true;
        }

        RepeaterHpu[] repeaters = (RepeaterHpu[])TreeHelper.getTypeArray("RepeaterHpu");
        boolean repeaterHasPower = false;

        for(int i=0; i<repeaters.length; i++) {
            try {
                if(repeaters[i].getPower()) {
                    repeaterHasPower = true;
                    break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                //hide output
                return false;
            }
        }

        Chassis chassis = Chassis.getInstance();
        // Turning fans off is allowed only when no repeater has power and the chassis type is not
        // 1793, or when a single fan was chosen and checkFanCooling approves its slot. Turning off
        // all fans while a repeater is powered is always refused.
        if((!repeaterHasPower && chassis.type != FruTypes.SP_CHASSIS)
                || (!all && FanHpu.checkFanCooling(fan.getSlot()))) {
            return true;
        }
        println(Msg.getMessage("CliFan.lowCooling"));
        return false;
    }


    /**
     * Displays the speed and the failures of a fan.
     *
     * @param fanPlace Place for the fan to display.
     */
    private void getFanStatus(Place fanPlace) throws IOException {
        int fanStatus, speed;

        try {
            fanStatus = GlobalApi.getFanStatus(fanPlace.getSlot(), 0);
            speed = GlobalApi.getFanSpeed(fanPlace.getSlot(), 0);
        } catch (SoftwareError e) {
            println(e);
            return;
        } catch (FailedHwException fe) {
            fanStatus = GOOD_FAN;
            speed = FanCsr.SPEED_UNKNOWN;
        } catch (InterruptedException ie) {
            return;
        }
        println(Msg.getMessage("CliFan.status",
                new Object[]{fanPlace.getLabel(), FanCsr.getFanSpeedString(speed)}));

        Chassis.getInstance();
        if (fanStatus != GOOD_FAN) {
            int nextBit=0;

            // Each set bit in the status reports a separate failure, numbered from bit 0. For
            // example, a status of 0x5 reports failures 0 and 2.
            while(fanStatus != 0) {
                final int lastBit =  fanStatus & 0x0001;

                if((lastBit == 1) ){
                    println(Msg.getMessage("CliFan.fail",
                            new Object[]{"" + nextBit, fanPlace.getLabel()}));
                }
                nextBit += 1;
                fanStatus >>= 1;
            }
        }
        return;
    }

    /**
     * Sets the speed of a fan and displays it.
     *
     * @param fanPlace Place for the fan to display.
     * @param speed Speed to set the fan to.
     */
    private void setSpeed(Place fanPlace, int speed) throws IOException {
        try {
            GlobalApi.setFanSpeed(fanPlace.getSlot(), speed, 0);
        } catch (IllegalParameterException ipe) {
            println(ipe);
            return;
        } catch (InvalidOperationException e) {
            // Unsupported operation
            println(e);
            return;
        } catch (FailedHwException fe) {
            speed = FanCsr.SPEED_UNKNOWN;
        } catch (InterruptedException ie) {
            return;
        }
        println(Msg.getMessage("CliFan.status",
                new Object[]{fanPlace.getLabel(), FanCsr.getFanSpeedString(speed)}));
        return;
    }
}
