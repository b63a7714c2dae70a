package sun.serengeti;

/**
 *
 * The K12 Chassis, a 5-slot Chassis. All of its boards are on power
 * grid 0.
 *
 */
 public abstract class FiveSlotChassis extends Chassis
 {
    protected LedCsr csr;

    /*
     * AR links, one row per slot.
     */

    public static PortPair[][] k12ArLinks =
    {
             {   new PortPair( 0,6,12,0),new PortPair( 0,7,12,1),new PortPair( 0,8,10,0),new PortPair( 0,9,10,1) },
             {   new PortPair( 2,6,12,2),new PortPair( 2,7,12,3),new PortPair( 2,8,10,2),new PortPair( 2,9,10,3) },
             {   new PortPair( 4,6,12,4),new PortPair( 4,7,12,5),new PortPair( 4,8,10,4),new PortPair( 4,9,10,5) },
             {   new PortPair( 6,6,12,6),new PortPair( 6,7,12,7),new PortPair( 6,8,10,6),new PortPair( 6,9,10,7) },
             {   new PortPair( 8,6,12,8),new PortPair( 8,7,12,9),new PortPair( 8,8,10,8),new PortPair( 8,9,10,9) }
    };

    /*
     * SDC-L1 links, one row per slot.
     */
    public static PortPair[][] k12SdcLinks =
    {
             {new PortPair( 0,4,10,0),new PortPair( 0,5,12,0)},
             {new PortPair( 2,4,10,2),new PortPair( 2,5,12,2)},
             {new PortPair( 4,4,10,4),new PortPair( 4,5,12,4)},
             {new PortPair( 6,6,10,6),new PortPair( 6,8,12,6)},
             {new PortPair( 8,6,10,8),new PortPair( 8,8,12,8)}
    };


    /*
     * DX-L1 links, one row per slot.
     */

    public static PortPair[][] k12DxLinks =
    {
             {   new PortPair(0,0,4,10,0,0),new PortPair( 0,0,5,12,0,0),new PortPair( 0,1,4,10,0,1),new PortPair( 0,1,5,12,0,1),
                 new PortPair(0,2,4,10,1,0),new PortPair( 0,2,5,12,1,0),new PortPair( 0,3,4,10,1,1),new PortPair( 0,3,5,12,1,1)  },

             {   new PortPair(2,0,4,10,0,2),new PortPair( 2,0,5,12,0,2),new PortPair( 2,1,4,10,0,3),new PortPair( 2,1,5,12,0,3),
                 new PortPair(2,2,4,10,1,2),new PortPair( 2,2,5,12,1,2),new PortPair( 2,3,4,10,1,3),new PortPair( 2,3,5,12,1,3)  },

             {   new PortPair(4,0,4,10,0,4),new PortPair( 4,0,5,12,0,4),new PortPair( 4,1,4,10,0,5),new PortPair( 4,1,5,12,0,5),
                 new PortPair(4,2,4,10,1,4),new PortPair( 4,2,5,12,1,4),new PortPair( 4,3,4,10,1,5),new PortPair( 4,3,5,12,1,5)  },

             {   new PortPair(6,0,6,10,0,6),new PortPair( 6,0,7,10,0,7),new PortPair( 6,0,8,12,0,6),new PortPair( 6,0,9,12,0,7),
                 new PortPair(6,1,6,10,1,6),new PortPair( 6,1,7,10,1,7),new PortPair( 6,1,8,12,1,6),new PortPair( 6,1,9,12,1,7)  },

             {   new PortPair(8,0,6,10,0,8),new PortPair( 8,0,7,10,0,9),new PortPair( 8,0,8,12,0,8),new PortPair( 8,0,9,12,0,9),
                 new PortPair(8,1,6,10,1,8),new PortPair( 8,1,7,10,1,9),new PortPair( 8,1,8,12,1,8),new PortPair( 8,1,9,12,1,9)  }
    };

    ////////////////////////////////////////////////////////////////

    /**
     * The chassis LED csr, driven through a Pcf8574.
     */
    protected class LedCsr extends Csr
    {
        public LedCsr(SbbcAsic a, int bus, byte devid)
        {
            // Sets the logic level that turns the LEDs on for this chassis before the Pcf8574
            // expander is built on the given bus and device id.
            this.ledHwLogicForOn = 3;
            csr1 = new Pcf8574(a, bus, devid);
        }
    }


    public FiveSlotChassis()
    {
        super();

        // RP2 is replaced after super() has run, so every place array built below must refer to
        // this new object and not to one the superclass made.
        RP2_PLACE = new GlobalI2cPlace(19, "RP2", 0x10000000, 3, 12, 0);

        Place[] l2zero = {RP0_PLACE};
        Place[] l2one = {RP2_PLACE};
        Place[] l2two = {RP0_PLACE, RP2_PLACE};

        // Index n of l2PlaceArray selects which places take part: 0 uses RP0 alone, 1 uses RP2
        // alone, 2 uses both, in that order.
        l2PlaceArray[0] = l2zero;
        l2PlaceArray[1] = l2one;
        l2PlaceArray[2] = l2two;


        // The link tables are static and shared by every instance, not copied, so a change to a
        // row through one chassis shows in every other.
        arLinks = k12ArLinks;
        sdcLinks = k12SdcLinks;
        dxLinks = k12DxLinks;

        // Every board in this chassis is on grid 0, so the highest grid index is 0 as well.
        maxGridIndex = MAX_GRID_INDEX;
    }



    /**
    * Build the bit mask of DXL1 connections from the source hpu to
    * this hpu (which acts as the gateway)

    * @param src       L1 Hpu to build the DXL1 OR Bits for
    * @param gateway   L1 Hpu to use for both source and this hpu
    * @return          int bitmask to use in DXL1 OR
    */
     public int buildDxMask(L1Hpu src, L1Hpu gateway)
     {
        // The source and the gateway go to the shared OR-bit builder with K12_SHIFT, and the
        // decode below must use the same shift to read the bits back.
        return super.calcDxOring(src, gateway, K12_SHIFT);
     }

    /**
    * Returns identifiers of boards contributing DXL1 OR bits to the
    * given bit
    * @param dest      L1 Hpu to decode for
    * @param bit       DXL1 bit to decode
    * @return          ids of L1 Hpus contributing to the bit
    * @throws          IllegalParameterException if invalid hpu or bit passed
    */

    public int[] decodeGlobalOring(L1Hpu dest, int bit)
        throws IllegalParameterException
    {
      // Uses the same K12_SHIFT as buildDxMask, so a mask built there decodes back to the same
      // boards.
      return super.decodeGlobalOrBits(dest, bit, K12_SHIFT);
    }

    /**
    * Returns the L2 Ports Connected to the Dx-L1 ports on
    * the given Dx port. For the K12 there are two L2 ports on each Dx
    * connection.
    *
    * @param dx Dx port number to look up L2 Ports for
    * @return int[] array of integer ports
    */
    public int[] getDxL2Ports(int dx)
    {
        // Each Dx port maps to two consecutive L2 ports, so dx 4 gives {4, 5}; dx is not range
        // checked.
        int[] ports = new int[2];
        ports[0] = dx;
        ports[1] = dx + 1;
        return ports;
    }

    /**
     * Return the board's power grid or -1 if the slot does not contain a board.
     * @param slot slot of the board
     * @param slotType slot type of the board
     * @return power grid or -1 if no power
     */
     public int getPowerGrid(int slot, int slotType)
     {
          // Only slot types 2 to 6 give grid 0; slot is ignored, and any other slot type gives -1.
          switch (slotType) {
           case 2:
           case 3:
           case 4:
           case 5:
           case 6:
           return 0;

          default:
             return -1;
           }
    }


    /**
     * Do any requested l2 chassis configuration
     * @param socId Shoc is for the L2 Hpu logical domain
     * @param l2Reg L2 Register
     * @exception HpuFailedException thrown if the L2 Hpu does not respond
     */
     public void l2Configure(int socId, int l2Reg)
        throws HpuFailedException
     {
     }

     /**
     * Returns the level 2 hpu (system controller) request/assert length.
     * For the K12, we return 1 for partitioned, 2 for nonpartitioned
     * @return             length of request/assert
     */
    public int getL2Req()
    {
        // A partitioned system uses a request/assert length of 1, and a nonpartitioned one uses 2.
        if (getPartitionMode())
        {
            return 1;
        }
        else
        {
            return 2;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Private and protected stuff
    //

    /**
     * Shift used when building and decoding the DXL1 OR bits
     */
     private static int K12_SHIFT = 2;

    private static final int MAX_GRID_INDEX = 0;

    /**
    * Return the slot index in the chassis model table that corresponds
    * to the given L1 SBBC port.
    * @param sbbcPort SBBC Port to return index for
    * @return Slot index in the chassis model's table corresponding to the
    *         given SBBC port
    */
    public int getSlotIndex(int sbbcPort)
    {
        // SBBC ports come in pairs, and each slot appears in the link tables at an even port, so
        // ports 6 and 7 both give slot index 3.
        return sbbcPort / 2;
    }

    /**
    * Return true if this is a 10-slot chassis
    * @return true if this is 10-slot
    */
    public boolean isTenSlotChassis()
    {
        return false;
    }

 }
