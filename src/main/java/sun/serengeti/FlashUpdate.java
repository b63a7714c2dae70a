package sun.serengeti;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import sun.net.ftp.FtpLoginException;
import sun.serengeti.cli.SpShell;
import sun.serengeti.console.InputOutput;
import sun.serengeti.console.SerialIO;
import sun.serengeti.text.Msg;

/**
 * Stages an SC flash update across a reboot (setUrl, autoFlash) and erases, programs and verifies
 * flash proms from RTOS and SC app images.
 */
public class FlashUpdate {
    public static final String SCAPP_NAME_FLASH = "sgsc.flash";
    /**
     * Bit values written to the autoflash SRAM byte: RTOS is 1 and SC app is 2, so requesting both
     * writes 3.
     */
    private static final int  SCAPP_MASK = 2;
    public static final String RTOS_NAME_FLASH = "sgrtos.flash";
    private static final int RTOS_MASK = 1;

    /**
     * Sets autoflash boot flag and autoflash data in TOD SRAM and nvram,
     * to cause automatic flash update of SC on reboot of SC.
     * If neither <code>rtos</code> nor <code>scApp</code> is set,
     * nothing happens.
     * 
     * @param basename Name to start images with
     * @param rtos Whether to update RTOS
     * @param scApp Whether to update SC app
     * @return boolean <code>true</code> if autoflash tag was set, else
     *         <code>false</code>
     */
    public static boolean setUrl(String basename, boolean rtos, boolean scApp) {
	// nothing to update
	if (!rtos && !scApp)
	    return false;

	// SRAM write failures are ignored here. The nvram copy below is still written, and autoFlash
	// reads only the nvram copy.
	try {
	    Sram tod = TodSram.getInstance();
	    Comm autoFlash = tod.getSramComm( TodSramToc.AUTOFLA );
	    Comm urlFlash = tod.getSramComm( TodSramToc.URLFLAS );
	    // If either SRAM entry is missing, the SRAM copy is skipped without any error.
	    if ((autoFlash != null) && (urlFlash != null)) {
		// Each bit is set corresponding with the image
		autoFlash.setByte(0, (byte)((rtos ? RTOS_MASK : 0 ) +
					    (scApp ? SCAPP_MASK : 0 )));
		// Now write the root_urlname
		Network.putString(urlFlash, (basename.endsWith("/") ? basename : (basename + "/")));
	    }
	} catch( CommException ignore ) {
	} catch( InterruptedException ignore ) {
	}

	// The SRAM URL gets a trailing slash, but nvram keeps basename as given. Both forms work
	// because getImageName adds a slash only when one is missing.
	try {
	    // Set the info in the nvram too, in case the sram gets
	    // messed up.
	    NvciHelper.putObject("flashupdate-url", basename);
	    // The booleans are autoboxed. A putObject failure on any key makes the method return
	    // false, and the boot flag is then left unset.
	    NvciHelper.putObject("flashupdate-rtos", rtos);
	    NvciHelper.putObject("flashupdate-scapp", scApp);
	}
	catch (NullPointerException e) {
	    return false;
	}
	catch (IllegalArgumentException e) {
	    return false;
	}

	// Set boot flag
	return BootFlags.setAutoFlash(true);
    }

    /**
     * Clears the autoflash boot flag and performs the update
     * recorded in nvram.
     */
    public static void autoFlash(int rtosRev, String runningVersion) {
	// Turn off the autoflash boot flag
	BootFlags.setAutoFlash(false);

	// The boot flag is already cleared and the nvram booleans are reset before updateSc runs. On
	// success updateSc ends in Reboot.reboot() and does not return, so nothing after it can be
	// relied on. A failed update does not re-arm autoflash.
	try {
	    String urlname =
		NvciHelper.getString("flashupdate-url");
	    boolean autoflash_rtos =
		NvciHelper.getBoolean("flashupdate-rtos");
	    boolean autoflash_app =
		NvciHelper.getBoolean("flashupdate-scapp");

	    // Turn off autoflashing in both sram and nvram
	    resetAutoflashBooleans();
	    
	    // Do the actual update here
	    updateSc(urlname, autoflash_rtos, autoflash_app,
		     rtosRev, runningVersion);
	}
	catch (NullPointerException e) {
	    Chassis.logWarningSC(Msg.getMessage("share.Exception", new Object[]{e.toString()}));
	    Chassis.logWarningSC(Msg.getMessage("FlashUpdate.upgradeFailed"));
	}
	catch (IllegalArgumentException e) {
	    Chassis.logWarningSC(Msg.getMessage("share.Exception", new Object[]{e.toString()}));
	    Chassis.logWarningSC(Msg.getMessage("FlashUpdate.upgradeFailed"));
	}
    }

    /**
     * Method to clear autoflash set information in the nvram
     * and flush the autoflash boot bits in TOD SRAM.
     */
    public static void resetAutoflashBooleans() {
	// Set the info in the nvram too, in case the sram gets
	// messed up.  This is done in setUrl() too in case
	// nvram fails for both the boot flag and the user data.
	// This catches the case where nvram fails as we are just
	// getting ready to reboot, but before we set the boot
	// flag that says to flash the sc.
	NvciHelper.putObject("flashupdate-rtos", new Boolean(false));
	NvciHelper.putObject("flashupdate-scapp", new Boolean(false));

	try {
	    // Get access to the tod sram
	    Comm autoFlash = TodSram.getInstance().getSramComm( TodSramToc.AUTOFLA );
	    if (autoFlash != null) {
		// Writing 0 clears both image bits. The URL entry is left untouched.
		autoFlash.setByte(0, (byte)(0 + 0));
	    }
	} catch( InterruptedException ignore ) {
	    // can't do much about it then, sorry, too bad
	} catch( CommException ignore ) {
	    // can't do much about it then, sorry, too bad
	}
    }

    /**
     * Update the scapp file and/or rtos file stored
     * in the flash prom
     */
    private static void updateSc(String basename, boolean updateRtos,
				 boolean updateScApp, int rtosRev,
				 String runningVersion) {
	if (!updateRtos && !updateScApp) {
	    return;
	}
	FlashImage rtos = null;
	FlashImage scapp = null;
	// Both requested images are loaded and validated before any prom is erased. A missing or bad
	// SC app image therefore aborts before RTOS flash is touched.
	try {
	    if (updateRtos && ((rtos = getRtosImage(basename)) == null)) {
		// data fail, can't do rtos
		Chassis.logWarningSC(Msg.getMessage("FlashUpdate.failedNoRtosImage"));
		return;
	    }
	    
	    if ( updateScApp && ((scapp = getScAppImage(basename)) == null)) {
		// data fail, can't do sc app
		Chassis.logWarningSC(Msg.getMessage("FlashUpdate.failedNoScAppImage"));
		return;
	    }
	} catch( OutOfMemoryError e ) {
	    Chassis.logWarningSC(Msg.getMessage("FlashUpdate.failedMemory"));
	    scapp = null;
	    rtos = null;
	    return;
	}
	// Shell keys stay disabled while the proms are written. The finally block restores the
	// previous setting on every return path.
	boolean saveKey = SerialIO.enableShellKeys(false);
	try {
	    if (updateRtos) {
		println();
		println( Msg.getMessage("FlashUpdate.updateRtos") );
		if (programFlashprom(RTOSFlash.getInstance(), rtos)) {
		    println( Msg.getMessage("FlashUpdate.rtosDone") );
		    Chassis.logNoticeSC(Msg.getMessage("FlashUpdate.rtosLog"), 6);
		}
		else {
		    Chassis.logWarningSC(Msg.getMessage("FlashUpdate.rtosFailed"));
		    // An RTOS failure skips the SC app update and the reboot.
		    return;
		}
	    }
	    
	    if (updateScApp) {
		String startingVersion = null;
		String newVersion = null;
		
		newVersion = scappVersion(scapp);
		
		startingVersion = runningVersion;
		
		Object[] version = new Object[] {startingVersion, 
						      newVersion};
		
		println();
		println( Msg.getMessage("FlashUpdate.updateScApp",
					version));
		if (programFlashprom(ScAppFlash.getInstance(), scapp)) {
		    println( Msg.getMessage("FlashUpdate.scappDone",
					    version));
		    Chassis.logNoticeSC(Msg.getMessage("FlashUpdate.scappLog",
						       version),
					6);
		}
		else {
		    Chassis.logWarningSC(Msg.getMessage("FlashUpdate.scappFailed"));
		    return;
		}
	    }

	} finally {
	    SerialIO.enableShellKeys(saveKey);
	}

	// Automatic reboot needs us to reboot...
	println(Msg.eol);
	println(Msg.getMessage("FlashUpdate.autoFlashDone.0"));
	println(Msg.getMessage("FlashUpdate.autoFlashDone.1"));
	println();
	// This is reached only if every requested image was programmed and verified.
	Reboot.reboot();
    }

    /**
     * Try to load the RTOS image from the given base URL
     * @return    image, or null for fail (for example, corrupt data)
     */
    private static FlashImage getRtosImage(final String basename) {
	// The safari type of the target prom is passed down so that isGoodImage can reject images
	// meant for other hardware.
	int safari = RTOSFlash.getInstance().getSafariType();
	return getImage(getImageName(basename, RTOS_NAME_FLASH),
			safari, true);
    }

    /**
     * Try to load the SC app image from the given base URL
     * @return    image, or null for fail (for example, corrupt data)
     */
    private static FlashImage getScAppImage(String basename) {
	int targetSafari = ScAppFlash.getInstance().getSafariType();
	return getImage(getImageName(basename, SCAPP_NAME_FLASH),
			targetSafari, true);
    }

    /**
     * Convenience function to return the sc firmware version
     * of an image
     * @return version as a string, e.g. 1.0.0
     * @param scapp  image, with version info
     */
    public static String scappVersion(FlashImage scapp) {
	String version;
	
	if (scapp == null) {
	    return (String)null;
	}
	
	// The version comes from the first header only. For example, major 1, minor 0, build 3 gives
	// "1.0.3". A FailedHwException yields null.
	version = new String();
	
	try {
	    FlashHeader scappHeader =
		(FlashHeader)(scapp.headers().nextElement());
	    version += (scappHeader.getMajor() + "." +
			scappHeader.getMinor() + "." +
			scappHeader.getBuild());
	} catch (FailedHwException fe) {
	    return (String)null;
	}
	return version;
    }

    /**
     * Create complete file name from basic name
     * @param basename Starter file name
     * @param name Remainder of file name
     */
    public static String getImageName( String basename, String name ) {
	if (basename != null) {
	    return (basename.endsWith("/") ?
			       (basename + name) :
			       (basename + "/" + name));
	} else {
	    // basename is null, so name should be absolute name,
	    // which will be used here.
	    return name;
	}
    }

    /**
     * Verify the availability of the 'url'
     * @param url The composite url to be verified
     * @return <code>true</code> if found, <code>false</code> otherwise.
     */
    public static boolean isImageAvailable(String url) {

	// Holds the last path element for the not-found messages. It stays null if new URL throws.
	String file = null;
	// The specific IOException subclasses must stay above the IOException catch, or they become
	// unreachable and the class will not compile.
	try {

	    // See if we can use this URL
 	    URL u = new URL(url);
	    
	    // we actually throw away the connection after we find
	    // that the resource(file) exists
	    if ( u != null ) {
		File f = new File( u.getFile() );
		file = f.getName();
	    }
	    URLConnection c = u.openConnection();
	    c.connect();
	    c.getInputStream();
	    
	    // so far so good, we are almost sure url is valid
	    // since otherwise we would have got exception by now
	    return true;
	    
	} catch (MalformedURLException ex) {
	    // Can't handle this kind of URL
	    println(Msg.getMessage("FlashUpdate.badUrl",
				    new Object[] {url} ));
	} catch (FileNotFoundException ex) {
	    /* URL not found => file not found => no open */
	    println(Msg.getMessage("FlashUpdate.urlCheck",
				    new Object[] {file} ));
	} catch (UnknownHostException ex) {
	    println(Msg.getMessage("FlashUpdate.noHost",
				    new Object[] {ex.getMessage()}));
        } catch (FtpLoginException ftple) {
	    // The ftp login was refused, for example because the
	    // URL specifies a user without password.
	    println(Msg.getMessage("FlashUpdate.ftpFailed"));
	} catch ( ConnectException e ) {
	    println(Msg.getMessage("share.noConnection"));
	} catch ( NoRouteToHostException e ) {
	    println(Msg.getMessage("share.noRouteToHost"));
	} catch (IOException ex) {

	    // general exception, analyze it
	    // See what it said. Maybe it will give us more a
	    // hint at what went wrong.
	    String errstr = ex.getMessage();
	    // A null exception message becomes "" and falls through to the generic noOpen message.
	    errstr = (errstr == null) ? "": errstr.toLowerCase();
	    
	    // yes it might be unreachable but most likely
	    // problem is file not found 
	    if ((errstr.indexOf("file not found") >= 0) ||
		(errstr.indexOf("no such file") >= 0)) {
		println(Msg.getMessage("FlashUpdate.noFile",
				       new Object[] {url}));
	    } else {
		//  unknown cause of op failure
		println(Msg.getMessage("FlashUpdate.noOpen",
				       new Object[] {url}));
	    }
	} catch ( StringIndexOutOfBoundsException ex ) {
	    println(Msg.getMessage("CliCmd.urlError",
				   new Object[] {file}));
	}
	return false;
    }
    
    /**
     * Method to read the image file specified.<br>
     * Note: can throw OutOfMemoryError, handle this elsewhere.
     * @return the correct flash image, null if url invalid, or image corrupt
     */
    public static FlashImage getImage(String url, int safari,
				      boolean safariCheck) {
	// The URL is probed by isImageAvailable and then opened again by FlashImage. Returns null if
	// the URL is unreachable, on an IOException, a bad image or a hardware read failure.
	// OutOfMemoryError is not caught here.
	FlashImage image;
	try {
	    // see if this url is readable
	    if( isImageAvailable( url)) {
		// let the user know what we are trying to do
		Object arg[] = new Object[] { url };
		
		println();
		println(Msg.getMessage("share.retrieving", arg));
		
		// get image
		// 'image' gets read here
		try {
		    image = new FlashImage(url);
		} catch ( IOException ipe ) {
		    return (FlashImage)null;
		}
		// image should be reference on return

		// now validate it, if asked
		if (!safariCheck) {
		    return image;
		}
		print(Msg.getMessage("FlashUpdate.validating"));
		print(Msg.getMessage("FlashUpdate.progress"));
		if( image.isGoodImage( true, safari ) ) {
		    println(Msg.getMessage("FlashUpdate.done"));
		    return image;
		} else {
		    println(Msg.getMessage("FlashUpdate.failedBadImage"));
		}
	    }
	} catch ( FailedHwException hpe ) {
	    println(Msg.getMessage("FlashUpdate.readFailure"));
	}
	return (FlashImage)null;
    }

    /**
     * Program and verify the prom.
     * <p>
     * EAROM is erased, programmed, and verified against the FlashImage
     * contents.  If any fail, the method returns false.
     * @param prom flash prom to program
     * @param image FlashImage to apply
     * @return true if EAROM successfully programmed, else false
     */
    public static boolean programFlashprom(FlashProm prom,
				     FlashImage image) {
	int sectors;
	int imageOffset;
	int count;
	int imageSize;
	// A null image shows up here as NullPointerException and is reported as a read failure.
	try {
	    imageSize = image.getSize();
	} catch (NullPointerException npe) {
	    Chassis.logErrorSC(Msg.getMessage("FlashUpdate.readFailure"));
	    return false;
	} catch (FailedHwException fe) {
	    Chassis.logErrorSC(Msg.getMessage("FlashUpdate.readFailure"));
	    return false;
	}

	// Erase EAROM
	print(Msg.getMessage("FlashUpdate.erasing"));
	// Sector count rounds up. For example, a 150000-byte image with a 65536-byte sector needs 3
	// sectors. A zero-size image gives 0 sectors and returns true without touching the prom.
	sectors = (imageSize+FlashProm.SECTOR_SIZE-1)/FlashProm.SECTOR_SIZE;
	// Only the sectors covering the image are erased. The rest of the prom keeps its contents.
	for (int sector = 0; sector < sectors; sector++) {
	    try {
		if (!prom.sectorErase(sector)) {
		    Chassis.logErrorSC(Msg.getMessage ("FlashUpdate.sectorFailed",
			new Object[]{Integer.toString(sector)}));
		    return false;
		}
	    } catch (CommException ce) {
		Chassis.logErrorSC(Msg.getMessage ("share.CommException",
		    new Object[] {ce.toString ()}));
		Chassis.logWarningSC(Msg.getMessage ("FlashUpdate.upgradeFailed"));
		return (false);
	    }
	    print(Msg.getMessage("FlashUpdate.progress"));
	}
	println(Msg.getMessage("FlashUpdate.done"));

	// Program EAROM
	print(Msg.getMessage("FlashUpdate.programming"));
	// One buffer is reused for every sector. Bytes past count are set to 0xff, so the last partial
	// sector is written as a full sector.
	byte[] imagebytes = new byte[FlashProm.SECTOR_SIZE];
	imageOffset = 0;
	for (int sector = 0; sector < sectors; sector++) {
	    try {
		// get 1 sector worth of image
		count = image.getBytes(imageOffset,
				       imagebytes, 0,
				       imagebytes.length);
		// empty out anything left over at end of reads
		for (int j = count; j < imagebytes.length; j++) {
		    imagebytes[j] = (byte)0xff;
		}

	    } catch (FailedHwException hpe) {
		Chassis.logErrorSC(Msg.getMessage("FlashUpdate.programmingFailed"));
		return false;
	    }
	    try {
		if (!prom.blockProgram(imageOffset, imagebytes, 0,
				       imagebytes.length)) {
		    Chassis.logErrorSC(Msg.getMessage("FlashUpdate.programmingFailed"));
		    return false;
		}
	    } catch (CommException ce) {
		Chassis.logErrorSC(Msg.getMessage("FlashUpdate.programmingFailed"));
		return false;
	    }
	    // update image offset
	    imageOffset += count;
	    // print some progress
	    print(Msg.getMessage("FlashUpdate.progress"));
	}
	println(Msg.getMessage("FlashUpdate.done"));

	// Verify EAROM
	print(Msg.getMessage("FlashUpdate.verify"));
	
	// now get contents of EAROM
	imageOffset = 0;
	// The image is read again rather than reusing the programmed buffer. The comparison covers the
	// whole sector, including the 0xff padding.
	byte[] promsector = new byte[FlashProm.SECTOR_SIZE];
	for (int sector = 0; sector < sectors; sector++) {
	    try {
		// get 1 sector worth of image
		count = image.getBytes(imageOffset,
				       imagebytes, 0,
				       imagebytes.length);
		// empty out anything left over at end of reads
		for (int j = count; j < imagebytes.length; j++) {
		    imagebytes[j] = (byte)0xff;
		}

	    } catch (FailedHwException hpe) {
		Chassis.logErrorSC(Msg.getMessage("FlashUpdate.verifyFailed"));
		return false;
	    }
	    try {
		prom.getBytes(imageOffset, promsector,
				  0, promsector.length);
		for (int i = 0; i < promsector.length; i++) {
		    if (imagebytes[i] != promsector[i]) {
			Chassis.logErrorSC
			    (Msg.getMessage("FlashUpdate.verifyFailed"));
			return false;
		    }
		}
	    } catch (CommException ce) {
		Chassis.logErrorSC(Msg.getMessage("FlashUpdate.verifyFailed"));
		return false;
	    }
	    // move to next sector
	    imageOffset += count;
	    // print some progress
	    print(Msg.getMessage("FlashUpdate.progress"));
	}
	println(Msg.getMessage("FlashUpdate.done"));
	return true;
    }

    private static void println() {
	println("");
    }

    /**
     * Output goes to the thread's shell if it has one, otherwise to its InputOutput. If neither
     * exists, a RuntimeException is thrown. IOExceptions are dropped.
     */
    private static void print(String msg) {
	SpShell shell = getShell();
	InputOutput io = getInputOutput();
	try {
	    if (shell != null) {
		shell.print(msg);
	    } else if (io != null) {
		io.print(msg);
		io.flush();
	    } else {
		throw new RuntimeException("No I/O for this thread");
	    }
	} catch (IOException e) {
	    // ignore it
	}
    }

    private static void println(String msg) {
	SpShell shell = getShell();
	InputOutput io = getInputOutput();
	try {
	    if (shell != null) {
		shell.println(msg);
	    } else if (io != null) {
		io.println(msg);
	    } else {
		throw new RuntimeException("No I/O for this thread");
	    }
	} catch (IOException e) {
	    // ignore it
	}
    }

    private static SpShell getShell() {
	try {
	    // A ClassCastException here covers threads that are not ScThread as well as a "shell"
	    // value of another type. Either way the result is null.
	    return (SpShell)(((ScThread)Thread.currentThread()).getEnv("shell"));
	} catch (java.lang.ClassCastException e) {
	    return null;
	}
    }

    private static InputOutput getInputOutput() {
	try {
	    return (InputOutput)
		((ScThread)Thread.currentThread()).getEnv("input.output");
	} catch (java.lang.ClassCastException e) {
	    // Falls back to the serial console when the thread or its env value is not of the expected
	    // type.
	    return SerialIO.getInstance();
	}
    }
    
    /**
     * patternFill -- Fills the entire flashprom on the SC with the
     * pattern specified.
     * @param prom -- The flashprom to fill
     * @param value -- The value to replicate through the entire chip.
     */    
    public static boolean patternFill(FlashProm prom, byte value)
    {
	prom.getSize();
	int address  = 0;
	byte imagebytes[] = new byte[FlashProm.SECTOR_SIZE];

	for(int i = 0; i < imagebytes.length; i++)
	{
	    imagebytes[i] = value;
	}
	
	// Erase the flash.
	print (Msg.getMessage("FlashUpdate.fillErasing"));
	try {
	    // Unlike programFlashprom, every sector of the prom is erased and then written with value,
	    // one full sector at a time.
	    for (int sector = 0; sector < prom.sectors; sector++) {
		if (!prom.sectorErase(sector)) {
		    Chassis.logErrorSC(Msg.getMessage ("FlashUpdate.fillSectorFailed",
						       new Object[]{Integer.toString(sector)}));
		    return false;
		}
		print(Msg.getMessage("FlashUpdate.fillProgress"));
	    }
	} catch (CommException ce) {
	    Chassis.logErrorSC(Msg.getMessage("FlashUpdate.fillSectorFailed"));
	    return (false);
	}
	println(Msg.getMessage("FlashUpdate.fillDone"));

	// Program the flash.
	print(Msg.getMessage("FlashUpdate.fillProgramming"));
	try {
	    for (int sector = 0; sector < prom.sectors; sector++) {
		if (!prom.blockProgram(address, imagebytes, 0,
				       imagebytes.length)) {
		    Chassis.logErrorSC(Msg.getMessage("FlashUpdate.fillFailed"));
		    return false;
		}
		// update image offset
		address += imagebytes.length; 
		// print some progress
		print(Msg.getMessage("FlashUpdate.fillProgress"));
	    }
	} catch (CommException ce) {
	    Chassis.logErrorSC(Msg.getMessage("FlashUpdate.fillFailed"));
	    return (false);
	}
	println(Msg.getMessage("FlashUpdate.fillDone"));	
	return true;
    }

}
