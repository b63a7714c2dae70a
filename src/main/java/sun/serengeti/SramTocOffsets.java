/*
 * Reads fields of a table-of-contents header through a Comm: each getter hands a fixed byte
 * address from the constants straight to comm.getByte, getShort, getInt or getBytes. No state is
 * kept, so calls can come in any order.
 */
package sun.serengeti;

public class SramTocOffsets
{
	// Global offsets
	protected static final int TOC_SIZE		= 0x210;
	protected static final int MAGIC_OFFSET		= 0x000;
	protected static final int MAGIC_OFFSET_INCR	= 0x001;
	protected static final int MAGIC_OFFSET_LEN	= 0x008;
	protected static final int SRAMTYPE_OFFSET	= 0x009;
	protected static final int VERSION_OFFSET	= 0x00a;
	protected static final int TAG_COUNT_OFFSET	= 0x00c;
	/**
	 * The 0x10 header plus 0x200 gives TOC_SIZE 0x210, room for 32 entries of TOC_ENTRY_SIZE;
	 * TOC_OFFSET_LEN 0x20 spans only two entries.
	 */
	protected static final int TOC_OFFSET		= 0x010;
	protected static final int TOC_OFFSET_INCR	= 0x010;
	protected static final int TOC_OFFSET_LEN	= 0x020;

	// TOC_OFFSET entries
	protected static final int TOC_ENTRY_SIZE	= 0x10;
	/**
	 * Offsets within one 16-byte entry: key bytes 0x00 to 0x07, data size int at 0x08, data offset
	 * int at 0x0c.
	 */
	protected static final int KEY_OFFSET		= 0x00;
	protected static final int KEY_OFFSET_INCR	= 0x01;
	protected static final int KEY_OFFSET_LEN	= 0x08;
	protected static final int DATASIZE_OFFSET	= 0x08;
	protected static final int DATAOFFSET_OFFSET	= 0x0c;

	// keyname sizes (IN BYTES)
	protected static final int XIRCMD_SIZE		= 0x038;
	protected static final int SPD_SIZE		= 0x070;
	protected static final int DCB_SIZE		= 0x0a8;
	protected static final int BSPD_SIZE		= 0x1c8;
	protected static final int SLICE_INFO_SIZE	= 0x018;
	protected static final int RETAINED_MEM_SIZE	= 0x208;
	/**
	 * (1024 * 63) + 16 = 64528 bytes.
	 */
	protected static final int PDA_SIZE		= (1024 * 63) + 16;	

	protected static final int KEYSPOS_SIZE		= 0x01;




	/**
	 * Copies the 8 magic bytes from address 0 into bytes starting at index offset, so bytes needs
	 * offset + 8 slots.
	 */
	public void getmagic(Comm comm, byte []bytes, int offset) throws CommException
	{
		comm.getBytes(MAGIC_OFFSET, bytes, offset, MAGIC_OFFSET_LEN);
	}

	/**
	 * Reads a single magic byte at MAGIC_OFFSET + offset; offset 3 reads address 3.
	 */
	public byte getmagic(Comm comm, int offset) throws CommException
	{
		return comm.getByte(MAGIC_OFFSET + (MAGIC_OFFSET_INCR * offset));
	}

	public byte getsramtype(Comm comm) throws CommException
	{
		return comm.getByte(SRAMTYPE_OFFSET);
	}

	public short getversion(Comm comm) throws CommException
	{
		return comm.getShort(VERSION_OFFSET);
	}

	public int gettagno(Comm comm) throws CommException
	{
		return comm.getInt(TAG_COUNT_OFFSET);
	}

	public void gettoc(Comm comm, byte []bytes, int offset) throws CommException
	{
		comm.getBytes(TOC_OFFSET, bytes, offset, TOC_OFFSET_LEN);
	}

	public byte gettoc(Comm comm, int offset) throws CommException
	{
		return comm.getByte(TOC_OFFSET + offset);
	}

	public void getkey(Comm comm, byte []bytes, int offset) throws CommException
	{
		comm.getBytes(KEY_OFFSET, bytes, offset, KEY_OFFSET_LEN);
	}

	public byte getkey(Comm comm, int offset) throws CommException
	{
		return comm.getByte(KEY_OFFSET + (KEY_OFFSET_INCR * offset));
	}

	public int getsize(Comm comm) throws CommException
	{
		return comm.getInt(DATASIZE_OFFSET);
	}

	public int getoffset(Comm comm) throws CommException
	{
		return comm.getInt(DATAOFFSET_OFFSET);
	}

	/**
	 * KEYSPOS_SIZE (1) is passed as the address, so this reads the byte at address 1.
	 */
	public byte getKEYSPOSSIZE(Comm comm) throws CommException
	{
		return comm.getByte(KEYSPOS_SIZE);
	}
}
