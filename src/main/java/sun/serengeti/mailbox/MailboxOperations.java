/*
 * Decodes requests arriving on a domain's mailbox and carries each one out against that domain,
 * the chassis hardware and the global API. The low 16 bits of the request type choose a subsystem
 * and the high 16 bits choose a message within it. dispatch presets a success status, passes the
 * message to a per-subsystem switch, and that switch calls one handler. Each handler reads its
 * fields from the message's input stream in a fixed order, does the work, then writes reply fields
 * to the output stream. A handler reports a refused or failed request by throwing
 * FailedOperationException, whose status dispatch copies into the reply. The environmental gate
 * and the debug settings are static, so every instance shares them.
 */
package sun.serengeti.mailbox;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import sun.serengeti.Chassis;
import sun.serengeti.CommException;
import sun.serengeti.DiscoveryData;
import sun.serengeti.Domain;
import sun.serengeti.FailedHwException;
import sun.serengeti.Format;
import sun.serengeti.GlobalApi;
import sun.serengeti.Hpu;
import sun.serengeti.HpuFailedException;
import sun.serengeti.I2cException;
import sun.serengeti.IdBoardHpu;
import sun.serengeti.IllegalKeyException;
import sun.serengeti.IllegalParameterException;
import sun.serengeti.InvalidOperationException;
import sun.serengeti.IsolatedDomain;
import sun.serengeti.Keyswitch;
import sun.serengeti.L1Hpu;
import sun.serengeti.L2Hpu;
import sun.serengeti.LinkOwner;
import sun.serengeti.NvciDefaults;
import sun.serengeti.ObjectNotFoundException;
import sun.serengeti.Paroli;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.Reboot;
import sun.serengeti.SramException;
import sun.serengeti.TestStates;
import sun.serengeti.TunnelSwitchFailedException;
import sun.serengeti.WciCpciIoSafariGroup;
import sun.serengeti.WciNvciHelper;
import sun.serengeti.diag.ErrorDiagnostics;
import sun.serengeti.environ.DataPoint;
import sun.serengeti.environ.EnvironmentalDB;
import sun.serengeti.environ.VariableConstantData;
import sun.serengeti.errors.ScappError;
import sun.serengeti.errors.SoftwareError;
import sun.serengeti.jtag.JtagException;
import sun.serengeti.seprom.FruDescription;
import sun.serengeti.seprom.records.SepromManufacturing;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.util.Aid;
import sun.serengeti.util.ArrayUtil;

/**
* This class represents the mailbox operations handler.
*/

public class MailboxOperations implements MailboxProtocol, LinkOwner {

	/**
	 * getMailboxVersion writes these two values as ints, major first.
	 */
	private static final int MAJOR_VERSION = 1;
	private static final int MINOR_VERSION = 1;

	/** environmental monitoring */
	private static boolean envTransfer = false;

	/** domain */
	private final Domain domain;

	/** debug level */
	private static int debugLevel = 0;

	/** debug flag */
	private static boolean debugFlag = false;

/**
*
* Debug flag for board claim and unclaim requests.
*/
	private static boolean debugDR = false;

/**
* Constructor.
* @param domain the domain served by these operations
*/
	MailboxOperations(Domain domain) {
		// Every handler works on this one domain, which also supplies the logs used by logDebug
		// and noteException.
		this.domain = domain;
	}

	/**
	 * Static, so it affects every instance at once; while false, envRequest rejects each
	 * environmental request with EINVAL before reading any of it.
	 */
	public static void setEnvTransfer(boolean flag) {
		envTransfer = flag;
	}

	public static boolean getEnvTransfer() {
		return envTransfer;
	}

	/**
	 * Only this method sets debugFlag, and a level of zero or less does not clear it. Each
	 * logDebug call here uses level 1 or 2, so the output stays filtered: level 1 prints the
	 * handler traces but not the level-2 request and reply dumps from dispatch.
	 */
	public static void setDebugLevel(int level) {
		debugLevel = level;
		if (debugLevel > 0) {
			debugFlag = true;
		}
	}

	/**
	 * Returns its argument so a caller can use it inline; when true, claim and unclaim print slice
	 * tables to standard output whatever the debug level is.
	 */
	public static boolean setDebugDR(boolean d) {
		debugDR = d;
		return d;
	}

	/**
	 * Prints only when level is at or below debugLevel; for example, with debugLevel 1 a level-2
	 * dump is dropped and a level-1 trace is printed.
	 */
	private void logDebug(int level, String mesg) {
		if (level <= debugLevel) {
			domain.println(mesg);
		}
	}

	/**
	 * Logs to the domain's SC error log; handlers call it before turning a caught exception into a
	 * reply status.
	 */
	private void noteException(String mesg)	{
		domain.logErrorSC(mesg);
	}

/**
* This method is where all mailbox messages are dispatched.
* @param mesg the incoming message
*/
	void dispatch(MailboxMessage mesg)
	throws IOException, CommException, FailedHwException, InterruptedException {

		// Worked example: a request type of 0x00030002 yields subsystem 0x0002 and message type
		// 0x0003; the unsigned shift keeps the message type non-negative even when the top bit is
		// set.
		int reqType = mesg.getRequestType();
		int subsystem = (reqType & 0xFFFF);
		int messageType = (reqType >>> 16);

		if (debugFlag) {
			logDebug(2, mesg.dumpRequest());
		}

		// Preset so that a handler only has to change the status on failure or when the operation
		// returns its own status, as the CPU start and stop handlers do.
		mesg.setReplyStatus(STATUS_SUCCESS);

		/* Dispatch to an appropriate request handler depending
		 * on the subsystem code. */

		try {
			switch (subsystem)  {
				case OBP_TYPE:
					obpRequest(messageType, mesg);
					break;
				case DR_TYPE:
					drRequest(messageType, mesg);
					break;
				case RSM_TYPE:
					rsmRequest(messageType, mesg);
					break;
				case ENV_TYPE:
					envRequest(messageType, mesg);
					break;
				case CPCI_TYPE:
					cpciRequest(messageType, mesg);
					break;
				case INFO_TYPE:
					infoRequest(messageType, mesg);
					break;
				case DBG_TYPE:
					dbgRequest(messageType, mesg);
					break;
				default:
					// An unknown subsystem gets the default EINVAL status from the one-argument
					// constructor.
					throw  new FailedOperationException(this);
			}
		} catch (FailedOperationException foe)	{
			// Only FailedOperationException becomes a reply status here; IOException (including
			// InterruptedIOException), CommException, FailedHwException and InterruptedException
			// leave dispatch, so the reply dump below is then not logged.
			mesg.setReplyStatus(foe.status);
		}

		if (debugFlag) {
			logDebug(2, mesg.dumpReply());
		}
	}

/**
* Handles OBP (OpenBoot PROM) requests.
* @param messageType
* @param mesg
*/
	private void obpRequest(int messageType, MailboxMessage mesg)
	throws IOException, CommException, FailedHwException, FailedOperationException, InterruptedException	{

		// Each case hands the whole message to one handler; an unknown message type ends in EINVAL
		// through dispatch.
		switch (messageType)  {
			case MSG_GET_NVRAM:
				getNvram(mesg);
				break;
			case MSG_SET_NVRAM:
				setNvram(mesg);
				break;
			case MSG_GET_NVRAM_LEN:
				getNvramLen(mesg);
				break;
			case MSG_FIRMWARE_VERSION:
				getFirmwareVersion(mesg);
				break;
			case MSG_IDPROM:
				getIdprom(mesg);
				break;
			case MSG_RESET:
				resetDomainClient(mesg);
				break;
			case MSG_FLASH_UPDATE:
				flashUpdate(mesg);
				break;
			case MSG_STARTCPU:
				startCpu(mesg);
				break;
			case MSG_STOPCPU:
				stopCpu(mesg);
				break;
			case MSG_TUNNELSWITCH:
				tunnel(mesg);
				break;
			case MSG_GET_CHASSIS_TYPE:
				getChassisType(mesg);
				break;
			case MSG_GET_PROM_VERSION:
				getPromVersion(mesg);
				break;
			default:
				throw  new FailedOperationException(this);
		} /* switch */
	}

/**
* Handles DR requests.
* @param messageType
* @param mesg
*/
	private void drRequest(int messageType, MailboxMessage mesg)
	throws IOException, CommException, FailedHwException, FailedOperationException, InterruptedException	{

		try {
			// The Reboot read permit is held for the whole DR handler and is released in the
			// finally block even when a handler throws, so every DR request, the no-op included,
			// takes and returns it.
			Reboot.getReadPermit();

			switch (messageType)  {
				case MSG_GET_BOARD_INFO:
					getBoardInfo(mesg);
					break;
				case MSG_POWER_ON_BOARD:
					powerOnBoard(mesg);
					break;
				case MSG_ASSIGN_BOARD:
					assignBoard(mesg);
					break;
				case MSG_TEST_BOARD:
					testBoard(mesg);
					break;
				case MSG_MBOX_STICK_ADM:
					stickAdm(mesg);
					break;
				case MSG_SLICESWAP:
					sliceSwap(mesg);
					break;
				case MSG_STARTCPU_SOL:
					StartCpu(mesg);
					break;
				case MSG_STOPCPU_SOL:
					StopCpu(mesg);
					break;
				case MSG_STARTCPUS:
					startCpus(mesg);
					break;
				case MSG_CLAIM:
					claim(mesg);
					break;
				case MSG_UNCLAIM:
					unclaim(mesg);
					break;
				// Succeeds with no work, but still goes through the permit above.
				case MSG_DR_NOOP:
					break;
				default:
					throw  new FailedOperationException(this);
			} /* switch */

		} finally {
			Reboot.dropReadPermit();
		}
	}

/**
* Handles RSM requests.
*/
	private void rsmRequest(int messageType, MailboxMessage mesg)
	throws IOException, CommException, FailedHwException, FailedOperationException {

		// Link requests are passed the message; MSG_SET_LEDS is acknowledged with success without
		// doing anything.
		switch (messageType)  {
			case MSG_UPLINK:
				bringLinkUp(mesg);
				break;
			case MSG_DOWNLINK:
				bringLinkDown(mesg);
				break;
			case MSG_GET_LINKDATA:
				getLinkData(mesg);
				break;
			case MSG_ALLOC_NCSLICE:
				allocateNcSlice(mesg);
				break;
			case MSG_SET_LEDS:
				break;
			case MSG_SET_SEPROM:
				setSeprom(mesg);
				break;
			default:
				throw  new FailedOperationException(this);
		}
	}

/**
* Handles environmental requests.
*/
	private void envRequest(int messageType, MailboxMessage mesg)
	throws IOException, CommException, FailedHwException, FailedOperationException {

		// Checked before the message type, so while the gate is closed even unknown environmental
		// types get EINVAL.
		if (!envTransfer) {
			throw new FailedOperationException(this);
		}
		switch (messageType)  {
			case MSG_GET_HPUKEYS:
				getEnvHpuKeys(mesg);
				break;
			case MSG_GET_VOLATILES:
				// The three data requests share one handler; the message type only chooses the
				// per-entry layout written to the reply.
				getEnvHpuData(mesg, MSG_GET_VOLATILES);
				break;
			case MSG_GET_THRESHOLDS:
				getEnvHpuData(mesg, MSG_GET_THRESHOLDS);
				break;
			case MSG_GET_CONSTANTS:
				getEnvHpuData(mesg, MSG_GET_CONSTANTS);
				break;
			default:
				throw  new FailedOperationException(this);
		} /* switch */
	}

/**
* Handles CPCI requests.
* @param messageType
* @param mesg
*/
	private void cpciRequest(int messageType, MailboxMessage mesg)
	throws IOException, CommException, FailedHwException, FailedOperationException {

		// MSG_CPCI_ENUM_CLEARED is served by pollCpciBoatNow; the other cases map one to one onto
		// handlers of matching names.
		switch (messageType)  {
			case MSG_GET_CPCI_SLOT_STATUS:
				getCpciSlotStatus(mesg);
				break;
			case MSG_SET_CPCI_SLOT_FAULT_LED:
				setCpciSlotFaultLed(mesg);
				break;
			case MSG_SET_CPCI_SLOT_RESET:
				setCpciSlotReset(mesg);
				break;
			case MSG_SET_CPCI_SLOT_POWER:
				setCpciSlotPower(mesg);
				break;
			case MSG_GET_CPCI_MAX_SLOTS:
				getSlotCount(mesg);
				break;
			case MSG_CPCI_ENUM_CLEARED:
				pollCpciBoatNow(mesg);
				break;
			case MSG_GET_CPCI_BOAT_TYPE:
				getCpciBoatType(mesg);
				break;
			default:
				throw new FailedOperationException(this);
		} /* switch */
	}

/**
* Handles debugging requests.
* @param messageType
* @param mesg
*/
	private void dbgRequest(int messageType, MailboxMessage mesg)
	throws IOException, FailedOperationException	{

		// Test-only requests that echo, check or generate data, or inject an event into the
		// domain.
		switch (messageType)  {
			case MSG_SIM_EVENT:
				sendSolarisEvent(mesg);
				break;
			case MSG_SBBC_ECHO:
				sbbcEcho(mesg);
				break;
			case MSG_SBBC_WRITE:
				sbbcWrite(mesg);
				break;
			case MSG_SBBC_READ:
				sbbcRead(mesg);
				break;
			default:
				throw  new FailedOperationException(this);
		} /* switch */
	}

/**
* Handles informational requests.
* @param messageType
* @param mesg
*/
	private void infoRequest(int messageType, MailboxMessage mesg)
	throws IOException, CommException, FailedHwException, FailedOperationException	{

		// SOLARIS_FRUID_ECC_NOTICE and SOLARIS_DIAG_NOTICE hand the message to their own message
		// classes.
		switch (messageType)  {
			case SET_NODE_NAME:
				setNodeName(mesg);
				break;
			case SOLARIS_ECC_NOTICE:
				processEccMsg(mesg);
				break;
			case GET_MAILBOX_VERSION:
				getMailboxVersion(mesg);
				break;
			case SOLARIS_FRUID_ECC_NOTICE:
				processFruidEccMsg(mesg);
				break;
			case SOLARIS_DIAG_NOTICE:
				processSolarisDiagMsg(mesg);
				break;
			default:
				throw  new FailedOperationException(this);

		} /* switch */
	}

	/**
	 * Board and PROM id come from the header data words, not the payload.
	 */
	private void getPromVersion(MailboxMessage mesg)
	throws IOException, FailedHwException	{

		if (debugFlag) {
			logDebug(1, "MailboxOperations.getPromVersion: ");
		}
		MailboxDataOutputStream info =
			mesg.getMailboxDataOutputStream();

		int board = mesg.getRequestData0();
		int promid = mesg.getRequestData1();
		String data[] = null;

		// A FailedHwException is only logged; the request still succeeds and the reply then holds
		// a single zero byte instead of the header strings.
		try	{
			data = GlobalApi.getPromHeaderInfo(board, promid);
		} catch (FailedHwException e) {
			domain.logErrorSC("MailboxOperations.getPromVersion: : " + e);
		}

		if (data != null) {
			// Each header string is written with writeString, one after another, in array order.
			for (int i = 0; i < data.length; i++) {
				info.writeString(data[i]);
			}
		} else {
			info.writeByte(0);
		}
		if (debugFlag) {
			logDebug(1, "boardNumber = \"" + board + "\"");
			logDebug(1, "portNumber = \"" + promid + "\"");
			if (data != null) {
				for (int i = 0; i < data.length; i++) {
					logDebug(1, "data["+i+"] = \"" + data[i] + "\"");
				}
			} else {
				logDebug(1, "data = null");
			}
		}
	}

/**
* Returns the value of the specified key in the OBP nvram (Non-Volatile Random-Access Memory).
* @param mesg
*/
	private void getNvram(MailboxMessage mesg)
	throws IOException, CommException 	{

		if (debugFlag) {
			logDebug(1, "MailboxOperations.getNvram: ");
		}

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();
		MailboxDataOutputStream reply = mesg.getMailboxDataOutputStream();

		// The whole payload is the key: its length is the request length.
		String key = request.readString(mesg.getRequestLength());
		String value = GlobalApi.getObpProperty(domain, key);
		// len is only used for the debug output below.
		int len = value == null ? 0 : value.length();

		// A missing property is still a success; the reply then holds a single zero byte instead
		// of a value.
		if (value != null) {
			reply.writeString(value);
		} else {
			reply.writeByte(0);
		}
		if (debugFlag) {
			logDebug(1, "key = \"" + key + "\"");
		}

		if (len == 0) {
			if (debugFlag) {
				logDebug(1, "data = null");
			}
		} else {
			if (debugFlag) {
				logDebug(1, "data = \"" + value + "\"");
			}
		}

	}

/**
* Sets the value of a key in the OBP nvram (Non-Volatile Random-Access Memory).
* @param mesg
*/
	private void setNvram(MailboxMessage mesg)
	throws IOException, CommException, FailedOperationException {

		if (debugFlag) {
			logDebug(1, "MailboxOperations.setNvram");
		}

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();

		// Payload layout: key of data0 bytes, one separator byte that is skipped, then value of
		// data1 bytes. For example data0 5 and data1 3 read bytes 0-4 as the key, skip byte 5 and
		// read bytes 6-8 as the value.
		String key = request.readString(mesg.getRequestData0());
		request.skip(1);
		String value = request.readString(mesg.getRequestData1());

		try	{
			GlobalApi.setObpProperty(domain, key, value);
		} catch (IllegalArgumentException e) {
			// A value rejected by setObpProperty with IllegalArgumentException becomes an
			// illegal-parameter status.
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		}

		// The reply echoes the value length in data word 0 and carries no payload.
		mesg.setReplyData0((mesg.getRequestData1()));
		if (debugFlag) {
			logDebug(1, "key = \"" + key + "\"");
			logDebug(1, "value = \"" + value + "\"");
		}
	}

/**
* Returns the length of the specified key in the OBP nvram (Non-Volatile Random-Access Memory).
* @param mesg
*/
	private void getNvramLen(MailboxMessage mesg)
	throws IOException, CommException	{

		if (debugFlag) {
			logDebug(1, "MailboxOperations.getNvramLen: ");
		}

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();
		// Parses the key exactly as getNvram does but returns only the value length in data word
		// 0; a missing or empty property gives 0.
		String key = request.readString(mesg.getRequestLength());
		String value = GlobalApi.getObpProperty(domain, key);

		int len = value == null ? 0 : value.length();
		if (len == 0) {
			if (debugFlag) {
				logDebug(1, "OBP_MBOX/OBP_GETNVRAM_LEN: key=<" + key +
					">" + " - empty property!");
			}
		} else {
			if (debugFlag) {
				logDebug(1, "REQUEST: OBP_MBOX/OBP_GETNVRAM_LEN id=" +
					mesg.getRequestId() + " key=<" + key + ">" + " len=" + len + " <" + value + ">");
			}
		}
		mesg.setReplyData0(len);
		return;
	}

/**
* Returns the firmware version(s).
* @param mesg
*/
	private void getFirmwareVersion(MailboxMessage mesg)
	throws FailedOperationException {

		// Every request of this type fails with EINVAL.
		throw new FailedOperationException(this);
	}

	/**
	 * Returns the manufacturing date from the ID board's SEPROM record when both the board and the
	 * record exist; otherwise falls back to the current time and logs a warning on each such call.
	 */
	private int getManufactureDate() {

		/* get the date of the manufacture. fall back to the
		 * current time if this is not available */

		IdBoardHpu idBoard = Chassis.getInstance().getIdBoard();
		if (idBoard != null) {
			SepromManufacturing sepromMfr
					= idBoard.getSepromMfr();
			if (sepromMfr != null) {
				return sepromMfr.dateOfMan;
			}
		}

		// Milliseconds divided by 1000 give whole seconds since the epoch, which are then cast to
		// int.
		int date = (int)(System.currentTimeMillis()/1000);
		domain.logWarningSC(
			"Manufacture Date unknown - using current date");
		return date;
	}

/**
* Returns the mac address, host id and manufacture date.
* @param mesg
*/
	private void getIdprom(MailboxMessage mesg)
	throws FailedOperationException, IOException, CommException	{

		if (debugFlag) {
			logDebug(1, "MailboxOperations.getIdprom: ");
		}

		long macAddr = domain.getMacAddr();
		int hostid = domain.getHostid();
		int manufDate = getManufactureDate();

		// Reply layout is fixed: an 8-byte MAC address, a 4-byte manufacture date, then a 4-byte
		// host id, 16 bytes in all.
		MailboxDataOutputStream idprom = mesg.getMailboxDataOutputStream();
		idprom.writeLong(macAddr);
		idprom.writeInt(manufDate);
		idprom.writeInt(hostid);

		if (debugFlag) {
			logDebug(1,
				"REQUEST: OBP_MBOX/OBP_GET_IDPROM id=" +
				mesg.getRequestId() +
				" macAddr=" + Format.padx(12, macAddr) +
				" hw_serial=" + Format.padx(hostid) +
				" manufactured=" + Format.padx(manufDate) );
		}

	}

/**
* Processes reset message from client domain and hands the reset type to the domain.
* @param mesg
*/
	private void resetDomainClient(MailboxMessage mesg)
	throws IOException, CommException, FailedOperationException {

		if (debugFlag) {
			logDebug(1, "MailboxOperations.resetDomainClient:");
		}

		int resetType;
		// An empty payload raises EOFException and is read as reset type 0.
		try	{
			resetType =
				mesg.getMailboxDataInputStream().readInt();
		} catch (EOFException e) {
			resetType = 0;
		}
		domain.processResetMessage(resetType);
		// Always thrown after the domain has the reset type; being an IOException it passes
		// through dispatch's catch, so dispatch sets no status from it and logs no reply dump.
		throw new InterruptedIOException();
	}

/**
* Request to flash update of OBP or POST.
* @param mesg
*/
	private  void flashUpdate(MailboxMessage mesg)
	throws FailedOperationException	{

		// Every flash update request fails with EINVAL.
		throw new FailedOperationException(this);
	}

/**
* Brings a cpu out of reset, setting its reset vector.
* @param mesg
*/
	private void startCpu(MailboxMessage mesg)
	throws IOException, CommException, FailedHwException, InterruptedException	{

		if (debugFlag) {
			logDebug(1, "MailboxOperations.startCpu: ");
		}

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();
		// The agent id comes from data word 0, and the payload holds two longs, text offset then
		// data offset.
		int aid = mesg.getRequestData0();
		long textOffset = request.readLong();
		long dataOffset = request.readLong();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.startCpu: id=" + mesg.getRequestId() +
					" aid=" + aid + " textOffset=" + Format.padx(textOffset) +
					" dataOffset=" + Format.padx(dataOffset));
		}

		try	{
			// The status from the global API replaces the preset success, so the reply carries
			// whatever that call reports.
			mesg.setReplyStatus(GlobalApi.startCpu(aid, textOffset, dataOffset));
		} catch (InterruptedException e) {
			// Rewrapped so an interrupt leaves through the IOException path, keeping its message.
			throw new InterruptedIOException(e.getMessage());
		}
	}

/**
* Places a cpu in reset.
* @param mesg
*/
	private void stopCpu(MailboxMessage mesg)
	throws IOException, CommException, FailedHwException, InterruptedException 	{

		// The agent id comes from data word 0; there is no payload.
		int aid = mesg.getRequestData0();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.stopCpu: id=" + mesg.getRequestId() +
				" aid=" + aid);
		}

		mesg.setReplyStatus(GlobalApi.stopCpu(aid));
	}

/**
* Brings a cpu out of reset for a DR request.
* @param mesg
*
*/
	private void StartCpu(MailboxMessage mesg)
	throws IOException, CommException, FailedHwException, InterruptedException	{

		if (debugFlag) {
			logDebug(1, "MailboxOperations.StartCpu: ");
		}

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();
		// Unlike startCpu, the agent id is read from the first payload int and no reset vector
		// offsets are sent.
		int aid = request.readInt();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.StartCpu: id=" + mesg.getRequestId() +
				" aid=" + aid);
		}

		try	{
			mesg.setReplyStatus(GlobalApi.startCpu(aid));
		} catch (InterruptedException e) {
			throw new InterruptedIOException(e.getMessage());
		}

		return;

	}

/**
* Starts the cpus for a DR request.
*/
	private void startCpus(MailboxMessage mesg)
	throws IOException, CommException, FailedHwException, InterruptedException	{

		if (debugFlag) {
			logDebug(1, "MailboxOperations.startCpus: ");
		}

		MailboxDataInputStream request =
			mesg.getMailboxDataInputStream();
		// Same request shape as StartCpu; the single agent id goes to GlobalApi.startCpus, whose
		// status becomes the reply status.
		int aid = request.readInt();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.startCpus: id=" + mesg.getRequestId() +
				" aid=" + aid);
		}


		try	{
			mesg.setReplyStatus(GlobalApi.startCpus(aid));
		} catch (InterruptedException e) {
			throw new InterruptedIOException(e.getMessage());
		}
	}

/**
* Places a cpu in reset for a DR request.
* @param mesg
*/
	private void StopCpu(MailboxMessage mesg)
	throws IOException, CommException, FailedHwException, InterruptedException	{

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();
		// The DR variant reads the agent id from the payload instead of data word 0; the status
		// comes from GlobalApi.stopCpu.
		int aid = request.readInt();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.stopCpu: id=" + mesg.getRequestId() +
				" aid=" + aid);
		}

		mesg.setReplyStatus(GlobalApi.stopCpu(aid));
		return;
	}

/**
* Tunnels to switch remote communications from one ISRM to another in a redundant configuration.
* @param mesg
*/
	private void tunnel(MailboxMessage mesg)
	throws IOException {

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();
		// Payload is two ints, node then ISRM board number; the node is only logged.
		int node = request.readInt();
		int isrmBoardNumber = request.readInt();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.tunnel: id=0x" + Format.padx(mesg.getRequestId()) +
				" new node=" + node + ", new board=" + isrmBoardNumber);
		}

		// Only board numbers 6 through 9 are accepted; for example 5 or 10 gets an
		// illegal-parameter status and nothing is switched.
		if (isrmBoardNumber > 9 || isrmBoardNumber < 6) {
			mesg.setReplyStatus(STATUS_ILLEGAL_PARAMETER);
			return;
		}

		// Preset so that the TunnelSwitchFailedException and CloneNotSupportedException paths
		// return quietly with a failure status in the reply.
		mesg.setReplyStatus(STATUS_COMMAND_FAILURE);

		try	{
			// A clone of the first mailbox is initialized before the ISRM board is changed, and
			// the reply is written straight through that clone with a success status set just
			// before the write.
			Mailbox mailbox = (Mailbox)domain.mailboxes[0].clone();
			mailbox.initialize(false);
			domain.setIsrmBoard(isrmBoardNumber);
			/* switch */
			mesg.setReplyStatus(STATUS_SUCCESS);
			mesg.writeTo(mailbox);
		} catch (TunnelSwitchFailedException tsfe) {
			return;
		} catch (CloneNotSupportedException cnse) {
			return;
		} catch (InterruptedException e) {
			// An interrupt during the switch leaves through the IOException path.
			throw new InterruptedIOException();
		}
	}

/**
* Returns the chassis type.
* @param mesg
*/
	private void getChassisType(MailboxMessage mesg)
	throws IOException, FailedOperationException 	{

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();
		// The node is read only to be logged.
		int node = request.readInt();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.getChassisType: id=" + mesg.getRequestId() +
				" node=" + node +
				"");
		}

		MailboxDataOutputStream reply = mesg.getMailboxDataOutputStream();
		Chassis chassis = Chassis.getInstance();
		int type = chassis.getType();
		// Only the low 8 bits are sent, written as a full int; for example a type of 0x1234 is
		// sent as 0x34.
		type = type & 0xFF;
		reply.writeInt(type);

		if (debugFlag) {
			logDebug(1, "Chassis type=" + type);
		}
	}

/**
* Swaps memory slices.
* @param mesg
*/
	private void sliceSwap(MailboxMessage mesg)
	throws IOException, FailedOperationException {

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();
		int src = request.readInt();
		int dest = request.readInt();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.sliceSwap: id=" + mesg.getRequestId() +
				" src=" + src + ", dest=" + dest);
		}

		// Both slice indices must lie in 0 through 5; for example src 2 and dest 6 is rejected
		// with an illegal-parameter status.
		if ((src < 0) || (dest < 0) ||
		    (src >= 6) ||
		    (dest >= 6)) {
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		}

		// Swapping a slice with itself succeeds without calling the domain.
		if (src == dest) {
			return;
		}
		// A false result from the domain becomes EINVAL.
		if (!domain.sliceSwap(src, dest)) {
			throw new FailedOperationException(this);
		}

	}

/**
* Enables a claimed board.
* @param mesg
*/
	private void claim(MailboxMessage mesg)
	throws IOException, CommException, FailedOperationException {

		L1Hpu hpu;
		// Node and slot come from data words 0 and 1; the payload is not read.
		int node = mesg.getRequestData0();
		int slot = mesg.getRequestData1();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.claim: id=" + mesg.getRequestId() +
				" node=" + node + " slot=" + slot);
		}

		Place place = PlaceHelper.findL1Place(slot);
		// An unknown slot is rejected before any permit is taken.
		if (place == null) {
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		}

		try	{
			// The place's write permit is held through every check, the interconnect test and the
			// attach, and the finally block drops it; the board is added to the domain only after
			// it is released.
			place.getWritePermit();

			hpu = (L1Hpu)place.getHpu();
			if (hpu == null) {
				throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
			}

			// A board that belongs to another domain is logged and refused.
			if (hpu.getDomain() != domain) {
				domain.logErrorSC(Msg.getMessage(
					"MailboxOperations.notMyBoard",
					 new Object[] { place }) );

				throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
			}
			// CPU boards are refused with STATUS_NOT_SUPPORTED when the domain has CPU DR
			// disabled.
			if (domain.cpuDrDisabled() && hpu.isCpu()) {
				throw new FailedOperationException(this, STATUS_NOT_SUPPORTED);
			}
			// These states are refused at once, and the check after the switch also refuses any
			// state other than TESTED, so only a TESTED board goes further.
			switch (hpu.getState())	{
				case Hpu.EMPTY_SLOT:
				case Hpu.OFF:
				case Hpu.ON:
				case Hpu.ON_PREPPED:
				case Hpu.INTEST:
					throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
			}

			if (hpu.getState() == Hpu.TESTED) {
				// The board must be usable and pass the keyswitch type check for this domain;
				// otherwise an illegal-parameter status is returned.
				if (hpu.isUsable() && Keyswitch.checkCheetahTypes(domain))	{
					try {

						// The slot's slice info is updated before the interconnect test, so each
						// failure from here to the attach invalidates it again before throwing.
						domain.getMemSliceInfo().sliceInfoUpdate(slot);

					} catch (ObjectNotFoundException e1) {
						domain.logErrorSC(e1.getMessage());
						throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
					} catch (SramException e2) {
						domain.logErrorSC(e2.getMessage());
						throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
					}
					L1Hpu boardArray[] = domain.getBoardArray();
					L2Hpu l2List[] = domain.getPartition().getL2List();
					Chassis chassis = Chassis.getInstance();
					try	{
						// The test can mark the board unusable without throwing, which is why
						// usability is checked again right after it.
						chassis.testInterConnect(hpu, boardArray, l2List, 2, false);
					} catch (IllegalParameterException e) {
						noteException(e.getMessage());
						domain.getMemSliceInfo().invalidate(slot);
						throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
					} catch (HpuFailedException e) {
						noteException(e.getMessage());
						domain.getMemSliceInfo().invalidate(slot);
						throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
					}

					if (!hpu.isUsable()) {
						domain.logErrorSC(Msg.getMessage(
							"MailboxOperations.failedInterconnect",
							new Object[] { place } ) );
						domain.getMemSliceInfo().invalidate(slot);
						throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
					}

					// The link check runs only after the interconnect test has left the board
					// usable.
					if (!ErrorDiagnostics.checkLinks(hpu, 0)) {
						domain.logErrorSC(Msg.getMessage(
							"MailboxOperations.failedCheckLinks",
							 new Object[] { place } ) );
						domain.getMemSliceInfo().invalidate(slot);
						throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
					}
					try {
						// An interrupt here becomes InterruptedIOException, which the outer
						// InterruptedException catch does not take; the finally block still drops
						// the permit.
						GlobalApi.attachBoard(slot, true, node);
					} catch (IllegalParameterException e)	{
						noteException(e.getMessage());
						domain.getMemSliceInfo().invalidate(slot);
						throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
					} catch (FailedHwException e) {
						noteException(e.getMessage());
						domain.getMemSliceInfo().invalidate(slot);
						throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
					} catch (HpuFailedException e) {
						noteException(e.getMessage());
						domain.getMemSliceInfo().invalidate(slot);
						throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
					} catch (InterruptedException e) {
						domain.getMemSliceInfo().invalidate(slot);
						throw new InterruptedIOException();
					}
				} else {
					throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
				}
			} else {
				throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
			}
		} catch (InterruptedException e) {
			// Reached when waiting for the write permit, or a later step in the try, is
			// interrupted; it is logged as a busy place and answered with an illegal-parameter
			// status.
			domain.logErrorSC(Msg.getMessage(
				"MailboxOperations.placeBusy",
				new Object[] { place } ) );
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		} finally 	{
			place.dropWritePermit();
		}

		// From here on each failure calls doUnclaim, which detaches the board, invalidates its
		// slice, clears its PDA entry and removes it from the domain again.
		domain.addBoard(hpu);

		// Usability is checked again after the board joins the domain.
		if (!hpu.isUsable()) {
			domain.logWarningSC(Msg.getMessage("Domain.unusableBoard") + " " + hpu.place);
			doUnclaim(node, slot);
			throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
		}

		try {
			// Slice info is refreshed once more now that the board is attached.
			domain.getMemSliceInfo().sliceInfoUpdate(slot);
		} catch (ObjectNotFoundException e1)	{
			domain.logErrorSC(e1.getMessage());
			doUnclaim(node, slot);
			throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
		} catch (SramException e2) {
			domain.logErrorSC(e2.getMessage());
			doUnclaim(node, slot);
			throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
		}

		try	{
			GlobalApi.pdaUpdate(slot, node);
		} catch (ObjectNotFoundException e) {
			noteException(e.getMessage());
			doUnclaim(node, slot);
			throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
		}

		// The state becomes ACTIVE only after all earlier steps have succeeded.
		hpu.setState(Hpu.ACTIVE);

		if (debugDR) {
			// Writes straight to standard output rather than through domain.println, so debugLevel
			// does not filter it.
			System.out.println("MailboxOperations.claim: "
				+ slot + " - " + new Date(System.currentTimeMillis()));

			System.out.println("MailboxOperations.claim: "
				+ domain + ".memSliceInfo");
			domain.getMemSliceInfo().print();

			System.out.println("MailboxOperations.claim: "
				+ domain + ".DomSliceInfo");
			domain.getMemSliceInfo().printDomSliceInfo();
			System.out.println();
		}
	}

/**
* Disables a claimed board.
* @param mesg
*/
	private void unclaim(MailboxMessage mesg)
	throws IOException, CommException, FailedOperationException {

		int node = mesg.getRequestData0();
		// Node and slot come from data words 0 and 1, as in claim.
		int slot = mesg.getRequestData1();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.unclaim: id=" + mesg.getRequestId() +
				" node=" + node + " slot=" + slot);
		}

		doUnclaim(node, slot);

		if (debugDR) {
			System.out.println("MailboxOperations.unclaim: "
				+ slot + " - " + new Date(System.currentTimeMillis()));

			System.out.println("MailboxOperations.unclaim: "
				+ domain + ".memSliceInfo");
			domain.getMemSliceInfo().print();

			System.out.println("MailboxOperations.unclaim: "
				+ domain + ".DomSliceInfo");
			domain.getMemSliceInfo().printDomSliceInfo();
			System.out.println();
		}
	}

/**
* Disables a claimed board.
* @param node
* @param slot
*/
	private void doUnclaim(int node, int slot)
	throws IOException, CommException, FailedOperationException {

		// Steps run in this order: detach, invalidate the slot's slice info, clear the PDA entry.
		// If the detach fails none of the later steps run; once it succeeds, the finally block
		// always clears the stop-CPU mark and removes the board from the domain, even when the PDA
		// clear fails.
		try {
			GlobalApi.detachBoard(slot, true, node);
		} catch (HpuFailedException e)	{
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
		} catch (FailedHwException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
		} catch (IllegalParameterException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		}

		domain.getMemSliceInfo().invalidate(slot);

		try	{
			GlobalApi.pdaClear(slot, node);
		} catch (ObjectNotFoundException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		} finally {
			Place place = PlaceHelper.findL1Place(slot);
			L1Hpu hpu = (L1Hpu)place.getHpu();
			hpu.clearStopCpuIssued();
			domain.removeBoard(hpu);
		}
	}

/**
* This is just a helper method for converting testStatus to testCondition.
* @param testStatus
*/
	private int test2condition(int testStatus) {

		// Maps test states onto conditions 0, 1 and 3; for example FAILED_TEST gives 3 and
		// DEGRADED_TEST gives 1. Any state not listed also gives 0, and 2 is never returned.
		switch (testStatus)	{
			case TestStates.NOT_TESTED:
			case TestStates.UNDER_TEST:
				return 0;

			case TestStates.PASSED_TEST:
			case TestStates.DEGRADED_TEST:
				return 1;

			case TestStates.UNUSABLE_TEST:
			case TestStates.FAILED_TEST:
				return 3;

		} /* switch */

		return 0;
	}

/**
* Returns information about a board.
* @param mesg
*/
	private void getBoardInfo(MailboxMessage mesg)
	throws IOException, CommException, FailedOperationException {

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();
		// Payload is three ints: CRN, node and board number.
		int crn = request.readInt();
		int node = request.readInt();
		int boardNum = request.readInt();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.getBoardInfo: id=" + mesg.getRequestId() +
				" CRN=" + crn +
				" node=" + node +
				" boardNumber=" + boardNum );
		}

		// The node must match the node id derived from the domain tag plus a trailing dot; any
		// other value gets STATUS_ILLEGAL_NODE.
		int nodeNumber = WciNvciHelper.getSsmNodeId(domain.getTag() + ".");
		if (node != nodeNumber) {
			if (debugFlag) {
				logDebug(1, "MailboxOperations.getBoardInfo: nodeNumber != node_id");
			}
			throw new FailedOperationException(this, STATUS_ILLEGAL_NODE);
		}

		Place place = PlaceHelper.findL1Place(boardNum);
		if (place == null) {
			if (debugFlag) {
				logDebug(1, "MailboxOperations.getBoardInfo: place == null");
			}
			throw new FailedOperationException(this, STATUS_ILLEGAL_SLOT);
		}

		// A board owned by another domain is refused; an unowned board must be controllable by
		// this domain; a board owned by this domain always passes.
		Domain owner = Domain.isAssignedTo(boardNum);
		if (owner != null && owner != domain) {
			if (debugFlag) {
				logDebug(1, "MailboxOperations.getBoardInfo: Board " + boardNum +
					" assigned to another domain");
			}
			throw new FailedOperationException(this, STATUS_BOARD_ACCESS_DENIED);
		} else if (owner == null && !domain.isControllable(boardNum) ) {
			if (debugFlag) {
				logDebug(1, "MailboxOperations.getBoardInfo: Board " + boardNum +
					" is not in domain's acl");
			}
			throw new FailedOperationException(this, STATUS_BOARD_ACCESS_DENIED);
		}


		int condition = 0;
		int power = 0;
		// Defaults for a slot without an L1Hpu: everything zero except assigned, which follows
		// ownership, with the description "unknown".
		int assigned = (owner == domain) ? 1 : 0;
		int claimed = 0;
		int present = 0;
		int leds = 0;
		// Holds at most 11 bytes of text plus a zero terminator; for example "unknown" fills bytes
		// 0-6, byte 7 is set to 0 and the rest stay zero.
		byte[] name = new byte[12];

		/* Reserved, sent as zeros. */
		byte[] rsvd = new byte[64];

		String desc = "unknown";
		try {
			L1Hpu hpu = null;
			hpu = (L1Hpu)TreeHelper.getInstance("L1Hpu", boardNum);
			if (hpu != null) {
				boolean hpuPower = hpu.getPower();
				int testStatus = hpu.getTestStatus();
				int tmpState = hpu.getCliState();

				condition = test2condition(testStatus);
				power = hpuPower ? 1 : 0;
				// When the board exists, assigned is recomputed from its CLI state and replaces
				// the ownership-based value.
				assigned = ((tmpState == Hpu.CLI_ASSIGNED) ||
					(tmpState == Hpu.CLI_ACTIVE)) ? 1 :
					0;
				claimed = ((tmpState == Hpu.CLI_ACTIVE) ?
					1 : 0);
				present = 1;

				// LEDs are read only from a powered board whose test has not failed; otherwise
				// they are reported as 0.
				if (hpu.hasPower() && (testStatus != TestStates.FAILED_TEST)) {
					leds = hpu.csr.getLeds();
				}
				desc = FruDescription.getAbbreviateDescription(hpu.description);
			}

			// getBytes uses the platform default charset.
			byte[] nameBytes = desc.getBytes();
			int len = Math.min(nameBytes.length, name.length-1);
			System.arraycopy(nameBytes, 0, name, 0, len);
			name[len] = 0;

		} catch (IllegalParameterException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		} catch (Exception e) {
			// Any other exception, such as a failed cast of the tree instance, becomes a command
			// failure.
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_COMMAND_FAILURE);
		}

		if (debugFlag) {
			logDebug(1, "BOARD INFORMATION: " +
				" boardDescription=\"" + desc +
				"\", boardCondition=" + condition +
				", boardPower=" + power +
				", boardAssigned=" + assigned +
				", boardClaimed=" + claimed +
				", boardPresent=" + present );
		}

		MailboxDataOutputStream reply = mesg.getMailboxDataOutputStream();
		// Reply layout: seven ints (CRN, condition, power, assigned, claimed, present, LEDs), the
		// 12-byte name and 64 reserved bytes, 104 bytes in all.
		reply.writeInt(crn);
		reply.writeInt(condition);
		reply.writeInt(power);
		reply.writeInt(assigned);
		reply.writeInt(claimed);
		reply.writeInt(present);
		reply.writeInt(leds);
		reply.write(name);
		reply.write(rsvd);
	}

/**
* Powers on a board into the domain.
* @param mesg
*/
	private void powerOnBoard(MailboxMessage mesg)
	throws IOException, CommException, FailedOperationException 	{

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();
		int crn = request.readInt();
		int node = request.readInt();
		int boardNum = request.readInt();
		// Payload is four ints: CRN, node, board number and power flag.
		int ison = request.readInt();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.powerOnBoard: id=" + mesg.getRequestId() +
				" CRN=" + crn +
				" node=" + node +
				" boardNumber=" + boardNum +
				" on=" + ison );
		}

		L1Hpu hpu = (L1Hpu)TreeHelper.getInstance("L1Hpu", boardNum);
		if (hpu == null) {
			// A board number with no L1Hpu gets STATUS_ILLEGAL_SLOT.
			throw new FailedOperationException(this, STATUS_ILLEGAL_SLOT);
		}

		Domain owner = hpu.getDomain();
		// Allowed when the board is unowned, owned by this domain, or owned by an IsolatedDomain.
		if (owner != null && owner != domain && !(owner instanceof IsolatedDomain)) {
			throw new FailedOperationException(this, STATUS_BOARD_ACCESS_DENIED);
		}

		// Any positive flag means on; zero or a negative value means off.
		boolean onoff = (ison > 0) ? true : false;
		try {
			// The board's write permit is held only around the power call, and the finally block
			// drops it.
			hpu.getWritePermit();
			try 	{
				GlobalApi.powerCtlBoard(boardNum, onoff, false, node);
			} catch (IllegalParameterException e) {
				noteException(e.getMessage());
				throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
			} catch (I2cException e) {
				noteException(e.getMessage());
				throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
			} catch (InvalidOperationException notAllowed) {
				// An InvalidOperationException that reports itself as a no-op is swallowed, so the
				// request succeeds.
				if (!notAllowed.isNop()) {
					noteException(notAllowed.getMessage());
					throw new FailedOperationException(this, STATUS_COMMAND_FAILURE);
				}
			} catch (Exception e) {
				noteException(e.getMessage());
				throw new FailedOperationException(this, STATUS_COMMAND_FAILURE);
			}
		} catch (InterruptedException e) {
			// An interrupt while waiting for the permit becomes a command failure.
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_COMMAND_FAILURE);
		} finally {
			hpu.dropWritePermit();
		}

		MailboxDataOutputStream reply =
			mesg.getMailboxDataOutputStream();
		// On success the reply carries only the echoed CRN.
		reply.writeInt(crn);
	}

/**
* Assigns or deassigns a board to the domain.
* @param mesg
*/
	private void assignBoard(MailboxMessage mesg)
	throws IOException, CommException, FailedOperationException 	{

		boolean assign;

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();
		int crn = request.readInt();
		int node = request.readInt();
		int boardNum = request.readInt();
		// Payload is four ints: CRN, node, board number and assign flag.
		int assignReq = request.readInt();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.assignBoard: id=" + mesg.getRequestId() +
				" CRN=" + crn +
				" node=" + node +
				" boardNumber=" + boardNum +
				" assign=" + assignReq );
		}

		// A positive flag assigns the board; zero or a negative value removes it.
		assign = (assignReq > 0) ? true : false;

		/* Make sure the board's place exists. */
		Place place = PlaceHelper.findL1Place(boardNum);
		// Only the place's existence is checked here; ownership rules are left to the global add
		// and delete calls.
		if (place == null) {
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		}

		try {
			if (assign) {
				// The board is added under this domain's tag.
				GlobalApi.addBoard(boardNum, domain.getTag(), node, domain);
			} else {
				GlobalApi.deleteBoard(boardNum, node, domain);
			}
		} catch (IllegalKeyException e) {
			// An IllegalKeyException becomes a command failure without being logged.
			throw new FailedOperationException(this, STATUS_COMMAND_FAILURE);
		} catch (ScappError e) {
			// The logged text is the place followed by the error message.
			noteException(place + e.getMessage());
			throw new FailedOperationException(this, STATUS_COMMAND_FAILURE);
		} catch (SoftwareError e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_COMMAND_FAILURE);
		}

		MailboxDataOutputStream reply =
			mesg.getMailboxDataOutputStream();
		reply.writeInt(crn);
	}

/**
* Tests a board.
* @param mesg
*/
	private void testBoard(MailboxMessage mesg)
	throws IOException, FailedOperationException, InterruptedException	{

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();
		int crn = request.readInt();
		int node = request.readInt();
		// Payload is five ints: CRN, node, slot, requested diag level and extended flag.
		int slot = request.readInt();
		int requestedDiag = request.readInt();
		int extended = request.readInt();
		int flags = 1;
		L1Hpu hpu = null;

		// flags starts at 1 and gains 0x40 for an extended test; for example extended 1 gives
		// flags 0x41.
		if (extended != 0) {
			flags |= 0x40;
		}

		if (debugFlag) {
			logDebug(1, "MailboxOperations.testBoard: id=" + mesg.getRequestId() +
				" CRN=" + crn +
				" node=" + node +
				" boardNumber=" + slot +
				" diagLevel=0x" + Format.padx(requestedDiag) +
				" mode=0x" + Format.padx(flags) );
		}

		// Slots outside 0 through 9 are rejected before any lookup.
		if (slot < 0  || slot > 9) {
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		}

		Place place = PlaceHelper.findL1Place(slot);
		if (place == null) {
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		}

		hpu = (L1Hpu)place.getHpu();
		if (hpu == null) {
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		}

		if (hpu.getDomain() != domain) {
			domain.logErrorSC(Msg.getMessage("MailboxOperations.notMyBoard", new Object[] { place }) );
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		}

		// A board that is already attached cannot be tested.
		if (hpu.isAttached()) {
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		}

		/* save off command and diag limit */
		int savedTcflags = domain.getTcflags();
		// For an IO boat no test runs: a usable board simply gets a success reply with its CRN,
		// and diag level and command flags are not touched.
		if (hpu.isIoBoat())  {
			if (!hpu.isUsable()) {
				throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
			}
		} else {
			// Saved before any change so the finally block can restore it, even when the requested
			// level was invalid or left as is.
			byte saveLevel = domain.getDiagLevel();

			/* 65535 keeps the current diag level */
			if (requestedDiag != 65535) {
				// Only these six levels are accepted; each one also turns off NVCI use before it
				// is applied. Any other value logs a notice and the test runs at the current
				// level.
				switch (requestedDiag) {
					case 7:
					case 16:
					case 32:
					case 64:
					case 96:
					case 127:
						domain.setNvciUse(false); // force to no nvci tests
						domain.setDiagLevel((byte) requestedDiag);
						break;
					default:
						domain.logNoticeSC(Msg.getMessage("MailboxOperations.invalidDiagLevel",
							new Object[] { hpu.place }) );
				}
			}

			/* set an extra command flag while the board is tested */
			domain.setTcflags(savedTcflags | 0x40000000);

			try {
				// Command flags and diag level are restored in the finally block whether the test
				// returns or throws.
				GlobalApi.testBoard(slot, flags, node, domain);

			} finally {
				domain.setTcflags(savedTcflags);
				domain.setDiagLevel(saveLevel);
			}
		}

		MailboxDataOutputStream reply =
			mesg.getMailboxDataOutputStream();
		// On success the reply carries only the echoed CRN.
		reply.writeInt(crn);
	}

/**
* Activate (stick) or deactivate (unstick) the user domain.
* @param mesg
*/
	private void stickAdm(MailboxMessage mesg)
	throws IOException, CommException, FailedOperationException  	{

		int reqStick;
		boolean request;
		MailboxDataInputStream incoming =
			mesg.getMailboxDataInputStream();

		// The single payload byte is read signed; 0 means false, 1 means true, and any other value
		// gets EINVAL.
		reqStick = incoming.readByte();

		switch (reqStick) {
			case 0:
				request = false;
				break;
			case 1:
				request = true;
				break;
			default:
				throw new FailedOperationException(this);
		}

		domain.stopStickDomain(request);
	}

/**
* Bring domain-domain connection on or off.
* @param mesg
*/
	private void bringLinkUp(MailboxMessage mesg)
	throws IOException, CommException, FailedOperationException {

		if (debugFlag) {
			logDebug(1, "MailboxOperations.bringLinkUp: ");
		}

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();
		// Payload layout: long partition version, int partition id, int remote node id, int gnid,
		// 4 reserved bytes, int local agent id, int local port, 32 bytes in all.
		long remoteVersion = request.readLong(); /* partition version */
		int remotePartition = request.readInt();
		// Masking keeps the 32-bit id unsigned; for example 0xFFFFFFFE, read as -2, becomes
		// 4294967294.
		long remoteNodeid = request.readInt() & 0xFFFFFFFFL; /* make unsigned */
		int remoteGnid = request.readInt();
		request.skip(4); /* reserved */
		int localAgentid = request.readInt();
		int localPort = request.readInt();

		// getParoli checks the agent id and port ranges and fails with EINVAL or an
		// illegal-parameter status before anything is brought up.
		Paroli plo = getParoli(localAgentid, (byte)localPort);
		long fmNodeId = WciNvciHelper.getFmNodeId(domain);

		// The link is brought up only when the local FM node id equals the first default id or the
		// remote node id. gnid is passed truncated to a byte and to a short; for example 300 gives
		// byte 44 and short 300.
		if ((fmNodeId == NvciDefaults.fmNodeID[0]) || (fmNodeId == remoteNodeid)) {
			plo.bringup((byte)remoteGnid, (short)remoteGnid,
				remoteNodeid,
				(byte)0,
				2, remoteVersion,
				remotePartition, true);
		} else {
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		}

		if (debugFlag) {
			logDebug(1, "partitionVersion = \"" + remoteVersion + "\"");
			logDebug(1, "partitionId = \"" + remotePartition + "\"");
			logDebug(1, "fmnid = \"" + remoteNodeid + "\"");
			logDebug(1, "gnid = \"" + remoteGnid + "\"");
			logDebug(1, "aid = \"" + localAgentid + "\"");
			logDebug(1, "port = \"" + localPort + "\"");
		}
	}

/**
* Bring domain-domain connection on or off.
* @param mesg
*/
	private void bringLinkDown(MailboxMessage mesg)
	throws IOException, CommException, FailedOperationException	{

		if (debugFlag) {
			logDebug(1, "MailboxOperations.bringLinkDown: ");
		}

		MailboxDataInputStream request =
			mesg.getMailboxDataInputStream();
		// Payload is two ints, local agent id and port; a JtagException from the bring-down
		// becomes a hardware failure.
		int localAgentid = request.readInt();
		int localPort = request.readInt();

		Paroli plo = getParoli(localAgentid, (byte)localPort);
		try	{
			plo.bringdown(2);
		} catch (JtagException ignore) {
			throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
		}

		if (debugFlag) {
			logDebug(1, "aid = \"" + localAgentid + "\"");
			logDebug(1, "port = \"" + localPort + "\"");
		}
	}

/**
* Returns operational data about a link.
* @param mesg
*/
	private void getLinkData(MailboxMessage mesg)
	throws IOException, CommException, FailedOperationException	{

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();
		int localAgentid = request.readInt();
		int localPort = request.readInt();
		Paroli plo = getParoli(localAgentid, (byte)localPort);
		// A link that is not up gets STATUS_LINK_NOT_UP before any reply is written.
		if (!plo.isUp()) {
			throw new FailedOperationException(this, STATUS_LINK_NOT_UP);
		}

		MailboxDataOutputStream reply =
			mesg.getMailboxDataOutputStream();
		final DiscoveryData dd = plo.getRemoteDiscData();
		// The remote FM node id is cast to int, so only its low 32 bits are sent.
		final int remoteNodeId = (int)dd.fmnid;

		// The reply uses the same 32-byte layout as the bringLinkUp request, filled from the
		// remote discovery data, with zero in the reserved word.
		reply.writeLong(dd.partitionVersion);
		reply.writeInt(dd.partitionId);
		reply.writeInt(remoteNodeId);
		reply.writeInt(dd.gnid);
		reply.writeInt(0); /* reserved */
		reply.writeInt(dd.agentId);
		reply.writeInt(dd.port);

		if (debugFlag) {
			logDebug(1, "local aid = \"" + localAgentid + "\"");
			logDebug(1, "local port = \"" + localPort + "\"");
			logDebug(1, "partitionVersion = \"" + dd.partitionVersion + "\"");
			logDebug(1, "partitionId = \"" + dd.partitionId + "\"");
			logDebug(1, "fmnid = \"" + remoteNodeId + "\"");
			logDebug(1, "gnid = \"" + dd.gnid + "\"");
			logDebug(1, "aid = \"" + dd.agentId + "\"");
			logDebug(1, "port = \"" + dd.port + "\"");
		}
	}

/**
* Returns the array of N:P slices.
* @param mesg
*/
	private void allocateNcSlice(MailboxMessage mesg)
	throws IOException	{

		if (debugFlag) {
			logDebug(1, "MailboxOperations.allocateNcSlice: ");
		}

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();

		// Payload is the local agent id followed by eight requested slice masks.
		int localAgentid = request.readInt();
		int[] requestedSlices = new int[8];
		for (int i = 0; i < requestedSlices.length; i++) {
			requestedSlices[i] = request.readInt();
		}

		/* Send back only the requested slices that are supported. */
		int[] grantedSlices = new int[8];
		// Grant rule: entries 0-4 are always zero, entry 5 loses bit 0, and entries 6 and 7 are
		// copied, with bit 31 of entry 7 cleared afterwards. For example requested[5] 0xF becomes
		// 0xE and requested[7] 0xFFFFFFFF becomes 0x7FFFFFFF.
		for (int i = 0; i < 5; i++) {
			grantedSlices[i] = 0;
		}
		grantedSlices[5] = requestedSlices[5] & (~1);
		for (int i = 6; i < grantedSlices.length; i++) {
			grantedSlices[i] = requestedSlices[i];
		}
		grantedSlices[7] &= 0x7fffffff;

		MailboxDataOutputStream reply =
			mesg.getMailboxDataOutputStream();
		// Reply: the agent id and then the eight granted masks, 36 bytes.
		reply.writeInt(localAgentid);
		for (int i = 0; i < grantedSlices.length; i++) {
			reply.writeInt(grantedSlices[i]);
		}

		if (debugFlag) {
			logDebug(1, "aid = \"" + localAgentid + "\"");
			for (int i = 0; i < grantedSlices.length; i++) {
				logDebug(1, "grantedSlices[" + i + "] = \"" +
					Format.padx(grantedSlices[i]) + "\"");
			}
		}
	}

/**
* Sets HPU's eeprom (seprom).
* @param mesg
*/
	private void setSeprom(MailboxMessage mesg)
	throws IOException 	{

		if (debugFlag) {
			logDebug(1, "MailboxOperations.setSeprom: ");
		}

		// A new handler is built for each request, and it reads the message and writes any reply
		// itself.
		WciSetSepromMessage wciSetSepromMessage =
			new WciSetSepromMessage(domain);
		wciSetSepromMessage.processMessage(mesg);
	}

	/**
	 * Resolves a local agent id and port to a link object, failing with EINVAL for bad ranges, an
	 * unknown board or a group of the wrong type, and with an illegal-parameter status when no
	 * link exists.
	 */
	private Paroli getParoli(int localAgentid, byte localPort)
	throws FailedOperationException {

		if (debugFlag) {
			logDebug(1, "MailboxOperations.getParoli: ");
		}

		/* make sure that the arguments are in range */

		if (((localAgentid & ~0x1f) != 0 ||
			(localPort & ~3) != 0)) {
			// The agent id must fit in 5 bits and the port in 2 bits, so the allowed ranges are
			// 0-31 and 0-3; for example agent id 0x20 or port 4 is rejected.
			throw new FailedOperationException(this, EINVAL);
		}

		// The board number locates the place and the port number within the agent id picks the PCI
		// boat; localPort then picks the link on that boat.
		Aid aid = new Aid(localAgentid);
		final int cpciSlot = aid.getBoardNumber();
		final int pciBoatId = aid.getPortNumber();
		Place place = PlaceHelper.findL1Place(cpciSlot);
		if (place == null) {
			throw new FailedOperationException(this, EINVAL);
		}
		Paroli plo = null;
		try {
			/*
			 * The group an Aid refers to may not be a
			 * WciCpciIoSafariGroup; the resulting ClassCastException
			 * is reported as a failed operation.
			 */
			plo = ((WciCpciIoSafariGroup)aid.getPciIoSafariGroup())
				.getParoli(pciBoatId, localPort);
		}
		catch (ClassCastException e) {
			throw new FailedOperationException(this, EINVAL);
		}
		// A missing link gets an illegal-parameter status rather than EINVAL.
		if (plo == null) {
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		}

		return plo;
	}

/**
* Returns the HPU keys for entries in the client cache.
*/
	private void getEnvHpuKeys(MailboxMessage mesg)
	throws IOException, CommException 	{

		if (debugFlag) {
			logDebug(1, "MailboxOperations.getEnvHpuKeys: id=" + mesg.getRequestId());
		}

		// Data word 0 carries the key count, and the payload carries one int per key in the order
		// the database returns them.
		int[] keys = EnvironmentalDB.getDomainKeys(domain);
		mesg.setReplyData0(keys.length);

		MailboxDataOutputStream info = mesg.getMailboxDataOutputStream();
		for (int i = 0; i < keys.length; i++) {
			info.writeInt(keys[i]);
		}
	}

/**
* Returns data corresponding to a requested HPU entry in the client cache.
* @param mesg
* @param keyType
*/
	private void getEnvHpuData(MailboxMessage mesg, int keyType)
	throws IOException, CommException, FailedOperationException {

		int idx;
		// The HPU key comes from data word 0; an unknown key gets ENXIO.
		int key = mesg.getRequestData0();
		Vector hpu = EnvironmentalDB.getDomainHpu(key, domain);
		if (hpu == null) {
			throw new FailedOperationException(this, ENXIO);
		}

		int count = hpu.size();
		// The count includes the head entry at index 0, and each entry adds one record to the
		// reply.
		mesg.setReplyData0(count);

		VariableConstantData headInfo = (VariableConstantData)hpu.elementAt(0);
		// The head entry stays locked for the whole walk, and each data point is also locked while
		// its fields are read.
		synchronized (headInfo) {
			MailboxDataOutputStream info = mesg.getMailboxDataOutputStream();
			// A head whose key differs from the request gets ENXIO after data word 0 has already
			// been set.
			if (headInfo.getKey() != key) {
				throw new FailedOperationException(this, ENXIO);
			}
			for (idx = 0; idx < count; idx ++) {
				final DataPoint vp =
					(DataPoint) hpu.elementAt(idx);
				synchronized (vp) {
					// Per-entry layouts: volatiles are 16 bytes (long info stamp, int raw value,
					// int zero pad), thresholds 8 bytes (low, high warning), constants 16 bytes
					// (long tag, low limit, high limit). For example three volatile entries give
					// 48 bytes.
					switch(keyType) 	{
						case MSG_GET_VOLATILES:
							info.writeLong(vp.getInfostamp());
							info.writeInt(vp.getRawValue()); // status word
							info.writeInt(0);	// align
							break;
						case MSG_GET_THRESHOLDS:
							info.writeInt(vp.getLowWarning());
							info.writeInt(vp.getHighWarning());
							break;
						case MSG_GET_CONSTANTS:
							info.writeLong(vp.getTag());
							info.writeInt(vp.getLowLimit());
							info.writeInt(vp.getHighLimit());
							break;
						default:
							throw new FailedOperationException(this);
					} // switch
				}
			}
		}
	}

/**
* Returns the CPCI board status.
* @param mesg
*/
	private void getCpciSlotStatus(MailboxMessage mesg)
	throws IOException, CommException, FailedOperationException {

		int status = 0;
		MailboxDataInputStream request =
			mesg.getMailboxDataInputStream();
		int crn = request.readInt();
		int node = request.readInt();
		int boardNum = request.readInt();
		// Payload is four ints: CRN, node, board number and slot.
		int slot = request.readInt();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.getCpciSlotStatus: id=" + mesg.getRequestId() +
					" CRN=" + crn +
					" node=" + node +
					" boardNumber=" + boardNum +
					" slot=" + slot);
		}

		try	{
			// Exceptions map to statuses: illegal parameter for bad arguments, hardware failure
			// for hardware and I2C errors, command failure for anything else.
			status = GlobalApi.getCpciSlotStatus(crn, node, boardNum, slot);

		} catch (IllegalParameterException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		} catch (FailedHwException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
		} catch (I2cException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
		} catch (Exception e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_COMMAND_FAILURE);
		}

		MailboxDataOutputStream reply =
			mesg.getMailboxDataOutputStream();
		reply.writeInt(crn);
		// Reply is the echoed CRN followed by the slot status word.
		reply.writeInt(status);
	}

/**
* Sets the fault led state for CPCI slot.
* @param mesg
*/
	private void setCpciSlotFaultLed(MailboxMessage mesg)
	throws IOException, CommException, FailedOperationException {

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();
		int crn = request.readInt();
		int node = request.readInt();
		int boardNum = request.readInt();
		int slot = request.readInt();
		// Payload is five ints: CRN, node, board number, slot and LED state, which is passed on
		// unchanged.
		int ledState = request.readInt();

		try	{
			GlobalApi.setCpciSlotFaultLed(crn, node, boardNum, slot, ledState);

		} catch (IllegalParameterException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		} catch (FailedHwException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
		} catch (Exception e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_COMMAND_FAILURE);
		}

		MailboxDataOutputStream reply =
			mesg.getMailboxDataOutputStream();
		reply.writeInt(crn);
	}

/**
* Control the reset state for a CPCI slot.
* @param mesg
*/
	private void setCpciSlotReset(MailboxMessage mesg)
	throws IOException, CommException, FailedOperationException {

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();
		int crn = request.readInt();
		int node = request.readInt();
		int boardNum = request.readInt();
		int slot = request.readInt();
		// Payload is five ints ending in the reset state, which is passed on unchanged.
		int resetState = request.readInt();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.setCpciSlotReset: id=" + mesg.getRequestId() +
				" CRN=" + crn +
				" node=" + node +
				" boardNumber=" + boardNum +
				" slot=" + slot +
				" status=" + resetState);
		}

		try {
			GlobalApi.setCpciSlotReset(crn, node, boardNum, slot, resetState);

		} catch (IllegalParameterException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		} catch (FailedHwException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
		} catch (UnsupportedOperationException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_NOT_SUPPORTED);
		} catch (Exception e)	{
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_COMMAND_FAILURE);
		}

		MailboxDataOutputStream reply =
			mesg.getMailboxDataOutputStream();
		reply.writeInt(crn);
	}

/**
* Control the power and run state for a CPCI slot.
* @param mesg
*/
	private void setCpciSlotPower(MailboxMessage mesg)
	throws IOException, CommException, FailedOperationException {

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();
		int crn = request.readInt();
		int node = request.readInt();
		int boardNum = request.readInt();
		int slot = request.readInt();
		// Payload is five ints ending in the power flag.
		int ison = request.readInt();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.setCpciSlotPower: id=" + mesg.getRequestId() +
				" CRN=" + crn +
				" node=" + node +
				" boardNumber=" + boardNum +
				" slot=" + slot +
				" powerState=" + ison );
		}

		// Any positive flag means on; zero or a negative value means off.
		boolean onoff = (ison > 0) ? true : false;

		try	{
			GlobalApi.setCpciSlotPower(crn, node, boardNum, slot, onoff);

		} catch (IllegalParameterException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		} catch (HpuFailedException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
		} catch (UnsupportedOperationException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_NOT_SUPPORTED);
		}

		MailboxDataOutputStream reply =
			mesg.getMailboxDataOutputStream();
		reply.writeInt(crn);
		return;
	}

/**
* Return the number of slots in a CPCI board.
* @param mesg
*/
	private void getSlotCount(MailboxMessage mesg)
	throws IOException, FailedOperationException {

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();
		int crn = request.readInt();
		int node = request.readInt();
		// Payload is three ints: CRN, node and board number.
		int boardNum = request.readInt();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.getSlotCount: id=" + mesg.getRequestId() +
				" CRN=" + crn +
				" node=" + node +
				" boardNumber=" + boardNum);
		}

		int slotCount = 0;

		try {
			slotCount = GlobalApi.getSlotCount(crn, node, boardNum);

		} catch (IllegalParameterException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		} catch (HpuFailedException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
		} catch (FailedHwException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
		}

		if (debugFlag) {
			logDebug(1, "Number of slots = " + slotCount);
		}

		MailboxDataOutputStream reply =
			mesg.getMailboxDataOutputStream();
		// Reply is the echoed CRN followed by the slot count.
		reply.writeInt(crn);
		reply.writeInt(slotCount);
	}
/**
* Return the boat type of the specified slot in a CPCI board.
* @param mesg
*/
	private void getCpciBoatType(MailboxMessage mesg)
	throws IOException, FailedOperationException {

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();
		int crn = request.readInt();
		int node = request.readInt();
		// Same three-int payload as getSlotCount.
		int boardNum = request.readInt();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.getCpciBoatType: id=" + mesg.getRequestId() +
				" CRN=" + crn +
				" node=" + node +
				" boardNumber=" + boardNum);
		}

		int boatType = 0;

		try {
			boatType = GlobalApi.getCpciBoatType(crn, node, boardNum);
		} catch (IllegalParameterException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		} catch (HpuFailedException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
		} catch (FailedHwException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
		}

		if (debugFlag) {
			logDebug(1, "Cpci Boat type = " + boatType);
		}

		MailboxDataOutputStream reply =
			mesg.getMailboxDataOutputStream();
		// Reply is the echoed CRN followed by the boat type.
		reply.writeInt(crn);
		reply.writeInt(boatType);
	}

	/**
	 * Asks the global API to poll one CPCI boat at once. The payload is five ints, and only a
	 * FailedHwException is mapped, to a hardware failure. A successful request sends no reply
	 * payload.
	 */
	private void pollCpciBoatNow(MailboxMessage mesg)
	throws IOException, FailedOperationException {

		MailboxDataInputStream request =
			mesg.getMailboxDataInputStream();
		int crn = request.readInt();
		int node = request.readInt();
		int boardNum = request.readInt();
		int slot = request.readInt();
		int boatType = request.readInt();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.pollCpciNow: id=" + mesg.getRequestId() +
				" CRN=" + crn +
				" node=" + node +
				" boardNumber=" + boardNum);
		}

		try	{
			GlobalApi.pollCpciBoatNow(crn, node, boardNum, slot, boatType);
		} catch (FailedHwException fhe)	{
			noteException(fhe.getMessage());
			throw new FailedOperationException(this, STATUS_HARDWARE_FAILURE);
		}

	}

/**
* Sets the domain name.
* @param mesg
*/
	private void setNodeName(MailboxMessage mesg)
	throws IOException, CommException, FailedOperationException {

		if (debugFlag) {
			logDebug(1, "MailboxOperations.setNodeName: ");
		}
		// A domain-less instance gets a command failure before the payload is read.
		if (domain == null) {
			if (debugFlag) {
				logDebug(1, "MailboxOperations.setNodeName: No specified domain");
			}
			throw new FailedOperationException(this, STATUS_COMMAND_FAILURE);
		}

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();
		// Payload is an int length followed by that many bytes of name.
		int length = request.readInt();
		String domainName = request.readString(length);

		if (debugFlag) {
			logDebug(1, "MailboxOperations.setNodeName: NODENAME: " + domainName);
		}

		domain.setNodeName(domainName);
	}

/**
* Process an ECC error message.
* @param mesg
*/
	private void processEccMsg(MailboxMessage mesg)
	throws IOException {

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();
		int version = request.readInt();
		int level = request.readInt();
		long pc = request.readLong();
		long physAddr = request.readLong();
		long ecc = request.readLong();
		int length = request.readByte();
		String cpuName = request.readString(length);

		return;
	}

	private void processFruidEccMsg(MailboxMessage mesg)
	throws IOException {

		// The message class reads the request and acts for this domain.
		FruidEccMessage fruidEccMessage = new FruidEccMessage(mesg,domain);
		fruidEccMessage.processMessage();
	}

	private void processSolarisDiagMsg(MailboxMessage mesg)
	throws IOException {

		// Handled like FRU ID ECC notices, by a message class built for this request and domain.
		SolarisDiagMessage solarisDiag = new SolarisDiagMessage(mesg,domain);
		solarisDiag.processMessage();
	}

/**
* Determine supported mailbox messaging protocol and version.
* @param mesg
*/
	private void getMailboxVersion(MailboxMessage mesg)
	throws IOException {

		if (debugFlag) {
			logDebug(1, "REQUEST: MailboxOperations.getMailboxVersion: ");
		}

		// The reply is two ints, major version then minor version.
		MailboxDataOutputStream version = mesg.getMailboxDataOutputStream();
		version.writeInt(MAJOR_VERSION);
		version.writeInt(MINOR_VERSION);

	}

/**
* Simulate an event being sent to the domain.
* Generate an event and pass it to mailbox.
* @param mesg
*/
	private void sendSolarisEvent(MailboxMessage mesg)
	throws IOException, FailedOperationException {

		MailboxDataInputStream request =
			mesg.getMailboxDataInputStream();
		// The whole payload is used, and it needs a 32-byte header.
		int length = mesg.getRequestLength();

		if (debugFlag) {
			logDebug(1, "REQUEST: MailboxOperations.simulateEvent: length=" + length);
		}

		if (length < 32) {
			if (debugFlag) {
				logDebug(1, "REPLY: MailboxOperations.simulateEvent: FAILED! Payload too short");
			}
			throw new FailedOperationException(this);
		}
		byte[] byteArray = new byte[length];
		// The payload is read with a single read call of the full length.
		request.read(byteArray, 0, length);

		MailboxMessage event = new MailboxMessage();
		// The event's reply type comes from header bytes 4-7 and its data words from bytes 24-27
		// and 28-31, decoded by ArrayUtil.makeInt.
		event.setReplyType(ArrayUtil.makeInt(byteArray, 4));
		event.setReplyData0(ArrayUtil.makeInt(byteArray, 24));
		event.setReplyData1(ArrayUtil.makeInt(byteArray, 28));

		// Bytes past the 32-byte header become the event payload; for example a 40-byte request
		// gives an 8-byte payload.
		if (length > 32) {
	   		event.getMailboxDataOutputStream().write(byteArray, 32, length-32);
		}

		// The event goes out through the second mailbox rather than as a reply to this request.
		event.writeTo(domain.mailboxes[1]);
		if (debugFlag) {
			logDebug(1, "EVENT Sent");
			logDebug(1, "REPLY: MailboxOperations.simulateEvent: ");
		}
	}

/**
* Echo data over sbbc.
* @param mesg
*/
	private void sbbcEcho(MailboxMessage mesg)
	throws IOException, FailedOperationException {

		MailboxDataInputStream request =
			mesg.getMailboxDataInputStream();

		// At least the 4-byte length field must be present.
		if (mesg.getRequestLength() < 4) {
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		}

		int replySize = request.readInt();
		if (debugFlag) {
			logDebug(1, "REQUEST: MailboxOperations.sbbcEcho: length=" + replySize);
		}

		/* header: data length (4 bytes) and md5 hash (16 bytes) */
		if (replySize < 0 || replySize > mesg.getRequestLength() - 20) {
			// Layout is a 4-byte length, a 16-byte hash, then the data, so the length may be
			// anywhere from 0 to the request length minus 20; for example a 100-byte request
			// allows up to 80.
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		}

		byte[] md5Hash = new byte[16];
		request.read(md5Hash, 0, md5Hash.length);
		byte[] transmittedData = new byte[replySize];
		request.read(transmittedData, 0, transmittedData.length);


		MailboxDataOutputStream response =
			mesg.getMailboxDataOutputStream();
		// Echoes length, hash and data back unchanged; the hash is not checked here.
		response.writeInt(replySize);
		response.write(md5Hash, 0, md5Hash.length);
		response.write(transmittedData, 0, transmittedData.length);
	}

/**
* Verify data transmitted over sbbc.
* @param mesg
*/
	private void sbbcWrite(MailboxMessage mesg)
	throws IOException, FailedOperationException {

		MailboxDataInputStream request =
			mesg.getMailboxDataInputStream();

		/* header: data length (4 bytes) and md5 hash (16 bytes) */
		int requestSize = mesg.getRequestLength();
		// The 4-byte length and 16-byte hash header must be present.
		if (requestSize < 20) {
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		}

		int payloadSize = request.readInt();
		if (debugFlag) {
			logDebug(1, "REQUEST: MailboxOperations.sbbcWrite: msg length=" + requestSize);
			logDebug(1, "REQUEST: MailboxOperations.sbbcWrite: data length=" + payloadSize);
		}

		// The stated length must account for every byte; for example a 100-byte request must
		// declare exactly 80 data bytes.
		if (payloadSize + 20 !=
			requestSize) {
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		}

		byte[] md5Hash = new byte[16];
		request.read(md5Hash, 0, md5Hash.length);
		byte[] transmittedData = new byte[payloadSize];
		request.read(transmittedData, 0, transmittedData.length);

		byte[] calculatedHash;

		try {
			// The MD5 digest of the data is computed here and compared byte by byte with the
			// received hash; the first mismatch gets an illegal-parameter status.
			MessageDigest md = MessageDigest.getInstance("MD5");
			calculatedHash = md.digest(transmittedData);
		} catch (NoSuchAlgorithmException nsae) {
			calculatedHash = new byte[0];
		}

		if (debugFlag) {
			logDebug(1, "Received md5 hash: " + ArrayUtil.dumpBytes(md5Hash));
			logDebug(1, "Computed md5 hash: " + ArrayUtil.dumpBytes(calculatedHash));
			logDebug(1, "Received data: " + ArrayUtil.dumpBytes(transmittedData));
		}

		for (int i = 0; i < md5Hash.length; i++) {
			if (md5Hash[i] != calculatedHash[i]) {
				throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
			}
		}
	}

/**
* Generate data, and send over sbbc along with md5 checksum.
* @param mesg
*/
	private void sbbcRead(MailboxMessage mesg)
	throws IOException, FailedOperationException {

		MailboxDataInputStream request =
			mesg.getMailboxDataInputStream();

		// At least the 4-byte size field must be present.
		if (mesg.getRequestLength() < 4) {
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		}

		int readSize = request.readInt();
		if (debugFlag) {
			logDebug(1, "REQUEST: MailboxOperations.echo: length=" + readSize);
		}

		// A size of 0 is allowed and gives a 20-byte reply: the size, then the hash of empty
		// input.
		if (readSize < 0) {
			throw new FailedOperationException(this, STATUS_ILLEGAL_PARAMETER);
		}


		// Seeded with the current millisecond time, so each request gets fresh bytes.
		Random rand = new Random(System.currentTimeMillis());
		byte[] byteArray = new byte[readSize];
		rand.nextBytes(byteArray);
		byte[] md5Hash;

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md5Hash = md.digest(byteArray);
		} catch (NoSuchAlgorithmException nsae) {
			md5Hash = new byte[0];
		}

		MailboxDataOutputStream response =
			mesg.getMailboxDataOutputStream();
		// Reply layout matches the sbbcEcho request: size, 16-byte hash, then the data.
		response.writeInt(readSize);
		response.write(md5Hash, 0, md5Hash.length);
		response.write(byteArray, 0, byteArray.length);

		if (debugFlag) {
			logDebug(1, "Computed md5 hash: " + ArrayUtil.dumpBytes(md5Hash));
			logDebug(1, "Transmitted data: " + ArrayUtil.dumpBytes(byteArray));
		}
	}


	/**
	 * Carries the reply status that dispatch copies into the message; status is package-visible so
	 * dispatch can read it. The first two constructors set EINVAL, and the third replaces it with
	 * the given status.
	 */
	static class FailedOperationException extends Exception {

		int status;
		private final MailboxOperations operations;

		public FailedOperationException(MailboxOperations op)	{
			operations = op;
			status = EINVAL;
		}

		public FailedOperationException(MailboxOperations op, String msg) {
			super(msg);
			operations = op;
			status = EINVAL;
		}

		public FailedOperationException(MailboxOperations op, int status) {
			// Delegates to the one-argument constructor for the shared setup, then replaces its
			// EINVAL with the given status.
			this(op);
			this.status = status;
		}
	} /* class FailedOperationException */

} /* class MailboxOperations */
