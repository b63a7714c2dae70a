/*
 * Abstract memory of a debug target: subclasses supply single reads and writes of 1, 2, 4 and 8
 * byte values, and every bulk method here is built on them, one element per call. Element i of an
 * array maps to address plus i times the element size, so arrays occupy consecutive target memory.
 * The whole-array overloads delegate with offset 0 and the full length. A TargetException from any
 * element call ends the loop, leaving earlier elements already transferred.
 */
package sun.debugger;

public abstract class AddressSpace {
    public abstract byte readByte(long address) throws TargetException;
    public abstract short readShort(long address) throws TargetException;
    public abstract int readInt(long address) throws TargetException;
    public abstract long readLong(long address) throws TargetException;

    /**
     * Fills array[offset] through array[offset + size - 1] from consecutive byte addresses; a size
     * of zero or less reads nothing.
     */
    public void read(long address, byte[] array, int offset, int size) throws TargetException {
	for (int i = 0; i < size; i++) {
	    array[i + offset] = readByte(address + i);
	}
    }
    public void read(long address, short[] array, int offset, int size) throws TargetException {
	for (int i = 0; i < size; i++) {
	    // Stride of 2 bytes: starting at 0x1000, element 3 is read from 0x1006.
	    array[i + offset] = readShort(address + (i * 2));
	}
    }
    public void read(long address, int[] array, int offset, int size) throws TargetException {
	for (int i = 0; i < size; i++) {
	    array[i + offset] = readInt(address + (i * 4));
	}
    }
    public void read(long address, long[] array, int offset, int size) throws TargetException {
	for (int i = 0; i < size; i++) {
	    // Stride of 8 bytes: element 2 is read from address + 16.
	    array[i + offset] = readLong(address + (i * 8));
	}
    }

    /**
     * Covers the whole array, so an empty array reads nothing.
     */
    public void read(long address, byte[] array) throws TargetException {
	read(address, array, 0, array.length);
    }
    public void read(long address, short[] array) throws TargetException {
	read(address, array, 0, array.length);
    }
    public void read(long address, int[] array) throws TargetException {
	read(address, array, 0, array.length);
    }
    public void read(long address, long[] array) throws TargetException {
	read(address, array, 0, array.length);
    }

    public abstract void writeByte(long address, byte n) throws TargetException;
    public abstract void writeShort(long address, short n) throws TargetException;
    public abstract void writeInt(long address, int n) throws TargetException;
    public abstract void writeLong(long address, long n) throws TargetException;

    /**
     * Writes in index order, so a failure partway leaves only the first elements stored in the
     * target.
     */
    public void write(long address, byte[] array, int offset, int size) throws TargetException {
	for (int i = 0; i < size; i++) {
	    writeByte(address + i, array[i + offset]);
	}
    }
    public void write(long address, short[] array, int offset, int size) throws TargetException {
	for (int i = 0; i < size; i++) {
	    writeShort(address + (i * 2), array[i + offset]);
	}
    }
    public void write(long address, int[] array, int offset, int size) throws TargetException {
	for (int i = 0; i < size; i++) {
	    writeInt(address + (i * 4), array[i + offset]);
	}
    }
    public void write(long address, long[] array, int offset, int size) throws TargetException {
	for (int i = 0; i < size; i++) {
	    writeLong(address + (i * 8), array[i + offset]);
	}
    }

    public void write(long address, byte[] array) throws TargetException {
	write(address, array, 0, array.length);
    }
    public void write(long address, short[] array) throws TargetException {
	write(address, array, 0, array.length);
    }
    public void write(long address, int[] array) throws TargetException {
	write(address, array, 0, array.length);
    }
    public void write(long address, long[] array) throws TargetException {
	write(address, array, 0, array.length);
    }
}
