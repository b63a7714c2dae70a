/*
 * Fixed-size ring of ints. put advances firstEmpty and get advances firstFilled, and each wraps to
 * 0 at the array end.
 */
package sun.serengeti.wildcat;

/**
 * A Class to implement a short circular buffer of fixed length
 */
class IntCircularBuffer {
    private int buffer[];
    private int firstFilled;
    private int firstEmpty;

    IntCircularBuffer(int i) {
        buffer = new int[i];
    }

    int available() {
        // The wrapped difference of the two indices is the count. For example, with length 20,
        // firstFilled 18 and firstEmpty 3, it gives -15 + 20 = 5.
        int retval = firstEmpty - firstFilled;
        if (retval < 0)
            retval += buffer.length;
        return retval;
    }

    /**
     * Does not check for emptiness, so callers check available() first.
     */
    int get() {
        int retval = buffer[firstFilled++];
        if (firstFilled == buffer.length)
            firstFilled = 0;
        return retval;
    }

    void put(int i) {
        buffer[firstEmpty++] = i;
        if (firstEmpty == buffer.length)
            firstEmpty = 0;
    }
}
