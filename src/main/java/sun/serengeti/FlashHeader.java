/*
 * Parses one flash item header out of a byte array and keeps its fields: magic, size, type,
 * checksum, link, a short name, a date and time, and a version. The constructor decodes every
 * field at once. The validate methods then check the magic and the ranges of the fields, and the
 * string methods format them for display. FlashFile uses getOffset, getSize and HEADER_SIZE to
 * find where an item's contents begin and how long they are.
 */
package sun.serengeti;

import java.io.UnsupportedEncodingException;

import sun.serengeti.text.Msg;
import sun.serengeti.util.ArrayUtil;

/**
 * This class represents the Header of items inside flash.
 *
 */
public class FlashHeader
{
    /**
     * Instantiate a populated object.
     */
    public FlashHeader(byte[] data, int o)
    {
        // Every field is read from data at a fixed index counted from 0, so data must start at the
        // header and hold at least HEADER_SIZE bytes. The o argument is only stored; it is never
        // used to index into data.
        offset = o;
        magic = ArrayUtil.makeInt(data, HEADER_MAGIC_OFFSET);
        size = ArrayUtil.makeInt(data, HEADER_SIZE_OFFSET);

        // The & 0xff turns Java's signed byte into 0..255, so a raw byte of 0xC8 becomes 200
        // rather than -56.
        revision = ((int)data[HEADER_REVISION_OFFSET]) & 0xff;
        type = ((int)data[HEADER_TYPE_OFFSET]) & 0xff;
        // The & 0xffff does the same for the 16-bit checksum, giving a value from 0 to 65535.
        checksum = ((int)ArrayUtil.makeShort(data, HEADER_CHECKSUM_OFFSET)) & 0xffff;
        link = ArrayUtil.makeInt(data, HEADER_LINK_OFFSET);
        // The name takes at most HEADER_NAME_LENGTH (6) bytes, from index 16 to 21, and stops at
        // the first zero byte.
        name = getString(data, HEADER_NAME_OFFSET, HEADER_NAME_LENGTH);

        year = ((int)ArrayUtil.makeShort(data, HEADER_YEAR_OFFSET)) & 0xffff;
        month = ((int)data[HEADER_MONTH_OFFSET]) & 0xff;
        day = ((int)data[HEADER_DAY_OFFSET]) & 0xff;
        hour = ((int)data[HEADER_HOUR_OFFSET]) & 0xff;
        min = ((int)data[HEADER_MIN_OFFSET]) & 0xff;

        major = ((int)data[HEADER_MAJOR_OFFSET]) & 0xff;
        minor = ((int)data[HEADER_MINOR_OFFSET]) & 0xff;
        build = ((int)data[HEADER_BUILD_OFFSET]) & 0xff;
        res2 = ((int)data[HEADER_RES2_OFFSET]) & 0xff;
    }

    /**
     * Simplified validation.
     * <ul>
     * <li> The revision is accepted without question.  Maybe we could check
     *      that it is not to large? </li>
     * <li> The type is the same as the type we were asked </li>
     * </ul>
     * @param t the expected type
     */
    public boolean validate(int t)
    {
        // The type is checked first, so a header of another type returns false even when its magic
        // and ranges are correct.
        if (type == t)
            return validate();
        else
            return false;
    }


    /**
     * Minimal validation.
     * <ul>
     * <li> See if the magic is ok </li>
     * <li> See if the date, time and link are in range </li>
     * </ul>
     */
    public boolean validate()
    {
        // The year is not checked, and day is not compared with month, so a day of 31 passes for
        // any month. Hour and min need no lower bound because they are unsigned bytes. Link is a
        // signed int, so any value with its top bit set is rejected.
        if (magic != MAGIC_NUMBER)
            return false;

        if (month < 1) return false;
        if (month > 12) return false;
        if (day < 1) return false;
        if (day > 31) return false;
        if (hour > 23) return false;
        if (min > 59) return false;
        if (link < 0) return false;

        return true;
    }


    public String toString()
    {
        StringBuffer b = new StringBuffer();

        // This uses validate() with no type argument, so only the magic and the ranges decide
        // whether the summary line or the corrupted message is shown.
        if (validate() == true)
        {
            b.append("\t").append(Format.pad(-6, name));
            b.append(" ");
            b.append(major).append(".");
            b.append(minor).append(".");
            b.append(build);
            b.append("  ");
            // The date is written month/day/year, the same order that getDate uses.
            b.append(Format.pad(2, '0', "" + month)).append("/");
            b.append(Format.pad(2, '0', "" + day)).append("/");
            b.append(year);
            b.append(" ");
            b.append(Format.pad(2, '0', "" + hour)).append(":");
            b.append(Format.pad(2, '0', "" + min));
        }
        else
        {
            b.append("\t").append(Msg.getMessage("FlashHeader.corrupted"));
        }

        return b.toString();
    }


    public String toStringAll()
    {
        StringBuffer b = new StringBuffer();

        // Unlike toString, this prints every field whether or not the header is valid, with the
        // raw fields in hex, so it can show a damaged header.
        b.append("    name: ").append(name).append(Msg.eol);
        b.append("  offset: 0x").append(Integer.toHexString(offset)).append(Msg.eol);
        b.append("   magic: 0x").append(Integer.toHexString(magic)).append(Msg.eol);
        b.append("    size: 0x").append(Integer.toHexString(size)).append(Msg.eol);
        b.append("revision: 0x").append(Integer.toHexString(revision)).append(Msg.eol);
        b.append("    type: 0x").append(Integer.toHexString(type)).append(Msg.eol);
        b.append("checksum: 0x").append(Integer.toHexString(checksum)).append(Msg.eol);
        b.append("    link: 0x").append(Integer.toHexString(link)).append(Msg.eol);

        b.append("    date: ").append(year).append("/").append(month).append("/").append(day)
            .append(Msg.eol);
        b.append("    time: ").append(hour).append(":").append(min)
            .append(" ").append(Msg.eol);

        b.append("mj.mn.bd: ").append(major).append(".").append(minor).append(".").append(build)
            .append(Msg.eol);
        b.append("    res2: 0x").append(Integer.toHexString(res2)).append(Msg.eol);

        return b.toString();
    }


    /**
     * These plain accessors return the values decoded in the constructor; the fields are not
     * changed anywhere else in this class.
     */
    public String getName() { return name; }
    public int getOffset() { return offset; }
    public int getMagic() { return magic; }
    public int getSize() { return size; }
    public int getRevision() { return revision; }
    public int getType() { return type; }
    public int getChecksum() { return checksum; }
    public int getLink() { return link; }
    public int getYear() { return year; }
    public int getMonth() { return month; }
    public int getDay() { return day; }
    public int getHour() { return hour; }
    public int getMin() { return min; }
    public int getMajor() { return major; }
    public int getMinor() { return minor; }
    public int getBuild() { return build; }
    public int getRes2() { return res2; }



    /**
     * This gives the same month/day/year text that toString prints for a valid header.
     */
    public String getDate()
    {
        StringBuffer s = new StringBuffer();
        s.append(Format.pad(2, '0', "" + month)).append("/");
        s.append(Format.pad(2, '0', "" + day)).append("/");
        s.append(year);
        return s.toString();
    }


    public String getTime()
    {
        StringBuffer s = new StringBuffer();
        s.append(Format.pad(2, '0', "" + hour)).append(":");
        s.append(Format.pad(2, '0', "" + min));
        return s.toString();
    }


    public String getVersion()
    {
        StringBuffer s = new StringBuffer();
        s.append(major).append(".");
        s.append(minor).append(".");
        s.append(build);
        return s.toString();
    }


    /**
     * Extract a zero-terminated string from an array of bytes.
     */
    private String getString(byte[] b, int ofs, int max)
    {
        int i;

        // After the loop, i is the length of the string: the index of the first zero byte, or max
        // if there is none. For example, three letters followed by a zero give i = 3, and six
        // non-zero bytes give i = 6.
        for (i = 0; i < max; i++)
            if (b[ofs+i] == 0) break;

        try
        {
            // ISO 8859-1 maps each byte to exactly one char. Every Java platform must support this
            // charset, so the catch branch, which returns null, is not expected to run.
            return new String(b, ofs, i, "8859_1");
        }
        catch(UnsupportedEncodingException e)
        {
            return null;
        }
    }

    /**
     * These are byte positions inside the header. They cover indices 0 to 31 with no gaps or
     * overlaps, given the lengths defined below.
     */
    private static final int HEADER_MAGIC_OFFSET = 0;
    private static final int HEADER_SIZE_OFFSET = 4;
    private static final int HEADER_REVISION_OFFSET = 8;
    private static final int HEADER_TYPE_OFFSET = 9;
    private static final int HEADER_CHECKSUM_OFFSET = 10;
    private static final int HEADER_LINK_OFFSET = 12;
    private static final int HEADER_NAME_OFFSET = 16;

    private static final int HEADER_YEAR_OFFSET = 22;
    private static final int HEADER_MONTH_OFFSET = 24;
    private static final int HEADER_DAY_OFFSET = 25;
    private static final int HEADER_HOUR_OFFSET = 26;
    private static final int HEADER_MIN_OFFSET = 27;

    private static final int HEADER_MAJOR_OFFSET = 28;
    private static final int HEADER_MINOR_OFFSET = 29;
    private static final int HEADER_BUILD_OFFSET = 30;
    private static final int HEADER_RES2_OFFSET = 31;

    /**
     * The field lengths below add up to this value: 4+4+1+1+2+4+6+2+1+1+1+1+1+1+1+1 = 32.
     * FlashFile adds it to the header offset to find the start of the contents, and subtracts it
     * from the size to get the content length.
     */
    public static final int HEADER_SIZE = 32;

    /**
     * Of these lengths, only HEADER_NAME_LENGTH is read by the code in this class.
     */
    private static final int HEADER_MAGIC_LENGTH = 4;
    private static final int HEADER_SIZE_LENGTH = 4;
    private static final int HEADER_REVISION_LENGTH = 1;
    private static final int HEADER_TYPE_LENGTH = 1;
    private static final int HEADER_CHECKSUM_LENGTH = 2;
    private static final int HEADER_LINK_LENGTH = 4;
    private static final int HEADER_NAME_LENGTH = 6;

    private static final int HEADER_YEAR_LENGTH = 2;
    private static final int HEADER_MONTH_LENGTH = 1;
    private static final int HEADER_DAY_LENGTH = 1;
    private static final int HEADER_HOUR_LENGTH = 1;
    private static final int HEADER_MIN_LENGTH = 1;

    private static final int HEADER_MAJOR_LENGTH = 1;
    private static final int HEADER_MINOR_LENGTH = 1;
    private static final int HEADER_BUILD_LENGTH = 1;
    private static final int HEADER_RES2_LENGTH = 1;

    /**
     * All files inside a flash image start with the following 4 bytes.
     */
    public static final String MAGIC = "OBMD";
    /**
     * validate() compares this with the int that ArrayUtil.makeInt builds from the first four
     * header bytes.
     */
    public static final int MAGIC_NUMBER = (0x4F424D44);

    public static final int    REVISION = 1;

    public static final int SECTOR_COUNT = 16;

    /**
     * Offset of the data in the BTEST entry.
     */
    public static final int BTEST_DATA_OFFSET = HEADER_SIZE;


    /**
     * Boot Test
     */
    public static final String BTEST_NAME = "BTST";

    /**
     * Info
     */
    public static final String HEADER_INFO = "Info";
    /**
     * Serengeti Version String
     */
    public static final String HEADER_VERSION = "Ver";

    /**
     * Boot code
     */
    public static final String HEADER_OBP = "OBP";

    /**
     * Constants for the header type field.
     */
     public static final int TYPE_NONE = 0;
     /**
      * These values are passed as t to validate(int t) and compared with the type byte at index 9.
      */
     public static final int TYPE_GENERIC_CPU = 1;
     public static final int TYPE_GENERIC_IO = 2;
     public static final int TYPE_SERENGETI_SC = 3;
     public static final int TYPE_WCI_IO = 4;


    /**
     * These are set only by the constructor; subclasses can reach them directly because they are
     * protected.
     */
    protected int offset;
    protected int magic;
    protected int size;
    protected int revision;
    protected int type;
    protected int checksum;
    protected int link;
    protected String name;
    protected int year;
    protected int month;
    protected int day;
    protected int hour;
    protected int min;

    protected int major;
    protected int minor;
    protected int build;
    protected int res2;
}
