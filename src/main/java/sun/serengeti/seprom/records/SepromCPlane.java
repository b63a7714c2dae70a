/*
 * Holds a backplane record of board speed and MAC addresses for four domains and two system
 * controllers. The body is a 2-byte speed, four 6-byte domain addresses at offsets 2 to 25, then
 * the master address at 26 and the slave at 32, 38 bytes in all; recover and flush walk it in that
 * order. Fields start as INVALID_MACADDR when built in memory. The record is marked as part of
 * startup, so startup cache clearing keeps it.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

public class SepromCPlane extends SepromRecord {
	public int		boardSpeed;
	public long		masterSCEther;
	public long		slaveSCEther;
	private long[]	domainEther;

	final static private int CP_SPEED_OFF 		= 0;
	final static private int CP_SPEED_LEN 		= 2;
	final static private int CP_DOM_ETHER_OFF	= CP_SPEED_OFF + CP_SPEED_LEN;
	final static private int CP_ETHER_LEN		= 6;
	final static private int CP_MAX_DOMAINS		= 4;
	final static private int CP_SP_MAX_DOMAINS	= 2;
    /**
     * All 48 bits set; returned for an out-of-range domain index and used to fill unset addresses.
     */
    private static final long INVALID_MACADDR =	0xFFFFFFFFFFFFL;   // special value
 
	public	SepromCPlane() throws SepromException {
		// Builds an empty record for the backplane tag with speed 150.
		this(TagRegistry.tagCPlane, 150);
	}

	public SepromCPlane(Place place, long tag, byte[] data, int offset)
		throws SepromException {
		super(place, tag, data, offset);
		if (tag != TagRegistry.tagCPlane)
			throw new SepromException("SepromCPlane(constructor): Invalid record " +
									  SpFmtPrint.printLong("%02x", tag));
		}

	public SepromCPlane(RecordInfo info) {
		super(info);
	}

	public long[] getDomainEtherArray() {
		return domainEther;
	}

	/**
	 * Range-checked, unlike setDomainEther, which expects 0 to 3.
	 */
	public long getDomainEther(int i) {
        if (i < 0 || i >=  domainEther.length) {
            return INVALID_MACADDR;
        } else {
		    return domainEther[i];
        }
	}

	public void setDomainEther(int i, long val) {
		domainEther[i] =  val;
	}


	public void recover(byte[] buff, int offset) {
		// The 2-byte value is sign-extended into the int field; flush writes back only its low 2
		// bytes.
		boardSpeed = SepromData.getShort(buff, offset + CP_SPEED_OFF);
		offset += CP_SPEED_LEN;

		// Every constructor rejects other tags, so this picks four domains.
		int maxDomains = tag() == TagRegistry.tagCPlane ?
			CP_MAX_DOMAINS : CP_SP_MAX_DOMAINS;
		domainEther = new long[maxDomains];
		for (int i = 0; i < maxDomains; ++i) {
			setDomainEther(i, SepromData.getVarLong(buff, offset, CP_ETHER_LEN));
			offset += CP_ETHER_LEN;
		}
		masterSCEther = SepromData.getVarLong(buff, offset, CP_ETHER_LEN);
		offset += CP_ETHER_LEN;
		slaveSCEther = SepromData.getVarLong(buff, offset, CP_ETHER_LEN);
	}

	public SepromCPlane(long tag, int boardSpeed) throws SepromException {
		super(tag);
		if (tag != TagRegistry.tagCPlane)
			throw new SepromException("SepromCPlane(constructor): Invalid record " +
									  SpFmtPrint.printLong("%02x", tag));
		this.boardSpeed  = boardSpeed ;

		int maxDomains = tag == TagRegistry.tagCPlane ?
			CP_MAX_DOMAINS : CP_SP_MAX_DOMAINS;
		domainEther = new long[maxDomains];
		for (int i = 0; i < maxDomains; ++i)
			domainEther[i] = INVALID_MACADDR;

		masterSCEther = INVALID_MACADDR;
		slaveSCEther = INVALID_MACADDR;
	}

	public String display() {
		String buff =  "";
		buff += Msg.eol + "    board speed = " + boardSpeed + "MHz";
		buff += Msg.eol + "    " + "SSC0 SC  Ether = " +
			SpFmtPrint.printMacAddr(masterSCEther) +
			"  SSC1 SC  Ether = " +
			SpFmtPrint.printMacAddr(slaveSCEther);

		// Prints two domains per line, A with B and C with D, so the array length must be even.
		for (int i = 0; i < domainEther.length; i = i +2) {
			buff += Msg.eol + "    Domain " + (char)('A' + i) +
			" Ether = " + SpFmtPrint.printMacAddr(domainEther[i]) +
			 "  Domain " + (char)('A' + i + 1) +
			" Ether = " + SpFmtPrint.printMacAddr(domainEther[i+1]);
		}
		return buff;
	}

	public void flush(byte[] sepromBuff, int offset) {
		SepromData.putVar(boardSpeed, sepromBuff, offset, CP_SPEED_LEN);
		offset += CP_SPEED_LEN;

		for (int i = 0; i < domainEther.length; ++i, offset += CP_ETHER_LEN) {
		  	SepromData.putVar(domainEther[i], sepromBuff, offset, CP_ETHER_LEN);
		}

		SepromData.putVar(masterSCEther, sepromBuff, offset, CP_ETHER_LEN);
		offset += CP_ETHER_LEN;
		SepromData.putVar(slaveSCEther, sepromBuff, offset, CP_ETHER_LEN);
	}
	
	/**
	 * Keeps this record cached when RecordInfo.clearStartupCache runs.
	 */
	boolean isPartOfStartup() {
		return true;
	}	

	/**
	 * Drops the cached record through its info so the next getRecord reloads it.
	 */
	public void dispose() {
		info.clearCache();
	}
    
}
