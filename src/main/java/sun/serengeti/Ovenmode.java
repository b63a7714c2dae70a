package sun.serengeti;

import java.util.Vector;

import sun.serengeti.environ.DataPoint;
import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.environ.SensorTag;
import sun.serengeti.tree.TreeHelper;

public class Ovenmode {
  private Ovenmode() {}

  /**
   * These values are the codes stored in currentMode; the setting itself is stored as the strings
   * "off", "on" and "ignore".
   */
  public static final int OFF = 0; 
  public static final int ON  = 1; 
  public static final int IGNORE  = 2; 

  private static int currentMode = OFF;

  static {
    // Initialize currentMode from the stored ovenmode setting
    String str = NvciHelper.getString("ovenmode");
    // A missing or unrecognised stored setting falls back to OFF.
    if (str == null || str.equals("off")) {
      currentMode = OFF;
    } else if (str.equals("on")) {
      currentMode = ON;
    } else if (str.equals("ignore")) {
      currentMode = IGNORE;
    } else {
      currentMode = OFF;
    }
  }

  public static int getMode() {
    return currentMode;
  }

  /**
   * Returns the lower-cased mode on success, or null for an unknown word; throws
   * NullPointerException on null input.
   */
  public static String setPosition(String str) {
    str = str.toLowerCase();

    int i;
    if (str.equals("off")) {
      i = OFF;
    } else if (str.equals("on")) {
      i = ON;
    } else if (str.equals("ignore")) {
      i = IGNORE;
    } else {
      return null;
    }

    // Storing and notifying happen only on a real change, so setting the same mode again costs
    // nothing.
    if (i != currentMode) {
      NvciHelper.putObject("ovenmode", str.toString());
      currentMode = i;

      // Notify all ovenmode users that they must refresh their state
      Object[] hpus = TreeHelper.getTypeArray("Hpu");
      for (int k = 0; k < hpus.length; k++) {
        Hpu hpu = (Hpu) hpus[k];
        // Get a vector of all outputs for this Hpu.
        Vector outputs = EnvironmentalDB.outputHpu(hpu);
        if(outputs == null) continue;
          
        // Parse that out into discrete DataPoints representing each sensor...
        for(int n = 0; n < outputs.size(); n++) {
          // ...and notify each sensor of type 3
          DataPoint dp = (DataPoint) outputs.elementAt(n);
          // Only sensors of type 3 are told that the mode changed.
          if (SensorTag.getSensorType(dp.getTag()) == SensorTag.TYPE_TEMPERATURE) {
            dp.notifyModeChanged();
          }
        }
      }
    }
    return str;
  }

  public static String get() {
    switch (currentMode) {
    case OFF:
      return "off";
    case ON:
      return "on";
    case IGNORE:
      return "ignore";
    default:
      return "unknown";
    }
  }
}
