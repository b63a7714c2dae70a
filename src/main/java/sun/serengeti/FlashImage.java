package sun.serengeti;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import sun.serengeti.text.Msg;

/**
   Class representing a flash image.  A flash image is a series of
   segments, each of which represents a discrete unit of binary
   information. All segments start with a <code>FlashHeader</code>, which
   indicates the total segment length in bytes. The available segments
   within an image can be iterated using the <code>headers</code> method.
   The actual segment data can be obtained by passing header objects to
   the <code>getFlashFile</code> method.
   <p>
   A flash image can be created from a file provided by the engineering,
   from an SC boot prom, or from a server board flash device.
*/

public class FlashImage
{
    private static final int BYTES_BLK = 32 * 1024; /* buffer/image alloc-size */  

    private ScAppFlash scfprom;           // non-null: this is a prom image
    private SysBdFlash sysbdflash;        // non-null: this is a flash image
    private FlashSrcArray flashsrc;	  // non-null: image using local memory
    private int maxSize;	          // max size of prom or flash image
    private final int MAX_SC_PROM_SIZE = 8 * 1024 * 1024; // sc prom size limit
    private final int MAX_BRD_PROM_SIZE = 2 * 1024 * 1024; // board prom size limit
 

    /**
     * Construct a flash image from the specified source.
     * The source is specified as a String naming the image file.
     * @param src source filename
     */
    public FlashImage(String src) throws IOException {
        if (src == null) {
            throw new IllegalArgumentException();
        }
        
        /*
         * Determine source location of locally stored image file
         */        
        flashsrc = new FlashSrcArray(src);
    }
        
    /**
     * Construct a flash image from an SC boot prom.
     * @param fprom ScAppFlash source object
     */
    public FlashImage(ScAppFlash fprom) {
        if (fprom == null) {
            throw new IllegalArgumentException();
        }
        scfprom = fprom;
        maxSize = MAX_SC_PROM_SIZE;
    }

    /**
     * Construct a flash image from an target board flash.
     * @param bflash SysBdFlash source object
     */
    public FlashImage(SysBdFlash bflash) {
        if (bflash == null) {
            throw new IllegalArgumentException();
        }
        sysbdflash = bflash;
        maxSize = MAX_BRD_PROM_SIZE;
    }

    /**
     * Compare the contents of this FlashImage with another.
     * @param obj The object to be compared
     * @return <code>true</code> if this FlashImage is equivalent to the
     * specified object; <code>false</code> if it is not
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof FlashImage)) {
            return false;
        }
        // Equality compares total size and the version fields of the first header only; segment
        // bodies are not compared.
        FlashImage dimg = (FlashImage) obj;

        // Any hardware read failure on either side makes the images unequal rather than
        // propagating.
        try {
            if (getSize() != dimg.getSize()) {
                return false;
            }
            
            FlashHeader sfhdr = null;
            FlashHeader dfhdr = null;
            Enumeration se = headers();
            if (se.hasMoreElements()) {
                sfhdr = (FlashHeader) se.nextElement();
            }
            else {
                return false;
            }
            se = dimg.headers();
            if (se.hasMoreElements()) {
                dfhdr = (FlashHeader) se.nextElement();
            }
            else {
                return false;
            }
            
            /*
             * sfhdr is source image file
             */
            if (sfhdr.getRevision() != dfhdr.getRevision()) {
                return false;
            }
            if (sfhdr.getType() != dfhdr.getType()) {
                return false;
            }
            if (sfhdr.getMajor() != dfhdr.getMajor()) {
                return false;
            }
            if (sfhdr.getMinor() != dfhdr.getMinor()) {
                return false;
            }
            if (sfhdr.getBuild() != dfhdr.getBuild()) {
                return false;
            }
        }
        catch (FailedHwException ffe) {
            return false;
        }
        return true;
    }

    /**
     * Returns a hash code for this image.
     * @return size of this image.
     */
    public int hashCode() {
        try {
            // Consistent with equals, since equal images always have equal sizes; a read failure
            // hashes to 0.
            return getSize();
        }
        catch (FailedHwException ffe) {
            return  0;
        }
    }

    /**
     * Obtain the length of this image in bytes
     * @return the image length
     * @throws FailedHwException if an error occurs obtaining data
     */
    public int getSize() throws FailedHwException {
        
        /* 
         * The image ends with the segment whose link is 0; its end
         * offset is rounded up to a multiple of 8 bytes.
         */
        
        if (flashsrc != null) {
            // For a file-backed image the size is the byte count read from the file, set by
            // FlashSrcArray; no header walk is done.
            return maxSize;
        }
        Enumeration en = headers();
        FlashHeader header;
        while (en.hasMoreElements()) {
            header = (FlashHeader) en.nextElement();
            if (header.getLink() == 0) {
                // The end offset is rounded up to the next multiple of 8: a segment at offset
                // 0x100 of size 0x2D ends at 0x12D, reported as 0x130.
                return ((header.getOffset() + 
                        header.getSize() + 7) & ~7);
            }
        }
        // Reached when no header with a zero link was found, e.g. when the walk stopped on an
        // invalid header or a link past the limit.
        throw (new FailedHwException());
    }

    /**
     * Block transfer a specified number of bytes from the specified
     * flash image offset to an indicated buffer.
     * @param foffset reference address within the flash image
     * @param buffer destination buffer for read data
     * @param buffOffset offset within the destination buffer
     * @param len number of bytes to be read
     * @return the length of actual bytes transferred
     * @throws FailedHwException
     */
    public int getBytes(int foffset, byte[] buffer, int buffOffset, int len)
      throws FailedHwException  {
        try {
            if (scfprom != null) {
                // The hardware sources report success as a boolean, so a partial read is reported
                // as 0 bytes, never a count in between.
                if (scfprom.getBytes(foffset, buffer, buffOffset, len))
                  return len;
                else
                  return 0;
            }
            else if (sysbdflash != null) {
                if (sysbdflash.getBytes(foffset, buffer, buffOffset, len))
                  return len;
                else
                  return 0;
            }
            else if (flashsrc != null) {
                // The file source may return fewer bytes than asked when the request runs past the
                // image end or the buffer end.
                return flashsrc.getBytes(foffset, buffer, buffOffset, len);
            }
            else
              throw new RuntimeException();
        }
        catch (CommException cex) {
            throw new FailedHwException(cex.toString());
        }
    }

    /**
       Get the body of a segment represented by a particular header.
    
       @param header a flash segment header
       @return a byte array containing the data
       @exception FailedHwException if an error occurs retrieving the data
    */
    public byte[] getBody(FlashHeader header)
      throws FailedHwException
    {
        // The body excludes the 32-byte header; a size below 32 makes the array length negative
        // and throws.
        byte[] data = new byte[header.getSize() - FlashHeader.HEADER_SIZE];

        // Returns null instead of throwing when fewer bytes than requested could be read.
        if (data.length == getBytes(header.getOffset() + FlashHeader.HEADER_SIZE, data, 0, data.length))
          return data;
        else
          return null;
    }

    /**
       Get a file object associated with a particular segment.
    
       @param header a flash segment header
       @return a file object
       @exception FailedHwException if an error occurs reading the data
    */
    public FlashFile getFlashFile(FlashHeader header)
      throws FailedHwException
    {
        return new FlashFile(this, header);
    }
	
    /**
     * Get a file object inside this image associated with a particular
     * file name.
     * @param name flash filename
     * @return a file object
     * @throws FailedHwException if an error occurs reading the data
     */
    public FlashFile getFlashFile(String name)
      throws FailedHwException
    {
        return new FlashFile(this, name);
    }

    /**
     * Check if this contains a valid flash image.
     * Validate the header and the checksum of every segment in this image.
     * @param verbose set true for diagnostic message
     * @return <code>true</code> if this contains a valid flash image,
     * <code>false</code> if it is not.
     * @throws FailedHwException if the image data source can't be read
     */
    public boolean isGoodImage(boolean verbose)
      throws FailedHwException 
    {
        Enumeration en = headers();
        while (en.hasMoreElements()) {
            FlashHeader header = (FlashHeader) en.nextElement();
            if (!isGoodSegment(header, verbose))
              return false;
        }
        return true;
    }

    /**
     * Check if this contains a valid flash image.
     * Validate the header and the checksum of every segment in this image.
     * @param verbose set true for diagnostic message
     * @param type value passed to the header validation
     * @return <code>true</code> if this contains a valid flash image,
     * <code>false</code> if it is not.
     * @throws FailedHwException if the image data source can't be read
     */
    public boolean isGoodImage(boolean verbose, int type)
      throws FailedHwException 
    {
        Enumeration en = headers();
        while (en.hasMoreElements()) {
            FlashHeader header = (FlashHeader) en.nextElement();
            if (!isGoodSegment(header, verbose, type))
              return false;
        }
        return true;
    }

    /**
     * Check if this contains a valid flash image.
     * Validate the header and the checksum of every segment in this image.
     *
     * @return <code>true</code> if this contains a valid flash image,
     * <code>false</code> if it is not.
     * @throws FailedHwException if the image data source can't be read
     */
    public boolean isGoodImage()
      throws FailedHwException 
    {
        return isGoodImage(false);
    }

    /**
     * Check if this contains a valid flash image.
     * Validate the header and the checksum of every segment in this image.
     * @param type value passed to the header validation
     * @return <code>true</code> if this contains a valid flash image,
     * <code>false</code> if it is not.
     * @throws FailedHwException if the image data source can't be read
     */
    public boolean isGoodImage(int type)
      throws FailedHwException 
    {
        return isGoodImage(false, type);
    }
    
    /**
       Check if a particular segment contains good data.
       This is the basic <code>isGoodSegment</code> routine.
    
       @param header the header of the segment to test
       @param verbose if true, print activity indicators to <code>StdIO</code>
       @return true if the header appears valid and the segment passes checksum
       @exception FailedHwException if an error occurs reading the data
       */
    public boolean isGoodSegment(FlashHeader header, boolean verbose)
      throws FailedHwException
    {
        if (!header.validate())
          return false;

        return (checksum16(header, verbose) == 0);
    }

    /**
       Check if a particular segment contains good data.
       This is the basic <code>isGoodSegment</code> routine.
    
       @param header the header of the segment to test
       @param verbose if true, print activity indicators to <code>StdIO</code>
       @param type value passed to the header validation
       @return true if the header appears valid and the segment passes checksum
       @exception FailedHwException if an error occurs reading the data
       */
    public boolean isGoodSegment(FlashHeader header, boolean verbose, int type)
      throws FailedHwException
    {
        if (!header.validate(type))
          return false;

        return (checksum16(header, verbose) == 0);
    }

    /**
       Compute a sum 16 of a particular segment's data.
    
       @param header the header of the segment to test
       @param verbose if true, print activity indicators to <code>StdIO</code>
       @return the checksum value
       @exception FailedHwException if an error occurs reading the data
       @todo returns -1 on error, should throw exception
       */
    private int checksum16(FlashHeader header, boolean verbose)
        throws FailedHwException
    {
        boolean indicator = false;
        byte[] vbuff = new byte[BYTES_BLK];

        int sum = 0;
	int remaining = header.getSize();
        int offset = header.getOffset();

        while (remaining > 0) {
            if (remaining > vbuff.length) {
                /*
                 * get buff.length bytes
                 */
                if (vbuff.length != getBytes(offset, vbuff, 0, vbuff.length)) {
                    // A short read yields -1, which is never 0, so the segment is reported as bad
                    // rather than throwing.
                    return -1;
                }
                             
	        /* checksum bytes in remaining size order of this pass */
                sum += sumBlock(vbuff, vbuff.length);
                sum = (sum & 0xFFFF) + (sum >>> 16);
                offset += vbuff.length;
                remaining -= vbuff.length;
                // Toggling means a dot is printed for every second full block, about one per 64 KB
                // read.
                indicator = !indicator;
                if (verbose && indicator) {
                    StdIO.print(".");
                    try {
                        StdIO.flush();
                    }
                    catch (IOException ioe) {
                    }
                }
            }            
            else {
                /*
                 * get remnant
                 */
                if (remaining != getBytes(offset, vbuff, 0, remaining)) {
                    return -1;
                }
                /*
                 * checksum bytes remaining to be summed
                 */
                sum += sumBlock(vbuff, remaining);
                remaining = 0;
            }
        }

        // Folds carries back into the low 16 bits, e.g. 0x1FFFE becomes 0xFFFF; repeated because a
        // fold can carry again.
        while ((sum >>> 16) > 0) {
            sum = (sum & 0xFFFF) + (sum >>> 16);
        }

        // A segment whose stored checksum makes the one's complement sum 0xFFFF yields 0 here,
        // which is what isGoodSegment tests for.
        return (~sum) & 0xFFFF;
    }
    
    /**
     * Compute the 16 bit (byte oriented) one's complement sum over
     * a byte array of specified length.
     * @param data reference byte array
     * @param length # bytes to be summed
     * @return the sum of summed data bytes
     */
    private int sumBlock(byte[] data, int length) {
        int sum = 0;
        int i = 0;
        while (length > 1) {
            // Bytes are paired big-endian: bytes 0x12, 0x34 add 0x1234.
            sum += ((data[i++] & 0xFF) << 8) | (data[i++] & 0xFF);
            length -= 2;
        }
        if (length > 0)
          sum += data[i] & 0xFF;
        return sum;
    }

    /**
     * Check if the checksum for the segment matches what the system
     * claims as the checksum for the segment.
     * @param header FlashHeader representing the image segment
     * @return boolean true if the checksums match, else false
     * @throws FailedHwException is unable to retrieve flash image data
     */
    public boolean isGoodSegChecksum(FlashHeader header)
      throws FailedHwException
    {
        if (sysbdflash != null) {
            return sysbdflash.checkSum(header.getOffset(), header.getSize());
        }
        else {
            return (checksum16(header, false) == 0);
        }
    }

    /**
       Enumerate all segments in a particular flash image.  The headers
       will be returned in the order in which they appear in the image.

       @return a list of headers
       @exception FailedHwException if an error occurs reading the headers
    */
    public Enumeration headers() throws FailedHwException {
        return new HeaderEnumerator();
    }

    /**
     * Obtain the header of the specified image file.
     * @param src source filename
     * @return a FlashHeader representing the specified image file
     * @throws IOException if not able to open the specified image file
     */
    public static FlashHeader getImageHeader(String src)
        throws EOFException, IOException
    {
        if (FlashUpdate.isImageAvailable(src)) {
            byte[] hdrbuffer = new byte[FlashHeader.HEADER_SIZE];
            NetworkFileInputStream nfis = new NetworkFileInputStream(src);
            int brd;
            // Loops because a single read may return fewer than the 32 header bytes.
            for (int bc = 0; bc < hdrbuffer.length; bc += brd) {
	        brd = nfis.read(hdrbuffer, bc, hdrbuffer.length - bc);
                if (brd < 0) {
                    nfis.close();
                    Object[] args = { src };
                    throw new EOFException(Msg.getMessage("FlashImage.errReadFile", args));
                }
            }
            FlashHeader fh = new FlashHeader(hdrbuffer, 0);
            nfis.close();
            // Returns null for an unreadable or invalid header instead of throwing, the same as
            // when the image is absent.
            if (fh.validate()) {
                return fh;
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }

    class FlashSrcArray {
        
        private byte[][] flashData;
        private int flashSize;
        
        FlashSrcArray(String src) throws IOException {        
            // The whole file is held in memory, so a collection is requested first to free space
            // for it.
            System.gc();
            Thread.yield();
            NetworkFileInputStream is = new NetworkFileInputStream(src);
            // The size is taken from available(), so the image length is whatever the stream
            // reports before any read.
            flashSize = is.available();
            // Sets the enclosing image's maxSize, which getSize returns and the header walk uses
            // as its limit.
            maxSize = flashSize;
            flashData = allocate(flashSize);
            fillup(flashData, is);
            is.close();
        }
        
        /**
         * Splits the file into 32 KB chunks plus a short final chunk, e.g. 70000 bytes gives
         * chunks of 32768, 32768 and 4464; an exact multiple needs no short chunk.
         */
        private byte[][] allocate(int fsize) {
            if ((fsize % BYTES_BLK) > 0) {
                byte[][] fb = new byte[fsize / BYTES_BLK + 1][];
                int i = 0;
                for (i = 0; i < (fb.length - 1); i++) {
                    fb[i] = new byte[BYTES_BLK];
                }
                fb[i] = new byte[fsize % BYTES_BLK];                        
                return fb;
            }
            else {
                return new byte[fsize / BYTES_BLK][BYTES_BLK];
            }
        }
        
        private void fillup(byte[][] fb, InputStream is)
          throws IOException {
            for (int ic = 0; ic < fb.length; ic++) {
                int len = fb[ic].length;
                int off = 0;
                int brd = 0;        
                while (len > 0) {
	                // A read of -1 before a chunk is full means the file is shorter than reported,
	                // so the stream is closed and the load fails.
	                if ((brd = is.read(fb[ic], off, len)) >= 0) {
                        len -= brd;
                        off += brd;
                    }
                    else {
                        is.close();
                        throw new IOException("FlashImage: unexpected end of file");
                    }
	        }
            }        
        }

        int getBytes(int foffset, byte[] buffer, int buffOffset, int len) {
            // Locates the starting chunk, e.g. offset 40000 is chunk 1 at position 7232.
            int block = foffset / BYTES_BLK;
            int blkOffset = (foffset % BYTES_BLK);

            // Requests past the image end are clipped, and the clipped length is what gets
            // returned.
            if ((foffset + len) > flashSize) {
	        len = flashSize - foffset;
            }
            if ((buffOffset + len) > buffer.length) {
	        len = buffer.length - buffOffset;
            }

            int remaining;
            for (remaining = len; remaining > 0; block++, blkOffset = 0) {
	        // Copies the rest of the current chunk and continues at the start of the next chunk.
	        if (remaining > (flashData[block].length - blkOffset)) {
	            System.arraycopy(flashData[block], blkOffset, 
                                     buffer, buffOffset, flashData[block].length - blkOffset);
	            remaining -= (flashData[block].length - blkOffset);
	            buffOffset += (flashData[block].length - blkOffset);
	        }
	        else {
	            System.arraycopy(flashData[block], blkOffset, buffer, buffOffset, remaining);
	            remaining = 0;
	        }
            }
	    return len;
        }
    }

    class HeaderEnumerator implements Enumeration
    {
        private int index;
        private FlashHeader[] headers;
	
	
        private HeaderEnumerator()
          throws FailedHwException
	{
	    index = 0;
            headers = getHeaders();
        }

        public boolean hasMoreElements() {
            return index < headers.length;
        }

        public Object nextElement() throws NoSuchElementException {
            if (!hasMoreElements()) {
                throw new NoSuchElementException();
            }
            return headers[index++];
        }

        private FlashHeader[] getHeaders()
          throws FailedHwException {
            // Links at or beyond file_limit leave no room for a whole 32-byte header, so the walk
            // stops there.
            int file_limit = maxSize - FlashHeader.HEADER_SIZE;
            byte[] buffer = new byte[FlashHeader.HEADER_SIZE];
            FlashHeader header;
            Vector vector = new Vector();
            int link;
            int offset = 0;

            do {
                // A short read ends the walk with an exception rather than building a header from
                // partial bytes.
                if (buffer.length != getBytes(offset, buffer, 0, buffer.length)) {
                    throw (new FailedHwException());
                }
                header = new FlashHeader(buffer, offset);
                vector.addElement(header);
                offset = link = header.getLink();
            } while ((link > 0) && (link < file_limit) && header.validate());
            FlashHeader[] headers = new FlashHeader[vector.size()];
            vector.copyInto(headers);
            return headers;
        }
    }
}
