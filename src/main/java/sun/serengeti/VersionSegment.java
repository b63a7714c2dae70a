package sun.serengeti;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import sun.serengeti.text.Msg;

public class VersionSegment {

	protected FlashHeader versionHeader = null;
	protected FlashImage	 flashImage = null;
	protected Properties  	 versionProperties = null;

	protected int build_time;
	protected String build_user;
	protected String build_host;
	protected String build_path;
	protected String build_string;
	protected int main_build;
	protected int variant_build;
	protected int sc2lpost_interface;
	protected int sc2obp_interface;
	protected String image_description;

	protected int reboot_reqd;
	protected int shutdown_reqd;
	protected int major;
	protected int minor;
	protected int build;

	public static final String BUILD_TIME_KEY = "BUILD-TIME";
	public static final String BUILD_USER_KEY = "BUILD-USER";
	public static final String BUILD_HOST_KEY = "BUILD-HOST";
	public static final String BUILD_PATH_KEY = "BUILD-PATH";
	public static final String BUILD_STRING_KEY = "BUILD-STRING";
	public static final String MAIN_BUILD_KEY = "MAIN-BUILD";
	public static final String VARIANT_BUILD_KEY = "VARIANT-BUILD";
	public static final String SC2LPOST_INTERFACE_KEY = "SC2LPOST-INTERFACE";
	public static final String SC2OBP_INTERFACE_KEY = "SC2OBP-INTERFACE";
	public static final String IMAGE_DESCRIPTION_KEY = "IMAGE-DESCRIPTION";

	public static final String CHEETAH_KEY = "CHEETAH";
	public static final String CHEETAHPLUS_KEY = "CHEETAH+";
	public static final String ONEGBDIMM_KEY = "1GBDIMM";
	public static final String TWOGBDIMM_KEY = "2GBDIMM";
	public static final String PCI_IO_CONTROLLER_KEY = "PCI-IO-CONTROLLER";
	
	/**
	* Constructor
	* Reads the version numbers and properties from the image.
	* @param flashImage which contains Version segment.
	*/
	public VersionSegment(FlashImage flashImage)
	{	
	
	// Initialize all of our fields that could contain our package's version info.
	try {

	this.flashImage = flashImage;
	this.versionHeader = this.getVersionSegmentHeader();
	this.getVersionNumbers();

	if (this.versionHeader != null) {
	// Get the header body
	byte [] buffer = flashImage.getBody(this.versionHeader);
	ByteArrayInputStream inStream = new ByteArrayInputStream(buffer);

	// Initialize properties
	this.versionProperties=new Properties();
	this.versionProperties.load(inStream);

	this.getCommonKeyValues();
	}
	} catch (FailedHwException x) {
		// On any read failure the segment counts as having no version data; the version numbers
		// may already be set by then.
		this.versionHeader = null;
		this.versionProperties = null;
	} catch (IOException y) {
		this.versionHeader = null;
		this.versionProperties = null;
	}
	}
		
	/**
	 * Return the version header for our package.
	 * @return Header for version segment.
	 */
	 private FlashHeader getVersionSegmentHeader() {
	 return this.getVersionSegmentHeader(this.flashImage);
	 }
	 
	 /**
	* Gets version header.
	*/
	public FlashHeader getVersionHeader() {
	return this.versionHeader;
	}

	/**
	* Return the version header to the given FlashImage.
	 * @param flashImage Image to extract version header from.
	 * @return Header for version segment.
	 */
	public static FlashHeader getVersionSegmentHeader(FlashImage flashImage)
		{
		try {
			// The version segments are distinguished by an ASCII "Ver",
			// do not assume the file system order of the entries.
			Enumeration n = flashImage.headers();
			FlashHeader header = null;
			boolean foundHeader = false;
			while (n.hasMoreElements()) {
				header = (FlashHeader) n.nextElement();
				if (header.getName().equals("Ver")) {
					foundHeader = true;
					break;
				}
			}
			if (foundHeader) {
				return header;
				} else
				return null;
			
		} catch (FailedHwException x) {
				return null;
		}
	}
	

	/**
	 * Return the first header in the flash image.
	 * @param flashImage the image to be examined.
	 * @return the first header in the flash image.
	 */
	 public FlashHeader getFirstSegmentHeader(FlashImage flashImage) {

		try {
			Enumeration n = flashImage.headers();
			FlashHeader header = null;
			if (n.hasMoreElements()) {
			header = (FlashHeader) n.nextElement();
			return header;
			} else
			return null;

		} catch (FailedHwException x) {
			return null;
		}
	
	}


		/**
	* List the key=value pairs for debugging purpose.
	*/
	public void listKeyValuePairs()
	{
		String key = null;
		String value = null;

		if (this.versionProperties != null) {
		Enumeration n = this.versionProperties.propertyNames();
		while (n.hasMoreElements()) {
			key = (String)n.nextElement();
			value = this.versionProperties.getProperty(key);
			StdIO.println("\t" + key + "\t\t" +value);
		}
	}
	}
		
		/**
	* Search for the given key in the list of version properties.
	* @param key to use to search version properties list.
	* @return false if key wasn't found; true otherwise.
	*/
	public boolean searchForKey(String key)
	{
		String value = null;
		
		if (this.versionProperties == null)
			return false;
			
		value = this.versionProperties.getProperty(key);
		if (value == null)
		return false;
		
		return true;
	}
	
		/**
	* Get the common key values contained in the version segment
	* among different packages and initialize those fields.
	*/
	public void getCommonKeyValues() {
	
	try {
		if (this.versionProperties != null) {
		// A missing numeric key makes parseInt throw; the fields after it are then left unset and
		// the trace is printed.
		this.build_time =
			Integer.parseInt(versionProperties.getProperty(BUILD_TIME_KEY));
		this.build_user = versionProperties.getProperty(BUILD_USER_KEY);
		this.build_host = versionProperties.getProperty(BUILD_HOST_KEY);
		this.build_path = versionProperties.getProperty(BUILD_PATH_KEY);
		this.build_string = versionProperties.getProperty(BUILD_STRING_KEY);
		this.main_build = 
			Integer.parseInt(versionProperties.getProperty(MAIN_BUILD_KEY));
		this.variant_build = 
			Integer.parseInt(versionProperties.getProperty(VARIANT_BUILD_KEY));
		this.sc2lpost_interface = 
			Integer.parseInt(versionProperties.getProperty(SC2LPOST_INTERFACE_KEY));
		this.image_description = 
			versionProperties.getProperty(IMAGE_DESCRIPTION_KEY);
		}
	} catch (Exception e) {
	e.printStackTrace();
	}
	}
	
		/**
	* Get the sc2Lpost interface from version properties.
	* @return current sc2Lpost interface version.
	*/
	public int getSc2LpostInterface()
	{
		// Returns 0 when the key is absent; a value that is not a number throws
		// NumberFormatException to the caller.
		this.sc2lpost_interface = 0;
	if (this.searchForKey(SC2LPOST_INTERFACE_KEY))
		this.sc2lpost_interface = 
		Integer.parseInt(versionProperties.getProperty(SC2LPOST_INTERFACE_KEY));
		
		return this.sc2lpost_interface;
	}
	
		/**
	* Get the sc2Obp interface from version properties.
	* @return current sc2Obp interface version.
	*/
	public int getSc2ObpInterface()
	{    
		this.sc2obp_interface = 0;
	if (this.searchForKey(SC2OBP_INTERFACE_KEY))
		this.sc2obp_interface= 
		Integer.parseInt(versionProperties.getProperty(SC2OBP_INTERFACE_KEY));
		
		return this.sc2obp_interface;
	}
	
	private void getVersionNumbers() {
	
	FlashHeader fh = this.versionHeader;
	if (fh == null)
	fh =  this.getFirstSegmentHeader(this.flashImage);
	
	if (fh == null)
	return;
	this.major = fh.getMajor();
	this.minor = fh.getMinor();
	this.build = fh.getBuild();	
	}
	
	public int getMajor() {
	return this.major;
	}
	
	public int getMinor() {
	return this.minor;
	}
	
	public int getBuild() {
	return this.build;
	}
	
		/**
	* See if the version segment is compatible with serengeti interface version.
	* @return true if it's compatible; false otherwise.
	*/
	public synchronized boolean isScAppCompatible()
	{
	FlashHeader fh = null;
	if (this.versionHeader == null) {
	// Without a version segment, compatibility is judged by the first header's minor number (at
	// least 12); with one, the sc2lpost interface must match the running firmware exactly.
	fh =  this.getFirstSegmentHeader(this.flashImage);
	if (fh.getMinor() >= 12)
		return true;
	else
		return false;
	}
	else {
		if (sun.serengeti.Version.sc2lpost_interface == 
		this.sc2lpost_interface)
		return true;
	else
		return false;
	}
	}

	public boolean isBrdCompatible(L1Hpu hpu)
	{
	FlashHeader fh = null;
	if (this.versionHeader == null) {
		fh =  this.getFirstSegmentHeader(this.flashImage);
		} else {
		fh = this.versionHeader;
	}

	// Compares only the minor number against the board's minimum.
	if (fh.getMinor() < hpu.getMinBrdFlashVersion())
		return false;
	else
		return true;
	}

	public static boolean isScCompatible(FlashHeader fheader)
	{
	if (fheader != null ) {
		// Only major 5 with minor 12 or lower is rejected; a null header counts as compatible.
		if ((fheader.getMajor() == 5) && (fheader.getMinor() <= 12)) {
		return false;
		} else {
		return true;
		}
	} else 
		return true;
	}
	
	public String getBuildString() {
	return this.build_string;
	}

	public String getVersionBuild() {
	StringBuffer sb = new StringBuffer();
	sb.append(this.main_build).append(".");
	sb.append(this.variant_build);
	return sb.toString();
	}
	public boolean is2GBDimmSupportRequired() {
	return false;// never
	}
	
	/**
	* Check our compatibility with the new flash image.
	*/
	public String getCompatibility(L1Hpu hpu) {
	// Result is the localized Yes or No message, Yes only when both checks pass.
	String compat=Msg.getMessage("share.No");
	if (this.isScAppCompatible() && this.isBrdCompatible(hpu)) {
		compat = Msg.getMessage("share.Yes");
	}
			
	return compat;
	}
}
