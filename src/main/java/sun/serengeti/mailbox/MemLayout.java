/*
 * Builds a per-instance copy of the board's memory wiring tables and answers lookups against it.
 * The constructor sizes four 2D tables from the SCML constants, then loadMemLayout fills them row
 * by row from the static flat arrays at the bottom, taking one block per port. The getters then
 * index those copies directly, so they rely on the constructor having finished loading. Debug
 * settings are static and so shared by every instance.
 */
package sun.serengeti.mailbox;

import sun.serengeti.Chassis;
import sun.serengeti.Domain;
import sun.serengeti.text.Msg;

/**
 * Class that represents the physical layout of the memory modules.
 */
public class MemLayout {

  /**
   * Only setDebugLevel changes these, and debugFlag is derived from debugLevel there.
   */
  private static int debugLevel = 0;
  private static boolean debugFlag = false;

  /**
   * Any positive level turns on the getBoard and getCpu trace output; zero or a negative value
   * turns it off.
   */
  public static void setDebugLevel(int i){
    debugLevel = i;
    if(debugLevel > 0)
      debugFlag = true;
    else
      debugFlag = false;
  }

  /**
   * A message prints when its level is at or below the current level, so level 0 messages print
   * even when debugging is off.
   */
  private void logDebug(int level,String s){
    if(level <= debugLevel)
      Chassis.logErrorSC(s);
  }

  private void noteException(String s){
    Chassis.logErrorSC(s);
  }

  private Domain domain = null;

  /**
   * The four tables must be allocated before loadMemLayout runs, because it writes into them by
   * index.
   */
  public MemLayout(Domain domain, int node){

     this.domain = domain;

     // create new pin tables.
     scmlEcacheJnumber = new int[SCML_PORTS_PER_BOARD][SCML_ECACHE_PER_PORT];
     scmlDimmJnumber   = new int[SCML_QUADS_PER_BOARD][SCML_DIMMS_PER_PORT];
     scmlDimmTable     = new short[SCML_PORTS_PER_BOARD][SCML_BYTES_PER_DIMM_TABLE];
     scmlPinTable      = new short[SCML_PORTS_PER_BOARD][SCML_BYTES_PER_PIN_TABLE];

     // what board are we on?
     getBoard(node);

     // which table format do we have?
     int scml_format = 0;

     // Format 0 is fixed here, so the else branch in loadMemLayout is not reached from this
     // constructor.
     loadMemLayout(scml_format);

  }

  /**
   * There are four CPUs per board
   */
  public int getBoard(int node){
    // Integer division groups four consecutive nodes per board; for example, node 9 gives board 2.
    int board = node/4;
    if(debugFlag) {
      Chassis.logErrorSCProc("getBoard("+node+"): "+" board: "+board+Msg.eol);
    }
    return board;
  }

  /** Position of the cpu on its board. */
  public byte getCpu(short node){
    // Remainder by four gives the slot within the board; node 9 gives cpu 1. A negative node gives
    // a negative result, because Java's % keeps the sign of the dividend.
    byte cpu = (byte)(node % 4);
    if(debugFlag){
      Chassis.logErrorSC(new String("getCpu("+node+"): "+" cpu: "+cpu));
    }
    return cpu;
  }

  /**
   * Get table entry for memory pin chip position.
   */
  public short getPin(byte row,byte ecache,byte cpu){
    // The column is the sum ecache+cpu, so for row 1, ecache 2 and cpu 3 it reads
    // scmlPinTable[1][5]. row must be below 4 and the sum below 144, or an
    // ArrayIndexOutOfBoundsException is thrown.
    return scmlPinTable[row][ecache+cpu];
  }

  /**
   * Translate ecache to J number.
   */
  public int getEcacheJnumber(int board,int ecache){
    // The first index selects one of the 4 port rows and ecache must be 0 or 1; board 2, ecache 1
    // returns ecache_Jno[5], which is 6300.
    return scmlEcacheJnumber[board][ecache];
  }

  /**
   * Translate dimm to J number.
   */
  public int getDimmJnumber(int board,int dimm){
    // board 1, dimm 3 maps to dimm_Jno[1*8+3], which is 14600; dimm must be below 8.
    return scmlDimmJnumber[board][dimm];
  }

  /**
   * Load the new MemLayout.
   */
  private void loadMemLayout(int scml_format){

    // only format 0 is known.
    if (scml_format == 0)
    {
      ScmlSymflag = 1;
      scmlRevision = 0;

      // load in the Ecache Location JNos and Dimm JNos
      for (int i=0;i < SCML_PORTS_PER_BOARD;i++)
      {
        for (int j=0;j < SCML_DIMMS_PER_PORT;j++)
        {
          // Flat index i*8+j walks the flat array in port-major order, so port i owns entries 8i
          // through 8i+7.
          scmlDimmJnumber[i][j] = dimm_Jno[i*SCML_DIMMS_PER_PORT + j];
        }
        for (int j=0;j < SCML_ECACHE_PER_PORT;j++)
        {
          scmlEcacheJnumber[i][j] = ecache_Jno[i*SCML_ECACHE_PER_PORT + j];
        }
      }

      // load in the Dimm and pin tables
      for (int i=0;i < SCML_PORTS_PER_BOARD;i++)
      {
        for (int j=0;j < SCML_BYTES_PER_DIMM_TABLE;j++)
        {
          // The byte is widened to short with its sign kept, so an entry such as -86 stays -86
          // rather than becoming 170.
          scmlDimmTable[i][j] = (short)J_dimm_Table[i*SCML_BYTES_PER_DIMM_TABLE + j];
        }

        for (int j=0;j < SCML_BYTES_PER_PIN_TABLE;j++)
        {
         scmlPinTable[i][j] = (short)J_pin_Table[i*SCML_BYTES_PER_PIN_TABLE + j];
        }
      }
    }
    else
    {
      Chassis.logErrorSC(new String("loadMemLayout: Bad Version: "+scml_format));

    }
  }

  private short scmlRevision;
  private short ScmlSymflag;

  private int[][] scmlEcacheJnumber;
  private int[][] scmlDimmJnumber;

  private short[][] scmlDimmTable;
  private short[][] scmlPinTable;

  /**
   * These sizes must agree with the static arrays: each flat table needs at least ports times
   * block-size entries, or loading fails with an index exception.
   */
  private static final int SCML_PORTS_PER_BOARD     = 4;
  private static final int SCML_QUADS_PER_BOARD     = 4;
  private static final int SCML_DIMMS_PER_PORT      = 8;
  private static final int SCML_ECACHE_PER_PORT     = 2;

  /**
   * These are per-port block lengths in the flat J_dimm_Table and J_pin_Table, and the widths of
   * the second dimension of the matching 2D tables.
   */
  private static final int SCML_BYTES_PER_DIMM_TABLE  = 36;
  private static final int SCML_BYTES_PER_PIN_TABLE   = 144;

  // J-Number Dimm Table, one block per port
  private static final byte J_dimm_Table[] =
  {
    0,85,-86,-1,0,85,-86,-1,0,-86,-1,0,86,-81,0,85,-86,85,
    -81,-64,85,-86,-1,0,85,-1,0,85,-86,-1,109,-128,-25,-29,-101,27,

    0,85,-86,-1,0,85,-86,-1,0,-86,-1,0,86,-81,0,85,-86,85,
    -81,-64,85,-86,-1,0,85,-1,0,85,-86,-1,109,-128,-25,-29,-101,27,

    0,85,-86,-1,0,85,-86,-1,0,-86,-1,0,86,-81,0,85,-86,85,
    -81,-64,85,-86,-1,0,85,-1,0,85,-86,-1,109,-128,-25,-29,-101,27,

    0,85,-86,-1,0,85,-86,-1,0,-86,-1,0,86,-81,0,85,-86,85,
    -81,-64,85,-86,-1,0,85,-1,0,85,-86,-1,109,-128,-25,-29,-101,27
  };

  // J-Number Pin Table, one block per port
  private static final byte J_pin_Table[] =
  {
    -26, -26, -26, -26, 114, 114, 114, 25, 25, 35, -115, -31, 84, -56, -56,
    -56, 114, -31, 109, -31, -31, 109, 109, 109, -36, 104, -41, 99, -36, 104, -41, 99, -36, 104, -41, 99, -36,
    104, -41, 99, -46, 94, -51, 89, -66, 74, -95, 45, -66, 74, -95, 45, -100, 40, -105, 35, -100, 40, -105, 35,
    -100, 40, -105, 35, -100, 40, -105, -110, 30, -115, -110, 30, -110, 30, -115, 25, -46, 94, -51, 89, -46, 94,
    -51, 89, -46, 94, -51, 89, -61, 79, 84, -61, 79, 84, -61, 79, -56, 84, -61, 79, -66, 74, -95, 45, -66, 74,
    -95, 45, -110, 30, -115, 25, -120, 20, -125, 15, -120, 20, -125, 15, -120, 20, -125, 15, -120, 20, -125, 15,
    126, 10, 121, 5, 126, 10, 121, 5, 126, 10, 121, 5, 126, 10, 121, 5, -27, -27, -27, -27, 113, 113, 113, 24,
    24, 34, -116, -32, 83, 119, 119, 119, 113, -32, 108, -32, -32, 108, 108, 108, -37, 103, -42, 98, -37, 103,
    -42, 98, -37, 103, -42, 98, -37, 103, -42, 98, -47, 93, -52, 88, -67, 73, -96, 44, -67, 73, -96, 44, -101,
    39, -106, 34, -101, 39, -106, 34, -101, 39, -106, 34, -101, 39, -106, -111, 29, -116, -111, 29, -111, 29,
    -116, 24, -47, 93, -52, 88, -47, 93, -52, 88, -47, 93, -52, 88, -62, 78, 83, -62, 78, 83, -62, 78, -57, 83,
    -62, 78, -67, 73, -96, 44, -67, 73, -96, 44, -111, 29, -116, 24, -121, 19, -126, 14, -121, 19, -126, 14,
    -121, 19, -126, 14, -121, 19, -126, 14, 125, 9, 120, 4, 125, 9, 120, 4, 125, 9, 120, 4, 125, 9, 120, 4, -28,
    -28, -28, -28, 112, 112, 112, 23, 23, 33, -117, -33, 82, 118, 118, 118, 112, -33, 107, -33, -33, 107, 107,
    107, -38, 102, -43, 97, -38, 102, -43, 97, -38, 102, -43, 97, -38, 102, -43, 97, -48, 92, -53, 87, -68, 72,
    -97, 43, -68, 72, -97, 43, -102, 38, -107, 33, -102, 38, -107, 33, -102, 38, -107, 33, -102, 38, -107, -112,
    28, -117, -112, 28, -112, 28, -117, 23, -48, 92, -53, 87, -48, 92, -53, 87, -48, 92, -53, 87, -63, 77, 82,
    -63, 77, 82, -63, 77, -58, 82, -63, 77, -68, 72, -97, 43, -68, 72, -97, 43, -112, 28, -117, 23, -122, 18,
    -127, 13, -122, 18, -127, 13, -122, 18, -127, 13, -122, 18, -127, 13, 124, 8, 119, 3, 124, 8, 119, 3, 124,
    8, 119, 3, 124, 8, 119, 3, -29, -29, -29, -29, 111, 111, 111, 22, 22, 32, -118, -34, 81, 117, 117, 117, 111,
    -34, 106, -34, -34, 106, 106, 106, -39, 101, -44, 96, -39, 101, -44, 96, -39, 101, -44, 96, -39, 101, -44,
    96, -49, 91, -54, 86, -69, 71, -98, 42, -69, 71, -98, 42, -103, 37, -108, 32, -103, 37, -108, 32, -103, 37,
    -108, 32, -103, 37, -108, -113, 27, -118, -113, 27, -113, 27, -118, 22, -49, 91, -54, 86, -49, 91, -54, 86,
    -49, 91, -54, 86, -64, 76, 81, -64, 76, 81, -64, 76, -59, 81, -64, 76, -69, 71, -98, 42, -69, 71, -98, 42,
    -113, 27, -118, 22, -123, 17, -128, 12, -123, 17, -128, 12, -123, 17, -128, 12, -123, 17, -128, 12, 123, 7,
    118, 2, 123, 7, 118, 2, 123, 7, 118, 2, 123, 7, 118, 2
    };

   /**
    * Eight entries per port, read in port order by loadMemLayout.
    */
   private static final int dimm_Jno[] =
   {13300,13400,13500,13600,13301,13401,13501,13601,
    14300,14400,14500,14600,14301,14401,14501,14601,
    15300,15400,15500,15600,15301,15401,15501,15601,
    16300,16400,16500,16600,16301,16401,16501,16601,
   };

    /**
     * Two entries per port, read in port order by loadMemLayout.
     */
    private static final int ecache_Jno[] =
    {4400,4300,5400,5300,6400,6300,7400,7300,
    };
}
