package sun.serengeti;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.TimeZone;
import java.util.Vector;

import sun.serengeti.failover.ConfigurationService;
import sun.serengeti.text.Msg;
import sun.serengeti.util.LinkedQueue;
import sun.serengeti.util.StringUtil;

/**
 * Generic system logging class.
 *
 *
 * Log messages can go to one or more of the following: serial console port,
 * rolling ring buffer, and the loghost.
 * <br/>Loghost has a host address and a log facility value associated with it 
 * that indicate what machine to send log messages to and what facility value to put in 
 * them.  Loghost and log facility can be configured on a domain-basis.
 *
 * <br/>Log messages are supplied by their senders as text strings and are wrapped in
 * "MessageStringCache" objects.  The message string is retrieved through
 * SyslogMessage.getMessage when the message is dispatched.
 *
 * <br/>The client must NOT hold on to SyslogMessage objects for any period of time,
 * as this prevents the associated message strings from being recycled.
 * 
 */
public class Logger extends ScThread {
    /** syslog daemon port */
    public static final int SYSLOGD_PORT = 514;

    public static final int LOG_LOCAL0 = 128;
    public static final int LOG_EMERG = 0;
    public static final int LOG_ALERT = 1;
    public static final int LOG_CRIT = 2;
    public static final int LOG_ERR = 3;
    public static final int LOG_WARNING = 4;
    public static final int LOG_NOTICE = 5;
    public static final int LOG_INFO = 6;
    public static final int LOG_DEBUG = 7;

    public static final int NO_DOMAIN_LOG = 0;
    public static final int DOMAIN_A_LOG = 1;
    public static final int DOMAIN_B_LOG = 2;
    public static final int DOMAIN_C_LOG = 3;
    public static final int DOMAIN_D_LOG = 4;

    public static final int TO_CONSOLE_MASK = 1;
    public static final int TO_LOGHOST_MASK = 2;
    public static final int TO_BUFFER_MASK = 4;
    public static final int TO_ALL = TO_CONSOLE_MASK | TO_LOGHOST_MASK | TO_BUFFER_MASK;

    /** SysLog severity names, indexed by severity level */
    private static final String severityNames[] = {
        "emerg", "alert", "crit", "error", "warning",
        "notice", "info", "debug"
    };

    /** WARNING: SysLog Facility Names MUST Appear Sequentially As Created!!! */
    public static final String facilityNames[] =
    { "kern", "user", "mail", "daemon", "auth", "syslog", "lpr", "news", "uucp",
      "cron", "local0", "local1", "local2", "local3", "local4", "local5", "local6", "local7"
    };

    /**
     * This limit counts characters, not bytes: 2*1024*2 = 4096 per buffer.
     */
    private static int MAX_MESSAGE_BUFFER_SIZE = 2*1024*2; // in characters
    /**
     * There are five slots: index 0 for the platform and 1 to 4 for domains A to D.
     */
    private static int MAX_NUM_MESSAGE_BUFFERS = 5;  // Max possible number of Domains
    private static Logger instance = new Logger();
    private LinkedQueue queue;
    private DatagramSocket socket;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd HH:mm:ss");

    /** log hosts and log facilities keyed by domain id starting at 0 for platform
        log host and facility.
        One per Domain AND One for Platform (NO-DOMAIN)
    */
    private String [] logHosts = new String[MAX_NUM_MESSAGE_BUFFERS];
    private String [] logFacilities =  new String[MAX_NUM_MESSAGE_BUFFERS];
	private int [] logFacilityCodeMultiples = new int[MAX_NUM_MESSAGE_BUFFERS];
    private boolean disableNonPrintCharProc;


    /**  messageLists indexed by domain id (numbers 0 to 4) with 0 representing
         messages for the platform
    */
    private List[] messageLists = new List[MAX_NUM_MESSAGE_BUFFERS];
    /**  sizes of messageLists indexed by domain id (numbers 0 to 4) with 0 representing
         messages for the platform
    */
    private int [] messageSize = new int[MAX_NUM_MESSAGE_BUFFERS];

    /**
    * Specifies MinimumLogBackTimeDuration - Prevents Generating Too Many
    * Error Messages Associated With Logging.
    */
    private static int MIN_LOG_BACK_DURATION = 1000*5*60;  // in ms (5 minutes)
    private long [] lastLogBacktimes = new long[MAX_NUM_MESSAGE_BUFFERS];

    private Logger()
    {
        super("Logger");
        setDaemon(true);
        queue = new LinkedQueue();
        instance = this; // the bind warning below is logged through this instance

        //initialize message lists
        for (int i=0; i<messageLists.length; i++)
        {
            messageLists[i] = new LinkedList();
        }

        //use same as the standard syslog daemon port.
        try {
            // The socket binds the local syslog port. If binding fails, socket stays null and
            // dispatch skips sending to the loghost.
            socket = new DatagramSocket(SYSLOGD_PORT);
        }
        catch(SocketException ex) {
            //don't bother freaking out any more than this about it.
            Object params[] = { ex.toString() };
            String msg = Msg.getMessage("Logger.noNetwork", params);
            Chassis.logWarningSC(msg, Logger.LOG_NOTICE);
        }

        // The cache is loaded before the update task is registered, so the arrays hold values
        // before any property change.
        updateCache();

        //register for updates to the props
        Runnable task = new Runnable() {
            public void run()
            {
                Logger.loadProperties();
            }
        };

	ConfigurationService.register(new String[] {
            "syslog-host", "syslog-facility"
        }, task);
    }


    /**
     * Gets Singleton Instance of Logger Class.
     *
     * @return  Instance fo Logger Class
     */
    public static Logger getInstance() {
        return(instance);
    }


    /**
     * Gets Code Multiple Of Given Syslog Facility
     *
     * Compute_The_Facility_Code_Multiple:= Facility_Code \* 8; the severity is
     * added to it when the PRI is generated.
     *
     * @param   facility    SysLog Facility
     *
     * @return  Code Multiple Of Given Syslog Facility; unknown facilities
     *            default to local0 (128)
     */
    private int getFacilityCodeMultiple(String facility)
    {
        // Unknown names fall back to 128, which is local0 (16 << 3).
        int logFacilityCode = -1;
        int facility_code_multiple, facility_code;

        for (int i = 0; i < facilityNames.length; i++)
          if (facility.equalsIgnoreCase(facilityNames[i]))
            {
              logFacilityCode = i;
              break;
            }

        if (logFacilityCode == -1)
        {
            //default to local0
            facility_code_multiple = LOG_LOCAL0; //default to our local0 facility;
        }
        else
        {
          // The first nine names (kern to uucp) are used as codes 0 to 8. From "cron" on, the
          // array index is offset by 6: cron at index 9 becomes code 15, and local0 at index 10
          // becomes code 16, giving 16 << 3 = 128.
          if(logFacilityCode < 9) facility_code_multiple = logFacilityCode << 3;
          else {
            facility_code = logFacilityCode+6;
            facility_code_multiple = facility_code << 3;
          }
        }

        return facility_code_multiple;
    }






	private void updateCache()
	{
        //called at init time to read initial values
        //and also when the configuration properties change

        //PLATFORM properties
        logHosts[NO_DOMAIN_LOG] = NvciHelper.getString("syslog-host");
        String logFacility = NvciHelper.getString("syslog-facility");
        if (logFacility == null) {
            //default to local0
            logFacilities[NO_DOMAIN_LOG] = facilityNames[10];
			logFacilityCodeMultiples[NO_DOMAIN_LOG] = LOG_LOCAL0; //default to our local0 facility;
        }
        else {
            logFacilities[NO_DOMAIN_LOG] = logFacility;
			logFacilityCodeMultiples[NO_DOMAIN_LOG] = getFacilityCodeMultiple(logFacility);
		}

        //DOMAIN properties, get values for existing domains
        for (int d=DOMAIN_A_LOG; d < MAX_NUM_MESSAGE_BUFFERS; d++)
        {
            Domain domain = Domain.getDomain(d);
            // Slots for domains that don't exist keep their earlier values, or null if never set.
            if (domain == null) continue;

            logHosts[d] = NvciHelper.getString(domain, "domain-log-host");
            logFacility = NvciHelper.getString(domain, "domain-log-facility");
            if (logFacility == null) {
                //default to local0
                logFacilities[d] = facilityNames[10];
				logFacilityCodeMultiples[d] = LOG_LOCAL0; //default to our local0 facility;
            }
            else {
                logFacilities[d] = logFacility;
				logFacilityCodeMultiples[d] = getFacilityCodeMultiple(logFacility);
			}
        }

		Boolean ni = NvciHelper.getBoolean("logger-disable-non-printing-char-processing");
		disableNonPrintCharProc = (ni == null) ? false : ni.booleanValue();
	}


	/**
	 * Returns null for an out-of-range domain index instead of throwing.
	 */
	private String getLogHost(int domain)
	{
		String logHost = null;
		try
		{
			logHost = logHosts[domain];
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			//logHost stays null
		}
		catch(NullPointerException ne)
		{
			//just in case somebody updates the array
			//after we check for null
		}
		return logHost;
	}





    /**
     * The consumer loop waits on the queue monitor that logMessage notifies. An interrupt ends the
     * thread, while send failures and runtime errors only drop that one message.
     */
    public void run() {

        for (;;) {
            try {
                SyslogMessage message;
                synchronized (queue) {
                    // The queue is polled in a loop so that a wakeup with nothing queued goes back
                    // to waiting.
                    while ((message = (SyslogMessage)queue.poll()) == null) {
                        queue.wait();
                    }
                }

                try {
                    dispatch(message);
                    Thread.yield();
                }
                catch(IOException ex) {
                    //failures to send to the loghost are ignored
                }
                catch(RuntimeException ex) {
                    Object []params = new Object[2];
                    params[0] = message;
                    params[1] = ex.toString();
                    String msg = Msg.getMessage("Logger.error", params);
                    System.err.println(msg);
                }
            }
            catch(InterruptedException ex) {
                break;
            }
        }

    }


  /** called when properties change to pick up new values
    any setting of properties will call this one method to reset
    the cached values.
  */
  public static void loadProperties(){
    Logger logger = Logger.getInstance();
    logger.updateCache();
  }

  /**
   * Sets the timezone used for the message time stamps.
   *
   * @param tz the timezone
   **/
  public static void setTimeZone(TimeZone tz){
    Logger.dateFormat.setTimeZone(tz);
  }


    /** logs a platform message
     *
     * @param message the message text
     * @param severity assigned level of importance of this message (as per syslog)
     * @param output destination mask
     * @param putNewLine if true, add new line to the message
     * @param component which component is logging this message; i.e., "SC"
     *
     **/
    public static void logMessage(String message, int severity,
            int output, boolean putNewLine, String component) {
        logMessage(message, severity, output, putNewLine, component, false);
    }

    public static void logMessage(String message, int severity,
        int output, boolean putNewLine, String component, boolean procNonPrintChars)
    {
        logMessage(null, message, severity, output, putNewLine, component, procNonPrintChars);
    }


    /**
     * Generate a syslog message for the given domain.
     *
     * @param domain domain to which this message belongs, null for the platform
     * @param message the string to be written to serial console or logged to a buffer.
     * @param severity assigned level of importance of this message (as per syslog)
     * @param output one of:
     *                                      TO_CONSOLE_MASK,
     *                                      TO_LOGHOST_MASK,
     *                                      TO_BUFFER_MASK,
     *                                      TO_ALL
     *
     * LOG_EMERG="system is unusable"
     * LOG_ALERT="action must be taken immediately"
     * LOG_CRIT="critical conditions"
     * LOG_ERR="error conditions"
     * LOG_WARNING="warning conditions"
     * LOG_NOTICE="normal but signification condition"
     * LOG_INFO="informational"
     * LOG_DEBUG"debug-level messages"
     *
     *
     * @param putNewLine if true, add a new line to message
     * @param component which component is logging this message; i.e., "SC"
     *
     */
    public static void logMessage(
        Domain domain,
        String message,
        int severity,
        int output,
        boolean putNewLine,
        String component
    ) {

        logMessage(domain, message, severity, output, putNewLine, component, false);
    }


    public static void logMessage(
        Domain domain,
        String message,
        int severity,
        int output,
        boolean putNewLine,
        String component,
        boolean procNonPrintChars
    ) {
        // The timestamp is taken on the caller's thread, so it records when the message was
        // logged, not when it is dispatched.
        long timestamp = System.currentTimeMillis();
        MessageStringCache messageStringCache = MessageStringCache.getInstance( message );
        //message included in the constructor
        SyslogMessage msg = new SyslogMessage(domain, messageStringCache, severity, output, putNewLine, component, timestamp, procNonPrintChars);
        Logger logger = Logger.getInstance();
        synchronized (logger.queue) {
            logger.queue.put(msg);
            logger.queue.notifyAll();
        }
    }


    private String generateSyslogPRI(int domain, int severity){
      //the facilities are computed upfront and just need to be combined with each msg
      int PRI = logFacilityCodeMultiples[domain]|severity;
      return new StringBuffer().append("<")
              .append( PRI ).append( ">" ) .toString();
    }

    private String generateMsgIDInfoString(String pri, String source, int domain, String message, int logSeverity) {
      String oiPRI = new StringBuffer().append( pri ).
              append( source ).
              append( " " ).
              append( message ).
              toString();
      // The ID hashes the PRI, the source and the text, so the same text from another facility or
      // domain gets a different ID.
      int oiOrigID = makeMsgID(oiPRI);
      return new StringBuffer().append( "[ID " ).
		          append( oiOrigID ).append( " " ).
			  append( logFacilities[domain] ).append( "." ).
			  append( severityNames[logSeverity] ).
			  append(  "] " ).
			  toString();
    }


    private void notifySyslogFailure(int domain, long timestamp, String msg, Object[] p)
    {
		// Per-slot throttle: at most one failure warning every five minutes for each domain slot.
		// A zero timestamp means no warning has been given yet.
		if(lastLogBacktimes[domain] == (long)0 || (timestamp - lastLogBacktimes[domain] > MIN_LOG_BACK_DURATION))
		{
			String newMsg = Msg.getMessage(msg, p);
			// This is sent without TO_LOGHOST_MASK, so a loghost failure can't queue more loghost
			// sends of its own.
			Logger.logMessage(newMsg, LOG_WARNING, Logger.TO_CONSOLE_MASK | Logger.TO_BUFFER_MASK, true, "SC");
			lastLogBacktimes[domain] = timestamp;
		}
		return;
	}




    private void dispatch(SyslogMessage message) throws IOException
    {

        StringBuffer sb = new StringBuffer();
        sb.append(dateFormat.format(new Date(message.timeStamp)));
        sb.append(" ");
        sb.append(NetworkConfig.getSystemName());
        sb.append(" ");
        Domain domain = message.domain;
        String source;
        if (domain != null) {
	        source = "Domain-" + domain.getTag() + "." + message.component;
        }
		else {
			source = "Platform." + message.component;
		}
        sb.append(source);
        sb.append(": ");
        String prefix = sb.toString();

        //print to serial console, if applicable
        String entireMessage = message.getMessage();
        if ((message.output & TO_CONSOLE_MASK) != 0) {
            String consoleMessage = new StringBuffer().append(prefix).append(entireMessage).toString();
            if (domain == null) {
                System.out.println(consoleMessage);
            }
            else {
                domain.println(consoleMessage);
            }
        }


        int domainType = 0;
        String oiPRI = new String();
        String msgIdInfo = new String();
		// PRI and ID are only computed when a buffer or loghost output is requested. Console
		// output uses only the prefix.
		if((message.output & (TO_LOGHOST_MASK|TO_BUFFER_MASK)) != 0)
		{
			//okay this is a buffer output or loghost output
			//so do message id class
			//domain is defined or platform type -> compute domain_type
			if (domain != null) {
				domainType = domain.getDomainId();
			}
			else {
				domainType = NO_DOMAIN_LOG;
			}

			oiPRI = generateSyslogPRI(domainType, message.severity);
			msgIdInfo = generateMsgIDInfoString(oiPRI, source, domainType, entireMessage, message.severity);
		}

		if ((message.output & TO_BUFFER_MASK) != 0) {
			String logBufMsg = entireMessage;
			    if (message.putNewLine) {
				    logBufMsg = logBufMsg.concat(Msg.eol);
			    }
			    logBufMsg = new StringBuffer().append(prefix)
					    .append(msgIdInfo).append(logBufMsg).toString();
				putInMessageBuffer(domainType, logBufMsg);
		}

        if (((message.output & TO_LOGHOST_MASK) == 0) || (socket == null)) {
            //not logging to a loghost
            return;
        }

        //we're sending to a loghost, and we've at least created a valid udp socket
        InetAddress ia = null;

		String logHost = new String();
		try
		{
			//now, from logHosts array, get the logHost for the domain
			logHost = getLogHost(domainType);

			// A null host falls through to getByName, while an empty or single-space host means
			// loghost logging is turned off.
			if( (logHost != null) && (logHost.equals("") || (logHost.equals(" ")) ) ) {
				//Host is empty, do not attempt to send the message
				return;
			}

			// With a null or empty name, getByName returns the loopback address rather than
			// throwing.
			ia = InetAddress.getByName(logHost);
		}
		catch (UnknownHostException ioe)
		{
			if (domain == null)
			{
				//OI Policy for unknown host for Platform: Neither fail on sending nor redirect, just issue warning msg
				Object[] messageStringArgs = {"Platform", logHost};
				notifySyslogFailure(domainType, message.timeStamp, "Logger.syslogError", messageStringArgs);
				return;
			}

			//OI Policy for unknow loghost for:
			//Domain Failure: Just issue warning msg
			Object[] messageStringArgs = {"Domain " + domain.getTag(), logHost};
			notifySyslogFailure(domainType, message.timeStamp, "Logger.syslogError", messageStringArgs);
			//Platform Re-Direct: send the message to the platform loghost
			try
			{
				// For a domain whose host can't be resolved, the message is sent to the platform
				// loghost instead.
				logHost = getLogHost(NO_DOMAIN_LOG);
				if( (logHost != null) && (logHost.equals("") || (logHost.equals(" ")) ) )
				{
					//Host is empty, do not attempt to send the message
					return;
				}

				ia = InetAddress.getByName(logHost);
			}
			catch (UnknownHostException e1)
			{
				//platform loghost is unknown as well, handled below
			}

			if (logHost == null || ia == null)
			{
				//if the platform's default log host cannot be known warn msg of redirect FAILURE and return
				Object[] messageStringArgs2 = {"Domain " + domain.getTag()};
				notifySyslogFailure(NO_DOMAIN_LOG, message.timeStamp, "Logger.syslogErrorRedirect", messageStringArgs2);
				return;
			}

            // The PRI is rebuilt with the platform facility. The ID string still uses the domain's
            // facility name.
            oiPRI = generateSyslogPRI(NO_DOMAIN_LOG, message.severity);
            msgIdInfo = generateMsgIDInfoString(oiPRI, source, domainType, entireMessage, message.severity);
		}

		//send PRI, header and message text

        String header = oiPRI.concat(new StringBuffer().append(prefix).append(msgIdInfo).toString());

       // if there are nonprinting characters then send the message in pieces.
        Vector entireMessageVector = new Vector();
        // Each line of the message goes out as its own datagram, with the header repeated and
        // non-printing characters stripped. A trailing end-of-line is added so the last line is
        // included.
        if(!disableNonPrintCharProc && message.procNonPrintChars) {
            entireMessage = entireMessage.concat(Msg.eol);
            int startIndex = 0;
            int index = entireMessage.indexOf(Msg.eol);
            while(index != -1) {
                entireMessageVector.addElement(StringUtil.stripNonPrintChars(
                    entireMessage.substring(startIndex, index)));
                startIndex = index + Msg.eol.length();
                index = entireMessage.indexOf(Msg.eol, startIndex);
            }
        } else {
            entireMessageVector.addElement(entireMessage);
        }

        String toConcat = null;
        byte[] buf;
        DatagramPacket pkt;
        for(int iter = 0; iter < entireMessageVector.size(); iter++) {
            toConcat = (String)entireMessageVector.elementAt(iter);
			// getBytes uses the platform default charset.
			buf = header.concat(toConcat).getBytes();

				pkt = new DatagramPacket(buf, buf.length, ia, SYSLOGD_PORT);
				socket.send(pkt);
        }
    }






    /**
     * The newest entry is appended and the oldest dropped until the total length is within 4096
     * characters. A single entry longer than that is dropped completely.
     */
    private void putInMessageBuffer(int msgBufType, String logBufMsg)
    {
 		List messageList = messageLists[msgBufType];
        synchronized (messageList) {
            //add it to the back of the list
            messageList.add(logBufMsg);
            messageSize[msgBufType] += logBufMsg.length();
            //now truncate beginning of buffer (oldest entries) as needed
            while (messageSize[msgBufType] > MAX_MESSAGE_BUFFER_SIZE)
            {
                String line = (String)messageList.remove(0);
                messageSize[msgBufType] -= line.length();
            }
        }
    }


    /**get message log buffer and call msgBufType, 0 for platform log,
     * and 1 to 4 for domains A-D respectively
     * @param msgBufType buffer type: platform messages=0
     */
    public static String getMessageBuffer(int msgBufType)
    {
        // Valid values are 0 to 4, the same indices as messageLists.
        if ( (msgBufType < NO_DOMAIN_LOG) || (msgBufType > DOMAIN_D_LOG) )
        {
            throw new IllegalArgumentException();
        }

        List messageList = getInstance().messageLists[msgBufType];
        if (messageList == null)
        {
            return "";
        }

        StringBuffer sb = new StringBuffer();

        //rotate thru list of messages and add to StringBuffer
        synchronized (messageList) {
            ListIterator i = messageList.listIterator();
            while (i.hasNext())
            {
                String line = (String)i.next();
                sb.append(line);
            }
        }

        return sb.toString();
    }





/**
 * Holds the message string cache until dispatch. getMessage releases its user count, so it must be
 * called once.
 */
static final class SyslogMessage {
    private MessageStringCache message;
    Domain domain; //null for platform messages
    boolean putNewLine;
    int severity;
    int output;
    String component;
    long timeStamp;
    boolean procNonPrintChars;

    SyslogMessage(Domain domain, MessageStringCache messageStringCache, int severity, int output, boolean putNewLine, String component, long timeStamp, boolean procNonPrintChars) {
        this.domain = domain;
        this.severity = severity;
        this.output = output;
        this.putNewLine = putNewLine;
        this.component = component;
        this.timeStamp = timeStamp;
        this.procNonPrintChars = procNonPrintChars;

        message = messageStringCache;
    }


   /**
    * Gets Message Contained Within SyslogMessage Object and releases
    * this user of the MessageStringCache object.
    */
    public String getMessage()
    {
      if ( this.message == null )
        return "<null message>";

      String message = this.message.getMessage();

      if ( message == null )
        message = "<null message>";

      this.message.decUser();

      return ( message );
    }
} //end class SyslogMessage


    /** Method to create a unique message identifier for each unique string.
     **  Always returns same value for same string

     */
    private int makeMsgID(String msg){
      int hash = 0;

      for (int i = 0; i < msg.length( ); i++) {
          char c = msg.charAt(i);
          if ( c < ' ')
              continue;
          // Characters below space are skipped, so control characters and line ends don't change
          // the ID.
          hash = (hash >>> 5) + (hash << 27) + (c & 0xff);
      }

      // Taking the hash as unsigned, modulo 899981, plus 100000 keeps the ID in the range 100000
      // to 999980, always six digits.
      return (int)( ( (hash & 0xFFFFFFFFL) % 899981L) + 100000);
     }
}
