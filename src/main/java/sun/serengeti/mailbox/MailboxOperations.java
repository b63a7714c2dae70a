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
		this.domain = domain;
	}

	public static void setEnvTransfer(boolean flag) {
		envTransfer = flag;
	}

	public static boolean getEnvTransfer() {
		return envTransfer;
	}

	public static void setDebugLevel(int level) {
		debugLevel = level;
		if (debugLevel > 0) {
			debugFlag = true;
		}
	}

	public static boolean setDebugDR(boolean d) {
		debugDR = d;
		return d;
	}

	private void logDebug(int level, String mesg) {
		if (level <= debugLevel) {
			domain.println(mesg);
		}
	}

	private void noteException(String mesg)	{
		domain.logErrorSC(mesg);
	}

/**
* This method is where all mailbox messages are dispatched.
* @param mesg the incoming message
*/
	void dispatch(MailboxMessage mesg)
	throws IOException, CommException, FailedHwException, InterruptedException {

		int reqType = mesg.getRequestType();
		int subsystem = (reqType & 0xFFFF);
		int messageType = (reqType >>> 16);

		if (debugFlag) {
			logDebug(2, mesg.dumpRequest());
		}

		mesg.setReplyStatus(0);

		/* Dispatch to an appropriate request handler depending
		 * on the subsystem code. */

		try {
			switch (subsystem)  {
				case 1:
					obpRequest(messageType, mesg);
					break;
				case 2:
					drRequest(messageType, mesg);
					break;
				case 3:
					rsmRequest(messageType, mesg);
					break;
				case 4:
					envRequest(messageType, mesg);
					break;
				case 5:
					cpciRequest(messageType, mesg);
					break;
				case 6:
					infoRequest(messageType, mesg);
					break;
				case 31:
					dbgRequest(messageType, mesg);
					break;
				default:
					throw  new FailedOperationException(this);
			}
		} catch (FailedOperationException foe)	{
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

		switch (messageType)  {
			case 4097:
				getNvram(mesg);
				break;
			case 4098:
				setNvram(mesg);
				break;
			case 4099:
				getNvramLen(mesg);
				break;
			case 4100:
				getFirmwareVersion(mesg);
				break;
			case 4101:
				getIdprom(mesg);
				break;
			case 4102:
				resetDomainClient(mesg);
				break;
			case 4103:
				flashUpdate(mesg);
				break;
			case 4115:
				startCpu(mesg);
				break;
			case 4116:
				stopCpu(mesg);
				break;
			case 4117:
				tunnel(mesg);
				break;
			case 4118:
				getChassisType(mesg);
				break;
			case 4119:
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
			Reboot.getReadPermit();

			switch (messageType)  {
				case 8194:
					getBoardInfo(mesg);
					break;
				case 8195:
					powerOnBoard(mesg);
					break;
				case 8196:
					assignBoard(mesg);
					break;
				case 8197:
					testBoard(mesg);
					break;
				case 8198:
					stickAdm(mesg);
					break;
				case 8199:
					sliceSwap(mesg);
					break;
				case 8200:
					StartCpu(mesg);
					break;
				case 8201:
					StopCpu(mesg);
					break;
				case 8208:
					startCpus(mesg);
					break;
				case 8209:
					claim(mesg);
					break;
				case 8210:
					unclaim(mesg);
					break;
				case 8211:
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

		switch (messageType)  {
			case 12288:
				bringLinkUp(mesg);
				break;
			case 12289:
				bringLinkDown(mesg);
				break;
			case 12290:
				getLinkData(mesg);
				break;
			case 12291:
				allocateNcSlice(mesg);
				break;
			case 12292:
				break;
			case 12293:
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

		if (!envTransfer) {
			throw new FailedOperationException(this);
		}
		switch (messageType)  {
			case 16384:
				getEnvHpuKeys(mesg);
				break;
			case 16386:
				getEnvHpuData(mesg, 16386);
				break;
			case 16387:
				getEnvHpuData(mesg, 16387);
				break;
			case 16388:
				getEnvHpuData(mesg, 16388);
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

		switch (messageType)  {
			case 20480:
				getCpciSlotStatus(mesg);
				break;
			case 20481:
				setCpciSlotFaultLed(mesg);
				break;
			case 20482:
				setCpciSlotReset(mesg);
				break;
			case 20483:
				setCpciSlotPower(mesg);
				break;
			case 20484:
				getSlotCount(mesg);
				break;
			case 20485:
				pollCpciBoatNow(mesg);
				break;
			case 20486:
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

		switch (messageType)  {
			case 7937:
				sendSolarisEvent(mesg);
				break;
			case 7938:
				sbbcEcho(mesg);
				break;
			case 7939:
				sbbcWrite(mesg);
				break;
			case 7940:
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

		switch (messageType)  {
			case 24576:
				setNodeName(mesg);
				break;
			case 24577:
				processEccMsg(mesg);
				break;
			case 24578:
				getMailboxVersion(mesg);
				break;
			case 24579:
				processFruidEccMsg(mesg);
				break;
			case 24580:
				processSolarisDiagMsg(mesg);
				break;
			default:
				throw  new FailedOperationException(this);

		} /* switch */
	}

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

		try	{
			data = GlobalApi.getPromHeaderInfo(board, promid);
		} catch (FailedHwException e) {
			domain.logErrorSC("MailboxOperations.getPromVersion: : " + e);
		}

		if (data != null) {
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

		String key = request.readString(mesg.getRequestLength());
		String value = GlobalApi.getObpProperty(domain, key);
		int len = value == null ? 0 : value.length();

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

		String key = request.readString(mesg.getRequestData0());
		request.skip(1);
		String value = request.readString(mesg.getRequestData1());

		try	{
			GlobalApi.setObpProperty(domain, key, value);
		} catch (IllegalArgumentException e) {
			throw new FailedOperationException(this, -3);
		}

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

		throw new FailedOperationException(this);
	}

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
		try	{
			resetType =
				mesg.getMailboxDataInputStream().readInt();
		} catch (EOFException e) {
			resetType = 0;
		}
		domain.processResetMessage(resetType);
		throw new InterruptedIOException();
	}

/**
* Request to flash update of OBP or POST.
* @param mesg
*/
	private  void flashUpdate(MailboxMessage mesg)
	throws FailedOperationException	{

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
		int aid = mesg.getRequestData0();
		long textOffset = request.readLong();
		long dataOffset = request.readLong();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.startCpu: id=" + mesg.getRequestId() +
					" aid=" + aid + " textOffset=" + Format.padx(textOffset) +
					" dataOffset=" + Format.padx(dataOffset));
		}

		try	{
			mesg.setReplyStatus(GlobalApi.startCpu(aid, textOffset, dataOffset));
		} catch (InterruptedException e) {
			throw new InterruptedIOException(e.getMessage());
		}
	}

/**
* Places a cpu in reset.
* @param mesg
*/
	private void stopCpu(MailboxMessage mesg)
	throws IOException, CommException, FailedHwException, InterruptedException 	{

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
		int node = request.readInt();
		int isrmBoardNumber = request.readInt();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.tunnel: id=0x" + Format.padx(mesg.getRequestId()) +
				" new node=" + node + ", new board=" + isrmBoardNumber);
		}

		if (isrmBoardNumber > 9 || isrmBoardNumber < 6) {
			mesg.setReplyStatus(-3);
			return;
		}

		mesg.setReplyStatus(-1);

		try	{
			Mailbox mailbox = (Mailbox)domain.mailboxes[0].clone();
			mailbox.initialize(false);
			domain.setIsrmBoard(isrmBoardNumber);
			/* switch */
			mesg.setReplyStatus(0);
			mesg.writeTo(mailbox);
		} catch (TunnelSwitchFailedException tsfe) {
			return;
		} catch (CloneNotSupportedException cnse) {
			return;
		} catch (InterruptedException e) {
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
		int node = request.readInt();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.getChassisType: id=" + mesg.getRequestId() +
				" node=" + node +
				"");
		}

		MailboxDataOutputStream reply = mesg.getMailboxDataOutputStream();
		Chassis chassis = Chassis.getInstance();
		int type = chassis.getType();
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

		if ((src < 0) || (dest < 0) ||
		    (src >= 6) ||
		    (dest >= 6)) {
			throw new FailedOperationException(this, -3);
		}

		if (src == dest) {
			return;
		}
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
		int node = mesg.getRequestData0();
		int slot = mesg.getRequestData1();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.claim: id=" + mesg.getRequestId() +
				" node=" + node + " slot=" + slot);
		}

		Place place = PlaceHelper.findL1Place(slot);
		if (place == null) {
			throw new FailedOperationException(this, -3);
		}

		try	{
			place.getWritePermit();

			hpu = (L1Hpu)place.getHpu();
			if (hpu == null) {
				throw new FailedOperationException(this, -3);
			}

			if (hpu.getDomain() != domain) {
				domain.logErrorSC(Msg.getMessage(
					"MailboxOperations.notMyBoard",
					 new Object[] { place }) );

				throw new FailedOperationException(this, -3);
			}
			if (domain.cpuDrDisabled() && hpu.isCpu()) {
				throw new FailedOperationException(this, -9);
			}
			switch (hpu.getState())	{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					throw new FailedOperationException(this, -3);
			}

			if (hpu.getState() == 5) {
				if (hpu.isUsable() && Keyswitch.checkCheetahTypes(domain))	{
					try {

						domain.getMemSliceInfo().sliceInfoUpdate(slot);

					} catch (ObjectNotFoundException e1) {
						domain.logErrorSC(e1.getMessage());
						throw new FailedOperationException(this, -2);
					} catch (SramException e2) {
						domain.logErrorSC(e2.getMessage());
						throw new FailedOperationException(this, -2);
					}
					L1Hpu boardArray[] = domain.getBoardArray();
					L2Hpu l2List[] = domain.getPartition().getL2List();
					Chassis chassis = Chassis.getInstance();
					try	{
						chassis.testInterConnect(hpu, boardArray, l2List, 2, false);
					} catch (IllegalParameterException e) {
						noteException(e.getMessage());
						domain.getMemSliceInfo().invalidate(slot);
						throw new FailedOperationException(this, -3);
					} catch (HpuFailedException e) {
						noteException(e.getMessage());
						domain.getMemSliceInfo().invalidate(slot);
						throw new FailedOperationException(this, -2);
					}

					if (!hpu.isUsable()) {
						domain.logErrorSC(Msg.getMessage(
							"MailboxOperations.failedInterconnect",
							new Object[] { place } ) );
						domain.getMemSliceInfo().invalidate(slot);
						throw new FailedOperationException(this, -2);
					}

					if (!ErrorDiagnostics.checkLinks(hpu, 0)) {
						domain.logErrorSC(Msg.getMessage(
							"MailboxOperations.failedCheckLinks",
							 new Object[] { place } ) );
						domain.getMemSliceInfo().invalidate(slot);
						throw new FailedOperationException(this, -2);
					}
					try {
						GlobalApi.attachBoard(slot, true, node);
					} catch (IllegalParameterException e)	{
						noteException(e.getMessage());
						domain.getMemSliceInfo().invalidate(slot);
						throw new FailedOperationException(this, -3);
					} catch (FailedHwException e) {
						noteException(e.getMessage());
						domain.getMemSliceInfo().invalidate(slot);
						throw new FailedOperationException(this, -2);
					} catch (HpuFailedException e) {
						noteException(e.getMessage());
						domain.getMemSliceInfo().invalidate(slot);
						throw new FailedOperationException(this, -2);
					} catch (InterruptedException e) {
						domain.getMemSliceInfo().invalidate(slot);
						throw new InterruptedIOException();
					}
				} else {
					throw new FailedOperationException(this, -3);
				}
			} else {
				throw new FailedOperationException(this, -3);
			}
		} catch (InterruptedException e) {
			domain.logErrorSC(Msg.getMessage(
				"MailboxOperations.placeBusy",
				new Object[] { place } ) );
			throw new FailedOperationException(this, -3);
		} finally 	{
			place.dropWritePermit();
		}

		domain.addBoard(hpu);

		if (!hpu.isUsable()) {
			domain.logWarningSC(Msg.getMessage("Domain.unusableBoard") + " " + hpu.place);
			doUnclaim(node, slot);
			throw new FailedOperationException(this, -2);
		}

		try {
			domain.getMemSliceInfo().sliceInfoUpdate(slot);
		} catch (ObjectNotFoundException e1)	{
			domain.logErrorSC(e1.getMessage());
			doUnclaim(node, slot);
			throw new FailedOperationException(this, -2);
		} catch (SramException e2) {
			domain.logErrorSC(e2.getMessage());
			doUnclaim(node, slot);
			throw new FailedOperationException(this, -2);
		}

		try	{
			GlobalApi.pdaUpdate(slot, node);
		} catch (ObjectNotFoundException e) {
			noteException(e.getMessage());
			doUnclaim(node, slot);
			throw new FailedOperationException(this, -2);
		}

		hpu.setState(10);

		if (debugDR) {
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

		try {
			GlobalApi.detachBoard(slot, true, node);
		} catch (HpuFailedException e)	{
			noteException(e.getMessage());
			throw new FailedOperationException(this, -2);
		} catch (FailedHwException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, -2);
		} catch (IllegalParameterException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, -3);
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		}

		domain.getMemSliceInfo().invalidate(slot);

		try	{
			GlobalApi.pdaClear(slot, node);
		} catch (ObjectNotFoundException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, -3);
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

		switch (testStatus)	{
			case 0:
			case 1:
				return 0;

			case 2:
			case 3:
				return 1;

			case 4:
			case 5:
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
		int crn = request.readInt();
		int node = request.readInt();
		int boardNum = request.readInt();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.getBoardInfo: id=" + mesg.getRequestId() +
				" CRN=" + crn +
				" node=" + node +
				" boardNumber=" + boardNum );
		}

		int nodeNumber = WciNvciHelper.getSsmNodeId(domain.getTag() + ".");
		if (node != nodeNumber) {
			if (debugFlag) {
				logDebug(1, "MailboxOperations.getBoardInfo: nodeNumber != node_id");
			}
			throw new FailedOperationException(this, -10);
		}

		Place place = PlaceHelper.findL1Place(boardNum);
		if (place == null) {
			if (debugFlag) {
				logDebug(1, "MailboxOperations.getBoardInfo: place == null");
			}
			throw new FailedOperationException(this, -11);
		}

		Domain owner = Domain.isAssignedTo(boardNum);
		if (owner != null && owner != domain) {
			if (debugFlag) {
				logDebug(1, "MailboxOperations.getBoardInfo: Board " + boardNum +
					" assigned to another domain");
			}
			throw new FailedOperationException(this, -4);
		} else if (owner == null && !domain.isControllable(boardNum) ) {
			if (debugFlag) {
				logDebug(1, "MailboxOperations.getBoardInfo: Board " + boardNum +
					" is not in domain's acl");
			}
			throw new FailedOperationException(this, -4);
		}


		int condition = 0;
		int power = 0;
		int assigned = (owner == domain) ? 1 : 0;
		int claimed = 0;
		int present = 0;
		int leds = 0;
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
				assigned = ((tmpState == 1) ||
					(tmpState == 2)) ? 1 :
					0;
				claimed = ((tmpState == 2) ?
					1 : 0);
				present = 1;

				if (hpu.hasPower() && (testStatus != 5)) {
					leds = hpu.csr.getLeds();
				}
				desc = FruDescription.getAbbreviateDescription(hpu.description);
			}

			byte[] nameBytes = desc.getBytes();
			int len = Math.min(nameBytes.length, name.length-1);
			System.arraycopy(nameBytes, 0, name, 0, len);
			name[len] = 0;

		} catch (IllegalParameterException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, -3);
		} catch (Exception e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, -1);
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
			throw new FailedOperationException(this, -11);
		}

		Domain owner = hpu.getDomain();
		if (owner != null && owner != domain && !(owner instanceof IsolatedDomain)) {
			throw new FailedOperationException(this, -4);
		}

		boolean onoff = (ison > 0) ? true : false;
		try {
			hpu.getWritePermit();
			try 	{
				GlobalApi.powerCtlBoard(boardNum, onoff, false, node);
			} catch (IllegalParameterException e) {
				noteException(e.getMessage());
				throw new FailedOperationException(this, -3);
			} catch (I2cException e) {
				noteException(e.getMessage());
				throw new FailedOperationException(this, -2);
			} catch (InvalidOperationException notAllowed) {
				if (!notAllowed.isNop()) {
					noteException(notAllowed.getMessage());
					throw new FailedOperationException(this, -1);
				}
			} catch (Exception e) {
				noteException(e.getMessage());
				throw new FailedOperationException(this, -1);
			}
		} catch (InterruptedException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, -1);
		} finally {
			hpu.dropWritePermit();
		}

		MailboxDataOutputStream reply =
			mesg.getMailboxDataOutputStream();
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
		int assignReq = request.readInt();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.assignBoard: id=" + mesg.getRequestId() +
				" CRN=" + crn +
				" node=" + node +
				" boardNumber=" + boardNum +
				" assign=" + assignReq );
		}

		assign = (assignReq > 0) ? true : false;

		/* Make sure the board's place exists. */
		Place place = PlaceHelper.findL1Place(boardNum);
		if (place == null) {
			throw new FailedOperationException(this, -3);
		}

		try {
			if (assign) {
				GlobalApi.addBoard(boardNum, domain.getTag(), node, domain);
			} else {
				GlobalApi.deleteBoard(boardNum, node, domain);
			}
		} catch (IllegalKeyException e) {
			throw new FailedOperationException(this, -1);
		} catch (ScappError e) {
			noteException(place + e.getMessage());
			throw new FailedOperationException(this, -1);
		} catch (SoftwareError e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, -1);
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
		int slot = request.readInt();
		int requestedDiag = request.readInt();
		int extended = request.readInt();
		int flags = 1;
		L1Hpu hpu = null;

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

		if (slot < 0  || slot > 9) {
			throw new FailedOperationException(this, -3);
		}

		Place place = PlaceHelper.findL1Place(slot);
		if (place == null) {
			throw new FailedOperationException(this, -3);
		}

		hpu = (L1Hpu)place.getHpu();
		if (hpu == null) {
			throw new FailedOperationException(this, -3);
		}

		if (hpu.getDomain() != domain) {
			domain.logErrorSC(Msg.getMessage("MailboxOperations.notMyBoard", new Object[] { place }) );
			throw new FailedOperationException(this, -3);
		}

		if (hpu.isAttached()) {
			throw new FailedOperationException(this, -3);
		}

		/* save off command and diag limit */
		int savedTcflags = domain.getTcflags();
		if (hpu.isIoBoat())  {
			if (!hpu.isUsable()) {
				throw new FailedOperationException(this, -3);
			}
		} else {
			byte saveLevel = domain.getDiagLevel();

			/* 65535 keeps the current diag level */
			if (requestedDiag != 65535) {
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
				GlobalApi.testBoard(slot, flags, node, domain);

			} finally {
				domain.setTcflags(savedTcflags);
				domain.setDiagLevel(saveLevel);
			}
		}

		MailboxDataOutputStream reply =
			mesg.getMailboxDataOutputStream();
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
		long remoteVersion = request.readLong(); /* partition version */
		int remotePartition = request.readInt();
		long remoteNodeid = request.readInt() & 0xFFFFFFFFL; /* make unsigned */
		int remoteGnid = request.readInt();
		request.skip(4); /* reserved */
		int localAgentid = request.readInt();
		int localPort = request.readInt();

		Paroli plo = getParoli(localAgentid, (byte)localPort);
		long foo = WciNvciHelper.getFmNodeId(domain);

		if ((foo == NvciDefaults.fmNodeID[0]) || (foo == remoteNodeid)) {
			plo.bringup((byte)remoteGnid, (short)remoteGnid,
				remoteNodeid,
				(byte)0,
				2, remoteVersion,
				remotePartition, true);
		} else {
			throw new FailedOperationException(this, -3);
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
		int localAgentid = request.readInt();
		int localPort = request.readInt();

		Paroli plo = getParoli(localAgentid, (byte)localPort);
		try	{
			plo.bringdown(2);
		} catch (JtagException ignore) {
			throw new FailedOperationException(this, -2);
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
		if (!plo.isUp()) {
			throw new FailedOperationException(this, -12);
		}

		MailboxDataOutputStream reply =
			mesg.getMailboxDataOutputStream();
		final DiscoveryData dd = plo.getRemoteDiscData();
		final int remoteNodeId = (int)dd.fmnid;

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

		int localAgentid = request.readInt();
		int[] requestedSlices = new int[8];
		for (int i = 0; i < requestedSlices.length; i++) {
			requestedSlices[i] = request.readInt();
		}

		/* Send back only the requested slices that are supported. */
		int[] grantedSlices = new int[8];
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

		WciSetSepromMessage wciSetSepromMessage =
			new WciSetSepromMessage(domain);
		wciSetSepromMessage.processMessage(mesg);
	}

	private Paroli getParoli(int localAgentid, byte localPort)
	throws FailedOperationException {

		if (debugFlag) {
			logDebug(1, "MailboxOperations.getParoli: ");
		}

		/* make sure that the arguments are in range */

		if (((localAgentid & ~0x1f) != 0 ||
			(localPort & ~3) != 0)) {
			throw new FailedOperationException(this, 22);
		}

		Aid aid = new Aid(localAgentid);
		final int cpciSlot = aid.getBoardNumber();
		final int pciBoatId = aid.getPortNumber();
		Place place = PlaceHelper.findL1Place(cpciSlot);
		if (place == null) {
			throw new FailedOperationException(this, 22);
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
			throw new FailedOperationException(this, 22);
		}
		if (plo == null) {
			throw new FailedOperationException(this, -3);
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
		int key = mesg.getRequestData0();
		Vector hpu = EnvironmentalDB.getDomainHpu(key, domain);
		if (hpu == null) {
			throw new FailedOperationException(this, 6);
		}

		int count = hpu.size();
		mesg.setReplyData0(count);

		VariableConstantData headInfo = (VariableConstantData)hpu.elementAt(0);
		synchronized (headInfo) {
			MailboxDataOutputStream info = mesg.getMailboxDataOutputStream();
			if (headInfo.getKey() != key) {
				throw new FailedOperationException(this, 6);
			}
			for (idx = 0; idx < count; idx ++) {
				final DataPoint vp =
					(DataPoint) hpu.elementAt(idx);
				synchronized (vp) {
					switch(keyType) 	{
						case 16386:
							info.writeLong(vp.getInfostamp());
							info.writeInt(vp.getRawValue()); // status word
							info.writeInt(0);	// align
							break;
						case 16387:
							info.writeInt(vp.getLowWarning());
							info.writeInt(vp.getHighWarning());
							break;
						case 16388:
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
		int slot = request.readInt();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.getCpciSlotStatus: id=" + mesg.getRequestId() +
					" CRN=" + crn +
					" node=" + node +
					" boardNumber=" + boardNum +
					" slot=" + slot);
		}

		try	{
			status = GlobalApi.getCpciSlotStatus(crn, node, boardNum, slot);

		} catch (IllegalParameterException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, -3);
		} catch (FailedHwException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, -2);
		} catch (I2cException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, -2);
		} catch (Exception e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, -1);
		}

		MailboxDataOutputStream reply =
			mesg.getMailboxDataOutputStream();
		reply.writeInt(crn);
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
		int ledState = request.readInt();

		try	{
			GlobalApi.setCpciSlotFaultLed(crn, node, boardNum, slot, ledState);

		} catch (IllegalParameterException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, -3);
		} catch (FailedHwException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, -2);
		} catch (Exception e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, -1);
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
			throw new FailedOperationException(this, -3);
		} catch (FailedHwException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, -2);
		} catch (UnsupportedOperationException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, -9);
		} catch (Exception e)	{
			noteException(e.getMessage());
			throw new FailedOperationException(this, -1);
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
		int ison = request.readInt();

		if (debugFlag) {
			logDebug(1, "MailboxOperations.setCpciSlotPower: id=" + mesg.getRequestId() +
				" CRN=" + crn +
				" node=" + node +
				" boardNumber=" + boardNum +
				" slot=" + slot +
				" powerState=" + ison );
		}

		boolean onoff = (ison > 0) ? true : false;

		try	{
			GlobalApi.setCpciSlotPower(crn, node, boardNum, slot, onoff);

		} catch (IllegalParameterException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, -3);
		} catch (HpuFailedException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, -2);
		} catch (UnsupportedOperationException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, -9);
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
			throw new FailedOperationException(this, -3);
		} catch (HpuFailedException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, -2);
		} catch (FailedHwException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, -2);
		}

		if (debugFlag) {
			logDebug(1, "Number of slots = " + slotCount);
		}

		MailboxDataOutputStream reply =
			mesg.getMailboxDataOutputStream();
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
			throw new FailedOperationException(this, -3);
		} catch (HpuFailedException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, -2);
		} catch (FailedHwException e) {
			noteException(e.getMessage());
			throw new FailedOperationException(this, -2);
		}

		if (debugFlag) {
			logDebug(1, "Cpci Boat type = " + boatType);
		}

		MailboxDataOutputStream reply =
			mesg.getMailboxDataOutputStream();
		reply.writeInt(crn);
		reply.writeInt(boatType);
	}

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
			throw new FailedOperationException(this, -2);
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
		if (domain == null) {
			if (debugFlag) {
				logDebug(1, "MailboxOperations.setNodeName: No specified domain");
			}
			throw new FailedOperationException(this, -1);
		}

		MailboxDataInputStream request = mesg.getMailboxDataInputStream();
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

		FruidEccMessage fruidEccMessage = new FruidEccMessage(mesg,domain);
		fruidEccMessage.processMessage();
	}

	private void processSolarisDiagMsg(MailboxMessage mesg)
	throws IOException {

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
		request.read(byteArray, 0, length);

		MailboxMessage event = new MailboxMessage();
		event.setReplyType(ArrayUtil.makeInt(byteArray, 4));
		event.setReplyData0(ArrayUtil.makeInt(byteArray, 24));
		event.setReplyData1(ArrayUtil.makeInt(byteArray, 28));

		if (length > 32) {
	   		event.getMailboxDataOutputStream().write(byteArray, 32, length-32);
		}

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

		if (mesg.getRequestLength() < 4) {
			throw new FailedOperationException(this, -3);
		}

		int replySize = request.readInt();
		if (debugFlag) {
			logDebug(1, "REQUEST: MailboxOperations.sbbcEcho: length=" + replySize);
		}

		/* header: data length (4 bytes) and md5 hash (16 bytes) */
		if (replySize < 0 || replySize > mesg.getRequestLength() - 20) {
			throw new FailedOperationException(this, -3);
		}

		byte[] md5Hash = new byte[16];
		request.read(md5Hash, 0, md5Hash.length);
		byte[] transmittedData = new byte[replySize];
		request.read(transmittedData, 0, transmittedData.length);


		MailboxDataOutputStream response =
			mesg.getMailboxDataOutputStream();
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
		if (requestSize < 20) {
			throw new FailedOperationException(this, -3);
		}

		int payloadSize = request.readInt();
		if (debugFlag) {
			logDebug(1, "REQUEST: MailboxOperations.sbbcWrite: msg length=" + requestSize);
			logDebug(1, "REQUEST: MailboxOperations.sbbcWrite: data length=" + payloadSize);
		}

		if (payloadSize + 20 !=
			requestSize) {
			throw new FailedOperationException(this, -3);
		}

		byte[] md5Hash = new byte[16];
		request.read(md5Hash, 0, md5Hash.length);
		byte[] transmittedData = new byte[payloadSize];
		request.read(transmittedData, 0, transmittedData.length);

		byte[] calculatedHash;

		try {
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
				throw new FailedOperationException(this, -3);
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

		if (mesg.getRequestLength() < 4) {
			throw new FailedOperationException(this, -3);
		}

		int readSize = request.readInt();
		if (debugFlag) {
			logDebug(1, "REQUEST: MailboxOperations.echo: length=" + readSize);
		}

		if (readSize < 0) {
			throw new FailedOperationException(this, -3);
		}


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
		response.writeInt(readSize);
		response.write(md5Hash, 0, md5Hash.length);
		response.write(byteArray, 0, byteArray.length);

		if (debugFlag) {
			logDebug(1, "Computed md5 hash: " + ArrayUtil.dumpBytes(md5Hash));
			logDebug(1, "Transmitted data: " + ArrayUtil.dumpBytes(byteArray));
		}
	}


	static class FailedOperationException extends Exception {

		int status;
		private final MailboxOperations operations;

		public FailedOperationException(MailboxOperations op)	{
			operations = op;
			status = 22;
		}

		public FailedOperationException(MailboxOperations op, String msg) {
			super(msg);
			operations = op;
			status = 22;
		}

		public FailedOperationException(MailboxOperations op, int status) {
			this(op);
			this.status = status;
		}
	} /* class FailedOperationException */

} /* class MailboxOperations */
