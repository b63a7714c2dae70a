package sun.serengeti;

/**
 * Base class that abstracts controlling the versions of various firmware components.
 *
 */
public class VersionControl 
{
    private int major=0;
    private int minor=0;
    private int micro=0;
    
    /**
     * Default constructor.  Major, minor, and micro-revision
     * are initialized from the running firmware version.
     */
    public VersionControl()
    {
	super();
	this.major=Version.major;
	this.minor=Version.minor;
	// The micro field takes the build number.
	this.micro=Version.build;
    }

    /**
     * Constructor.  Given major, minor, and micro-revision
     * initialize VersionControl class
     * @param major the new version major revision.
     * @param minor the new version minor revision.
     * @param micro the new version micro-revision.
     */
    public VersionControl(int major, int minor, int micro)
    {
	this.major=major;
	this.minor=minor;
	this.micro=micro;
    }

    /**
     * Constructor.  Given a string containing complete version string
     * initialize VersionControl class
     * @param version String containing version (e.g. "1.2.14")
     * @exception NumberFormatException if version string isn't numeric
     */
    public VersionControl(String version)
    {
	int maj=0;
	int min=0;

	int dot1=version.indexOf('.');

	// A leading dot (dot1 of 0) makes this test fail, so the whole string goes to parseInt and
	// throws NumberFormatException. Fields not given stay 0: "5" gives 5.0.0.
	if (dot1>0) {
	    major=Integer.parseInt(version.substring(0, dot1));
	    int dot2= version.indexOf('.', dot1+1);

	    if (dot2>0) {
		minor= Integer.parseInt(version.substring(dot1+1,dot2));
		micro= Integer.parseInt(version.substring(dot2+1));
	    } else
		minor= Integer.parseInt(version.substring(dot1+1));
	} else 
	    major=Integer.parseInt(version);
    }

    /**
     * Compare the existing version with the version given. 
     * @param newVersion the version to compare with
     * @return an integer indicating older, newer, or same version.
     * A negative return value indicates an <i>older</i> version
     * on which the revisions were indicated.
     */
    public int compareTo(VersionControl newVersion)
    {
	int val=0;
	
	// Compares major, then minor, then micro. A negative result means this version is older, so
	// "5.15.4" against "5.16.0" gives -1. Subtraction can overflow for extreme values.
	val=major-newVersion.major;
	
	if (val!=0)
	    return (val);

	val=minor-newVersion.minor;
	if (val!=0)
	    return (val);

	val=micro-newVersion.micro;
	return (val);
    }

    /**
     * Return the major revision number of this version.
     * @return the major revision number.
     */
    public int getMajor()
    {
	return (major);
    }

    /**
     * Return the minor revision number of this version.
     * @return the minor revision number.
     */
    public int getMinor()
    {
	return (minor);
    }

    /**
     * Return the micro-revision number of this version.
     * @return the micro revision number.
     */
    public int getMicro()
    {
	return (micro);
    }

    /**
     * Return the version in a <code>String</code> format.
     * @return a string that represents the firmware revision.
     */
    public String toString()
    {
	return(
	       Integer.toString(major)
	       +"."
	       +Integer.toString(minor)
	       +"."
	       +Integer.toString(micro));
    }    
}
