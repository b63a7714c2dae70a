package sun.serengeti;

import sun.serengeti.tree.TreeHelper;

/**
	A class for the Philips PCF8591 Analog to Digital converter.

	Sample I2C Transaction for an Output Write <br>

	<table border=1>
		<th></th> <th></th> <th>Offset Register</th> <th>Data Register</th> <th></th>
		<tr>
			<td>start</td>
			<td>address</td>
			<td>write</td>
			<td>dataarray[0]</td>
			<td>dataarray[1]</td>
			<td>stop</td>
		</tr>
	</table>


	Sample I2C Transaction for an Single Send/Receive <br>

	<table border=1>
		<th></th> <th>Offset Register</th> <th></th><th></th> <th>Data Register</th> <th></th>
		<tr>
			<td>start</td>
			<td>write</td>
			<td>start</td>
			<td>read</td>
			<td>dataarray[0]</td>
			<td>dataarray[1]</td>
			<td>stop</td>
		</tr>
	</table>


	Sample I2C Transaction for an Input Read of all 4 Inputs <br>

	<table border=1>
	  <th></th> <th>Offset Register</th> <th></th>
	  <tr>
		 <td>start</td>
		 <td>write</td>
		 <td>start</td>
		 <td>read</td>
		 <td>dataarray[0]</td>
		 <td>dataarray[1]</td>
		 <td>...</td>
		 <td>dataarray[5]</td>
		 <td>stop</td>
	  </tr>
	</table>

	@see I2cComm
*/


public class Pcf8591 {
	I2cComm i2cControl;
	/**
	 * Shadow of the device control byte; each setter updates it and then writes it out.
	 */
	byte control;
	int channel;

	public int instance;	/* Instance of this device under its parent */
	String alias;		/* Alias name of this device's group base */

	protected static final int OUTPUT_EN = 0x40;
	protected static final int AUTO_INC = 0x04;
	protected static final int INPUT_MASK = 3 << 4;
	protected static final int CHANNEL_MASK = 3;

	/*
	 * Device type bits of the I2C address; the lower bits come from the
	 * device number.
	 */
	private static final int ADC_TYPE = 0x48;

	Pcf8591(SbbcAsic a, byte bus_instance, byte deviceNum) {
		i2cControl = new I2cComm(a, bus_instance, (byte) (ADC_TYPE | deviceNum),
		                         0);
		// The analog output starts enabled.
		control = OUTPUT_EN;
	}

	Pcf8591(ScSbbcAsic a, int bus_instance, byte deviceNum) {
		i2cControl = new I2cComm(a, bus_instance, (byte) (ADC_TYPE | deviceNum),
		                         0);
		control = OUTPUT_EN;
	}

	public int getInputMode() {
		return	((control & INPUT_MASK) >> 4);
	}


	public String getName(boolean cannonic) {
		final String clazzname = this.getClass().getName();
		final String name = clazzname.substring(clazzname.lastIndexOf(".") + 1);

		return (cannonic == true) ? "(" + name + ")" : name;
	}


	public String hwPathname() {
		try {
			// Falls back to the alias plus instance and then to the class name when the object is
			// not in the tree.
			return TreeHelper.getPathForObject(this) + ": ";
		} catch (ObjectNotFoundException e) {
			if (alias != null) {
				return alias + instance + ": ";
			}
		}
		return getName(false) + ": ";
	}

	public synchronized void output(byte value) throws I2cException {
	        control = (byte) (control | OUTPUT_EN);
		// The control byte and the value are sent in one transaction so the output stays enabled.
		byte[] data = { control, value };
		i2cControl.setBytes(0, data, 0, data.length);
	}
        public synchronized byte sample() throws I2cException {
		return i2cControl.getByte(0);
	}
	/** Sample all four channels. */
        public synchronized byte[] samples() throws I2cException
	{
		// Auto-increment is enabled so one multi-byte read steps through all four channels; the
		// previous state is restored afterwards, also if a read throws.
		boolean oldState = setAutoIncrement(true);

		byte[] values = new byte[4];
		try {
			// Do the first read with auto-increment set to cycle through the channels
			sample(0);

			// The following reads will all be the other channels
			i2cControl.getBytes(0, values, 0, values.length);
		} finally {
			setAutoIncrement(oldState);
		}

		return values;
	}

	public synchronized byte sample(int value) throws I2cException {
		// Set the control byte
		control &= ~CHANNEL_MASK;
		control |= (value & CHANNEL_MASK);

		// Do a dummy write to throw the A/D into standby mode
		try {
			// A failed control write is ignored, so the reads below may come from the previously
			// selected channel.
			i2cControl.setByte(0, control);
		} catch (I2cException e) {
			// If there's a problem here swallow it!
			StdIO.println("Pcf8591 write error ignored");
		}

		try {
			Thread.sleep(5);
		} catch (InterruptedException ex) {
			// Do nothing
		}

		// Do a couple of reads to properly cycle through the channels
		// The first is discarded, the second is the return value
		i2cControl.getByte(0);
		return i2cControl.getByte(0);
	}


	public synchronized void setInputMode(int value) throws I2cException {

		// zero the field, then OR in the new value
		control &= ~INPUT_MASK;
		control |= (value & 3) << 4;

		try {
			i2cControl.setByte(0, control);
		} catch (I2cException e) {
			// If there's a problem here swallow it!
			StdIO.println("Pcf8591 write error ignored");
		}
	}


	public synchronized boolean setAutoIncrement(boolean value) throws I2cException {
		// Return the old state
		boolean oldState = ((control & AUTO_INC) != 0);

		if (value) {
			control |= AUTO_INC;
		} else {
			control &= ~AUTO_INC;
		}
		i2cControl.setByte(0, control);

		return oldState;
	}


	public synchronized void setOutput(boolean value) throws I2cException {
		if (value) {
			control |= OUTPUT_EN;
		} else {
			control &= ~OUTPUT_EN;
		}
		i2cControl.setByte(0, control);
	}
}
