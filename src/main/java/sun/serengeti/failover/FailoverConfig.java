package sun.serengeti.failover;

import sun.serengeti.NvciHelper;

public
class FailoverConfig
{
    public boolean enable;	// on or off
    public int verbosity;	// verbosity level

    public static final boolean ENABLE_DEFAULT = true;
    public static final int VERBOSITY_DEFAULT = 1;

    // Verbosity strings
    //
    public static final String VERBOSITY_OFF = "off";   // offline
    public static final String VERBOSITY_MIN = "min";   // minimal info
    public static final String VERBOSITY_MAX = "max";   // max info available
    public static final String VERBOSITY_DEBUG = "debug"; // max plus debug


    public
    FailoverConfig()
    {
	reload();
    }

    // reload operational variables from NVCI backing store where they
    // actually live
    //
    public
    void reload()
    {
	enable = FailoverTodData.getEnable();

	// off gives 0, min 1, max 2, debug 3. A missing value gives the default 1.
	String v = NvciHelper.getString("failover-verbosity");
	if (v == null) {
	    verbosity = VERBOSITY_DEFAULT;
	} else if (v.equals(VERBOSITY_OFF)) {
	    verbosity = 0;
	} else if (v.equals(VERBOSITY_MIN)) {
	    verbosity = 1;
	} else if (v.equals(VERBOSITY_MAX)) {
	    verbosity = 2;
	} else if (v.startsWith(VERBOSITY_DEBUG)) {
	    verbosity = 3;
	    // A digit right after "debug" replaces the level: "debug7" gives 7, "debug1" gives 1. Only
	    // that first character is read.
	    if (v.length() > VERBOSITY_DEBUG.length()) {
		// if we have more digits, then use them as our
		// finest grain level of verbosity
		//
		char c = v.charAt(VERBOSITY_DEBUG.length());
		if (Character.isDigit(c))
		    verbosity = Character.digit(c, 10);
	    }
	} else {
	    // An unrecognized value is overwritten in NVCI with "min", which matches the default of 1.
	    verbosity = VERBOSITY_DEFAULT;
	    NvciHelper.putObject("failover-verbosity", VERBOSITY_MIN);
	}
    }

    public
    String getVerbosityString()
    {
	return verbosityToString(verbosity);
    }

    public static
    String verbosityToString(int x)
    {
	if (x == 0) {
	    return VERBOSITY_OFF;
	} else if (x == 1) {
	    return VERBOSITY_MIN;
	} else if (x == 2) {
	    return VERBOSITY_MAX;
	} else if (x > 2 && x < 10) {
	    StringBuffer sb = new StringBuffer();
	    sb.append(VERBOSITY_DEBUG).append(x);
	    return sb.toString();
	}
	// here we should only ever get invalid values for x, so
	// assume that this must be the case and give a reasonable
	// default that will at least work.
	//
	return verbosityToString(VERBOSITY_DEFAULT);
    }
}
