package sun.serengeti;

import java.util.Enumeration;

/**
 * This class represents files inside the flash.
 */
public class FlashFile
{
    /**
     * Construct the object from a FlashImage file.
     * @param f the FlashImage that contains us.
     * @param h our header.  We assume the header is valid.
     * @exception IllegalArgumentException
     */
    public FlashFile(FlashImage f, FlashHeader h)
    {
        // Both arguments are needed because the read offsets are based on the header and every
        // read goes to the image.
        if (f == null || h == null)
            throw new IllegalArgumentException();

        flashImage = f;
        // The data starts just past the 32-byte header. A header at offset 0x100 with size 0x60
        // gives start 0x120 and length 0x40.
        start = h.getOffset() + FlashHeader.HEADER_SIZE;
        length = h.getSize() - FlashHeader.HEADER_SIZE;
    }


    /**
     * Construct the object from a FlashImage file.
     * @param f the FlashImage that contains us.
     * @param name the name we are looking for.
     * @exception IllegalArgumentException
     * @exception FailedHwException if we couldn't find the file.
     */
    public FlashFile(FlashImage f, String name) throws FailedHwException
    {
        if (f == null || name == null)
            throw new IllegalArgumentException();

        FlashHeader h = null;
        boolean match = false;
        Enumeration en = f.headers();

        // Stops at the first header whose name matches, so when names are repeated the earliest
        // entry in the enumeration wins.
        while(en.hasMoreElements() && (match == false))
        {
            h = (FlashHeader) en.nextElement();

            if (h.getName().equals(name))
                match = true;
        }

        // The image is only kept on a match; otherwise no fields are set and the constructor
        // throws.
        if (match == true)
        {
            flashImage = f;
            start = h.getOffset() + FlashHeader.HEADER_SIZE;
            length = h.getSize() - FlashHeader.HEADER_SIZE;
        }
        else
            throw new FailedHwException();
    }


    /**
     * Get size bytes of data starting at the given offset.
     * @param offset the offset in the file to read.
     * @param bytes the byte array to store the data into.
     * @param ofs the offset in the byte array to store it into.
     * @param size the number of bytes to read.
     * @exception FailedHwException
     */
    public int getBytes(int offset, byte[] bytes, int ofs, int size) throws FailedHwException
    {
        // A negative argument reads nothing and returns 0 without touching the image.
        if (offset < 0 || ofs < 0 || size < 0)
            return 0;

        // Ensure we don't read past the end of the file.
        if (offset + size > length)
            size = length - offset;

        // Ensure we don't read past the end of the array.
        if (ofs + size > bytes.length)
            size = bytes.length - ofs;

        // The size may have been clipped to the end of the file and of the array. Clipping can
        // make it negative, for example when offset is past length, and that value is passed on as
        // it is.
        return flashImage.getBytes(start+offset, bytes, ofs, size);
    }

    /**
     * Return the size of this file.
     * @return the length in bytes of this file.
     */
    public int getSize()
    {
        return length;
    }

    //
    //   private stuff
    //
    private FlashImage flashImage;
    private int start;
    private int length;
}
