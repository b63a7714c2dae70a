package sun.serengeti;

/**
	A class for the Philips PCF8574 IO Expander.

	This class provides a simple byte io interface.

	Sample I2C Transaction for an Output Register <br>

	<table border=1>
      <th></th> <th></th> <th></th> <th>Offset Register</th> <th></th>
		<tr>
			<td>start</td>
			<td>address</td>
			<td>write</td>
			<td>dataarray[0]</td>
			<td>stop</td>
		</tr>
	</table>


	Sample I2C Transaction for an Input Register <br>

	<table border=1>
		<th></th> <th></th> <th></th> <th>Offset Register</th> <th></th>
		<tr>
			<td>start</td>
			<td>address</td>
			<td>read</td>
			<td>dataarray[0]</td>
			<td>stop</td>
		</tr>
	</table>

	<br>

	@see I2cComm
*/


public class Pcf8574  {
	/**
	 * Fixed device-type bits of the I2C address; deviceNum supplies the low address bits.
	 */
	private final static byte IOXPND_TYPE = (byte) 0x20;
	protected I2cComm i2cControl;

	Pcf8574(SbbcAsic a, int bus, byte deviceNum) {
		i2cControl = new I2cComm(a, bus, (byte) (IOXPND_TYPE | deviceNum), 0);
	}

	Pcf8574(SbbcAsic a, int bus, byte deviceNum, int retries) {
		i2cControl = new I2cComm(a, bus, (byte) (IOXPND_TYPE | deviceNum), 0, retries);
	}

	public byte read() throws I2cException   {
		return i2cControl.getByte(0);
	}

	public void write(byte val) throws I2cException {
		i2cControl.setByte(0, val);
	}

	/**
	 * Read-modify-write: only bits set in mask take val, and the rest keep their current state.
	 * This is not atomic with respect to other writers.
	 */
	public void write(byte val, byte mask) throws I2cException {
		// For example, current 0xF0, val 0x05, mask 0x0F gives 0xF5.
		byte tmp = (byte) (i2cControl.getByte(0) & ~ mask);
		tmp |= (byte) (val & mask);
		i2cControl.setByte(0, tmp);
	}
}
