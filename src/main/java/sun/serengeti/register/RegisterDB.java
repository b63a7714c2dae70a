package sun.serengeti.register;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import sun.serengeti.Asic;
import sun.serengeti.Chassis;
import sun.serengeti.CommException;
import sun.serengeti.Format;
import sun.serengeti.NvciHelper;
import sun.serengeti.StdIO;
import sun.serengeti.errors.ErrorCodes;
import sun.serengeti.errors.ErrorDescriptor;
import sun.serengeti.jtag.Device;
import sun.serengeti.jtag.JtagDB;
import sun.serengeti.text.Msg;
import sun.serengeti.util.Sort;
import sun.serengeti.util.WeakCache;

/**
 * Each subclass fills one instance through registerSetup(). The factory caches instances, so a
 * single populated database is shared by every caller asking for the same device class.
 */
public class RegisterDB
{
  public static final byte TYPE_HEX     = 0;
  public static final byte TYPE_DECIMAL = 1;
  public static final byte TYPE_OCTAL   = 2;
  public static final byte TYPE_BINARY  = 3;
  public static final byte TYPE_BOOLEAN = 4;

  /**
   * Keyed by register name. Repeated instances are stored as the base name plus their index, so
   * "ctl" with three instances gives "ctl", "ctl1" and "ctl2".
   */
  private Hashtable dbName = new Hashtable();
  /**
   * Keyed by Integer address. If two registers share an address, the one added later replaces the
   * earlier one here, while both stay in dbName.
   */
  private Hashtable dbAddr = new Hashtable();
  /**
   * Maps a class name to a RegisterDB that is already set up. Every access goes through a
   * synchronized block in factory().
   */
  private static WeakCache dbCache = new WeakCache(10);

  public byte[] DACSettings;

  public long featuresMask;
  private static boolean exactVersionRequired =
    NvciHelper.getBooleanIfPresent( "register-exact-version-required" );
  /**
   * This is built when the class loads, so the warning below is logged at most once for each class
   * load, before any factory call.
   */
  private static Hashtable substituteCompId = getDeviceIdSubstitutions();
  public static boolean numericMode = true;
  public static boolean showErrorText = true;
  public static boolean zeroSuppressionMode = false;

  // ----------------------------------------------------------------------
  /**
   * This method reads the device identifier substitutions out of the NvciHelper
   * package.  This allows one device id to be mapped to another whose register
   * database already exists.  An SC level warning message is logged when
   * substitutions are present.
   */
  // ----------------------------------------------------------------------
  private static Hashtable getDeviceIdSubstitutions()
  {
    // The array is read as flat (from, to) pairs. For example, {0x10, 0x20} maps device id 0x10 to
    // 0x20. A trailing odd element is ignored, and a null or one-element array gives an empty map.
    Hashtable rc = new Hashtable();
    int l[] = NvciHelper.getIntArray( "register-device-id-substitution" );

    if( (l != null) && (l.length > 1 ) )
    {
      Chassis.logWarningSC( Msg.getMessage( "RegisterDB.devsubst" ) );
      // The (i+1) test stops before an unpaired last entry.
      for( int i = 0; (i+1) < l.length; i+=2 )
      {
        rc.put( new Integer(l[i]), new Integer(l[i+1]) );
      }
    }
    return rc;
  }

  // ----------------------------------------------------------------------
  /**
   * Returns the numericMode flag.
   */
  // ----------------------------------------------------------------------
  public static boolean isNumericMode()
  {
    return numericMode;
  }

  // ----------------------------------------------------------------------
  /**
   * Sets the numericMode flag.  If set to true, a numeric printout of the
   * register addresses and values is done, otherwise a more user friendly
   * string is used.
   */
  // ----------------------------------------------------------------------
  public static void setNumericMode( boolean value )
  {
    numericMode = value;
  }

  // ----------------------------------------------------------------------
  /**
   * Toggles the numericMode flag.
   */
  // ----------------------------------------------------------------------
  public static void toggleNumericMode()
  {
    numericMode = !numericMode;
  }

  // ----------------------------------------------------------------------
  /**
   * Returns the showErrorText flag.
   */
  // ----------------------------------------------------------------------
  public static boolean showErrorTextOn()
  {
    return showErrorText;
  }

  // ----------------------------------------------------------------------
  /**
   * Sets the showErrorText flag.  If set to true, show the error text message when displaying
   * errors
   */
  // ----------------------------------------------------------------------
  public static void setShowErrorText( boolean value )
  {
    showErrorText = value;
  }

  // ----------------------------------------------------------------------
  /**
   * Toggles the showErrorText flag.
   */
  // ----------------------------------------------------------------------
  public static void toggleShowErrorText()
  {
    showErrorText = !showErrorText;
  }
  // ----------------------------------------------------------------------
  /**
   * Returns the zeroSuppressionMode flag.
   */
  // ----------------------------------------------------------------------
  public static boolean isZeroSuppressionMode()
  {
    return zeroSuppressionMode;
  }

  // ----------------------------------------------------------------------
  /**
   * Sets the zeroSuppressionMode flag.  If set to true, do not display 0 registers
   * and fields.
   */
  // ----------------------------------------------------------------------
  public static void setZeroSuppressionMode( boolean value )
  {
    zeroSuppressionMode = value;
  }

  // ----------------------------------------------------------------------
  /**
   * Toggles the zeroSuppressionMode flag.
   */
  // ----------------------------------------------------------------------
  public static void toggleZeroSuppressionMode()
  {
    zeroSuppressionMode = !zeroSuppressionMode;
  }


  // ----------------------------------------------------------------------
  /**
   * Formats a value in hex.  Values wider than 15 bits are printed as two
   * 16 bit halves separated by a dot, narrower ones are masked to numBits.
   */
  // ----------------------------------------------------------------------
  static String betterPrint(int numBits, int val)
  {
    // Builds the low-numBits mask. numBits 32 shifts by 0 and keeps all bits, and numBits 4 shifts
    // by 28 to give 0xf.
    int numBitsMask = 0xffffffff >>> (32-numBits);
    String rc = "";

    // Wide values are printed in full as two halves, for example 0x12345678 becomes "1234.5678".
    // The mask is only used for the narrow case.
    if( numBits > 15 )
    {
      rc = Format.padx(4, val>>>16) + "." + Format.padx(4, val&0xffff);
    }
    else
    {
      rc = Format.pad(9, Integer.toHexString( val & numBitsMask ) );
    }
    return rc;
  }

  // ----------------------------------------------------------------------
  /**
   * This method must be overridden by subclasses.  This is where the code that reads in
   * each registers data and fields should go.
   */
  // ----------------------------------------------------------------------
  public void registerSetup()
  {
    throw new RuntimeException("RegisterDB.registerSetup: Must overide this method");
  }

  // ----------------------------------------------------------------------
  /**
   * Wrapper around the factory method.  So we don't have to have the cumbersome
   * try / catch blocks around the factory methods.  Any error is rethrown as a
   * RuntimeException.
   *
   * @param    compId          JtagDB defined compId of the chip.
   * @return   RegisterDB derived class of registers dbs for specified component.
   */
  // ----------------------------------------------------------------------
  public static RegisterDB factoryChecked(int compId)
  {
    // Only used to give the error text a name. The class that is actually loaded may differ
    // because of substitution or down-revving.
    String classname = "sun.serengeti.register." + JtagDB.compId2Name(compId);
    String err       = "RegisterDB.factoryChecked: " + classname + ": ";

    try
    {
      return factory( compId );
    }
    catch(ClassNotFoundException ex)
    {
      throw new RuntimeException(err+ex);
    }
    catch(IllegalAccessException ex)
    {
      throw new RuntimeException(err+ex);
    }
    catch(InstantiationException ex)
    {
      throw new RuntimeException(err+ex);
    }
  }

  // ----------------------------------------------------------------------
  /**
   * Factory method used to construct populated databases.
   *
   * @param    compId          JtagDB defined compId of the chip.
   * @return   RegisterDB derived class of registers dbs for specified component.
   */
  // ----------------------------------------------------------------------
  private static RegisterDB factory(int compId) throws
                 ClassNotFoundException, IllegalAccessException, InstantiationException
  {
    // The lookup works on the substituted id when one is configured. The down-rev notice below
    // then reports the substituted part.
    Integer cid = new Integer(compId);
    Class factoryClass = null;
    RegisterDB db=null;

    //
    // Substitute a different device id for the one requested, if one
    // is configured, so one set of registers serves multiple devices.
    //
    if( substituteCompId.containsKey(cid) )
    {
      cid = (Integer)substituteCompId.get(cid);
    }

    //
    // Create a Device based on the specified id.
    //
    Device d0 = new Device(cid.intValue());
    // The search starts at the device's own version and counts down. When exactVersionRequired is
    // set, only this version is tried.
    int num = d0.version();

    //
    // We will now attempt to find the device identifier class.
    // We will exit the loop either with an exception or by creating a
    // RegisterDB class and breaking out.  It is assumed that you either find the requested
    // version, or you get an exception; there is no default Register DB.
    //
    do
    {
      // Rebuilds the id with the same vendor and part but the candidate version, so only the
      // revision changes between loop passes.
      Device d1 = new Device(d0.vendor(),d0.partNumber(),num);
      String classname = "sun.serengeti.register."+JtagDB.compId2Name(d1.deviceId());

      try
      {
        factoryClass = Class.forName(classname);
      }
      catch( ClassNotFoundException ex )
      {
        // Version 0 is the lowest one tried. Failing there, or failing at all in exact mode, ends
        // the search with a ClassNotFoundException.
        if( (num == 0) || exactVersionRequired )
        {
          throw new ClassNotFoundException();
        }
        else
        {
          //
          // Try one rev lower
          //
          num--;
        }
      }

      // If we found one then return it

      if( factoryClass != null )
      {
        // The check, the construction and the put all happen under the same lock. Two threads
        // asking for the same class therefore cannot both run registerSetup().
        synchronized( dbCache )
        {
          // The cache key is the name of the class that was found, not the id requested. Different
          // ids that resolve to the same class share one database.
          db = (RegisterDB)dbCache.get( classname );
          if( db != null )
          {
            // A cached hit returns before the down-rev notice, so that notice is only logged when
            // the database is first built.
            return db;
          }

          //
          // We found one, call it's setup method.
          //
          db = (RegisterDB)factoryClass.newInstance();

          // registerSetup() must finish before the database is cached, so no caller ever sees an
          // unpopulated instance. If it throws, nothing is cached.
          db.registerSetup();

          dbCache.put( classname, db );
        }

        //
        // If it's of a different revision, warn
        //
        if( d0.version() != d1.version() )
        {
          Chassis.logNoticeSC( Msg.getMessage( "RegisterDB.downrev",
              new Object[] { "0x"+Integer.toHexString(d0.partNumber()),
                             "0x"+Integer.toHexString(d0.version()),
                             "0x"+Integer.toHexString(d1.version()) } ) );
        }
        return db;
      }
    } while( factoryClass == null );
    throw new RuntimeException( "RegisterDB not found" );
  }

  // ----------------------------------------------------------------------
  /**
   * If you are just adding a register, with no rad64 mode.
   *
   * @param    name          Name of the register
   * @param    addr          Address of the register
   */
  // ----------------------------------------------------------------------
  public void add(String name, int addr)
  {
    // A single instance with an increment of 0, not cacheable.
    add( name, addr, 0, 1, false );
  }

  // ----------------------------------------------------------------------
  /**
   * If you are just adding a register, with no rad64 mode, but allow it to
   * be cached.
   *
   * @param    name          Name of the register
   * @param    addr          Address of the register
   * @param    cacheable     Can register's contents be cached?
   */
  // ----------------------------------------------------------------------
  public void add(String name, int addr, boolean cacheable)
  {
    add( name, addr, 0, 1, cacheable );
  }

  // ----------------------------------------------------------------------
  /**
   * Without cacheable parameter, assume false
   */
  // ----------------------------------------------------------------------
  public void add(String name, int addr, int incr, int repeat)
  {
    add( name, addr, incr, repeat, false );
  }

  // ----------------------------------------------------------------------
  /**
   * Add's a register to the internal dbase structures.
   *
   * @param    name          Name of the register
   * @param    addr          Address of the register
   * @param    incr          Address increment value used when running register
   *                         in rad64 mode.  0 it's not a Rad64 mode register.
   * @param    repeat        Number of rad64 mode registers, 1 means it's not
   *                         a Rad64 mode register.
   */
  // ----------------------------------------------------------------------
  public void add(String name, int addr, int incr, int repeat, boolean cacheable)
  {
    Register r = new Register();

    r.name  = name;
    r.addr  = addr;
    r.cacheable = cacheable;
    // The repeat count is narrowed to a byte and the increment to a short. Values outside those
    // ranges wrap in the stored fields, although the loop below still uses the full int repeat.
    r.count = (byte)repeat;
    r.incr  = (short)incr;
    dbName.put( name, r );
    dbAddr.put( new Integer(addr), r );
    // first marks the instance-0 entry of a repeated register. The printers add "0" to its name so
    // it lines up with "name1", "name2" and so on.
    if( repeat != 1 )
    {
      r.first = true;
    }

    //
    // Add repeating instances of register as well.
    // Initial entry was created above so start at 1.
    //
    for( int i=1; i < repeat; i++ )
    {
      // Each instance sits incr further on. For example, addr 0x100, incr 8 and repeat 3 give
      // 0x100, 0x108 and 0x110.
      addr += incr;
      // The copy constructor takes r's fields reference. At this point that reference is still
      // null, which is why addField re-links each instance.
      r = new Register( r, name+i, addr, i );
      dbName.put( name+i, r );
      dbAddr.put( new Integer(addr), r );
    }
  }

  // ----------------------------------------------------------------------
  /**
   * Called to add a field definition to a registers definition.
   *
   * @param   regName       Name of the register, must have been added us add().
   * @param   fieldName     Name of the field to add.
   * @param   msb           Most significate bit of where the field is in the register.
   * @param   lsb           Least Significate bit
   * @param   dataType      The dataType of the field.
   * @param   errCode       errCode associated with this field, -1 if none.
   */
  // ----------------------------------------------------------------------
  public void addField(String regName, String fieldName, int msb, int lsb, byte dataType,
                       int errCode)
  {
    // Fields can only be attached by the base name. Instances such as "name1" get them through the
    // loop below.
    Register r = (Register)dbName.get(regName);

    if( r == null )
    {
      StdIO.println("Attempted to add Field '"+fieldName+"' to non-existant register '"+regName+"'");
      return;
    }

    if( r.fields == null )
    {
      r.fields = new Hashtable(5);
    }

    int numBits = msb-lsb+1;
    // In Java 1<<32 equals 1, so a full 32-bit field needs its own case. For example, msb 7 and
    // lsb 4 give numBits 4 and a mask of 0xf0.
    int mask = (numBits == 32) ? 0xffffffff : ((1<<numBits)-1) << lsb;
    Field f = new Field(fieldName, mask, lsb, numBits, dataType, errCode);

    // A second field with the same name replaces the first one.
    r.fields.put( fieldName, f );
    //
    // Repeat for all instances.
    //
    for( int i=1; i < r.count; i++ )
    {
      Register rn = (Register)dbName.get(regName+i);
      // All instances share one Hashtable, so a field added later also appears on every instance.
      rn.fields = r.fields;
    }
  }

  // ----------------------------------------------------------------------
  /**
   * Called to add a field definition to a registers definition.
   *
   * @param   regName       Name of the register, must have been added us add().
   * @param   fieldName     Name of the field to add.
   * @param   msb           Most significate bit of where the field is in the register.
   * @param   lsb           Least Significate bit
   * @param   dataType      The dataType of the field, such as TYPE_HEX, TYPE_DECIMAL ...
   */
  // ----------------------------------------------------------------------
  public void addField(String regName, String fieldName, int msb, int lsb, byte dataType)
  {
    addField( regName, fieldName, msb, lsb, dataType, -1 );
  }

  // ----------------------------------------------------------------------
  /**
   * Used for single bit fields.
   */
  // ----------------------------------------------------------------------
  public void addField(String regName, String fieldName, int bit)
  {
    addField( regName, fieldName, bit, bit, TYPE_BOOLEAN );
  }

  // ----------------------------------------------------------------------
  /**
   * Used for multi-bit fields.
   */
  // ----------------------------------------------------------------------
  public void addField(String regName, String fieldName, int msb, int lsb)
  {
    addField( regName, fieldName, msb, lsb, TYPE_HEX );
  }

  // ----------------------------------------------------------------------
  /**
   * Used to add a field that has an error code associated with it.
   *
   * @param   regName       Name of the register, must have been added us add().
   * @param   fieldName     Name of the field to add.
   * @param   msb           Most significate bit of where the field is in the register.
   * @param   lsb           Least Significate bit
   * @param   errCode       errCode associated with this field.
   */
  // ----------------------------------------------------------------------
  public void addField(String regName, String fieldName, int msb, int lsb, int errCode)
  {
    // A one-bit field is shown as a boolean and a wider one as hex, in both cases keeping the
    // error code.
    if( msb == lsb )
    {
      addField( regName, fieldName, msb, msb, TYPE_BOOLEAN, errCode );
    }
    else
    {
      addField( regName, fieldName, msb, lsb, TYPE_HEX, errCode );
    }
  }

  // ----------------------------------------------------------------------
  /**
   * Used to get the base address of a register by name.
   * @param   name    The name of the register.
   * @return  The address of the regsters instance 0, 0 if register isn't
   * found.
   */
  // ----------------------------------------------------------------------
  public int get(String name)
  {
    Register r = (Register)dbName.get(name);

    if( r == null )
    {
      StdIO.println("Could not find register named '"+name+"'");
      // 0 is returned for an unknown name. This cannot be told apart from a register that really
      // sits at address 0.
      return 0;
    }
    return r.addr;
  }

  // ----------------------------------------------------------------------
  /**
   * Used to get the address of a register.
   * @param   r       The register.
   * @return  The address of the register, 0 if register is null.
   */
  // ----------------------------------------------------------------------
  public int get(Register r)
  {
    if( r != null )
    {
      return r.addr;
    }
    return 0;
  }

  // ----------------------------------------------------------------------
  /**
   * Used to get the address of a register by name.
   * @param   name    The name of the register.
   * @param   index   0 is instance 0.
   * @return  The address of the regsters instance, 0 if register isn't
   * found.
   */
  // ----------------------------------------------------------------------
  public int get(String name, int index)
  {
    Register r = null;

    // Index 0 is the bare name, and any other index has its number appended, matching the keys
    // made by add().
    if( index != 0 )
    {
      r = (Register)dbName.get(name+index);
    }
    else
    {
      r = (Register)dbName.get(name);
    }

    if( r == null )
    {
      StdIO.println("Could not find register named '"+name+"'");
      return 0;
    }
    return r.addr;
  }

  // ----------------------------------------------------------------------
  /**
   * Used to get the instance number of a register by address.
   * @param   address  The address of the register.
   * @return  The instance number this register is.
   */
  // ----------------------------------------------------------------------
  public int getInstanceNum(int address)
  {
    Register r = (Register)dbAddr.get(new Integer(address));
    if( r != null )
    {
      // A register with a single instance reports -1, the same value used for an unknown address.
      return r.count == 1 ? -1 : r.inst;
    }
    return -1;
  }

  // ----------------------------------------------------------------------
  /**
   * Used to get the name of a register by address.
   * @param   address  The address of the register.
   * @return  The name of the register.  Null if not found.
   */
  // ----------------------------------------------------------------------
  public String getName(int address)
  {
    Register r = (Register)dbAddr.get(new Integer(address));
    if( r != null )
    {
      return( r.name );
    }
    return null;
  }

  // ----------------------------------------------------------------------
  /**
   * Returns a filed's value from a registers value.
   *
   * @param   regName   Name of the register, instance 0
   * @param   fieldName Name of the field in the register
   * @param   regVal    Value to be broken into a field value; as if it was a
   *                    register's value.
   */
  // ----------------------------------------------------------------------
  public int getField(String regName, String fieldName, int regVal)
  {
    Register r = (Register)dbName.get(regName);

    if( r == null )
    {
      StdIO.println("Could not find register named '"+regName+"'");
      return 0;
    }

    Field f = (Field)r.fields.get(fieldName);

    if( f == null )
    {
      StdIO.println("Could not find field named '"+regName+"."+fieldName+"'");
      return 0;
    }
    // Uses an unsigned shift so a field that includes bit 31 comes out non-negative. For example,
    // regVal 0xab with mask 0xf0 and shift 4 gives 0xa.
    return (regVal & f.mask) >>> f.shift;
  }

  // ----------------------------------------------------------------------
  /**
   * Sets a fields value in a registers value.
   */
  // ----------------------------------------------------------------------
  public int setField(String regName, String fieldName, int regVal, int value)
  {
    Register r = (Register)dbName.get(regName);

    if( r == null )
    {
      StdIO.println("Could not find register named '"+regName+"'");
      return regVal;
    }

    Field f = (Field)r.fields.get(fieldName);

    if( f == null )
    {
      StdIO.println("Could not find field named '"+regName+"."+fieldName+"'");
      return regVal;
    }

    // The value is shifted and then masked, so any bits wider than the field are dropped. For
    // example, setting 0x1f into mask 0xf0 on regVal 0x0 gives 0xf0.
    return (regVal & ~f.mask) | ((value << f.shift) & f.mask);
  }

  /**
   * Includes the numbered instance names alongside the base names.
   */
  public Enumeration getRegisterKeys()
  {
    return( dbName.keys() );
  }

  public Enumeration getRegisters()
  {
    return( dbName.elements() );
  }

  // ----------------------------------------------------------------------
  /**
   * Returns the fields of a register, null if it has none.
   */
  // ----------------------------------------------------------------------
  public Enumeration getFields( Register r )
  {
    // A register with no addField calls has a null fields table, and in that case null is returned
    // rather than an empty enumeration.
    if( (r == null) || (r.fields == null) )
    {
      return null;
    }
    return( r.fields.elements() );
  }

  public Enumeration getFields( String regName )
  {
    Register r = (Register)dbName.get(regName);
    return getFields( r );
  }

  // ----------------------------------------------------------------------
  /**
   * This routine take an address and value from a register and collects
   * it's set errors in an array of ErrorDescriptor's
   *
   * @param   asic        The asic this register come from.
   * @param   regAddr     The address of the register.
   * @param   regVal      The value of the register.
   * @return  An array containing the errors.
   */
  // ----------------------------------------------------------------------
  public ErrorDescriptor[] collectErrors(Asic asic, int regAddr, int regVal)
  {
    return( collectErrors( asic, (Register)dbAddr.get(new Integer(regAddr)), regVal ) );
  }

  // ----------------------------------------------------------------------
  /**
   * This routine take a register and its value and collects
   * it's set errors in an array of ErrorDescriptor's
   *
   * @param   asic        The asic this register come from
   * @param   reg         The register from the database.
   * @param   regVal      The value of the register.
   * @return  An array containing the errors.
   */
  // ----------------------------------------------------------------------
  private ErrorDescriptor[] collectErrors(Asic asic, Register reg, int regVal)
  {
    Vector errors = new Vector();

    if( reg != null )
    {
      for( Enumeration e = getFields( reg ) ; (e != null) && e.hasMoreElements() ;)
      {
        Field f = (Field)e.nextElement();
        int fieldVal = (regVal & f.mask) >>> f.shift;

        // Only fields that are both non-zero and have an error code produce a descriptor. Fields
        // with the code -1 are informational only.
        if( (fieldVal != 0) && (f.errorCode != -1) )
        {
          // The descriptor records the instance and address of this register, plus the field's
          // position, so errors from repeated instances can be told apart.
          ErrorDescriptor ed = ErrorCodes.createNewError( f.errorCode, asic, reg.inst, reg.addr,
                                                          regVal, f.shift, f.numBits );
          ed.value = fieldVal;
          errors.addElement( ed );
        }
      }
    }

    // Returns an empty array, not null, when there are no errors or the address is unknown.
    ErrorDescriptor[] ed = new ErrorDescriptor[errors.size()];
    errors.copyInto(ed);
    return ed;
  }

  // ----------------------------------------------------------------------
  /**
   * Returns a String of the register's non-zero fields.
   *
   * @param   reg         The register from the database.
   * @param   regVal      The value of the register.
   * @return  String      A formatted string of the set fields.
   */
  // ----------------------------------------------------------------------
  private String getErrors(Register reg, int regVal)
  {
    if( reg != null )
    {
      // The header shows "name0" for the first instance of a repeated register, matching the
      // listing in printRegs.
      StringBuffer sb = new StringBuffer(
                            reg.name+((reg.first) ? "0" : "")+"[0x"+Integer.toHexString(reg.addr)+
                            "] : 0x"+Format.padx(regVal)+Msg.eol );
      Field f;

      for( Enumeration e = getFields( reg ) ; (e != null) && e.hasMoreElements() ;)
      {
        f = (Field)e.nextElement();
        int fieldVal = (regVal & f.mask) >>> f.shift;

        if( fieldVal != 0 )
        {
          String errMsg = showErrorText ? ( " " + f.getErrorMsg() ) : "";
          // The bit range is printed as [msb:lsb], zero-padded to two digits, for example [07:04].
          sb.append( "\t"+Format.pad(16, f.name)+" ["+
                     Format.pad(2, '0', Integer.toString(f.shift+f.numBits-1)) + ":" +
                     Format.pad(2, '0', Integer.toString(f.shift)) +
                     "] : 0x" + Integer.toHexString(fieldVal) + errMsg +
                     Msg.eol );
        }
      }
      return sb.toString();
    }
    return null;
  }

  // ----------------------------------------------------------------------
  /**
   * Returns a String of the register's non-zero fields.
   *
   * @param   regAddr     The address of the register.
   * @param   regVal      The value of the register.
   * @return  String      A formatted string of the set fields, null if the
   *                      register isn't found.
   */
  // ----------------------------------------------------------------------
  public String getErrors(int regAddr, int regVal)
  {
    return( getErrors( (Register)dbAddr.get(new Integer(regAddr)), regVal ) );
  }

  // ----------------------------------------------------------------------
  /**
   * Returns a String of the register's non-zero fields.
   *
   * @param   reg         The register from the database.
   * @param   regVal      The value of the register.
   * @return  String      A formatted string of the set fields.
   */
  // ----------------------------------------------------------------------
  private String getErrors(Register reg, long regVal)
  {
    if( reg != null )
    {
      StringBuffer sb = new StringBuffer(
                            reg.name+"[0x"+Integer.toHexString(reg.addr)+"] : 0x"+Format.padx(regVal)+Msg.eol );
      Field f;

      for( Enumeration e = getFields( reg ) ; (e != null) && e.hasMoreElements() ;)
      {
        f = (Field)e.nextElement();
        // The mask is widened as unsigned so bit 31 does not sign-extend into the upper 32 bits of
        // the long. Fields can only cover the low 32 bits.
        long fieldVal = (regVal & (f.mask & 0xffffffffL)) >>> f.shift;

        if( fieldVal != 0 )
        {
          String errMsg = showErrorText ? ( " " + f.getErrorMsg() ) : "";
          sb.append( "\t"+Format.pad(16, f.name)+" ["+
                     Format.pad(2, '0', Integer.toString(f.shift+f.numBits-1)) + ":" +
                     Format.pad(2, '0', Integer.toString(f.shift)) +
                     "] : 0x" + Long.toHexString(fieldVal) + errMsg +
                     Msg.eol );
        }
      }
      return sb.toString();
    }
    return null;
  }

  // ----------------------------------------------------------------------
  /**
   * Returns a String of the register's non-zero fields.
   *
   * @param   regAddr     The address of the register.
   * @param   regVal      The value of the register.
   * @return  String      A formatted string of the set fields, null if the
   *                      register isn't found.
   */
  // ----------------------------------------------------------------------
  public String getErrors(int regAddr, long regVal)
  {
    return( getErrors( (Register)dbAddr.get(new Integer(regAddr)), regVal ) );
  }

  // ----------------------------------------------------------------------
  /**
   * Prints out the contents of a register and, if verbose, its fields
   * sorted in descending order.
   *
   * @param   reg     The database register.
   * @param   regVal  The value of the register that we are printing out.
   * @param   verbose If true the register and all of it's bits are printed
   *                  out, otherwise only the register specified is printed.
   */
  // ----------------------------------------------------------------------
  private void print(Register reg, int regVal, boolean verbose)
  {
    if( reg != null )
    {
      StdIO.println(reg.name+"[0x"+Integer.toHexString(reg.addr)+"] : 0x"+Format.padx(regVal));

      if( verbose )
      {
        Field f;
        // The first pass finds the widest field name so that the names line up in a column.
        int maxF=0;
        for( Enumeration e=getFields( reg ) ; (e != null) && e.hasMoreElements() ;)
        {
          f = (Field)e.nextElement();
          if( f.name.length() > maxF )
          {
            maxF = f.name.length();
          }
        }

        Vector fieldStrings = new Vector();
        for( Enumeration e=getFields( reg ) ; (e != null) && e.hasMoreElements() ;)
        {
          f = (Field)e.nextElement();
          int fieldVal = (regVal & f.mask) >>> f.shift;

          String errMsg = showErrorText ? ( " " + f.getErrorMsg() ) : "";
          fieldStrings.addElement( "  ["+
                         Format.pad(2, '0', Integer.toString(f.shift+f.numBits-1)) + ":" +
                         Format.pad(2, '0', Integer.toString(f.shift)) +
                         "] " + Format.pad(-maxF, f.name) + " : 0x" + Integer.toHexString(fieldVal) + errMsg );
        }

        String[] fieldstrings = new String[ fieldStrings.size() ];
        fieldStrings.copyInto( fieldstrings );
        // Each line starts with a zero-padded "[msb:lsb]", so sorting the text orders the lines by
        // bit position. Walking the array backwards prints the highest bits first.
        Sort.Qsort( fieldstrings );
        for( int k=fieldstrings.length-1; k>=0; k-- )
        {
          StdIO.println( fieldstrings[k] );
        }
      }
    }
  }

  // ----------------------------------------------------------------------
  /**
   * Prints out the contents of a register, if it's a register with
   * more than 1 instance, an instance number is appended to the register
   * name
   *
   * @param   regName The name of the register including any instance
   *                  number tagged on to it.
   * @param   regVal  The value of the register that we are printing out.
   * @param   verbose If true the register and all of it's bits are printed
   *                  out, otherwise only the register specified is printed.
   */
  // ----------------------------------------------------------------------
  public void print(String regName, int regVal, boolean verbose)
  {
    print( (Register)dbName.get(regName), regVal, verbose );
  }

  // ----------------------------------------------------------------------
  /**
   * Print out a register.
   */
  // ----------------------------------------------------------------------
  public void print(int regAddr, int regVal, boolean verbose)
  {
    print( (Register)dbAddr.get(new Integer(regAddr)), regVal, verbose );
  }

  // ----------------------------------------------------------------------
  /**
   * Used to print out a register and possibly it's fields.  The register
   * values are read from the asic.  We sort items before they are printed.
   *
   * @param   regs    Array of Register entries from the database.
   * @param   asic    The asic the register belongs to.
   * @param   verbose If true the register and all of it's bits are printed
   *                  out, otherwise only the register specified is printed.
   */
  // ----------------------------------------------------------------------
  public void printRegs(Object[] regs, Asic asic, boolean verbose)
  {
    /* Build up full register name for register and fields. */
    String regstrings[] = new String[regs.length];

    int maxFieldLength = 0;
    int maxRegNameLength = 0;
    int len;
    Register r;
    Field f;

    //
    // Calculate maxTextWidth of field so NumBits column can be aligned
    //
    for( int i=0; i < regs.length; i++ )
    {
      r       = (Register)regs[i];
      Enumeration e = getFields( r.name );
      len = r.name.length();

      if( len > maxRegNameLength )
      {
        maxRegNameLength = len;
      }

      if( verbose )
      {
        while( (e != null) && e.hasMoreElements() )
        {
          f   = (Field)e.nextElement();
          len = f.name.length();
          if( len > maxFieldLength )
          {
            maxFieldLength = len;
          }
        }
      }
    }

    // Both widths grow by one column of spacing. The larger one is used negated, as print() does
    // for field names, so register and field names share one column.
    int textWidth = (++maxRegNameLength > ++maxFieldLength) ? -maxRegNameLength : -maxFieldLength;

    //
    // Construct register information to be printed
    //
    int size = 0;

    for( int i=0; i < regs.length; i++ )
    {
      r = (Register)regs[i];

      int val = 0;

      try
      { 
        // If the read fails the error is printed and the value stays 0. That register is then
        // shown as 0, or dropped when zero suppression is on.
        val = asic.getReg(r.addr);
      }
      catch( CommException ex )
      {
        StdIO.println( "RegisterDB.printRegs: " + ex );
      }

      //
      // Zero suppression mode means we don't print any 0 registers
      //
      if( (zeroSuppressionMode == false) || (val != 0 ) )
      {

        // The first instance of a repeated register is shown as "name0".
        String name = r.name+(r.first ? "0" : "");
        f=null;
  
        if( numericMode )
        {
          // In numeric mode the line starts with the address, so the final sort orders registers
          // by address. Otherwise it starts with the name and sorts by name.
          regstrings[size] = betterPrint(32,r.addr)+" "+ Format.pad( textWidth, name ) + " "+ betterPrint(32,val);
        }
        else
        {
          regstrings[size] = Format.pad( textWidth, name ) + " [" + betterPrint(32,r.addr) + "]" + " "+ betterPrint(32,val);
        }
  
        if( verbose )
        {
          // Fields are found by base name. Because instances share one field table, this matches
          // what the numbered names would give.
          Enumeration e = getFields( r.name );
          Vector fieldStrings = new Vector();
  
          while( (e != null) && e.hasMoreElements() )
          {
            f = (Field)e.nextElement();
            int fieldVal = (val & f.mask) >>> f.shift;
            int shifted = f.shift+f.numBits-1;
            int shift   = f.shift;
            String s = "["+Format.pad(2,'0',Integer.toString(shifted))+":"+
                       Format.pad(2,'0',Integer.toString(shift))+"]";
            // In zero suppression mode, zero fields are hidden only within a non-zero register.
            if( (zeroSuppressionMode == false) || (fieldVal != 0) )
            {
              String fString;
              if( numericMode )
              {
                fString = "  "+ s + " "+ Format.pad( textWidth, f.name ) + " " + betterPrint(f.numBits,fieldVal);
              }
              else
              {
                fString = "    "+ Format.pad( textWidth, f.name ) + " "+ s + " " + betterPrint(f.numBits,fieldVal);
              }
              fieldStrings.addElement( fString );
            }
          }
  
          String[] fieldstrings = new String[ fieldStrings.size() ];
  
          fieldStrings.copyInto( fieldstrings );
          Sort.Qsort( fieldstrings );
  
          // Numeric lines start with "[msb:lsb]" and are walked backwards, so the high bits come
          // first. Named lines start with the field name and are listed in ascending alphabetical
          // order.
          if( numericMode )
          {
            for( int k=fieldstrings.length-1; k>=0; k-- )
            {
              regstrings[size] = regstrings[size].concat( Msg.eol+fieldstrings[k] );
            }
          }
          else
          {
            for( int k=0; k<fieldstrings.length; k++ )
            {
              regstrings[size] = regstrings[size].concat( Msg.eol+fieldstrings[k] );
            }
          }
        }
        // size counts only the entries actually filled, so any trailing slots left by suppression
        // stay null.
        size++;
      }
    }

    if( size == 0 )
    {
      return;
    }

    //
    // Print out regstrings
    //

    String sregs[] = regstrings;

    // Only the filled entries are copied, so the sort never sees a null entry.
    if( size != regstrings.length )
    {
      sregs = new String[size];
      for( int k=0; k<size; k++ )
      {
        sregs[k] = regstrings[k];
      }
    }
    // The sort uses the whole multi-line string, so each register stays together with its field
    // lines.
    Sort.Qsort( sregs );
    for( int i=0; i<sregs.length; i++ )
    {
      StdIO.println(sregs[i]);
    }
  }

  /* Inner class definitions. */
  // ----------------------------------------------------------------------
  /**
   * This inner class defines a field of a register.  It has the following
   * members:
   *     - name       Name of the field
   *     - mask       Mask of the field inside the database register
   *     - shift      LSB bit of mask, i.e. where it shows up in the register.
   */
  // ----------------------------------------------------------------------
  static class Field {
    final String name;
    /**
     * The mask already sits in register position, for example 0xf0 for bits 7 to 4. It is not
     * right-aligned.
     */
    final int mask;
    final int shift;
    final int numBits;
    final int dataType;
    final int errorCode;

    Field(String name, int mask, int shift, int numBits, int dataType, int errorCode) {
      this.name = name;
      this.mask = mask;
      this.shift = shift;
      this.numBits = numBits;
      this.dataType = dataType;
      this.errorCode = errorCode;
    }
    String getErrorMsg() {
      // -1 means the field carries no error code and gives an empty message.
      return errorCode == -1 ? "" : ErrorCodes.getErrMsg(errorCode);
    }
  }

  // ----------------------------------------------------------------------
  /**
   * This inner class defines a register: its name, address, instance
   * number, instance count, address increment, cacheability and fields.
   */
  // ----------------------------------------------------------------------
  static class Register {
    String name;
    int addr;
    int inst;
    /**
     * 1 means a single, non-repeated register. getInstanceNum relies on this value.
     */
    byte count;
    short incr;
    boolean cacheable;
    Hashtable fields = null;
    boolean first = false;

    public Register() {
    }
    /**
     * Copies the count, increment, cacheability and fields reference from the base register. first
     * stays false, so only instance 0 gets the "0" suffix.
     */
    public Register(Register r, String name, int addr, int inst) {
      this.name = name;
      this.addr = addr;
      this.inst = inst;
      this.count = r.count;
      this.incr = r.incr;
      this.cacheable = r.cacheable;
      this.fields = r.fields;
    }
  }
}
