/*
 * Holds system usage counters in a 20-byte layout: 4-byte ints at offsets 0, 4 and 8, 2-byte
 * shorts at 12 and 14, and a 4-byte int at 16. recover and flush read and write these fixed
 * offsets, and display formats the counters, with getElapsedTime turning the stored power-on total
 * into days, hours and minutes. writeRecord raises the update counter before each write.
 */
package sun.serengeti.seprom.records;

import java.util.Date;

import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.DeviceErrorException;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

/**
 * Contains the usage statistic of the system.
 */
public class SepromUsage extends SepromRecord {

    public int updates;
    public int lastPowerOn;
    public int totErrors;
    public short totInserts;
    public short totPowerOns;
    /**
     * Total powered-on time in minutes; getElapsedTime multiplies it by 60 to get seconds.
     */
    public int totPowerOnTime;

    private static final int USG_UPDATE_OFF = 0;
    private static final int USG_LAST_PWR_OFF = 4;
    private static final int USG_ERRORS_OFF = 8;
    private static final int USG_INSERTS_OFF = 12;
    private static final int USG_PWR_ONS_OFF = 14;
    private static final int USG_PWR_ONTIME_OFF = 16;

    public SepromUsage() throws SepromException {
        super(TagRegistry.tagUsage);
        totPowerOnTime = 0;
        totErrors = 0;
        lastPowerOn = 0;
        updates = 0;
        totPowerOns = 0;
        totInserts = 0;
    }

    public SepromUsage(Place p, long tag, byte[] buf, int offset)
        throws SepromException {

        super(p, tag, buf, offset);

        if (tag != TagRegistry.tagUsage) {
            throw new SepromException("SepromUsage(constructor): Invalid record " +
                SpFmtPrint.printLong("%02x", tag));
        }
    }

    public SepromUsage(RecordInfo record) {
        super(record);
    }

    public void recover(byte[] buf, int offset) {
        updates = SepromData.getInt(buf, offset+USG_UPDATE_OFF);
        lastPowerOn = SepromData.getInt(buf, offset+USG_LAST_PWR_OFF);
        totErrors = SepromData.getInt(buf, offset+USG_ERRORS_OFF);
        totInserts = SepromData.getShort(buf, offset+USG_INSERTS_OFF);
        totPowerOns = SepromData.getShort(buf, offset+USG_PWR_ONS_OFF);
        totPowerOnTime = SepromData.getInt(buf, offset+USG_PWR_ONTIME_OFF);
    }

    public String display() {
        // lastPowerOn holds seconds since the epoch; widening to long before multiplying by 1000
        // keeps the millisecond value from overflowing an int.
        Date date = new Date(
            ((long) lastPowerOn) * 1000);
        return Msg.eol +
            "    Updates = " + updates + " Inserts = " + totInserts +
            " Powerons = " + totPowerOns + " Errors = " + totErrors + Msg.eol +
            "    Last PowerOn at " + date +
            Msg.eol + "    Total time spent powered on = " +
            getElapsedTime();
    }


    public String getElapsedTime() {
        String time = "";
        // Long arithmetic means 60 times a large minute count cannot overflow.
        long delta = 60L * totPowerOnTime;
        int days = 0;
        int hours = 0;
        int minutes = 0;
        long seconds = 0;

        if (delta == 0) {
            return "0 seconds";
        }

        // Example: totPowerOnTime 1501 gives delta 90060 s, which is 1 day; the remainder 3660
        // gives 1 hour; the remainder 60 gives 1 minute, leaving 0 seconds. The result is "1 day 1
        // hour 1 minute " with a trailing space.
        days = (int) (delta / (60*60*24));
        delta = delta % (60*60*24);
        hours = (int) (delta / (60*60));
        delta = delta % (60*60);
        minutes = (int) (delta / 60);
        delta = delta % 60;
        seconds = delta;

        // update "time" string
        // days
        if (days == 1) {
            // Each unit uses singular or plural wording, and a unit whose value is zero is left
            // out.
            time += "1 day ";
        } else if (days > 1) {
            time += days + " days ";
        }

        // hours
        if (hours == 1) {
            time += "1 hour ";
        } else if (hours > 1) {
            time += hours + " hours ";
        }

        // minutes
        if (minutes == 1) {
            time += "1 minute ";
        } else if (minutes > 1) {
            time += minutes + " minutes ";
        }

        // seconds
        if (seconds == 1) {
            time += "1 second";
        } else if (seconds > 1) {
            time +=  seconds + " seconds";
        }

        return time;
    }


    public void flush(byte[] buf, int offset) {
        // putVar writes each value at the width the layout gives it: 4 bytes for the ints and 2
        // for the two shorts.
        SepromData.putVar(updates, buf, offset+USG_UPDATE_OFF, 4);
        SepromData.putVar(lastPowerOn, buf, offset+USG_LAST_PWR_OFF, 4);
        SepromData.putVar(totErrors, buf, offset+USG_ERRORS_OFF, 4);
        SepromData.putVar(totInserts, buf, offset+USG_INSERTS_OFF, 2);
        SepromData.putVar(totPowerOns, buf, offset+USG_PWR_ONS_OFF, 2);
        SepromData.putVar(totPowerOnTime, buf, offset+USG_PWR_ONTIME_OFF, 4);
    }

    public void writeRecord() throws SepromException, DeviceErrorException {
        // The count is raised before the superclass write is called, so the new value is already
        // set when that write runs.
        updates++;
        super.writeRecord();
    }
}
