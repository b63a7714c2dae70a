/*
 * Decodes and encodes four CPU entries, each an 8-byte serial followed by a 2-byte speed, 40 bytes
 * in all. The in-memory constructor allocates zeroed arrays, while the data and info constructors
 * leave them for recover to allocate.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

// Abstract base class for CPU speed records such as
// SepromCodCpuSpeed
public abstract class SepromCpuSpeed extends SepromRecord {
	public long[] cpuSerial;
	public short[] cpuSpeed;

	final static public int CP_SRL_LEN 	  = 8;
	final static public int CP_SPD_LEN 	  = 2;
	final static public int CP_MAX_CPUS = 4;

	public SepromCpuSpeed(long tag) throws SepromException {
		super(tag);
		cpuSerial = new long[CP_MAX_CPUS];
		cpuSpeed = new short[CP_MAX_CPUS];
	}

	public SepromCpuSpeed(Place place, long tag, byte[] data, int offset)
	throws SepromException {
		super(place, tag, data, offset);
	}

	public SepromCpuSpeed(RecordInfo info) {
		super(info);
	}

	/**
	 * Each step advances 10 bytes, e.g. CPU C starts at offset + 20 with its speed at offset + 28.
	 */
	public void recover(byte[] buff, int offset) {
		cpuSerial = new long[CP_MAX_CPUS];
		cpuSpeed = new short[CP_MAX_CPUS];
		for (int i = 0; i < CP_MAX_CPUS; ++i) {
			cpuSerial[i] = SepromData.getLong(buff, offset);
			offset += CP_SRL_LEN ;
			cpuSpeed[i] = SepromData.getShort(buff, offset);
			offset += CP_SPD_LEN;
		}
		return ;
	}

	/**
	 * Labels entries A to D by index.
	 */
	public String display() {
		String buff = "";
		for (int i = 0; i < CP_MAX_CPUS; ++i) {
			buff += Msg.eol;
			buff += "    CPU " + (char)('A' + i)
				+ SpFmtPrint.printLong(" Serial = %016x", cpuSerial[i])
				+ " Speed = " + cpuSpeed[i] + "MHz";
		}
		return buff;
	}

	/**
	 * Walks the same interleaved order as recover so a written buffer reads back unchanged.
	 */
	public void flush(byte[] sepromBuff, int offset) {
		for (int i = 0; i < CP_MAX_CPUS; ++i) {
		  	SepromData.putVar(cpuSerial[i], sepromBuff, offset, CP_SRL_LEN);
			offset += CP_SRL_LEN ;
		  	SepromData.putVar(cpuSpeed[i], sepromBuff, offset, CP_SPD_LEN);
			offset += CP_SPD_LEN ;
		}
	}
}
