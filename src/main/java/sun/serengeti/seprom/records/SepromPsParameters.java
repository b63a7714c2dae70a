/*
 * Holds a power-supply record's ambient, current, voltage and power-rating limits, decoding them
 * from a SEPROM byte image and encoding them back. The buffer constructor hands the bytes to
 * SepromRecord, which checks the length and calls recover before the tag test here runs. flush
 * writes the same 14-byte layout back, and display renders the values for toString.
 */
package sun.serengeti.seprom.records;

import sun.serengeti.Place;
import sun.serengeti.SpFmtPrint;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.text.Msg;

/**
 *  PS & AMB Configuration Parameters
 */
public class SepromPsParameters extends SepromRecord	{

    /**
     * Ten one-byte limits come first in the record body, at offsets 0 through 9, in the
     * declaration order below; recover and flush must keep to that same order.
     */
    byte  AMB_Warning_Level;
    byte  AMB_Shutdown_Level;
    byte  V1_CUR_Warning_Low_Line;
    byte  V1_CUR_Warning_High_Line;
    byte  V1_CUR_Shutdown_Low_Line;
    byte  V1_CUR_Shutdown_High_Line;
    byte  V1_VLT_Under_Warning;
    byte  V1_VLT_Under_Shutdown;
    byte  V1_VLT_Over_Warning;
    byte  V1_VLT_Over_Shutdown;
    /**
     * The two ratings follow at offsets 10 and 12, each PSPRM_SZ_RATING bytes wide, for 14 bytes
     * in all.
     */
    short V1_Power_Rating_Low_Line;
    short V1_Power_Rating_High_Line;

    private static final int PSPRM_SZ_RATING = 2;

    public SepromPsParameters() throws SepromException {

	super(TagRegistry.tagPsParameters);

    }

    public SepromPsParameters(
	Place p,
	long tag,
	byte[] buf,
	int offset
	) throws SepromException {

	super(p, tag, buf, offset);
	// By the time this tag test runs, super has already run recover on the body, so a mismatched
	// tag is rejected only after decoding.
	if (tag != TagRegistry.tagPsParameters) {
	    throw new SepromException("SepromPsParameters(constructor): " +
				 "Invalid record " + SpFmtPrint.printLong("%02x",
				 tag));
	}
    }

    public SepromPsParameters(RecordInfo info) {
	super(info);
    }

    public void recover(byte[] buf, int offset) {
	AMB_Warning_Level = buf[offset++];
	AMB_Shutdown_Level = buf[offset++];
	V1_CUR_Warning_Low_Line = buf[offset++];
	V1_CUR_Warning_High_Line = buf[offset++];
	V1_CUR_Shutdown_Low_Line = buf[offset++];
	V1_CUR_Shutdown_High_Line = buf[offset++];
	V1_VLT_Under_Warning = buf[offset++];
	V1_VLT_Under_Shutdown = buf[offset++];
	V1_VLT_Over_Warning = buf[offset++];
	V1_VLT_Over_Shutdown = buf[offset++];
	V1_Power_Rating_Low_Line = SepromData.getShort(buf, offset);
	// Step past the first rating so the second is read from offset 12 of the body.
	offset += PSPRM_SZ_RATING;
	V1_Power_Rating_High_Line = SepromData.getShort(buf, offset);
    }

    public String display() {
	String temp = "";
	temp += Msg.eol;    // give it a line-feed so that the extra display is not smashed onto the same line
	temp += "    Ambient Limits: ";
	// Bytes append as signed decimals, so a stored 0xC8 shows as -56, not 200.
	temp += AMB_Warning_Level; temp += " ";
	temp += AMB_Shutdown_Level;
	temp += Msg.eol;
	temp += "    Current Limits: ";
	temp += V1_CUR_Warning_Low_Line; temp += " ";
	temp += V1_CUR_Warning_High_Line; temp += " ";
	temp += V1_CUR_Shutdown_Low_Line; temp += " ";
	temp += V1_CUR_Shutdown_High_Line;
	temp += Msg.eol;
	temp += "    Voltage Limits: ";
	temp += V1_VLT_Under_Warning; temp += " ";
	temp += V1_VLT_Under_Shutdown; temp += " ";
	temp += V1_VLT_Over_Warning; temp += " ";
	temp += V1_VLT_Over_Shutdown;
	temp += Msg.eol;
	temp += "    Power Ratings: ";
	temp += V1_Power_Rating_Low_Line; temp += " ";
	temp += V1_Power_Rating_High_Line;
	return temp;
    }

    public void flush(byte[] buf, int offset) {
	buf[offset++] = AMB_Warning_Level;
	buf[offset++] = AMB_Shutdown_Level;
	buf[offset++] = V1_CUR_Warning_Low_Line;
	buf[offset++] = V1_CUR_Warning_High_Line;
	buf[offset++] = V1_CUR_Shutdown_Low_Line;
	buf[offset++] = V1_CUR_Shutdown_High_Line;
	buf[offset++] = V1_VLT_Under_Warning;
	buf[offset++] = V1_VLT_Under_Shutdown;
	buf[offset++] = V1_VLT_Over_Warning;
	buf[offset++] = V1_VLT_Over_Shutdown;
	SepromData.putVar((long)V1_Power_Rating_Low_Line, buf, offset, PSPRM_SZ_RATING);
	// Same advance as in recover; both methods must agree on the two-byte rating width.
	offset += PSPRM_SZ_RATING;
	SepromData.putVar((long)V1_Power_Rating_High_Line, buf, offset, PSPRM_SZ_RATING);
    }

}
