/*
 * Serves the read-only attributes of one power supply row in the SNMP table, reading each value
 * from the wrapped PsHpu when the getter runs. Every getter declared by PsEntryMBean first calls
 * checkSecurity, so any SnmpStatusException from SecurityEvaluator.checkPlatformReadable stops the
 * read. Hardware failures are turned into placeholder values such as "unknown" or zeros instead of
 * errors. The row index is fixed at construction and exposed both as psIndex and as the
 * one-element index array that PowerSupplyImpl.checkForSlot returns.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

import sun.serengeti.FailedHwException;
import sun.serengeti.HpuFailedException;
import sun.serengeti.PsHpu;
import sun.serengeti.environ.DataPoint;
import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.seprom.FruTypes;

/**
 * This class specifies the Attributes of 
 * {@link sun.serengeti.snmp.PsEntryMeta}.
 *
 * @see PowerSupplyImpl
 */
public class PsEntryImpl implements PsEntryMBean, SnmpEntry {
   private final PsHpu psHpu;
   protected final Integer psIndex;
   private final int[] indexArray;

   public PsEntryImpl(PsHpu psHpu) {
    this.psHpu = psHpu;
    // power supply indexes are the slot offset by 300
    this.psIndex = new Integer(psHpu.slot + SlotEntryImpl.POWER_SUPPLY_OFFSET);
    // The single-element index array holds the same value as psIndex; it is built once, and the
    // same array is returned on every call.
    this.indexArray = new int[] { psIndex.intValue() };
   }

   public int[] getIndexArray()
   {
    return indexArray;
   }

   public String getPsPrimTemperature() throws SnmpStatusException {
    checkSecurity();
    DataPoint dp = EnvironmentalDB.getDataPoint(psHpu,
            11,
            0,
            3,
            0,
            false);
    // With no recorded data point the result is an empty string; otherwise the formatted entry is
    // wrapped as "1|...|".
    if (dp == null)
        return "";

    return "1|" + Util.formatTempEntry(dp) + '|';
   }

   public EnumPsLowHighInput getPsLowHighInput() throws SnmpStatusException {
    checkSecurity();
    try {
        if (psHpu.isLowLine())
            return new EnumPsLowHighInput("low");
        else
            return new EnumPsLowHighInput("high");
    } catch (FailedHwException e) {
        // A failed read of the input line is reported as "unknown" rather than as an SNMP error.
        return new EnumPsLowHighInput("unknown");
    }
   }

   public Integer getPsWattageUsed() throws SnmpStatusException {
    checkSecurity();
    try {
        // getOutputPower() is in hundredths of a watt and getMaxOutputPower() in watts, so the
        // integer quotient is the output as a whole percentage of the maximum.
        return new Integer (psHpu.getOutputPower() / psHpu.getMaxOutputPower());
    } catch (HpuFailedException e) {
        // Fake it
        return new Integer(0);
    }
   }

   /**
    * Formats a value held in hundredths as a string with two decimals: 4807 gives whole 48 and
    * frac 7, padded to "48.07"; 1250 gives "12.50".
    */
   public static String formatPsValue(int decimalShiftedValue) {
      int whole = decimalShiftedValue / 100;
      int frac = decimalShiftedValue - (whole*100);

      return "" + whole + "." + (frac < 10 ? "0" : "") + frac;
   }

   public String getPsReadings() throws SnmpStatusException {
    checkSecurity();
    try {
         int voltage = psHpu.getOutputVoltage();
         
         // Get amps.
         int amperage = psHpu.getOutputCurrent();

         // Power = voltage * current
         int watts = voltage * amperage / 100;

         // Voltage and current are both in hundredths, so their product is in ten-thousandths, and
         // dividing by 100 brings watts back to hundredths. For example, 4800 and 250 give 12000,
         // reported as "48.00|2.50|120.00".
         return formatPsValue(voltage) + '|' +
             formatPsValue(amperage) + '|' +
             formatPsValue(watts);
    } catch (HpuFailedException e) {
        // Fake it
        return "0|0|0";
    }
   }

   public Integer getPsFruIndex() throws SnmpStatusException {
    checkSecurity();
    return new Integer(psHpu.getSnmpFruIndex());
   }

   public String getPsTreeNodeInfo() throws SnmpStatusException {
    checkSecurity();
    return SunScMib.buildTreeNodeInfo(getTreeNodeName(),
                                           "null", null,
                                           "null", null);
   }

   public Integer getPsIndex() throws SnmpStatusException {
    checkSecurity();
    return this.psIndex;
   }

   public EnumPsType getPsType() throws SnmpStatusException {
    checkSecurity();
    // Maps the FRU type code to its psType label; any code not listed gives "unknown".
    switch (psHpu.getFullHpuType()) {
        case FruTypes.A185_MODULE:
            return new EnumPsType("a185");

        case FruTypes.A184_MODULE:
            return new EnumPsType("a184");

        case FruTypes.A138_MODULE:
            return new EnumPsType("a138");

        case FruTypes.A145_MODULE:
            return new EnumPsType("a145");

        case FruTypes.A152_MODULE:
            return new EnumPsType("a152");

        case FruTypes.A153_MODULE:
            return new EnumPsType("a153");

        case FruTypes.A123_MODULE:
            return new EnumPsType("a123");

        default:
            return new EnumPsType("unknown");
    }
   }

    private String getTreeNodeName()
    {
      return psHpu.place.toString();
    }

    private void checkSecurity() throws SnmpStatusException
    {
      SecurityEvaluator.checkPlatformReadable();
    }
}
