/*
 * Sets up the Chassis subclass for one ten-slot layout. The constructor fills inherited fields
 * with static link tables, fan directions, a place list and repeater groupings. The other methods
 * answer layout questions from switches and constants without changing state. The DX mask and
 * global-oring methods pass R24_SHIFT to the superclass, so the bit layout they work with lives in
 * Chassis.
 */
package sun.serengeti;

import sun.serengeti.seprom.SlotTypes;

public class R24Chassis extends Chassis {

  /**
   * Ten rows, and the first argument of every PortPair equals its row index, so row 3 holds only
   * PortPair(3, ...). Each row has four entries whose second argument runs 6 to 9 while the third
   * goes 12, 13, 10, 11. The constructor assigns this shared static array by reference, so every
   * R24Chassis sees the same table.
   */
  public static PortPair[][] r24ArLinks =
  {
    { new PortPair(0, 6, 12, 0), new PortPair(0, 7, 13, 0), new PortPair(0, 8, 10, 0), 
      new PortPair(0, 9, 11, 0)
    },
    { new PortPair(1, 6, 12, 1), new PortPair(1, 7, 13, 1), new PortPair(1, 8, 10, 1), 
      new PortPair(1, 9, 11, 1)
    },
    { new PortPair(2, 6, 12, 2), new PortPair(2, 7, 13, 2), new PortPair(2, 8, 10, 2), 
      new PortPair(2, 9, 11, 2)
    },
    { new PortPair(3, 6, 12, 3), new PortPair(3, 7, 13, 3), new PortPair(3, 8, 10, 3), 
      new PortPair(3, 9, 11, 3)
    },
    { new PortPair(4, 6, 12, 4), new PortPair(4, 7, 13, 4), new PortPair(4, 8, 10, 4), 
      new PortPair(4, 9, 11, 4)
    },
    { new PortPair(5, 6, 12, 5), new PortPair(5, 7, 13, 5), new PortPair(5, 8, 10, 5), 
      new PortPair(5, 9, 11, 5)
    },
    { new PortPair(6, 6, 12, 6), new PortPair(6, 7, 13, 6), new PortPair(6, 8, 10, 6), 
      new PortPair(6, 9, 11, 6)
    },
    { new PortPair(7, 6, 12, 7), new PortPair(7, 7, 13, 7), new PortPair(7, 8, 10, 7), 
      new PortPair(7, 9, 11, 7)
    },
    { new PortPair(8, 6, 12, 8), new PortPair(8, 7, 13, 8), new PortPair(8, 8, 10, 8), 
      new PortPair(8, 9, 11, 8)
    },
    { new PortPair(9, 6, 12, 9), new PortPair(9, 7, 13, 9), new PortPair(9, 8, 10, 9), 
      new PortPair(9, 9, 11, 9)
    }
  };

  /**
   * Rows 0 to 5 hold six entries and rows 6 to 9 hold four, so code walking this table must use
   * each row's own length rather than a fixed width. As in r24ArLinks, the first argument of each
   * entry repeats the row index.
   */
  public static PortPair[][] r24SdcLinks =
  {
    { new PortPair(0, 4, 10, 0), new PortPair(0, 6, 11, 0), new PortPair(0, 7, 11, 0), 
      new PortPair(0, 8, 12, 0), new PortPair(0, 9, 12, 0), new PortPair(0, 5, 13, 0)
    },
    { new PortPair(1, 4, 10, 1), new PortPair(1, 6, 11, 1), new PortPair(1, 7, 11, 1), 
      new PortPair(1, 8, 12, 1), new PortPair(1, 9, 12, 1), new PortPair(1, 5, 13, 1)
    },
    { new PortPair(2, 4, 10, 2), new PortPair(2, 6, 11, 2), new PortPair(2, 7, 11, 2), 
      new PortPair(2, 8, 12, 2), new PortPair(2, 9, 12, 2), new PortPair(2, 5, 13, 2)
    },
    { new PortPair(3, 4, 10, 3), new PortPair(3, 6, 11, 3), new PortPair(3, 7, 11, 3), 
      new PortPair(3, 8, 12, 3), new PortPair(3, 9, 12, 3), new PortPair(3, 5, 13, 3)
    },
    { new PortPair(4, 4, 10, 4), new PortPair(4, 6, 11, 4), new PortPair(4, 7, 11, 4), 
      new PortPair(4, 8, 12, 4), new PortPair(4, 9, 12, 4), new PortPair(4, 5, 13, 4)
    },
    { new PortPair(5, 4, 10, 5), new PortPair(5, 6, 11, 5), new PortPair(5, 7, 11, 5), 
      new PortPair(5, 8, 12, 5), new PortPair(5, 9, 12, 5), new PortPair(5, 5, 13, 5)
    },
    { new PortPair(6, 6, 11, 6), new PortPair(6, 7, 10, 6), new PortPair(6, 8, 12, 6), 
      new PortPair(6, 9, 13, 6)
    },
    { new PortPair(7, 6, 11, 7), new PortPair(7, 7, 10, 7), new PortPair(7, 8, 12, 7), 
      new PortPair(7, 9, 13, 7)
    },
    { new PortPair(8, 6, 11, 8), new PortPair(8, 7, 10, 8), new PortPair(8, 8, 12, 8), 
      new PortPair(8, 9, 13, 8)
    },
    { new PortPair(9, 6, 11, 9), new PortPair(9, 7, 10, 9), new PortPair(9, 8, 12, 9), 
      new PortPair(9, 9, 13, 9)
    }
  };


  /**
   * Uses the six-argument PortPair form with eight entries per row, and both the first and last
   * arguments repeat the row index. Rows 0 to 5 have a second argument of 0 to 3 and a third of 4
   * or 5, while rows 6 to 9 have a second argument of 0 or 1 and a third of 6 to 9.
   */
  private static PortPair[][] r24DxLinks =
  {
    { new PortPair(0, 0, 4, 10, 0, 0), new PortPair(0, 0, 5, 12, 0, 0),
      new PortPair(0, 1, 4, 10, 1, 0), new PortPair(0, 1, 5, 12, 1, 0),
      new PortPair(0, 2, 4, 11, 0, 0), new PortPair(0, 2, 5, 13, 0, 0),
      new PortPair(0, 3, 4, 11, 1, 0), new PortPair(0, 3, 5, 13, 1, 0)
    },
    { new PortPair(1, 0, 4, 10, 0, 1), new PortPair(1, 0, 5, 12, 0, 1),
      new PortPair(1, 1, 4, 10, 1, 1), new PortPair(1, 1, 5, 12, 1, 1),
      new PortPair(1, 2, 4, 11, 0, 1), new PortPair(1, 2, 5, 13, 0, 1),
      new PortPair(1, 3, 4, 11, 1, 1), new PortPair(1, 3, 5, 13, 1, 1)
    },
    { new PortPair(2, 0, 4, 10, 0, 2), new PortPair(2, 0, 5, 12, 0, 2),
      new PortPair(2, 1, 4, 10, 1, 2), new PortPair(2, 1, 5, 12, 1, 2),
      new PortPair(2, 2, 4, 11, 0, 2), new PortPair(2, 2, 5, 13, 0, 2),
      new PortPair(2, 3, 4, 11, 1, 2), new PortPair(2, 3, 5, 13, 1, 2)
    },
    { new PortPair(3, 0, 4, 10, 0, 3), new PortPair(3, 0, 5, 12, 0, 3),
      new PortPair(3, 1, 4, 10, 1, 3), new PortPair(3, 1, 5, 12, 1, 3),
      new PortPair(3, 2, 4, 11, 0, 3), new PortPair(3, 2, 5, 13, 0, 3),
      new PortPair(3, 3, 4, 11, 1, 3), new PortPair(3, 3, 5, 13, 1, 3)
    },
    { new PortPair(4, 0, 4, 10, 0, 4), new PortPair(4, 0, 5, 12, 0, 4),
      new PortPair(4, 1, 4, 10, 1, 4), new PortPair(4, 1, 5, 12, 1, 4),
      new PortPair(4, 2, 4, 11, 0, 4), new PortPair(4, 2, 5, 13, 0, 4),
      new PortPair(4, 3, 4, 11, 1, 4), new PortPair(4, 3, 5, 13, 1, 4)
    },
    { new PortPair(5, 0, 4, 10, 0, 5), new PortPair(5, 0, 5, 12, 0, 5),
      new PortPair(5, 1, 4, 10, 1, 5), new PortPair(5, 1, 5, 12, 1, 5),
      new PortPair(5, 2, 4, 11, 0, 5), new PortPair(5, 2, 5, 13, 0, 5),
      new PortPair(5, 3, 4, 11, 1, 5), new PortPair(5, 3, 5, 13, 1, 5)
    },
    { new PortPair(6, 0, 6, 10, 0, 6), new PortPair(6, 0, 7, 10, 1, 6),
      new PortPair(6, 0, 8, 12, 0, 6), new PortPair(6, 0, 9, 12, 1, 6),
      new PortPair(6, 1, 6, 11, 0, 6), new PortPair(6, 1, 7, 11, 1, 6),
      new PortPair(6, 1, 8, 13, 0, 6), new PortPair(6, 1, 9, 13, 1, 6)
    },
    { new PortPair(7, 0, 6, 10, 0, 7), new PortPair(7, 0, 7, 10, 1, 7),
      new PortPair(7, 0, 8, 12, 0, 7), new PortPair(7, 0, 9, 12, 1, 7),
      new PortPair(7, 1, 6, 11, 0, 7), new PortPair(7, 1, 7, 11, 1, 7),
      new PortPair(7, 1, 8, 13, 0, 7), new PortPair(7, 1, 9, 13, 1, 7)
    },
    { new PortPair(8, 0, 6, 10, 0, 8), new PortPair(8, 0, 7, 10, 1, 8),
      new PortPair(8, 0, 8, 12, 0, 8), new PortPair(8, 0, 9, 12, 1, 8),
      new PortPair(8, 1, 6, 11, 0, 8), new PortPair(8, 1, 7, 11, 1, 8),
      new PortPair(8, 1, 8, 13, 0, 8), new PortPair(8, 1, 9, 13, 1, 8)
    },
    { new PortPair(9, 0, 6, 10, 0, 9), new PortPair(9, 0, 7, 10, 1, 9),
      new PortPair(9, 0, 8, 12, 0, 9), new PortPair(9, 0, 9, 12, 1, 9),
      new PortPair(9, 1, 6, 11, 0, 9), new PortPair(9, 1, 7, 11, 1, 9),
      new PortPair(9, 1, 8, 13, 0, 9), new PortPair(9, 1, 9, 13, 1, 9)
    }
  };


  /**
   *	Airflow direction flag of each fan tray on R24.
   */
  static boolean[] r24FanDirections = { false, true, false, true };


  /**
   * buildDxMask and decodeGlobalOring both read this one field, so both hand the superclass the
   * same shift.
   */
  private static int R24_SHIFT = 1;

  /**
   * getPowerGrid returns only 0 or 1 for handled types, which stays within 0..MAX_GRID_INDEX.
   */
  private static final int MAX_GRID_INDEX = 1;
  /**
   * These counts agree with the place list below, which has four IB places (IB6 to IB9) and six C
   * places (C0 to C5).
   */
  private static final int NUM_IO_SLOTS = 4;
  private static final int NUM_CPU_SLOTS = 6;


  public R24Chassis()
  {
    type = 1794;

    // Three of the four fan-tray places FT0 to FT3 that are listed in placeList.
    minFansReqd = 3;
    arLinks = r24ArLinks;
    sdcLinks = r24SdcLinks;
    dxLinks = r24DxLinks;
    maxGridIndex = MAX_GRID_INDEX;
    fanDirection = r24FanDirections;

		// RP2_PLACE must be created before placeList and rp23Places are built, because an array
		// initialiser copies the field's value at the moment it runs. Building it afterwards would
		// leave those arrays holding the earlier value.
		RP2_PLACE = new GlobalI2cPlace(19, "RP2", 0x10000000, 
			3, 12, MAX_GRID_INDEX);
    // Twenty-seven places in a fixed order: two controller places, ID0, six power supplies, four
    // fan trays, four repeaters, six C places and four IB places.
    placeList = new Place[] 
    {
      LOCALSC_PLACE,
      OTHERSC_PLACE,
      ID0_PLACE,
      PS0_PLACE,
      PS1_PLACE,
      PS2_PLACE,
      PS3_PLACE,
      PS4_PLACE,
      PS5_PLACE,
      FT0_PLACE,
      FT1_PLACE,
      FT2_PLACE,
      FT3_PLACE,
      RP0_PLACE,
      RP1_PLACE,
			RP2_PLACE,
      RP3_PLACE,
      C0_PLACE,
      C1_PLACE,
      C2_PLACE,
      C3_PLACE,
      C4_PLACE,
      C5_PLACE,
      IB6_PLACE,
      IB7_PLACE,
      IB8_PLACE,
      IB9_PLACE
    };

    Place[] rp01Places = { RP0_PLACE, RP1_PLACE };
		Place[] rp23Places = { RP2_PLACE, RP3_PLACE };
		Place[] rp23dPlaces =  { RP0_PLACE, RP1_PLACE, RP2_PLACE, RP3_PLACE };

    // Index 0 groups RP0 and RP1, index 1 groups RP2 and RP3, and index 2 holds all four
    // repeaters.
    l2PlaceArray[0] = rp01Places;
		l2PlaceArray[1] = rp23Places;
		l2PlaceArray[2] = rp23dPlaces;
  }


  /**
   * Adds nothing beyond the chassis shift. The mask is computed entirely by calcDxOring.
   */
  public int buildDxMask(L1Hpu inputHpu, L1Hpu outputHpu)
  {
    return (super.calcDxOring(inputHpu, outputHpu, R24_SHIFT));
  }


  /**
   * Delegates to decodeGlobalOrBits with the same R24_SHIFT that buildDxMask uses. Any
   * IllegalParameterException it throws passes straight through to the caller.
   */
  public int[] decodeGlobalOring (L1Hpu hpuObj, int orBits) throws IllegalParameterException
  {
    return (super.decodeGlobalOrBits (hpuObj, orBits, R24_SHIFT));
  }


  /**
   * No translation is done: the result is always a one-element array holding the input, so 3 gives
   * {3}. Negative or out-of-range numbers are returned unchanged.
   */
  public int[] getDxL2Ports (int l2PortNum)
  {
    int[] physLinks = new int[1];
    physLinks[0] = l2PortNum;
    return (physLinks);
  }

  /**
   * Returns 2 when getPartitionMode() is true and 4 otherwise.
   */
  public int getL2Req()
  {
    if ( getPartitionMode() ) {
	return 2;
    } else {
	return 4;
    }
  }

  /**
   * Both arguments are ignored and this body never throws HpuFailedException, although callers
   * must still handle the declared exception.
   */
  public void l2Configure(int physPort, int maxPorts) throws HpuFailedException
  {
    // Nothing to configure on this chassis
  }

  /**
   * Returns the power grid, 0 or 1, for a device of the given type at position slot, or -1 for
   * unhandled types.
   */
  public int getPowerGrid(int slot, int deviceType )
  {
    // Any type outside the three handled classes reaches the default and yields -1, so callers
    // must check for it before using the result as a grid index.
    switch ( deviceType )
    {
      case SlotTypes.FULL_SAFARI_CLASS:			// intended fall thru
      case SlotTypes.HALF_SAFARI_CLASS:
        // Grid follows the low bit of slot, so 6 gives 0 and 7 gives 1.
        return ( slot & 1 );		// even -> grid 0, odd -> grid 1

      // Repeater slots split at 12, so slot 11 gives grid 0 and slot 12 gives grid 1. Any slot
      // below 12, negative ones included, gives 0.
      case SlotTypes.REPEATER_CLASS:
        if ( slot < 12 )
	{
	  return 0;
	}
	else
	{
	  return 1;
        }

      // Supplies 0 to 2 map to grid 0 and 3 to 5 map to grid 1, so slot 4 gives 1. Slot 6 or a
      // negative slot hits the inner default and returns -1.
      case SlotTypes.POWER_SUPPLY_CLASS:
        switch ( slot )
        {
	  case 0:			// intended fall thru
	  case 1:
          case 2:
	    return 0;
	  case 3:			// intended fall thru
	  case 4:
          case 5:
	    return 1;
          default:
	    return -1;
	}

      default:
	return -1;
    }
  }

  /**
   * A fixed count that does not depend on partition mode or on what is installed.
   */
  public int getNumIoSlots()
  {
    return NUM_IO_SLOTS;
  }

  public int getNumCpuSlots()
  {
    return NUM_CPU_SLOTS;
  }

  /**
   * Returns true unconditionally for this class, whatever the instance's state.
   */
  public boolean isTenSlotChassis()
  {
    return ( true );
  }

}
