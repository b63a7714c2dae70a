package sun.serengeti;

/**
 * Keeps a cached copy of a single control byte and reaches the hardware through comm at offset 0.
 * Several getters read only the cached byte, so their result is only as fresh as the last getByte
 * or setByte.
 */
public class SelectPll implements TestStates
{
    byte control;
    Comm comm;
    /**
     * Test state 5 marks a failed register access; isAccessible reports false only in that state.
     */
    protected int testState;
    protected int scSlot;

    /**
     * This value is ORed into the caller's i2c token in the constructor.
     */
    private static final byte IOXPND_TYPE = (byte)0x20;

    public static final int INP_0_BAD = 0x01;
    public static final int INP_1_BAD = 0x02;
    public static final int CLK_SELECTED = 0x04;
    public static final int NOT_ALARM_RESET = 0x80;

    public static final int SEL_CLK = 0x40;
    public static final int MAN_OVERRIDE = 0x20;

    /**
     * These low five bits are always forced to ones on every write in setByte. The cached control
     * byte keeps whatever value it was given.
     */
    public static final int READONLY_BITS = 0x1f;

    public SelectPll()
    {
	setTestStatus( NOT_TESTED );
    }

    public SelectPll( ScSbbcAsic asic, int bus, byte i2cToken )
    {
	this();
	// If the slot id cannot be read, scSlot stays 0.
	i2cToken |= IOXPND_TYPE;
	comm = new I2cComm( asic, bus, i2cToken, 0 );
	try
	{
	    scSlot = asic.getScSlotId();
	}
	catch( CommException e ){ /* ignore */ }
    }

    public ClockParams getClockParams()
	throws FailedHwException, HpuFailedException
    {
	ClockParams params = new ClockParams();
	// getSelectedClock refreshes control, so the alarm reset and override bits below come from
	// that fresh read. selectClock later uses the byte re-read by getClockStatus.
	params.clockSelected = getSelectedClock();

	if( (control & NOT_ALARM_RESET) == 0 )
	    params.alarmReset = 1;
	else
	    params.alarmReset = 0;

	// Reads only the cached byte; it does not access the register.
	params.manualOverride = getManOverride();

	// a FailedHwException means the clock input is marked bad
	try
	{
	    params.clock0Bad = false;
	    getClockStatus( 0 );
	}
	catch( FailedHwException e )
	{
	    params.clock0Bad = true;
	}
	catch( IllegalParameterException e )
	{ /* ignore */ }

	try
	{
	    params.clock1Bad = false;
	    getClockStatus( 1 );
	}
	catch( FailedHwException e )
	{
	    params.clock1Bad = true;
	}
	catch( IllegalParameterException e )
	{ /* ignore */ }

	if( (control & SEL_CLK) != 0 )
	    params.selectClock = 1;
	else
	    params.selectClock = 0;

	return params;
    }

    // check specified clock
    public void getClockStatus( int clockNo ) 
	throws FailedHwException, IllegalParameterException, HpuFailedException
    {
	int inp_bad;

	if( clockNo == 0 )
	    inp_bad = INP_0_BAD;
	else if( clockNo == 1 )
	    inp_bad = INP_1_BAD;
	else
	    throw new IllegalParameterException("SelectPll.getClock illegal parameters");

	try
	{
	    // Each call re-reads the register and overwrites the cached control byte.
	    control = getByte();
	}
	catch( CommException e )
	{
	    setTestStatus( FAILED_TEST );
	    throw new HpuFailedException( "SelectPll "+ e.getMessage() );
	}

	if( (control & inp_bad) != 0 )
	{
	    throw new FailedHwException( "SelectPll.getClock clock "+ 
					clockNo +" failed");
	}
    }

    public boolean getManOverride()
    {
	return (control & MAN_OVERRIDE) != 0;
    }

    // read which clock is currently selected
    public int getSelectedClock() throws FailedHwException
    {
	int clock = 0;

	try
	{
	    control = getByte();
	    if( (control & CLK_SELECTED) != 0 )
		clock = 1;

	    return clock;
	}
	catch( CommException e )
	{
	    setTestStatus( FAILED_TEST );
	    throw new FailedHwException( "SelectPll: "+ e.getMessage() );
	}
    }

    public int getTestStatus(){ return testState; }

    public boolean isAccessible()
    {
	if( testState == FAILED_TEST )
	    return false;
	return true;
    }

    public boolean testClockFailover() throws FailedHwException
    {
	// Failover is only exercised when the clocks are phase aligned.
	if( !ScEpld.getInstance().areClocksPhaseAligned() )
	    return false; // unable to test, so return fail

	try
	{
	    int clock;
	    int selectClock;

	    // get current control register contents
	    control = getByte();

	    // turn off manual override bit & remember current clock selection
	    control &= ~MAN_OVERRIDE;
	    // Holds either SEL_CLK (0x40) or 0, so it can be ORed straight back in when restoring the
	    // selection.
	    selectClock = control & SEL_CLK;

	    // Two passes toggle SEL_CLK twice. On success the selection ends where it started, with
	    // manual override cleared.
	    for( clock = 0; clock < 2; clock++ )
	    {
		control ^= SEL_CLK;
		setByte( control );
	    
		// A leading edge on the alarm reset input is needed before the new selection can be read
		// back as selected.
		alarmReset();

		control = getByte();
		// SEL_CLK is bit 6 and CLK_SELECTED is bit 2, so shifting by 4 aligns them. For example,
		// 0x40 >>> 4 = 0x04.
		if( (control & CLK_SELECTED) != 
		    (control & SEL_CLK) >>> 4 )
		{	
		    // failover failed: restore the original clock
		    // selection under manual override
		    control &= ~SEL_CLK;
		    control |= MAN_OVERRIDE | selectClock;
		    setByte( control );

		    alarmReset();

		    return false;
		}
	    }
	    return true;
	}
	catch( CommException e )
	{
	    setTestStatus( FAILED_TEST );
	    throw new FailedHwException( "SelectPll "+ e.getMessage() );
	}
    }

    // initial setting: select the clock the HPU's SelectPll currently
    // reports as selected, with the alarm reset input held low
    public void preInitialize() throws FailedHwException
    {
	// This gives 0x7f. NOT_ALARM_RESET (0x80) is left clear, so the alarm reset input starts low.
	control = (byte)(SEL_CLK | MAN_OVERRIDE | READONLY_BITS);

	try
	{
	    // Follows the HPU's reported selection. Any read failure there turns into
	    // FailedHwException.
	    if( ScApp.getScHpu().getSelectPll().getSelectClock() == 0 )
		control &= ~SEL_CLK;

	    setByte( control );
	}
	catch( CommException e )
	{
	    throw new FailedHwException("SelectPll.preInitialize: "+ e );
	}
    }

    public void postInitialize() throws FailedHwException
    {
	try
	{
	    // Sends an alarm reset edge before the input-bad bits are read, so the read below reflects
	    // the current inputs.
	    alarmReset();
	    control = getByte();
	    switch( control & (INP_0_BAD | INP_1_BAD) )
	    {
		case 0: // neither clock failed - test clock failover
		    if( testClockFailover() )
		    {
			// clear manual override after a successful test
			control &= ~MAN_OVERRIDE;
			setByte( control );
		    }
		    break;
		case INP_0_BAD:
		case INP_1_BAD:
		    // select the good clock under manual override
		    control &= ~SEL_CLK;
		    control |= MAN_OVERRIDE;
		    // With input 0 bad, SEL_CLK is set and clock 1 is chosen. With input 1 bad, SEL_CLK
		    // stays clear and clock 0 is chosen.
		    if( (control & INP_1_BAD) == 0 )
			control |= SEL_CLK;
		    setByte( control );
		    break;
		case (INP_0_BAD | INP_1_BAD):
		    // both clock inputs are bad
		    throw new FailedHwException( "SelectPll.postInitialize: no valid clock");
	    }
	}
	catch( CommException e )
	{
	    throw new FailedHwException("SelectPll.postInitialize: "+ e );
	}
    }

    public void probe()
	throws I2cException, CommException
    {
	try
	{
	    control = getByte();
	}
	catch( CommException e )
	{
	    setTestStatus( FAILED_TEST );
	    throw e;
	}
    }

    // apply clock selection and manual override from params
    public void setClockParams( ClockParams params )
	throws FailedHwException
    {
	try
	{
	    // Two separate register writes. If the override write fails, the new clock selection has
	    // already been written.
	    setSelectClock( params.selectClock );
	    setManOverride( params.manualOverride );
	}
	catch( CommException e )
	{
	    throw new FailedHwException( "selectPll setClockParams: "+ e.getMessage() );
	}
    }

    /**
     * Always leaves NOT_ALARM_RESET set (input high) after an extra write that drives it low. That
     * takes two writes, or three if the input starts low.
     */
    public void alarmReset() throws CommException
    {
	// ensure that when the alarm reset bit is touched, that
	// it generates a leading edge on the alarm reset input

	// make sure alarm reset input is high
	if( (control & NOT_ALARM_RESET) == 0 )
	{
	    control |= NOT_ALARM_RESET;
	    setByte( control );
	}
	// generate leading edge
	control &= ~NOT_ALARM_RESET;
	setByte( control );

	control |= NOT_ALARM_RESET;
	setByte( control );
    }

    public void setSelectClock( int clock )
	throws CommException
    {
	control &= ~SEL_CLK;
	if( clock != 0 )
	    control |= SEL_CLK;

	setByte( control );
    }

    public int getSelectClock() throws CommException
    {
	// Reports the clock the hardware has actually selected (CLK_SELECTED), not the SEL_CLK request
	// bit.
	return (getByte() & CLK_SELECTED) != 0?1:0;
    }

    public void setManOverride( boolean override ) throws CommException
    {
	control &= ~MAN_OVERRIDE;
	if( override == true )
	    control |= MAN_OVERRIDE;
	setByte( control );
    }

    // select the clock currently in use and hold it
    // with manual override
    public void setupFailoverRecovery() throws CommException
    {
	// This local shadows the field; the field is updated only by the setByte call at the end.
	byte control = getByte();
	byte newControl;

	if( (control & CLK_SELECTED) == 0 )
	    newControl = (byte)(control & ~SEL_CLK);
	else
	    newControl = (byte)(control | SEL_CLK);
	// Pins the selection to the clock currently in use, so it does not change when override is
	// asserted.
	setByte( (byte)(newControl | MAN_OVERRIDE) ); 
    }

    public boolean requestClock( int clock )
	throws CommException
    {
	if( getSelectClock() != clock )
	{
	    // Override is cleared before the selection is written. The read-back then confirms whether
	    // the hardware took the requested clock.
	    setManOverride( false );
	    setSelectClock( clock );
	    alarmReset();
	    return ( getSelectClock() == clock );
	}
	return true;
    }

    public void setTestStatus( int state )
    {
	// Values outside 0 to 6 are ignored, leaving the previous state in place.
	if( state >= MIN_TEST_STATE && 
	    state <= MAX_TEST_STATE )
	    testState = state;
    }
    
    public byte getByte() throws CommException
    {
	return comm.getByte( 0 );
    }

    // remember register state; read-only bits are always written as ones
    public void setByte( byte data ) throws CommException
    {
        // The cache stores the byte without the forced read-only ones.
        control = data;
	comm.setByte( 0, (byte)(control|READONLY_BITS));
    }

    public boolean[] clocksFailedArray()
	throws CommException
    {
	boolean[] array = { false, false };

	// Uses a local copy, so the cached control byte is not updated by this read.
	byte control = getByte();
	if( (control & INP_0_BAD) != 0 )
	    array[0] = true;
	if( (control & INP_1_BAD) != 0 )
	    array[1] = true;

	return array;
    }
}
