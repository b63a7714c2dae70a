package sun.serengeti;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import sun.serengeti.failover.ConfigurationService;
import sun.serengeti.text.Msg;
import sun.serengeti.vxworks.Clock;

/**
* This class manages the date and time on the SC, including
* synchronisation with an SNTP server.
*/
public class ScDate {
    /**
    * formatPattern is the Date format initialized from the resource bundle
    */
    private static String formatPattern = Msg.getMessage("share.dateFormat");

    /**
    * dateFormat is the instance of the DateFormat of the pattern in formatPattern above
    */
    private static DateFormat dateFormat = new SimpleDateFormat(formatPattern);

    private final static int SNTP_TIMEOUT = 1000;          // milliseconds
    private final static int SNTP_UNKNOWN = -1;
    /**
     * Status values are -1, 0 and 1; only a move to or from SNTP_BAD triggers a log message.
     */
    private final static int SNTP_OK      = SNTP_UNKNOWN+1;
    private final static int SNTP_BAD     = SNTP_OK+1;
    private static int sntpServerStatus = SNTP_UNKNOWN;
    /**
     * Zero means no drift of that sign has been seen yet, so an exact zero drift never updates
     * these.
     */
    private static long smallestNegDrift = 0;
    private static long biggestNegDrift  = 0;
    private static long smallestPosDrift = 0;
    private static long biggestPosDrift  = 0;
    private static long accDrift         = 0;
    private static long numOfSntp         = 0;
    private static boolean debug = false;

    // Time Server RFC868
    
    private final static int TIME_PORT  = 37;
    // The offset in seconds between Jan 1, 1900 and Jan 1, 1970
    private final static long TOFFSET = ((70L*365L)+17L) * 24L * 60L * 60L;


    /**
    * Register callbacks with ConfigurationService so that changes of the
    * "sntp-server" and timezone settings are applied.
    */
	static {
		ConfigurationService.register("sntp-server", new Runnable() {
			public void run() {
				setDateSntp();
			}
		});

		/* register action to a timezone change */
		ConfigurationService.register("timezone", new Runnable() {
			public void run() {
				String tzID = NvciHelper.getString("timezone");
				
				if (tzID == null) {
					return;
				}
				
				TimeZone tz = TimeZone.getTimeZone(tzID);
				// The JVM default zone is changed as well as the SC and logger formats.
				TimeZone.setDefault(tz);
				
				ScDate.setTimeZone(tz);
				Logger.setTimeZone(tz);
				}
			});

		/* register a timezone change event for each domain */
		for (int domainNum = 1; domainNum <= 4; domainNum++) {
			Runnable r;
			String prefix;
			// A final copy is needed because the anonymous Runnable cannot capture the loop
			// variable.
			final int domainNumber = domainNum;

			r = new Runnable() {
				public void run() {
					Domain domain = Domain.getDomain(domainNumber);
					if (domain == null) {
						return;
					}
					
					String tzID = NvciHelper.getString(domain, "timezone");
					if (tzID != null) {
						TimeZone tz = TimeZone.getTimeZone(tzID);
						domain.getDateFormat().setTimeZone(tz);
					}
				}
			};
			
			prefix = Nvci.labelToPrefixString(domainNum);
			
			ConfigurationService.register(prefix+"timezone", r);
		}

	}


    /**
    * Switches debug output of the SNTP drift on or off.
    *
    * @param onOff		turns this on and off
    * @return the new debug state
    */
    public static boolean setDebug(boolean onOff) {
        debug = onOff;
        return debug;
    }


    /**
    * Returns State of debug Property
    *
    * @return true if set, false otherwise
    */
    public static boolean isDebugMode() {
        return debug;
    }


    /**
    * Logs the SNTP drift statistics for information and debugging
    * purposes after a successful setDateSntp.
    *
    * @param drift	the drift detected at the last synchronisation
    */
    public static void dumpSntpDrift(long drift) {
        Chassis.logNoticeSC("System clock has drifted. Resynced with SNTP server");
        Chassis.logNoticeSC("drift = "+drift);
        Chassis.logNoticeSC("smallest negative drift detected = "+smallestNegDrift);
        Chassis.logNoticeSC("biggest negative drift detected  = "+biggestNegDrift);
        Chassis.logNoticeSC("smallest positive drift detected = "+smallestPosDrift);
        Chassis.logNoticeSC("biggest positive drift detected  = "+biggestPosDrift);
        // Divides by numOfSntp, which must be non-zero; the only caller increments it first.
        Chassis.logNoticeSC("mean drift = "+(accDrift / numOfSntp));
    }

    /**
    * Returns the current DateFormat
    *
    * @return DateFormat the current DateFormat for date display
    */
    public static DateFormat getDateFormat()
    {
        return dateFormat;
    }

    /**
     * Set DateFormat with a proper timezone
     *
     * @param tz
     */
    public static void setTimeZone(TimeZone tz) {
	dateFormat.setTimeZone(tz);
    }

    /**
     *
     * @param tzID
     * @return true if tzID is valid.  false otherwise.
     */
    
    public static boolean isValidTimeZone(String tzID) {
	TimeZone tz = TimeZone.getTimeZone(tzID);
	// A custom zone ID such as a GMT offset is accepted without a list lookup.
	if(tz.getID().equals("Custom")){
	    return true;
	} else {
	    String[] s = TimeZone.getAvailableIDs();
	    for(int i = 0; i < s.length; i++) {
		// IDs of four characters or fewer must match case exactly, while longer IDs match ignoring
		// case.
		if (tzID.length()<=4) {
		    if(tzID.equals(s[i])) {
			return true;
		    }
		}else{
		    if(tzID.equalsIgnoreCase(s[i])) {
			return true;
		    }
		}
	    }
	}
	return false;
    }
    


    /**
    * Gets the date from the battery backed RTC and sets the system clock to it.
    * 
    * @return the date read from the RTC
    */
    public static Date getDate() {
        Date bootDate = M48T59.getTime();
        Clock.setTime(bootDate.getTime());
		return bootDate;
    }

    /**
     * Return the date reported by an RFC868 time server, or null
     * if the server wasn't available for some reason.
     *
     * @param sntpServer The address of the time server
     * @return Date The date reported if the query succeeded, or
     *		null if not.
     */
    public static Date getDate(InetAddress sntpServer) throws SocketException {
		byte[] data = new byte[4];
		DatagramPacket packet = new DatagramPacket(data, data.length);
		DatagramSocket sntpSocket = new DatagramSocket();

		// Since we block on the receive, make sure to time out in
		// SNTP_TIMEOUT msecs or so.
		sntpSocket.setSoTimeout(SNTP_TIMEOUT);
		// Up to five attempts; each waits at most SNTP_TIMEOUT, so about 5 seconds in total.
		for (int i = 0; i < 5; i++) {
			packet.setData(data);
			packet.setLength(data.length);
			packet.setAddress(sntpServer);
			packet.setPort(TIME_PORT);
			try {
			sntpSocket.send(packet);
			sntpSocket.receive(packet);
			// The socket is closed after a successful receive, or below if no attempt succeeds.
			sntpSocket.close();
			} catch (Exception e) {
			continue;
			}

			// An RFC 868 reply is a 4-byte big-endian count of seconds since 1900; other lengths
			// are ignored.
			if (packet.getLength() == 4) {
				// MSB of the time is at index 0
				data = packet.getData();

				long time;
				// The mask turns each signed byte into 0-255 before shifting, so the result stays
				// unsigned.
				time = (data[0] & 0xffL) << 24;
				time |= (data[1] & 0xffL) << 16;
				time |= (data[2] & 0xffL) << 8;
				time |= (data[3] & 0xffL) << 0;

				// The rfc virtualizes time to 00:00:00 1/1/1900,
				// java virt time starts at 00:00:00 1/1/1970 so we
				// need to adjust this time
				time -= TOFFSET;
				// Convert to milliseconds since java (posix) time starts
				// at milliseconds
				return new Date(time * 1000);
			}
		}

		// Null means all attempts failed or no reply had 4 bytes.
		sntpSocket.close();
		return null;
    }


        
    /**
    * Sets the platform date and time.
    * 
    * @param dateToSet the date to set
    * @return the drift of the system clock in milliseconds
    */
    public static long setDate(Date dateToSet) {
        
        return setDate(dateToSet.getTime());
    }


    /**
     * Set date to provided time based on number of milliseconds since 1970.
     *
     * @param time the number of milliseconds since Jan 1, 1970
     * @return the drift of the SYSTEM clock in milliseconds
     */
    
    public static long setDate(long time) {
	    return TODThread.setPlatformTime(time, true);
    }
    
    
    /**
    * This sets the system time to the M48T59 RTC's time.
    * 
    * @return the result of TODThread.setPlatformTime
    */
    public static long setDateFromM48T59() {
	
	Date dateToSet = M48T59.getTime();
        // false is passed here where setDate(long) passes true; the effect depends on
        // setPlatformTime.
        return TODThread.setPlatformTime(dateToSet.getTime(), false);
    }
    

	/**
	* This sets the date on the SC from a sntp timeserver
	* <br>THROWS IOException:
	*	<br>-- if the timeServer does not respond
	*/
	public static long setDateSntp(String sntpServer) throws IOException {
		return setDate(Clock.getSntpTime(sntpServer, SNTP_TIMEOUT));
	}

    /**
    * This tries to sync the date on the SC from a sntp timeserver 
    * @return true if the date was synchronised, false otherwise
    */
    public static boolean setDateSntp() {

		long l = 0;
		long sntpStart = 0;
		boolean ret = false;
		String sntpServer = null;

		// Get the configured sntp-server
		sntpServer = NvciHelper.getString("sntp-server");
		// An empty or single-space value means no server is configured.
		if (sntpServer == null || sntpServer.equals("") || sntpServer.equals(" ")) {
			// nothing to sync with
			return ret;
		}

		try {
			sntpStart = Clock.getTick();
			
			l = setDateSntp(sntpServer);
		    
			if (l < 0) { // negative drift
				// For negative drift, "smallest" is the one closest to zero, i.e. the largest
				// value.
				if (smallestNegDrift == 0 || l > smallestNegDrift) {
					smallestNegDrift = l;
				}
				if (biggestNegDrift  == 0 || l < biggestNegDrift) {
					biggestNegDrift  = l;
				}	
			} else {
				if (smallestPosDrift == 0 || l < smallestPosDrift) {
					smallestPosDrift = l;
				}
				if (biggestPosDrift  == 0 || l > biggestPosDrift){
					biggestPosDrift  = l;
				}	  
			}
			numOfSntp++;
			accDrift += l;
		    
			if (isDebugMode()) {
				// Details are dumped only for drifts of at least one second in magnitude.
				if (l / 1000 != 0) {
					dumpSntpDrift(l);
			    }
			}

			// Only log when the connection status changes
			if (sntpServerStatus == SNTP_BAD)
				Chassis.logNoticeSC(Msg.getMessage("ScDate.okSntp", new Object[] {sntpServer} ));
			sntpServerStatus = SNTP_OK;
			ret = true;
	    
		} catch (IOException ex) {
			
			// A failure faster than the timeout points to a bad reply or address rather than an
			// unreachable server, and it is logged every time.
			long dur = Clock.getTick() - sntpStart;
			
			if (dur < SNTP_TIMEOUT) {
				Chassis.logErrorSC(Msg.getMessage("ScDate.badSntpTime", new Object[] {sntpServer} ));
				return ret;
			}
			// Timeouts are logged only on the first failure in a row, to avoid repeating the same
			// error.
			if (sntpServerStatus != SNTP_BAD) {
	
				Object[] args = { sntpServer } ;
				sntpServerStatus = SNTP_BAD;
				Chassis.logErrorSC(Msg.getMessage("ScDate.badSntp", args));
			}
		}
		return ret;
    }

    
}
