/*
 * Keeps a static registry of environmental sensors for each hardware unit (Hpu), polls them, and
 * reacts to their readings. Each registerDevice variant checks a sensor tag against its Hpu and
 * builds a DataPoint with limits. It stores that point with a DeviceEntry, which names the object
 * to read, in the Hpu's HpuData record; findHpu creates the record on first use, with a pseudo
 * entry at index 0 tied to the Hpu's constantsChanged point. update() is called repeatedly and
 * polls one Hpu per call in table order. pollDevices sends each sensor by type to voltage,
 * current, temperature or fan polling, which log, post SysEvents, count newly over-temperature
 * Hpus in the shared overTempCnt and queue RepeaterHpu shutdowns. Structural changes and polling
 * both lock on the Hpu's constantsChanged; separately, updateSeproms writes temperatures to
 * powered boards once per tick interval, and the limit helpers rewrite limits on existing points.
 */
package sun.serengeti.environ;

import java.util.Date;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Random;
import java.util.Vector;

import sun.serengeti.Chassis;
import sun.serengeti.CpuSafariGroup;
import sun.serengeti.CurrentMonitor;
import sun.serengeti.Domain;
import sun.serengeti.EventConstants;
import sun.serengeti.FailedHwException;
import sun.serengeti.FanHpu;
import sun.serengeti.GlobalApi;
import sun.serengeti.Hpu;
import sun.serengeti.HpuFailedException;
import sun.serengeti.IllegalParameterException;
import sun.serengeti.L1Hpu;
import sun.serengeti.Ovenmode;
import sun.serengeti.Place;
import sun.serengeti.PowerCtl;
import sun.serengeti.PsHpu;
import sun.serengeti.RepeaterHpu;
import sun.serengeti.ScHpu;
import sun.serengeti.SysEvent;
import sun.serengeti.Temperature;
import sun.serengeti.TestStates;
import sun.serengeti.VoltageMonitor;
import sun.serengeti.power.PowerManager;
import sun.serengeti.seprom.dfru.DynFruEvent;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.util.Assert;
import sun.serengeti.vxworks.Clock;

/**
 * Keeps environmental data for the devices of every registered Hpu.
 * The Hpus are polled one at a time; the data can be read by others
 * at any time.
 */
public class EnvironmentalDB implements EventConstants {
    /**
     * Registered HpuData records, one per Hpu.
     * @see EnvironmentalDB#registerDevice
     * @see EnvironmentalDB#outputHpu
     */
    static SparseTable hpus;

    /**
     * HpuData records of ScHpu units only; these are the same objects also held in hpus. findHpu
     * and unRegisterHpu keep both tables in step, and getScAmbientTemperature reads only this one.
     */
    static Vector scs;

    /**
     * To preserve ordering of Hpu, polling of the devices in each Hpu is
     * done one at a time.
     */
    private static int currentHpu;

    /**
     * To preserve status of Hpu overtemps
     */
    private static int overTempCnt;

    /**
     * Hashtable of Integers that come from ORing of DB_DISABLE* constants.
     * The key is the place of the FRU whose sensors are disabled.
     */
    private static Hashtable disabledSensors =
        new Hashtable();

    /**
     * The tick interval to wait before updating.
     */
    private static long fruTickInterval =
        Clock.ms2ticks((long)(4*60*60*1000));

    static {
        // Both tables exist from class initialization on, so registration and polling never see
        // them null.
        hpus=new SparseTable();
        scs=new Vector();
    }

    /**
     * Gates the optional diagnostic logs, such as duplicate-registration and not-found messages
     * and the per-sensor dumps in updateSepromTemperature.
     */
    static public boolean noisy=false;

    /**
     * Temperatures are kept in hundredths of a degree, so 500 puts the yellow limit 5 degrees
     * below the absolute maximum; absmax 8500 gives yellowmax 8000.
     */
    public static final int TEMP_BUFFER_RANGE = 500;
    public static final int VOLT_BUFFER_RANGE = 0;

    public static void setDebug(boolean flag){ noisy=flag; }

    /**
     * Accessor for the table of registered Hpus.
     */
    public static SparseTable getHpus() { return hpus; }

    /**
     * Query to determine if the sensors for the given place are disabled.
     *
     * @param place The place of the FRU whose sensors might be disabled.
     * @param sensor Which type of sensor to check, should be a DB_DISABLE_X value.
     */
    public static boolean isSensorDisabled(Place place, int sensor) {
        // No entry means nothing was ever disabled for this place. If sensor has several bits, the
        // result is true when any one of them is set in the mask; mask 0b0100 with sensor 0b0110
        // gives true.
        Integer sensorMask= (Integer) disabledSensors.get(place);
        if (sensorMask == null) {
            return false;
        }
        if ((sensorMask.intValue() & sensor) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Use this routine to enable/disable the sensors of the
     * given place.
     *
     * @param place The place of the FRU whose sensors might be disabled.
     * @param sensor Which type of sensor to disable/enable, should be
     *                  a DB_DISABLE_X value.
     * @param disable When true the sensors will be disabled,
     *                when false they will be enabled.
     */
    public static void updateDisabledSensors(Place place, int sensor,
                                             boolean disable) {
        // Read-modify-write of the stored mask, so bits for other sensor types are kept. Example:
        // stored 0b0101, disable 0b0010 gives 0b0111; enabling 0b0100 afterwards gives 0b0011.
        // Enabling everything leaves a stored 0 rather than removing the entry.
        Integer sensorMask=(Integer) disabledSensors.get(place);

        int oldMask = 0;
        if (sensorMask != null) {
            oldMask = sensorMask.intValue();
        }

        int newMask = oldMask;
        if (disable) {
            newMask |= sensor;
        } else {
            newMask &= (~sensor);
        }

        sensorMask= new Integer(newMask);

        disabledSensors.put(place,sensorMask);
    }

    /**
     * Finds the record of the given Hpu, creating it when autoCreate is set.
     * @see EnvironmentalDB#findHpu(int,sun.serengeti.Domain)
     */
    private static HpuData findHpu(Hpu hpu,boolean autoCreate) {

        // Linear scan by object identity, from the last index down; empty SparseTable slots come
        // back null and are skipped.
        for (int i=hpus.length()-1; i>=0; i--) {
            Object obj;
            if ((obj=hpus.elementAt(i)) != null) {
                HpuData hd=(HpuData)obj;
                if (hpu == hd.hpu) {
                    return hd;
                }
            }
        }
        // Callers that only look up (unregister, update, output) pass false, so a missing Hpu is
        // reported when noisy instead of being created.
        if (!autoCreate) {
            if (noisy) {Chassis.logErrorSC
                ( "Cannot find Hpu (" +hpu+"), not adding." );}
            return null;
        }
        // As long as we are here, remember for logging exactly
        // when this Hpu was added
        HpuData hd;
        // Creation holds the Hpu's constantsChanged lock, so pollDevices, which locks on the same
        // object, waits until the pseudo entry is in. That entry pairs the Hpu itself (priority
        // 10, parameter equal to the pseudo point's key) with hpu.constantsChanged.
        // findHpu(int,Domain), getDomainKeys and removeDevices all rely on index 0 being that
        // entry, and the assertion below checks it.
        synchronized (hpu.constantsChanged) {
            try {
                hd = new HpuData(hpu);
                hpus.addElement(hd);
                if (hpu instanceof ScHpu) {
                    scs.addElement( hd );
                }
                // Add place-holder for object, get its key
                // so we can add hpuData.
                hd.insertDevice
                    (new DeviceEntry(hpu,10,
                         hpu.constantsChanged.getKey() ),
                        hpu.constantsChanged,
                        noisy );
                assertIsPseudo("EnvironmentalDB.findHpu: ",
                        (DataPoint) hd.database.elementAt(0),
                        "hpuData",0 );
            } finally {
                // recordChange is in finally, so the pseudo point notes a change even if
                // construction or insertion throws.
                hpu.constantsChanged.recordChange();
            }
        }
        return hd;
    }

    /**
     * Finds a record by the key of its index-0 pseudo entry and returns it only if isAvailable
     * lets the given domain see that Hpu; the domain matters only for L1Hpu units.
     */
    private static HpuData findHpu(int hpu_key,Domain domain) {
        for (int i=hpus.length()-1; i>=0; i--) {
            HpuData hd=(HpuData)hpus.elementAt(i);
            if (hd == null) {
                continue;
            }
            VariableConstantData vcd=
                ((VariableConstantData)hd.database.elementAt(0));
            Domain d=vcd.object.getDomain();
            if (vcd.getKey() == hpu_key
                && isAvailable(vcd.object,domain)
            ) {
                return hd;
            }
        }
        return null;
    }

    /**
     * Adds the specified device to the list of devices to poll.
     * The "o" parameter will be passed to the update method.  To pick a Powerctl
     * device just once per Hpu, use that Hpu as the parameter.
     * The "parm" will nearly always be used to multiplex dev_temp() requests
     * on an hpu device, but could also be used to multiplex dev_cool() or whatever.
     */
    public static void registerDevice( Hpu hpu, Object o, long tag, int priority,
            int parm,
            int value,
            int absmin,
            int yellowmin,
            int yellowmax,
            int absmax) throws IllegalArgumentException {

        // The tag encodes the Hpu type and slot, so a tag belonging to another unit is rejected
        // before anything is stored. The comparison uses getFullHpuType, so tag and Hpu must agree
        // on the full type.
        if (SensorTag.getHpuType(tag) != hpu.getFullHpuType() ||
                SensorTag.getHpuSlot(tag) != hpu.slot) {
            throw new IllegalArgumentException("Device " + SensorTag.toString(tag) +
                                                 " is not part of Hpu (" +
                                                 hpu + ")");
        }

        // Explicit-limits variant: the caller supplies the whole yellow band.
        DataPoint dp = new DataPoint( hpu,
                                      tag,
                                      value,
                                      absmin,
                                      yellowmin,
                                      yellowmax,
                                      absmax );

        // findHpu creates the HpuData on first registration. insertDevice then drops an exact
        // duplicate (same polled object, tag and parm) without error.
        findHpu( hpu, true ).insertDevice(new DeviceEntry(o,priority,parm),dp,noisy);
    }

    /**
     * Adds the specified device to the list of devices to poll.
     * The "o" parameter will be passed to the update method.  To pick a Powerctl
     * device just once per Hpu, use that Hpu as the parameter.
     * The "parm" will nearly always be used to multiplex dev_temp() requests
     * on an hpu device, but could also be used to multiplex dev_cool() or whatever.
     */
    public static void registerDevice( Hpu hpu, Object o, long tag, int priority,
            int parm,
            int value,
            int absmin,
            int yellowmin,
            int yellowmax,
            int absmax, int warnmin, int warnmax, int alarmmin, int alarmmax )
        throws IllegalArgumentException {

        if (SensorTag.getHpuType(tag) != hpu.getFullHpuType() ||
            SensorTag.getHpuSlot(tag) != hpu.slot) {
            throw new IllegalArgumentException("Device " + SensorTag.toString(tag) +
                                                 " is not part of Hpu (" +
                                                 hpu + ")");
        }

        // Same path as the variant above, with separate warn and alarm bounds handed through to
        // the DataPoint.
        DataPoint dp =new DataPoint( hpu, tag, value, absmin,
                                     yellowmin, yellowmax, absmax,
                                     warnmin, warnmax, alarmmin, alarmmax );
        findHpu( hpu, true ).insertDevice(new DeviceEntry(o,priority,parm),dp,noisy);
    }

    /**
     * Calculates max/min warn/alarm points before registering the device.
     */
    public static void registerDevice( Hpu hpu, Object o, long tag, int priority,
            int parm,
            int value,
            int absmin,
            int absmax) {
        // Derives the yellow band from the absolute limits by sensor type, then delegates to the
        // ten-argument variant.
        int yellowmin = 0;
        int yellowmax = 0;

        switch( SensorTag.getSensorType( tag ) ) {
        case SensorTag.TYPE_TEMPERATURE: // temperature
            yellowmin = 0;
            // Temperature: the lower yellow bound is 0 and the upper one sits TEMP_BUFFER_RANGE
            // below absmax.
            yellowmax = absmax - TEMP_BUFFER_RANGE;
            break;

        case SensorTag.TYPE_CURRENT: // current
        case SensorTag.TYPE_1_5_VDC: // voltages
        case SensorTag.TYPE_1_8_VDC:
        case SensorTag.TYPE_3_3_VDC:
        case SensorTag.TYPE_5_VDC:
        case SensorTag.TYPE_12_VDC:
        case SensorTag.TYPE_48_VDC:
        case SensorTag.TYPE_2_5_VDC: {
            // Voltage and current: the band is plus or minus 5% around the midpoint, truncated
            // toward zero. Example: absmin 310 and absmax 350 give average 330, yellowmin 313
            // (from 313.5) and yellowmax 346 (from 346.5). Integer averaging drops a half, so 311
            // and 350 also give 330.
            int average = (absmax + absmin) / 2;
            yellowmin = (int) (average * 0.95);
            yellowmax = (int) (average * 1.05);
            break;
        }

        default:
            Chassis.logErrorSC("WARNING: Unknown device type: " +
                                 SensorTag.nameOfType(tag) );
            // fall through: unknown types get no yellow band
        case SensorTag.TYPE_COOLING: // fan speed
        case SensorTag.TYPE_ENVDB: // no yellow warnings
            // Here the yellow band coincides with the absolute limits, for fans, ENVDB points and
            // unknown types alike.
            yellowmin = absmin;
            yellowmax = absmax;
            break;
        }

        registerDevice( hpu, o, tag, priority, parm,
                value,
                absmin, yellowmin, yellowmax, absmax);
    }

    /**
     * Calculates max warn/alarm points before registering the device.
     */
    public static void registerDevice( Hpu hpu, Object o, long tag, int priority,
            int parm,
            int value,
            int absmin,
            int absmax,
            int maxAlarm ) {
        // Variant with an alarm ceiling. Unlike the variant above, fans and unknown types keep a
        // 0/0 yellow band, and warnmin and warnmax are always passed as 0.
        int yellowmin = 0;
        int yellowmax = 0;
        int warnmin = 0;
        int warnmax = 0;
        int maxWarn = 0;

        switch( SensorTag.getSensorType( tag ) ) {
        case SensorTag.TYPE_COOLING: // fan speed
            break;

        case SensorTag.TYPE_TEMPERATURE: // temperature
            yellowmin = 0;
            yellowmax = absmax - TEMP_BUFFER_RANGE;
            // maxWarn sits the same 5-degree buffer below maxAlarm, so maxAlarm 9000 gives 8500;
            // for every other type maxWarn stays 0.
            maxWarn = maxAlarm - TEMP_BUFFER_RANGE;
            break;

        case SensorTag.TYPE_CURRENT: // current
        case SensorTag.TYPE_1_5_VDC: // voltages
        case SensorTag.TYPE_1_8_VDC:
        case SensorTag.TYPE_3_3_VDC:
        case SensorTag.TYPE_5_VDC:
        case SensorTag.TYPE_12_VDC:
        case SensorTag.TYPE_48_VDC:
        case SensorTag.TYPE_2_5_VDC: {
            int average = (absmax + absmin) / 2;
            yellowmin = (int) (average * 0.95);
            yellowmax = (int) (average * 1.05);
            break;
        }

        case SensorTag.TYPE_ENVDB: // no yellow warnings
            yellowmin = absmin;
            yellowmax = absmax;
            break;

        default:
            Chassis.logErrorSC("WARNING: Unknown device type: " +
                                 SensorTag.nameOfType( tag ) );
            break;
        }

        // Argument order: warnmin and warnmax (both 0) fill the warn slots, maxWarn fills alarmmin
        // and maxAlarm fills alarmmax of the fourteen-argument variant.
        registerDevice( hpu, o, tag, priority, parm, value, absmin, yellowmin,
                yellowmax, absmax, warnmin, warnmax, maxWarn, maxAlarm);
    }

    public static void unRegisterHpu( Hpu hpu ) {
        // Removes the whole record, pseudo entry included, from both hpus and scs. The HpuData
        // itself is not cleared, so a Vector obtained earlier from outputHpu keeps its last
        // contents.
        HpuData hd= findHpu( hpu, false );
        if (hd == null) {
            if (noisy) {Chassis.logErrorSC(
                "Hpu (" + hpu + ") not found to unregister" );}
            return;
        }

        // Removal waits for any pollDevices of this Hpu in progress, because both lock on
        // constantsChanged.
        synchronized( hpu.constantsChanged ) {
            try {
                hpus.removeElement( hd );
                if (hpu instanceof ScHpu) {
                    scs.removeElement( hd );
                }
            } finally {
                hpu.constantsChanged.recordChange();
            }
        }
    }

    public static void unRegisterDevice( Hpu hpu,
                                         Object o,
                                         long tag,
                                         int parm ) throws IllegalArgumentException {

        // Uses the same tag/Hpu check as registration. A missing record is logged only when noisy,
        // while a missing device in an existing record is always logged by removeDevice.
        if (SensorTag.getHpuType(tag) != hpu.getFullHpuType() ||
                SensorTag.getHpuSlot(tag) != hpu.slot) {
            throw new IllegalArgumentException("Device " + SensorTag.toString(tag) +
                                                 " is not part of Hpu (" +
                                                 hpu + ")");
        }

        HpuData hd = findHpu( hpu, false );

        if (hd == null) {
            if (noisy)
                Chassis.logErrorSC( "Hpu (" + hpu + ") not found to unregister" );
            return;
        }

        hd.removeDevice( o, tag, parm );
    }

    /**
     * Ask an Hpu to refresh it's data.
     */
    public static void update( Hpu hpu ) throws HpuFailedException, FailedHwException,
            IllegalParameterException {
        // Polls one named Hpu out of turn. It neither advances the round-robin position of
        // update() nor runs its fan logic, and an unregistered Hpu is ignored.
        HpuData hd=  findHpu(hpu,false);
        if (hd==null) { return; }
        try {
            // An interrupted wait for the read permit skips this poll without reporting it to the
            // caller.
            hpu.getReadPermit();
            hd.pollDevices();
        } catch (InterruptedException e) {
        } finally {
            hpu.dropReadPermit();
        }
    }

    /**
     * Polls the next registered Hpu; after a full round the fan speed
     * is adjusted if no Hpu was over temperature.
     */
    public static void update() throws HpuFailedException, FailedHwException,
            IllegalParameterException {

        // Round-robin driver meant to be called repeatedly. Each call polls at most one Hpu, the
        // one at currentHpu, then returns. currentHpu and overTempCnt persist between calls, and
        // pollTemperature increments overTempCnt. With an empty table nothing happens.
        if (hpus.length() > 0) {
            for (;;) {
                // A full pass has ended. With three Hpus, calls poll indices 0, 1 and 2; the
                // fourth call first runs this block, then polls 0 again.
                if (currentHpu >= hpus.length()) {
                    // Only when no Hpu went newly over temperature during the whole pass is
                    // recovery mode cleared and the fan speed adjusted, under the power manager's
                    // read lock; otherwise the fans are left as they are.
                    if (overTempCnt == 0) {
                        // last update there was no over temp go to normal mode
                        FanHpu.setRecoveryMode(false);
                        if (!FanHpu.isInRecoveryMode() ) {
                            // adjust down to base speed
                            // only if isn't in recovery mode
                            try {
                                PowerManager.powerLock.
                                    getReadPermit();
                                FanHpu.adjustFanSpeed(null);
                            } catch (InterruptedException ie) {
                                Chassis.logErrorSC(
                                    "EnvironmentalDB.update: "+ie);
                            } finally {
                                PowerManager.powerLock.
                                    dropReadPermit();
                            }
                        }
                    }
                    // The counter is reset on every wrap, so each pass is judged on its own
                    // readings.
                    overTempCnt = 0;
                    currentHpu=0;
                }
                Object obj;
                // Empty slots are skipped without using up the call; the loop moves on to the next
                // index.
                if ((obj=hpus.elementAt(currentHpu)) == null) {
                    currentHpu++;
                    continue;
                }
                Hpu hpu= ((HpuData)obj).hpu;
                try {
                    // Polling holds the Hpu's read permit. An interrupted wait skips this Hpu,
                    // which still counts as polled because currentHpu advances.
                    hpu.getReadPermit();
                    ((HpuData)obj).pollDevices();
                } catch (InterruptedException e) {
                } finally {
                    hpu.dropReadPermit();
                }
                currentHpu++;
                return;
            }
        }
    }

    /**
     * Polls every registered Hpu once in table order. It does not move currentHpu or run the
     * end-of-pass fan logic, though over-temperature readings still add to overTempCnt.
     */
    public static void updateAll() throws HpuFailedException, FailedHwException,
                IllegalParameterException {
        for (int i=0; i<hpus.length(); i++) {
            Object obj;
            if ((obj=hpus.elementAt(i)) == null)continue;
            HpuData hd=(HpuData)obj;
            Hpu hpu= hd.hpu;
            try {
                hpu.getReadPermit();
                hd.pollDevices();
            } catch (InterruptedException e) {
            } finally {
                hpu.dropReadPermit();
            }
        }
    }

    /**
     * Periodically update Hpu's EEPROMs with latest Temperature
     */
    public static void updateSeproms() {

        /*
         * try to get ambient temperature from SC
         */
        float scTemp = getScAmbientTemperature();

        // The SC ambient average is read once per call and reused for every board written in this
        // pass.
        for (int i = 0; i < hpus.length(); i++) {

            Object obj;
            HpuData hd;
            if ((obj = hpus.elementAt(i)) == null) {
                continue;
            }

            hd = (HpuData) obj;

            // The per-record lock guards lastTick and timeStamp. Ticks are compared as a
            // difference: an Hpu is due once more than fruTickInterval ticks have passed since its
            // last write. With the default 4 hours and a last write 1 hour ago, it is skipped.
            synchronized( hd ) {
                long curTick = Clock.getTick();
                if ((curTick - hd.lastTick) > fruTickInterval) {
                    Hpu hpu = hd.hpu;
                    // Boards without power are not written and their lastTick does not advance, so
                    // they are retried on every later call until they are on.
                    if (hpu.isBoardOn()) {
                        updateSepromTemperature( hpu, scTemp );
                        hpu.updateDynFruRec( DynFruEvent.FRU_UPDATE_POWER_STATUS );
                        hd.lastTick = curTick;
                        hd.timeStamp = System.currentTimeMillis();

                        if (noisy) {
                            Chassis.logWarningSC("Updated - " + hpu);
                        }
                    }
                }
            }
        }
    }

    /** helper method to make updating Hpu temp periodically */
    private static void updateSepromTemperature(Hpu hpu, float scTemp) {

        // Reads the board's current DataPoints. A null result means nothing is written, not even
        // the SC temperature.
        DataPoint[] db = GlobalApi.getBoardEnvironmentals(hpu, 0);
        if (db == null)
            return;

        long sensorTag;
        int sensorType;
        int sensorPart;
        int sensorPartnum;
        int sensorTypenum;
        int value = 0;

        for (int i = 0; i < db.length; i++) {

            sensorTag = db[i].getTag();
            sensorType = SensorTag.getSensorType(sensorTag);
            if (sensorType != SensorTag.TYPE_TEMPERATURE) { // temperature
                continue;
            }

            // all temperatures are in 100ths of a degree
            value = db[i].getRawValue();
            // dePrecise converts the raw reading with the temperature scale before it is stored as
            // a float.
            float t = DataPoint.dePrecise(value, DataPoint.SCALE_TEMPERATURE);

            sensorPart = SensorTag.getSensorPart(sensorTag);
            sensorPartnum = SensorTag.getSensorPartnum(sensorTag);
            sensorTypenum = 0;
            // Noisy mode only adds logging; it does not change what is written.
            if (noisy) {

                // parts 13 and 21 are ambient sensors, part 6 is a core
                if ((sensorPart == SensorTag.PART_BOARD) || (sensorPart == SensorTag.PART_SC)) {
                    sensorTypenum = SensorTag.getSensorTypenum(sensorTag);
                    Chassis.logWarningSC("AMBIENT " + hpu +
                        " Sensor Type - " + sensorTypenum);
                } else {
                    if (sensorPart == SensorTag.PART_CHEETAH) {
                        Chassis.logWarningSC("CORE " + hpu +
                            " Sensor Part - " + sensorPartnum);
                    }
                }
                Chassis.logWarningSC(db[i].toString());
            }

            // Only PART_CHEETAH sensors are written, each into record slot sensorPartnum+1, so
            // partnum 0 goes to slot 1; slot 0 receives the SC ambient value after the loop.
            if (sensorPart == SensorTag.PART_CHEETAH) {

                // update Fru record with new temperature
                hpu.updateTemperatureRec(sensorPartnum+1, t);
            }
        }

        // Written even when the board has no Cheetah sensors, and 0 when getScAmbientTemperature
        // found no ambient readings.
        hpu.updateTemperatureRec(0, scTemp);
    }

    /**
     * Returns the record's live database Vector, not a copy. Element 0 is the pseudo
     * constantsChanged entry, the rest are DataPoints in insertion order, and it changes under the
     * caller whenever devices are added or removed.
     */
    public static Vector outputHpu( Hpu hpu ) {
        HpuData hd= findHpu( hpu,false );
        if (hd==null) return null;
        return hd.database;
    }

    /**
     * Returns the same live Vector as outputHpu, found by pseudo-entry key and filtered by
     * isAvailable for the domain; null if there is no match.
     */
    public static Vector getDomainHpu( int hpuKey, Domain dom ) {
        HpuData hd= findHpu( hpuKey, dom );
        if (hd==null) return null;
        return hd.database;
    }

    /**
     * Returns one slot per table index, in table order: the Hpu's pseudo-entry key if the domain
     * may see it, else 0. Empty table slots also give 0, so 0 means no visible Hpu. The array is
     * sized before the null-domain check throws.
     */
    public static int[] getDomainKeys( Domain dom ) {
        int nhd = hpus.length();
        int result[] = new int[nhd];
        int hu_key;
        if ( dom == null ) {
            throw new IllegalParameterException("domain == null");
        }
        for (int i = 0; i < nhd; i++ ) {
            HpuData hd=(HpuData)hpus.elementAt(i);
            if (hd == null) {
                result[i] = 0;
            } else {
                VariableConstantData vcd =
                    ((VariableConstantData)hd.database.elementAt(0));
                Domain domain = vcd.object.getDomain();
                hu_key = vcd.getKey();
                // The direct domain match is a shortcut: isAvailable returns true for any
                // non-L1Hpu, so only L1Hpu units can be hidden from a domain.
                if (domain == dom) {
                    result[i] = hu_key;
                } else {
                    if (isAvailable(vcd.object,dom)) {
                        result[i] = hu_key;
                    } else {
                        result[i] = 0;
                    }
                }
            }
        }
        return result;
    }
    /**
     * Every Hpu except an L1Hpu is available to all domains. An L1Hpu assigned to a domain is
     * available only to that domain. An unassigned one is available when the domain's
     * isControllable accepts its slot, so domain must be non-null in that case.
     */
    public static boolean isAvailable(Hpu hpu,Domain domain) {
        boolean result = true;
        if (hpu instanceof L1Hpu) {
            L1Hpu l1h = (L1Hpu)hpu;
            Domain assignedd = Domain.isAssignedTo(l1h.slot);
            if (assignedd == null) {
                result = domain.isControllable(l1h.slot);
            } else {
                result = (assignedd == domain);
            }
        }
        return result;
    }

    public static void unregisterBoardDevices(Hpu hpu) {

        // Strips every registered sensor from the board but keeps its record and index-0 pseudo
        // entry, so fresh devices can be registered later; the assertions check the pseudo entry
        // before and after.
        HpuData hd = findHpu(hpu, false);
        if (hd == null) {
            Chassis.logErrorSC( "Hpu (" + hpu +
                                ") not found to update a device" );
            return;
        }
        assertIsPseudo("EnvironmentalDB.unregisterBoardDevices: ", (DataPoint) hd.database.elementAt(0), "pre-hpuData", 0);

        hd.removeDevices();

        assertIsPseudo("EnvironmentalDB.unregisterBoardDevices: ",
            (DataPoint) hd.database.elementAt(0), "post-hpuData", 0);
    }

    /**
     * Dump the output and grid currents.
     */
    public static void dumpCurrents() {

        // Averages 10 readings of output channels 0 and 1 on every power supply found in the tree.
        // Channel 0 of slots 0 to 2 adds to Grid0, channel 0 of higher slots to Grid1, and channel
        // 1 of every supply to Aux. A slot-1 supply reading 1205 ten times on channel 0 adds 1205
        // to grid0Accum, printed as 12.05.
        int i;
        int index;

        int grid0Accum = 0;
        int grid1Accum = 0;
        int auxAccum = 0;

        int sum0 = 0;
        int sum1 = 0;

        int numCabs = 6;
        int numSamples = 10;

        // This local PsHpu array hides the static hpus table within the method.
        PsHpu[] hpus;
        PsHpu hpu;

        hpus = (PsHpu[])TreeHelper.getTypeArray("PsHpu");

        for (index = 0; index < hpus.length; index++) {

            hpu = hpus[index];
            int slot = hpu.slot;
            sum0 = sum1 = 0;

            if (slot < 3) {
                try {
                    for (i = 0; i < numSamples; i++) {
                        sum0 += hpu.getOutputCurrent(0);
                        sum1 += hpu.getOutputCurrent(1);
                    }

                    // Integer division truncates each per-supply average; a sum of 12057 over 10
                    // samples adds 1205.
                    grid0Accum += (sum0/numSamples);
                    auxAccum += (sum1/numSamples);
                }
                catch (HpuFailedException ex) {
                    // A failing supply is logged and contributes nothing. If the failure comes on
                    // a later sample, the partial sums are discarded with it, because they are
                    // only added after the loop.
                    Chassis.logErrorSCProc("dumpCurrents(): " + ex );
                }
            } else {
                try {
                    for (i = 0; i < numSamples; i++) {
                        sum0 += hpu.getOutputCurrent(0);
                        sum1 += hpu.getOutputCurrent(1);
                    }

                    grid1Accum += (sum0/numSamples);
                    auxAccum += (sum1/numSamples);
                }
                catch (HpuFailedException ex) {
                    Chassis.logErrorSCProc("dumpCurrents(): " + ex );
                }
            }
        }

        // Dump the values to the system console.
        Chassis.logNoticeSC("Grid0 = " + (grid0Accum/100.0));
        // The totals are in hundredths, hence the division by 100.0 for display.
        Chassis.logNoticeSC("Grid1 = " + (grid1Accum/100.0));
        Chassis.logNoticeSC("Aux   = " + (auxAccum/100.0));
    }

    /**
     * Assert that datapoint is a pseudo DataPoint.
     */
    public static void assertIsPseudo( String fileName, DataPoint id, String idName, int index ) {
        // A pseudo entry is a VariableConstantData that is the very constantsChanged object of the
        // Hpu it belongs to; identity is compared, not equality.
        Assert.assert__2( id instanceof VariableConstantData, (fileName + "Hpu (" + id.object + ") " + idName + "[" + index + "] not pseudo: " + id ));
        Assert.assert__2( ( id == id.object.constantsChanged ), (fileName + idName + "[" + index + "] not pseudo for Hpu (" +
                                                              id.object + "): " + id ));
    }

    /**
     * Assert that two datapoints came from the same Hpu object.
     */
    public static void assertSameHpu (String fileName, DataPoint id1, String idName, int idOffset, int index, DataPoint id2) {

        // id1 must always be the pseudo entry. With idOffset 0 that is the whole check, and id2 is
        // not examined.
        assertIsPseudo( fileName, id1, idName, index );
        if (idOffset == 0) return;
        // Otherwise id2 must be a real sensor of the same Hpu object, and its tag must carry the
        // same Hpu type and slot as id1's tag. The messages print index and idOffset+index to
        // locate each point.
        Assert.assert__2( ! (id2 instanceof VariableConstantData ), (fileName + "Hpu (" + id2.object + ") " + idName + "[" + (idOffset + index) +
                                                                  "] unexpected pseudo-sensor: " + id2));
        Assert.assert__2( (id1.object == id2.object), (fileName + "different Hpus ..." + Msg.eol +
                                                    " Hpu (" + id2.object + ") " + idName + "[" + (idOffset + index) + "]:" + id2 + Msg.eol +
                                                    " Hpu (" + id1.object + ") " + idName + "[" + (0 + index) + "]:" + id1));
        long tag1 = id1.getTag();
        long tag2 = id2.getTag();
        Assert.assert__2( (SensorTag.getHpuType( tag2 ) == SensorTag.getHpuType( tag1 )) &&
                     (SensorTag.getHpuSlot( tag2 ) == SensorTag.getHpuSlot( tag1 )),
                     (fileName + "different hpu_type/slot Tags ..." + Msg.eol +
                     " Tag=0x" + Long.toHexString( tag2 ) + " Hpu (" + id2.object + ") " + idName + "[" + (idOffset + index) + "]:" + id2 + Msg.eol +
                     " Tag=0x" + Long.toHexString( tag1 ) + " Hpu (" + id1.object + ") " + idName + "[" + (0 + index) + "]:" + id1));
    }


    /**
     * Set the limits and margined nominal of every sensor of the given
     * type on the board.
     */
    public static void setLimits(Hpu hpu,
                                 int sensType,
                                 int lowLimit,
                                 int lowWarning,
                                 int highWarning,
                                 int highLimit,
                                 int nominal){
        // Applies one set of limits and marginedNominal to every sensor of sensType on the board,
        // reading the points fresh from GlobalApi. An exception there is logged and nothing
        // changes.
        DataPoint[] db = null;

        try {
            db = GlobalApi.getBoardEnvironmentals(hpu, 0);
        }
        catch (Exception ex) {
            Chassis.logErrorSC("EnvironmentalDB.setLimits: " + ex );
            return;
        }

        for (int i = 0; i < db.length; i++) {
            int curSensType = SensorTag.getSensorType(db[i].getTag());
            if ( curSensType != sensType ) continue;
            // The four limits go in low-to-high order: absolute low, low warning, high warning,
            // absolute high.
            db[i].setLimits(lowLimit,lowWarning,highWarning,highLimit);
            db[i].marginedNominal = nominal;
        }
    }

    public static void setLimit(DataPoint dp,
                                int lowLimit,
                                int lowWarning,
                                int highWarning,
                                int highLimit,
                                int nominal){

        // A null point is logged and ignored, so a null result from getDataPoint can be passed
        // straight in.
        if (dp == null) {
            Chassis.logErrorSC("DataPoint object not found");
            return;
        }
        dp.setLimits(lowLimit,lowWarning,highWarning,highLimit);
        dp.marginedNominal = nominal;
    }

    /**
     * Utility to set an HPU's various environmentals to limits that can
     * be used for margining and plus/minus conditions.
     */
    public static void marginLimits(Hpu hpu, int type, int margining){
      if (hpu == null) Chassis.logErrorSC("EnvironmentalDB.marginLimits: null Hpu");

      // margining 1 lowers the nominal by 5% and 2 raises it by 5%; any other value keeps it. Only
      // the 1.5, 2.5 and 3.3 volt types have nominals here, expressed in hundredths of a volt.
      double factor;
      switch (margining) {
        case 1:
          factor = 0.95; // nominal minus 5%
          break;
        case 2:
          factor = 1.05; // nominal plus 5%
          break;
        default:
          factor = 1.00; // nominal, margining was ON or an out-of-band value
          break;
      }
      int nominal;
      switch (type) {
        case SensorTag.TYPE_1_5_VDC:
          nominal = (int)(150.0 * factor);
          break;
        case SensorTag.TYPE_3_3_VDC:
          nominal = (int)(330.0 * factor);
          break;
        case SensorTag.TYPE_2_5_VDC:
          nominal = (int)(250.0 * factor);
          break;
        default:
          Chassis.logErrorSC("EnvironmentalDB.marginLimits: Type not supported at this time");
          return;
      }

      // The limits are plus or minus 10% (absolute) and plus or minus 5% (warning) of the chosen
      // nominal, each truncated. For 3.3 V with margining 1, nominal is 313 (from 313.5), then
      // 281, 297, 328 and 344.
      int ag = (int)(nominal*0.90);
      int yg = (int)(nominal*0.95);
      int yr = (int)(nominal*1.05);
      int ar = (int)(nominal*1.10);
      EnvironmentalDB.setLimits(hpu, type,
                                       ag,
                                       yg,
                                       yr,
                                       ar,
                                       nominal );
    }

    /**
     * Utility to set a single data point to limits that can
     * be used for margining and plus/minus conditions.
     */
    public static void marginLimitLevel(Hpu hpu, DataPoint dp, int type, int marginLevel){

      // Uses the same factor mapping as marginLimits, but applies it to the DataPoint's own
      // nominal field, so any voltage type accepted by marginLimit can be margined.
      double factor;
      switch (marginLevel) {
        case 1:                     // MINUS
          factor = 0.95; // nominal minus 5%
          break;
        case 2:                     // PLUS
          factor = 1.05; // nominal plus 5%
          break;
        default:
          factor = 1.00; // nominal, margining was ON or an out-of-band value
          break;
      }

      // Example: nominal 500 at level 2 gives 525 before marginLimit computes the bands.
      EnvironmentalDB.marginLimit(hpu, dp, type,
                                  (int)(dp.nominal * factor) );
    }

    public static void marginLimit(Hpu hpu, DataPoint dp, int type, int nominal){

      if (hpu == null) Chassis.logErrorSC("EnvironmentalDB.marginLimit: null Hpu");

      // Only voltage types pass; current, temperature and fan points are logged and left
      // unchanged.
      switch (type) {
        case SensorTag.TYPE_1_5_VDC:
        case SensorTag.TYPE_1_8_VDC:
        case SensorTag.TYPE_3_3_VDC:
        case SensorTag.TYPE_5_VDC:
        case SensorTag.TYPE_12_VDC:
        case SensorTag.TYPE_48_VDC:
        case SensorTag.TYPE_2_5_VDC:
          break;
        default:
          Chassis.logErrorSC("EnvironmentalDB.marginLimit: Type not supported at this time");
          return;
      }

      // Same truncated 5% and 10% bands as marginLimits. Nominal 525 gives 472, 498, 551 and 577.
      int ag = (int)(nominal*0.90);
      int yg = (int)(nominal*0.95);
      int yr = (int)(nominal*1.05);
      int ar = (int)(nominal*1.10);
      setLimit(dp,
              ag,
              yg,
              yr,
              ar,
              nominal );
    }

    /**
     * Utility to return a specific DataPoint on a board.
     */
    public static DataPoint getDataPoint(Hpu hpu,
                                 int sensType,
                                 int sensPart,
                                 int partNum,
                                 int typeNum) {

      // Convenience form that logs every failure.
      return getDataPoint(hpu,
          sensType,
          sensPart,
          partNum,
          typeNum,
          true // emit warning
          );
    }

    public static DataPoint getDataPoint(Hpu hpu,
                                 int sensType,
                                 int sensPart,
                                 int partNum,
                                 int typeNum,
                                 boolean emitWarning) {

      // Returns null on each failure: no environmentals, an exception while reading them, a tag
      // that cannot be encoded, or no exact tag match. emitWarning only controls the logging.
      long sensorTag;
      long tag;
      DataPoint[] db = null;
      try {
        db = GlobalApi.getBoardEnvironmentals(hpu, 0);
        if (db == null) return null;
      }
      catch (Exception ex) {
          if (emitWarning) {
              Chassis.logErrorSC("EnvironmentalDB.getDataPoint: " + ex );
          }
          return null;
      }

      // Load sensorTag
      try {
        // The tag is built from the Hpu and the four sensor fields, then compared for exact
        // equality with each board point in order; the first match is returned.
        sensorTag = SensorTag.encodeTag(hpu, sensType, sensPart, partNum, typeNum);
      }
      catch (IllegalSensorTagException ex) {
          if (emitWarning) {
              Chassis.logErrorSC("EnvironmentalDB.getDataPoint: " + ex );
          }
          return null;
      }

      for (int i = 0; i < db.length; i++) {
        tag = db[i].getTag();
        if ( sensorTag == tag ) {
        return db[i];
        }
      }

      if (emitWarning) {
          Chassis.logErrorSC("EnvironmentalDB.getDataPoint: DataPoint object not found");
      }
      return null;
    }

    /**
     * Set the ignore flag of every data point of a sensor type
     * (-1 for all types) on the board.
     * This flag is independent of the failed flag and sets
     * the device to not be polled until the flag is reset.
     */
    public static void ignoreDataPointType(Hpu hpu, int sensor, boolean ignore) {

        if (hpu == null) {
            Chassis.logErrorSC(
                "EnvironmentalDB.ignoreDataPointType: null Hpu");
        }

        // Reads the board's points and sets or clears the ignore flag on each one of the requested
        // type; -1 matches every type.
        DataPoint[] db = null;
        try {
            db = GlobalApi.getBoardEnvironmentals(hpu, 0);
        } catch (Exception ex) {
            Chassis.logErrorSC(
               "EnvironmentalDB.ignoreDataPointType: " + ex);
            return;
        }

        for (int i = 0; i < db.length; i++) {
            DataPoint dp = db[i];

            /*
             * if sensor == -1 then set the global ignore flag
             */
            if (sensor != -1) {
                    if (SensorTag.getSensorType(
                            dp.getTag()) != sensor) continue;
            }

            // Locks the point as the poll methods do, so the flag cannot change while a poll holds
            // the point.
            synchronized (dp) {
                dp.setIgnore(ignore);
            }
        }
    }

    /*
     * Averages the ambient temperature sensors of all SCs and corrects
     * the result for the chassis type.
     */
    private static float getScAmbientTemperature() {

        // Sums every board-part and SC-part temperature sensor across all registered SCs and
        // divides by the sensor count, so each sensor weighs equally rather than each SC. Readings
        // of 30, 31 and 35 give 32.
        float temp = 0.0f;
        float t = 0.0f;
        int num_temps = 0;
        DataPoint[] db = null;

        for(int i = 0; i < scs.size(); i++ ) {
            HpuData hd;
            if ( (hd = (HpuData)scs.elementAt(i)) == null ) {
                continue;
            }
            Hpu hpu = hd.hpu;
            try {
                // Each SC's read permit is held while its points are read; an interrupted wait
                // skips that SC's readings.
                hpu.getReadPermit();
                db = GlobalApi.getBoardEnvironmentals(hpu, 0);
                if (db == null) {
                    return 0.0f;
                }

                for (int j = 0; j < db.length; j++) {
                    DataPoint dp = db[j];

                    long tag = dp.getTag();
                    if (SensorTag.getSensorType(tag) != SensorTag.TYPE_TEMPERATURE) continue; // temperature

                    int sensPart = SensorTag.getSensorPart(tag);
                    if ( (sensPart == SensorTag.PART_BOARD) ||
                            (sensPart == SensorTag.PART_SC) ) {
                        num_temps++;
                        // all temperatures are in 100ths of a degree
                        temp += (float)DataPoint.dePrecise(dp.getRawValue(), DataPoint.SCALE_TEMPERATURE);
                    }
                }
            } catch (InterruptedException e) {
            } finally {
                hpu.dropReadPermit();
            }
        }

        // With no ambient readings the result stays 0. Otherwise a fixed number of degrees is
        // subtracted for three chassis type codes, and other chassis types keep the plain average.
        if ( num_temps > 0 ) {
            t = temp/num_temps;

            switch (Chassis.getInstance().getType() ) {

                case 1793:

                    t -= 14;
                    break;

                case 1794:

                    t -= 9;
                    break;

                case 1795:

                    t -= 4;
                    break;

                default:
                    break;

            }
        }
        return t;
    }

    /*
     * set the interval in seconds for when to update the ambient
     * temperature. Default is every 4 hours.
     */
    public static void setFruidInterval(int update_interval) {
        // The argument is in seconds and is widened to long before multiplying, so large values do
        // not overflow int; 14400 seconds gives the 4-hour default. updateSeproms reads the field
        // on every check, so the change applies to all records at once.
        fruTickInterval = Clock.ms2ticks(((long) update_interval)*1000);
    }

    /*
     * get the interval in ms for when to update the ambient
     * temperature.
     */
    public static long getFruidInterval() {
        // Converts back through Clock, so the result is in milliseconds, not the seconds accepted
        // by setFruidInterval.
        return Clock.ticks2ms(fruTickInterval);
    }


    /**
     * A registered device: the object to poll, its priority and the
     * parameter passed when polling it.
     */
    static class DeviceEntry {
        DeviceEntry( Object theobject, int the_priority, int theparm ) {
            object = theobject;
            priority = the_priority;
            parameter = theparm;
        }
        /**
         * The object that the poll method casts to VoltageMonitor, CurrentMonitor, Temperature or
         * FanHpu; the paired DataPoint's sensor type decides which poll method runs.
         */
        Object object;
        int priority;
        /**
         * Channel argument handed to getOutputVoltage, getOutputCurrent or getTemp; for the pseudo
         * entry it holds the constantsChanged key.
         */
        int parameter;
    }

    /**
     * Per-Hpu record of the registered devices and their data points.
     */
    private static class HpuData  extends Observable {

        /**
         * Also locks on constantsChanged and records a change. findHpu already holds that lock,
         * and Java monitors are reentrant, so this acquisition does not block.
         */
        HpuData( Hpu hpu ) {
            synchronized ( hpu.constantsChanged ) {
                try {
                    // Random.nextInt needs a positive bound, so fruTickInterval must be at least 1
                    // tick and fit in an int when a record is created. With an interval of 1000
                    // ticks and an offset of 300, the first updateSeproms write is due just over
                    // 700 ticks after creation.
                    Random rand = new Random();
                    this.hpu = hpu;
                    this.devices = new Vector();
                    this.database = new Vector();
                    // spread the first EEPROM updates of the Hpus over the interval
                    long offset = (long)rand.nextInt((int)fruTickInterval);
                    this.lastTick = Clock.getTick()-offset;
                    // timeStamp is wall-clock time used only by toString; lastTick is the clock
                    // tick used for scheduling.
                    this.timeStamp = System.currentTimeMillis();
                } finally {
                    hpu.constantsChanged.recordChange();
                }
            }
        }

        Hpu hpu;
        /**
         * devices and database are parallel: index i of each describes the same sensor, and every
         * insert and removal changes both together under constantsChanged.
         */
        Vector devices;
        Vector database;
        long lastTick;
        long timeStamp;

        void insertDevice( DeviceEntry e,DataPoint bk,boolean noisy ) {
            // The DataPoint must belong to this Hpu; this check keeps every entry from index 1 on
            // attached to the same Hpu object, which assertSameHpu expects.
            if (bk.object != hpu)
                throw new IllegalArgumentException(
                "HpuData.insertDevice: Hpu (" + hpu + ") is not (" +
                bk.object + "): " + bk.toString() );
            synchronized (hpu.constantsChanged) {
                // A duplicate is judged on polled object identity, tag and parameter. The same tag
                // with another object or parameter is accepted as a separate entry.
                if ( findDeviceIndex( e.object, bk.getTag(), e.parameter ) != -1 ) {
                    if (noisy) {Chassis.logErrorSC(
                        "Device " + SensorTag.toString(bk.getTag()) +
                        " already registered" );}
                    return;
                }

                // The insert itself is protected by hpu.constantsChanged.
                try {
                    devices.addElement(e);
                    database.addElement(bk);
                } finally {
                    hpu.constantsChanged.recordChange();
                }
            }
        }

        protected void removeDevice( Object o, long tag, int parm ) {
            synchronized ( hpu.constantsChanged ) {
                // A device that is not found is always logged here, unlike the not-found cases in
                // the outer class, which log only when noisy.
                int i = findDeviceIndex( o, tag, parm );
                if ( i == -1 ) {
                    Chassis.logErrorSC( "HpuData.removeDeviceDevice " + "not found (" + o + ", Tag=0x" +
                        Long.toHexString(tag) +
                        " {" + SensorTag.toString(tag) + "}, " + parm + ")" );
                    return;
                }
                removeDeviceAt( i );
            }
        }

        private void removeDevices() {
            synchronized ( hpu.constantsChanged ) {
                // Index 0 holds the Hpu's own pseudo entry and is kept.
                for (int i = devices.size()-1; i>= 1; i--) {
                    // Walking down from the end keeps the indices still to be removed valid after
                    // each removal.
                    removeDeviceAt( i );
                }
            }
        }

        private void removeDeviceAt( int i ) {
                // Callers hold hpu.constantsChanged.
                try {
                    // Both vectors lose the same index, so they stay aligned; recordChange in
                    // finally notes the change even if a removal throws.
                    devices.removeElementAt( i );
                    database.removeElementAt( i );
                } finally {
                    hpu.constantsChanged.recordChange();
                }
        }

        private int findDeviceIndex( Object o, long tag, int parm ) {
            for (int i=0; i<devices.size(); i++) {
                DeviceEntry e=(DeviceEntry)devices.elementAt(i);
                DataPoint bk=(DataPoint)database.elementAt(i);
                // Object identity, exact tag and parameter must all three match.
                if (e.object==o && bk.getTag()==tag && e.parameter==parm ) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Marks the data point failed so the device is no longer polled.
         */
        private void ignoreFaultyDevice( DataPoint dp, Exception ex ) {
            // Sets the DataPoint's failed flag, which is separate from the ignore flag managed by
            // ignoreDataPointType.
            dp.setFailed( true );
            Chassis.logErrorSC( hpu + " Device poll caused: " + ex );
            Chassis.logErrorSC( "Device will not be polled" );
        }

        /**
         * Builds a voltage message:
         * "Device voltage |msgtype| |slot| |msgtype2| |part| |type| Value: |value| |unit|"
         */
        private String voltageProblem( DataPoint dp, String msgtype, String msgtype2 ) {
            // Raw voltages are in hundredths, so a raw 330 prints as 3.3.
            return new String( "Device voltage " + msgtype + " " +
                dp.object.getSlotString() + " " + msgtype2 + " " +
                SensorTag.nameOfPart( dp.getTag() ) + " " +
                SensorTag.nameOfType( dp.getTag() ) +
                " Value: " +
                dp.getRawValue() / 100.0 + " " +
                SensorTag.nameOfUnit( dp.getTag() )
            );
        }

        // Protected on hpu.constantsChanged
        private void pollDevices() {
            // Holds the constantsChanged lock for the whole pass, so registration and removal on
            // this Hpu wait until it ends. Entries are visited in insertion order, and sensor
            // types without a case, such as TYPE_ENVDB, are passed over.
            synchronized ( hpu.constantsChanged ) {
                for (int i=0; i<devices.size(); i++) {

                    PowerCtl hpupow = null;
                    if (hpu instanceof PowerCtl)
                        hpupow = (PowerCtl)hpu;
                    // Power is checked before every device, so a power loss mid-pass stops the
                    // pass at once; a PowerCtl Hpu must also report getPower() true.
                    if (! hpu.hasPower() ||
                            (hpupow != null && ! hpupow.getPower())) {
                        break;
                    }
                    DeviceEntry e = (DeviceEntry)devices.elementAt(i);
                    DataPoint dp = (DataPoint)database.elementAt(i);
                    // Points flagged by shouldIgnore are skipped, and no measurement is recorded
                    // for them.
                    if ( dp.shouldIgnore() ) {
                        continue;
                    }
                    if (e == null || dp == null) {
                        continue;
                    }

                    // HpuFailedException comes from voltage and current reads, FailedHwException
                    // from temperature reads; both are handled the same way below.
                    try {
                        switch ( SensorTag.getSensorType(dp.getTag()) ) {
                        case SensorTag.TYPE_COOLING: // fan speed
                            try {
                                // Fan read errors are handled inside this case: the point is
                                // marked failed and a fan-failure event is posted once, guarded by
                                // alreadyWarned, instead of reaching the handlers below.
                                pollCooling(e, dp);
                            } catch ( FailedHwException ex ) {
                                ignoreFaultyDevice( dp, ex );
                                if (!dp.alreadyWarned) {
                                    dp.alreadyWarned = true;
                                    SysEvent ev = new SysEvent(dp.object,
                                                    SysEvent.EVENT_ENV,
                                                    SG_SENSOR_FAN_FAILURE,
                                                    null);
                                    dp.object.postEvent(ev);
                                }
                            }
                            break;
                        case SensorTag.TYPE_CURRENT: // current
                            pollCurrent(e, dp);
                            break;
                        case SensorTag.TYPE_TEMPERATURE: // temperature
                            pollTemperature(e, dp);
                            break;
                        case SensorTag.TYPE_1_5_VDC: // voltages
                        case SensorTag.TYPE_1_8_VDC:
                        case SensorTag.TYPE_3_3_VDC:
                        case SensorTag.TYPE_5_VDC:
                        case SensorTag.TYPE_12_VDC:
                        case SensorTag.TYPE_48_VDC:
                        case SensorTag.TYPE_2_5_VDC:
                            pollVoltage(e, dp);
                            break;
                        } // end switch
                    }
                    catch (HpuFailedException ex) {
                        if (! hpu.hasPower() ||
                                (hpupow != null && ! hpupow.getPower())) {
                            // Hpu dropped power while we were polling
                            // its devices; the device itself is not faulty.
                            break;
                        }

                        // A failed device does not prevent the polling
                        // of other devices on the same Hpu.
                        ignoreFaultyDevice( dp, ex );
                    }
                    catch (FailedHwException ex) {
                        if (! hpu.hasPower() ||
                                (hpupow != null && ! hpupow.getPower())) {
                            // Hpu dropped power while we were polling
                            // its devices; the device itself is not faulty.
                            break;
                        }

                        // A failed device does not prevent the polling
                        // of other devices on the same Hpu.
                        ignoreFaultyDevice( dp, ex );
                    }
                } // end for
            } // end synchronized
        }

        /**
         * Each reading is bracketed by startMeasurement and recordMeasurement under the point's
         * lock. On a read error, the no-argument recordMeasurement closes the measurement before
         * the exception goes to pollDevices. alreadyWarned makes the warning fire on change only:
         * one overlimit event when a reading first leaves tolerance, one underlimit event when it
         * returns.
         */
        private void pollVoltage(DeviceEntry e,DataPoint dp) throws HpuFailedException {
            VoltageMonitor a=(VoltageMonitor) e.object;
            synchronized(dp){
                dp.startMeasurement();
                try {
                    int value=a.getOutputVoltage(e.parameter);
                    dp.recordMeasurement(value);
                    if (! dp.alreadyWarned) {
                        if (! dp.isWithinTolerance()) {

                            /*
                             * For a CPU, read the value up to three
                             * times before warning.
                             */
                            if (e.object instanceof CpuSafariGroup) {
                                // CpuSafariGroup readings get up to two more reads. If either is
                                // in tolerance, the method returns without warning, and that
                                // in-tolerance value stays recorded.
                                dp.startMeasurement();
                                value=a.getOutputVoltage(e.parameter);
                                dp.recordMeasurement(value);
                                if (dp.isWithinTolerance()) {
                                    return;
                                }
                                dp.startMeasurement();
                                value=a.getOutputVoltage(e.parameter);
                                dp.recordMeasurement(value);
                                if (dp.isWithinTolerance()) {
                                    return;
                                }
                            }
                            // Something is changed and needs attn!
                            Chassis.logErrorSC(voltageProblem( dp,
                                                               "problem:",
                                                               "abnormal state for device:" ));
                            // The event carries the sensor's tag as a one-element array, so
                            // receivers can tell which sensor crossed its limit.
                            Long[] tags = { new Long(dp.getTag()) };
                            SysEvent ev = new SysEvent(dp.object,
                                            SysEvent.EVENT_ENV, SG_SENSOR_OVERLIMIT,
                                            tags);
                            dp.object.postEvent(ev);
                            dp.alreadyWarned = true;

                        }
                    }
                    else {
                        // While warned, out-of-tolerance readings are recorded silently until one
                        // is back in tolerance.
                        if ( dp.isWithinTolerance() ) {
                            // Something was changed from the trouble state
                            // and needs attn!
                            Chassis.logErrorSC(voltageProblem( dp,
                                                               "stabilized:",
                                                               "normal operating state:" ));
                            Long[] tags = { new Long(dp.getTag()) };
                            SysEvent ev = new SysEvent(dp.object,
                                        SysEvent.EVENT_ENV, SG_SENSOR_UNDERLIMIT,
                                        tags);
                            dp.object.postEvent(ev);
                            dp.alreadyWarned = false;
                        }
                    }
                } catch ( HpuFailedException ex ) {
                    dp.recordMeasurement();
                    throw ex;
                }
            }
        }

        private void pollCurrent(DeviceEntry e,DataPoint dp) throws HpuFailedException {
            CurrentMonitor a=(CurrentMonitor) e.object;
            synchronized(dp){
                dp.startMeasurement();
                try {
                    // Averages ten back-to-back reads with integer division, so a sum of 12345
                    // records 1234. No tolerance check or event is raised for current.
                    int sum=0, value=0, samples=10;
                    for (int i=0;i<samples;i++) {
                        sum += a.getOutputCurrent(e.parameter);
                    }
                    value=sum/samples;
                    dp.recordMeasurement(value);
                } catch ( HpuFailedException ex ) {
                    dp.recordMeasurement();
                    throw ex;
                }
            }
        }

        private void pollTemperature(DeviceEntry e, DataPoint dp)
            throws FailedHwException {
            // Records the value, warns once on entering yellow and reports recovery, counts newly
            // over-temperature Hpus for update(), and at red level picks a shutdown action by Hpu
            // class.
            Temperature t=(Temperature) e.object;
            synchronized(dp){
                dp.startMeasurement();
                try {
                    // at temperatures above 127c temperature data
                    // from device is junk so keep trying to read value.
                    int value=t.getTemp(e.parameter);
                    // number of 100 msec delays to allow the device
                    // to cool down before giving up
                    int maxCooldownTimeDelay = 30;
                    // 12700 is 127 degrees in hundredths. The read is retried every 100 ms up to
                    // 30 times, about 3 seconds, and the last value is recorded even if it never
                    // drops below.
                    if ( value >= 12700 ) {
                        for ( int j = 0; j < maxCooldownTimeDelay; j++) {
                            try {
                                Thread.sleep( 100 ); // 100 msecs
                            } catch ( InterruptedException excp ) {
                                // do nothing. just keep trying
                            }
                            value=t.getTemp(e.parameter);
                            if ( value < 12700 ) {
                                // yeah, we got a good value
                                break;
                            }
                        }
                    }
                    dp.recordMeasurement(value);

                    // setHpuOverTemp(true) is called on every yellow or worse reading, but
                    // overTempCnt grows only when it returns true; update() checks the count at
                    // the end of the pass.
                    if (dp.getCondition() >= DataPoint.HI_YELLOW) {
                        if ( dp.object.setHpuOverTemp(true) )
                        {
                            overTempCnt++;
                        }
                        // The log lines, the overlimit event and an SNMP temperature event go out
                        // once per excursion, guarded by alreadyWarned.
                        if (! dp.alreadyWarned ) {
                            // Something is changed and needs attn!
                            Chassis.logErrorSC(Msg.getMessage
                                               ("EnvironmentDB.problem.1",
                                                new Object[] {
                                                    dp.object.getSlotString(),
                                                    Integer.toString(dp.dePrecise(dp.getHighLimit(), DataPoint.SCALE_TEMPERATURE))
                                                }
                                                ));
                            Chassis.logErrorSC(Msg.getMessage
                                               ("EnvironmentDB.deviceTemp",
                                                new Object[]{
                                                    SensorTag.nameOfPart( dp.getTag() ),
                                                    SensorTag.nameOfType( dp.getTag() ),
                                                    Integer.toString(dp.dePrecise(dp.getRawValue(), DataPoint.SCALE_TEMPERATURE)),
                                                    SensorTag.nameOfUnit( dp.getTag() )
                                                }
                                                ));
                            Chassis.logErrorSC(Msg.getMessage
                                               ("EnvironmentDB.problem.2"));

                            Long[] tags = { new Long(dp.getTag()) };
                            SysEvent ev = new SysEvent(dp.object,
                                                       SysEvent.EVENT_ENV, SG_SENSOR_OVERLIMIT,
                                                       tags);
                            dp.object.postEvent(ev);

                            SysEvent ev2 = new SysEvent(dp.object,
                                                        SysEvent.EVENT_SNMP_TEMP,
                                                        1);
                            dp.object.postEvent(ev2);
                            dp.alreadyWarned = true;
                        }
                    }
                    else {
                        // Recovery is reported only after an earlier warning; it clears the flag
                        // and the Hpu's over-temperature state.
                        if ( dp.alreadyWarned ) {
                            // Something was changed from the trouble state
                            // and needs attn!
                            Chassis.logErrorSC(Msg.getMessage("EnvironmentDB.recover.1",new Object[] {
                            dp.object.getSlotString()
                            }));
                            Chassis.logErrorSC(Msg.getMessage("EnvironmentDB.recover.2"));

                            Chassis.logErrorSC(Msg.getMessage("EnvironmentDB.deviceTemp",
                                new Object[]{
                                    SensorTag.nameOfPart( dp.getTag() ),
                                    SensorTag.nameOfType( dp.getTag() ),
                                    Integer.toString(dp.dePrecise(dp.getRawValue(), DataPoint.SCALE_TEMPERATURE)),
                                    SensorTag.nameOfUnit( dp.getTag() )
                                }));

                            Long[] tags = { new Long(dp.getTag()) };
                            SysEvent ev = new SysEvent(dp.object,
                                        SysEvent.EVENT_ENV, SG_SENSOR_UNDERLIMIT,
                                        tags);
                            dp.object.postEvent(ev);

                            dp.alreadyWarned = false;
                            dp.object.setHpuOverTemp(false);
                        }
                    }


                    // In oven IGNORE mode the warning logic above still runs, but the red-level
                    // handling below is skipped.
                    if(Ovenmode.getMode()== Ovenmode.IGNORE){
                        // no shutdowns while in oven test mode
                        return;
                    }

                    // Red level: the action depends on the Hpu's class, checked in this order.
                    // ScHpu and PsHpu are reported as not powerable off, RepeaterHpu is queued for
                    // shutdown, other PowerCtl units are only logged, and a non-PowerCtl is
                    // reported as not powerable off.
                    if (dp.getCondition() >= DataPoint.HI_RED) {

                        Chassis.logErrorSC(Msg.getMessage
                                           ("EnvironmentDB.shutdown.1"
                                            ,new Object[] {
                                                dp.object.getSlotString(),
                                                Integer.toString(dp.dePrecise(dp.getHighLimit(), DataPoint.SCALE_TEMPERATURE))
                                            }
                                            ));
                        Chassis.logErrorSC(Msg.getMessage
                                           ("EnvironmentDB.deviceTemp"
                                            ,new Object[] {
                                                SensorTag.nameOfPart( dp.getTag() ),
                                                SensorTag.nameOfType( dp.getTag() ),
                                                Integer.toString(dp.dePrecise(dp.getRawValue(), DataPoint.SCALE_TEMPERATURE)),
                                                SensorTag.nameOfUnit( dp.getTag() )
                                            }
                                           ));
                        Chassis.logErrorSC(Msg.getMessage
                                           ("EnvironmentDB.problem.2"));

                        if (dp.object instanceof PowerCtl) {
                            if (dp.object instanceof ScHpu) {
                                Chassis.logErrorSC(Msg.getMessage
                                       ("EnvironmentDB.cannotPowerOff"
                                        ,new Object[] {
                                            dp.object.getSlotString()
                                        }));
                                // Setting alreadyWarned suppresses the yellow warning on later
                                // polls while the reading stays high; the red-level messages
                                // repeat on each poll.
                                dp.alreadyWarned = true;
                                return;
                            }
                            if (dp.object instanceof RepeaterHpu) {
                                // The power-off itself is left to EnvironmentalThread's queue.
                                // Clearing alreadyWarned and the over-temperature state lets a
                                // later high reading warn afresh.
                                addToShutdownQueue( dp.object );
                                dp.alreadyWarned = false;
                                dp.object.setHpuOverTemp(false);

                                Long[] tags = { new Long(dp.getTag()) };
                                SysEvent ev = new SysEvent(dp.object,
                                    SysEvent.EVENT_ENV, SG_SENSOR_SHUTDOWN,
                                    tags);
                                dp.object.postEvent(ev);
                            }
                            else if (dp.object instanceof PsHpu) {
                                dp.alreadyWarned = true;
                                Chassis.logErrorSC(Msg.getMessage
                                       ("EnvironmentDB.cannotPowerOff"
                                        ,new Object[] {
                                            dp.object.getSlotString()
                                        }));
                            }
                            else {
                                Chassis.logErrorSC("Don't know how to shut " +
                                    dp.object.getSlotString() + " down.");
                            }
                        }
                        else {
                            Chassis.logErrorSC(Msg.getMessage
                                   ("EnvironmentDB.cannotPowerOff"
                                    ,new Object[] {
                                        dp.object.getSlotString()
                                    }));
                        }
                    } // if (failure)
                } catch ( FailedHwException ex ) {
                    dp.recordMeasurement();
                    throw ex;
                }
            }
        }

        private void addToShutdownQueue( Hpu hpu ) {
              // Delegates to EnvironmentalThread's static shutdown queue.
              EnvironmentalThread.addToShutdownQueue( hpu );
        }

        /**
         * Records 0 for a fan that is not powered up, -1 for a fan judged failed, and the measured
         * speed otherwise. Failure is reported once: alreadyWarned and the FanHpu's hasFailed flag
         * are set, an event is posted, and the fan's test status becomes FAILED_TEST.
         */
        private void pollCooling(DeviceEntry e,DataPoint dp) throws FailedHwException {
            FanHpu a = (FanHpu) e.object;

            synchronized(dp){
                dp.startMeasurement();
                try {
                    int value=0;

                    // Poll the fan to see if it has failed, so we can catch any
                    // failures that aren't caught at power up/repair

                    if (! PowerManager.isFanPoweredup(a)) {
                        dp.recordMeasurement(0);
                        return;
                    }

                    value = a.getFanSpeed();
                    // A fan already marked failed, or one that is spinning
                    // while reporting a non-zero status, is treated as failed.
                    if ( ( a.getTestStatus() != TestStates.FAILED_TEST ) &&
                         ( ( value == 0 ) || ( a.getFanStatus() == 0 ) ) ){
                        // Within this branch, a non-zero speed on a fan that was warned clears
                        // alreadyWarned and hasFailed and posts a fan-OK event.
                        if ( ( value != 0) && dp.alreadyWarned ) {
                            // Ok the fan is working, but it was flagged as failed!!!
                            dp.alreadyWarned = false;
                            a.hasFailed = false;

                            Long[] tags = { new Long(dp.getTag()) };
                            SysEvent ev = new SysEvent(dp.object,
                                                       SysEvent.EVENT_ENV,
                                                       SG_SENSOR_FAN_OK,
                                                       tags);
                            dp.object.postEvent(ev);
                        }
                    } else {
                        if (! dp.alreadyWarned ) {

                            dp.alreadyWarned = true;  // Only warn once per failure.
                            // This a.hasFailed has nothing to
                            // do with DataPoint failed flag
                            a.hasFailed = true;       // Mark storage var
                            SysEvent ev = new SysEvent(dp.object,
                                            SysEvent.EVENT_ENV, SG_SENSOR_FAN_FAILURE,
                                            null);
                            dp.object.postEvent(ev);
                            a.setTestStatus( TestStates.FAILED_TEST );
                        }
                        // -1 is recorded for a failed fan, which readers can tell apart from the 0
                        // of an unpowered fan.
                        value = -1;
                    }
                    dp.recordMeasurement(value);
                } catch ( FailedHwException ex ) {
                    dp.recordMeasurement();
                    // A read error also marks the fan FAILED_TEST before the exception reaches the
                    // fan case in pollDevices.
                    a.setTestStatus( TestStates.FAILED_TEST );
                    throw ex;
                }
            }
        }

        /**
         * Shows the wall-clock time of creation or of the last EEPROM write by updateSeproms.
         */
        public String toString(){
            Date d = new Date( timeStamp );
            return "Hpu - " + hpu + " lastUpdate - " + d;
        }
    }

}
