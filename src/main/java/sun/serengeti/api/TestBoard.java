package sun.serengeti.api;

import java.io.IOException;

import sun.serengeti.CommException;
import sun.serengeti.Dcb;
import sun.serengeti.Domain;
import sun.serengeti.Hpu;
import sun.serengeti.HpuFailedException;
import sun.serengeti.IllegalKeyException;
import sun.serengeti.InvalidOperationException;
import sun.serengeti.IsolatedDomain;
import sun.serengeti.L1Hpu;
import sun.serengeti.StdIO;
import sun.serengeti.SystemErrorMonitor;
import sun.serengeti.console.InputOutput;
import sun.serengeti.errors.ScappError;
import sun.serengeti.seprom.SlotTypes;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;

/**
  * This is used to service the 'testboard' command.
  */
public class TestBoard extends ApiClass {

	public static final int ISOLATED_MODE         = 0x1;				// After the loopback, the board is isolated
	public static final int INTERACTIVE_MODE      = 0x2;				// Interact with the user during the test
	public static final int DOMAIN_MODE           = 0x4;				// Enable domaining of regs and mem after testing
	public static final int STATUS_MODE           = 0x8;				// Display the test status periodically
	public static final int VERBOSE_ON_PORT_MODE  = 0x10;			// Verbose messages will be displayed on the port
	public static final int DEBUG_MODE            = 0x20;				// Full debugging is enabled
	public static final int FORCE_MODE            = 0x40;				// Force the board into domain or test state
	public static final int REBOOT_MODE           = 0x80;				// Reboot mode

	public static final int CHECK_INTERVAL = 100;	// Check thread status every 100 msec
	public static final int MAX_WAIT = 1000;		// Maximum time to wait for threads to stop

	public static final int FLAG_LOOPSUB           = 0x00000001;	// Loop in the subtest until an
									// error or the user hits a key
	public static final int FLAG_SKIPSUB           = 0x00000002;	// Skip to the next subtest
	public static final int FLAG_SKIPSUB_ON_ERR    = 0x00000004;	// Skip to the next subtest on error
	public static final int FLAG_SKIPCASE_ON_ERR   = 0x00000008;	// Skip to the next testcase on error
	public static final int FLAG_LOOPTEST          = 0x00000010;	// Repeat current test until keytouch
	public static final int FLAG_SKIPTEST          = 0x00000020;	// Skip to the next test
	public static final int FLAG_SKIPTEST_ON_ERR   = 0x00000040;	// Skip to the next test on error
	public static final int FLAG_PRINTERRS         = 0x00000080;	// Toggle printing of errors
	public static final int FLAG_PAUSE             = 0x00000100;	// Pause/unpause testing
	public static final int FLAG_QUIT_ON_ERR       = 0x00000200;	// End testing at first error
	public static final int FLAG_STOPPOST          = 0x00000400;	// Ends POST
	public static final int FLAG_SKIPBIT           = 0x00000800;	// Skip the current bit being tested
	public static final int FLAG_FULL_DOMAIN_TEST  = 0x20000000;	// Full domain test
	public static final int FLAG_DONT_CHECK_KEY    = 0x40000000;	// Don't check for keytouch during diags
	/**
	 * Shares bit 0x10 with FLAG_LOOPTEST and TPRINTF shares 0x40 with FLAG_SKIPTEST_ON_ERR. These
	 * two apply to the verbosity level rather than the tcflags.
	 */
	public static final int FLAG_VPRINTF           = 0x00000010;	// set vprintf
	public static final int FLAG_TPRINTF           = 0x00000040;	// set tprintf
	public static final int FLAG_DIAG_LEVEL        = 0x000000FF;	// diag level

	public static final String FLAG_LOOPSUB_STRING = "FLAG_LOOPSUB";
	public static final String FLAG_SKIPSUB_STRING = "FLAG_SKIPSUB";
	public static final String FLAG_SKIPCASE_ON_ERR_STRING = "FLAG_SKIPCASE_ON_ERR";
	public static final String FLAG_SKIPSUB_ON_ERR_STRING = "FLAG_SKIPSUB_ON_ERR";
	public static final String FLAG_SKIPTEST_ON_ERR_STRING = "FLAG_SKIPTEST_ON_ERR";
	public static final String FLAG_LOOPTEST_STRING = "FLAG_LOOPTEST";
	public static final String FLAG_SKIPTEST_STRING = "FLAG_SKIPTEST";
	public static final String FLAG_PRINTERRS_STRING = "FLAG_PRINTERRS";
	public static final String FLAG_PAUSE_STRING = "FLAG_PAUSE";
	public static final String FLAG_QUIT_ON_ERR_STRING = "FLAG_QUIT_ON_ERR";
	public static final String FLAG_STOPPOST_STRING = "FLAG_STOPPOST";
	public static final String FLAG_SKIPBIT_STRING = "FLAG_SKIPBIT";
	public static final String FLAG_VPRINTF_STRING = "FLAG_VPRINTF";
	public static final String FLAG_TPRINTF_STRING = "FLAG_TPRINTF";
	public static final String FLAG_DIAG_LEVEL_STRING = "FLAG_DIAG_LEVEL";

	/**
	 * Indexes into TCFLAGS/TESTCONTROLS. Entries 0-11 toggle tcflags, 12-13 toggle verbosity bits,
	 * and 14 onward cycles the diag level. The three arrays must keep the same order and length.
	 */
	public static final int VERBCONTROL = 12;	// First verbosity level control
	public static final int DIAGCONTROL = 14;	// First diag level control
	public static final int TCFLAGS[] = { FLAG_LOOPSUB, FLAG_SKIPSUB, FLAG_SKIPSUB_ON_ERR, FLAG_SKIPCASE_ON_ERR,
									FLAG_LOOPTEST,
									FLAG_SKIPTEST, FLAG_SKIPTEST_ON_ERR,
									FLAG_PRINTERRS,
									FLAG_PAUSE,
									FLAG_QUIT_ON_ERR,
									FLAG_STOPPOST,
									FLAG_SKIPBIT,
									FLAG_VPRINTF,
									FLAG_TPRINTF,
									FLAG_DIAG_LEVEL };
	public static final String TCFLAG_STRINGS[] =
										{ FLAG_LOOPSUB_STRING,
										FLAG_SKIPSUB_STRING,
										FLAG_SKIPSUB_ON_ERR_STRING,
										FLAG_SKIPCASE_ON_ERR_STRING,
										FLAG_LOOPTEST_STRING,
										FLAG_SKIPTEST_STRING,
										FLAG_SKIPTEST_ON_ERR_STRING,
										FLAG_PRINTERRS_STRING,
										FLAG_PAUSE_STRING,
										FLAG_QUIT_ON_ERR_STRING,
										FLAG_STOPPOST_STRING,
										FLAG_SKIPBIT_STRING,
										FLAG_VPRINTF_STRING,
										FLAG_TPRINTF_STRING,
										FLAG_DIAG_LEVEL_STRING };
	public static final char TESTCONTROLS[] =
									{ 'l','s','e','c','L','S','E','p','P','q','m','b','v','t','d' };

	public static final int OFF = 0;
	public static final int ON = 1;
	public static final String MODE_STRINGS[] = {"OFF", "ON"};


	/**
	  * This invoke method is used by the command line loader to do the actual processing.
	  * @param	slot		slot of the board.
	  * @param	flags		Common flags used by the TestBoard to handle the required mode.
	  * @param	dom			Domain the board must belong to, or null.
	  */
	public static void invoke( int slot, int flags, Domain dom ) throws ScappError, CommException,
								InvalidOperationException, InterruptedException, HpuFailedException,
								IllegalKeyException
	{
		Domain domain;

		L1Hpu board = (L1Hpu) TreeHelper.getInstance( "L1Hpu", slot );

		if( board == null ) {
			throw new ScappError( 2, "TestBoard.invoke:  Board " + slot + " does not exist" );
		}

		domain = board.getDomain();

		// an unassigned board belongs to the isolated domain
		if( domain == null ) {
			domain = IsolatedDomain.getInstance();
		}

		if( dom != null && domain != dom )  {
			throw new ScappError( 3, Msg.getMessage( "TestBoard.notAssigned" ) );
		}

		if( !board.isTestable() ) {
			throw new ScappError( 3, board.place + " is not in testable state" );
		}

		try  {
			// A result of 4 aborts before testing; the finally block still releases the lock.
			if( board.setOwnerLock( Hpu.TESTBOARD, true ) == Hpu.FLASHUPDATE )  {
				throw new ScappError( 0, Msg.getMessage( "TestBoard.flashUpdate" ) );
			}

			// Boards of slot type 2 are polled by the error monitor only for the duration of the
			// test.
			if( board.getSlotType() == SlotTypes.FULL_SAFARI_CLASS )  {
				SystemErrorMonitor.addBoardToPolling( board, domain );
			}

			board.testBoard( flags );
		}

		catch( InterruptedException e )  {
			throw new ScappError( 0, "POST was interrupted" );
		}

		finally  {
			board.setOwnerLock( Hpu.TESTBOARD, false );

			if( board.powerState ) {
				board.clearECC();
			}

			if( board.getSlotType() == SlotTypes.FULL_SAFARI_CLASS )  {
				SystemErrorMonitor.removeBoardFromPolling( board, domain );
			}

		}

		// A board left disabled by the test is powered off; an exception marked as a no-op is
		// ignored.
		if( board.isBoardDisabled() )  {
			try {
				PowerCtlBoard.invoke(board.slot, false, true);
			} catch( InvalidOperationException e ) {
				if( !e.isNop() ) {
					throw e;
				}
			}
		}
	}


	public static boolean isInteractiveMode( int mode ) {
		return isMode( mode, INTERACTIVE_MODE );
	}

	public static boolean isStatusMode( int mode ) {
		return isMode( mode, STATUS_MODE );
	}

	public static boolean isDomainMode( int mode ) {
		return isMode( mode, DOMAIN_MODE );
	}

	public static boolean isVerboseMode( int mode ) {
		return isMode( mode, VERBOSE_ON_PORT_MODE );
	}

	public static boolean isDebugMode( int mode ) {
		return isMode( mode, DEBUG_MODE );
	}

	public static boolean isForceMode( int mode ) {
		return isMode( mode, FORCE_MODE );
	}

	public static boolean isRebootMode( int mode ) {
		return isMode( mode, REBOOT_MODE );
	}

	public static boolean isLoopSubTest( int flags ) {
		return isMode( flags, FLAG_LOOPSUB );
	}

	public static boolean isLoopTest( int flags ) {
		return isMode( flags, FLAG_LOOPTEST );
	}

	public static boolean isSkipTestOnErr( int flags ) {
		return isMode( flags, FLAG_SKIPTEST_ON_ERR );
	}

	public static boolean isSkipSubTest( int flags ) {
		return isMode( flags, FLAG_SKIPSUB );
	}

	public static boolean isSkipTest( int flags ) {
		return isMode( flags, FLAG_SKIPTEST );
	}

	public static boolean isStopPost( int flags ) {
		return isMode( flags, FLAG_STOPPOST );
	}

	public static boolean isFullDomainTest( int flags ) {
		return isMode( flags, FLAG_FULL_DOMAIN_TEST );
	}

	public static boolean isDontCheckKey( int flags ) {
		return isMode( flags, FLAG_DONT_CHECK_KEY );
	}

	public static boolean isQuitOnErr( int flags ) {
		return isMode( flags, FLAG_QUIT_ON_ERR );
	}

	/**
	 * Tests FLAG_LOOPTEST (0x10), the same bit as FLAG_VPRINTF.
	 */
	public static boolean isVerbErrLevelMin( int flags ) {
		return isMode( flags, FLAG_LOOPTEST );
	}

	public static boolean isVerbErrLevelMax( int flags ) {
		return isMode( flags, FLAG_TPRINTF );
	}

	public static boolean isSkipSubtest(int flags) {
		return isMode( flags, FLAG_SKIPSUB );
	}

	public static boolean isSkipBit (int flags) {
		return isMode( flags, FLAG_SKIPBIT );
	}

	/**
	 * Polls every CHECK_INTERVAL ms until no entry is alive; null entries count as finished. An
	 * empty array returns at once.
	 */
	public static void waitForThreads( Thread[] th )
		throws InterruptedException {
			boolean finished = false;

			while( !finished ) {
				finished = true;
				for( int i = 0; i < th.length; i++ ) {
					if( th[i] != null && th[i].isAlive() ) {
						finished = false;
					}
				}

				if( !finished ) {
					try{
						Thread.sleep( CHECK_INTERVAL );
					} catch( InterruptedException e ) {
						throw e;
					}
				}
			}
	}

	public static void waitForThread( Thread th )
		throws InterruptedException {

			Thread thr[] = new Thread[1];
			thr[0] = th;
			try {
				waitForThreads( thr );
			} catch( InterruptedException e ) {
				throw e;
			}
	}

	/** waits for all testing threads to finish */
	public static void waitForThreads( Thread[] th, Domain dom )
		throws InterruptedException {
			boolean finished = false;

			// Unlike the single-argument form, this also handles keypresses while waiting. An
			// IOException from the console ends the wait even if threads are still running.
			while( !finished ) {
				// Unless key checking is disabled, check for a key press
				if( !isDontCheckKey( dom.getTcflags() ) ) {
					try {
						checkKeyPress( dom );
					} catch( IOException e ) {
						break;
					}
				}
				finished = true;
				for( int i = 0; i < th.length; i++ )  {
					if( th[i] != null && th[i].isAlive() )  {
						finished = false;
					}
				}

				if( !finished )  {
					try{
						Thread.sleep( CHECK_INTERVAL );
					}

					catch( InterruptedException e )  {
						throw e;
					}
				}
			}
	}

	/**
	  * Checks for a keypress and modifies the domain test control bits accordingly.
	  */
	private static void checkKeyPress( Domain dom ) throws IOException {
		InputOutput inout = StdIO.getShell().getInputOutput();

		if( inout.available() == 0 ) {
			return;
		}

		int key = inout.read();

		for (int i = 0; i < TESTCONTROLS.length; i++) {
			if( key == TESTCONTROLS[i] ) {
				int levelIndex = 0;
				int val = 0;
				int testControl = TCFLAGS[i];

				if( i < VERBCONTROL ) {
					// Skip flags are only set here, never cleared, so a repeated key does not undo
					// a pending skip. All other flags toggle.
					if( testControl == FLAG_SKIPSUB || testControl == FLAG_SKIPBIT || testControl == FLAG_SKIPTEST ) {
						val = dom.getTcflags() | testControl;
					} else {
						val = dom.getTcflags() ^ testControl;
					}
					dom.setTcflags( val );
				} else if( i >= DIAGCONTROL ) {
					// Determine which diag level we are currently at
					// and move on to the next one
					byte currentLevel = dom.getDiagLevel();
					for( int j = 0; j < Dcb.DIAG_LEVEL_VALUES.length; j++ ) {
						if( Dcb.DIAG_LEVEL_VALUES[j] == currentLevel ) {
							// Advances to the next level and wraps around. For example, with 4
							// levels, index 3 goes back to 0. An unrecognised current level leaves
							// levelIndex at 0, the first value.
							levelIndex = (j+1) % Dcb.DIAG_LEVEL_VALUES.length;
							break;
						}
					}
					val = Dcb.DIAG_LEVEL_VALUES[levelIndex];
					dom.setDiagLevel( (byte) val );
				} else {
					val = dom.getVerbosityLevel() ^ testControl;
					dom.setVerbosityLevel( (byte) val );
				}

				if( i < VERBCONTROL && testControl == FLAG_SKIPTEST ) {
					StdIO.println( "Skipping to the next test" );
				} else if( i < VERBCONTROL && testControl == FLAG_SKIPSUB ) {
					StdIO.println( "Skipping to the next subtest" );
				} else if( i < VERBCONTROL && testControl == FLAG_SKIPBIT ) {
					StdIO.println( "Skipping to the next bit" );
				} else if( testControl == FLAG_DIAG_LEVEL ) {
					StdIO.println( TCFLAG_STRINGS[i] + " is " +  "now at " +
									Dcb.DIAG_LEVEL_STRINGS[levelIndex] );
				} else {
					// val holds the updated tcflags or verbosity byte, so this reports the new
					// state of the bit.
					int mode;
					if( (val & testControl) != 0) {
						mode = ON;
					} else {
						mode = OFF;
					}
					StdIO.println( TCFLAG_STRINGS[i] + " is now " +
									MODE_STRINGS[mode] );
				}
				break;
			}
		}
	}
}
