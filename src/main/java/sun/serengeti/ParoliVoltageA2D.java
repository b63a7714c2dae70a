package sun.serengeti;

/**
 * A/D converter on a Paroli slot whose I2C failures are ignored while the slot reports unhealthy,
 * so a missing or faulted card reads as zero instead of throwing.
 */
public class ParoliVoltageA2D extends VoltageA2D {

	private WciCpciIoSafariGroup wciCpci;
	private int slot;

	ParoliVoltageA2D(WciCpciIoSafariGroup wciCpci, int slot, SbbcAsic a, byte addr, byte flags) {
		super(a, addr, flags);
		this.wciCpci = wciCpci;
		this.slot = slot;
	}

	ParoliVoltageA2D(WciCpciIoSafariGroup wciCpci, int slot, ScSbbcAsic a, int addr, byte flags) {
		super(a, addr, flags);
		this.wciCpci = wciCpci;
		this.slot = slot;
	}

	/**
	 * A failure of the health query itself is logged and counted as unhealthy, which makes callers
	 * swallow the I2C error.
	 */
	private boolean isHealthy() {
		boolean health = false;
		try {
			health = wciCpci.isHealthy(slot);
		} catch (FailedHwException fhe) {
			Chassis.logErrorSCProc(fhe.getMessage());
		}
		return health;
	}

	/**
		Basic sampling routine.
		@return the 8-bit sampled value [0..255]
		@exception I2cException
	*/
   public synchronized byte sample()
      throws I2cException
	{
		byte value = 0;

		try {
			// On an unhealthy slot a failed read returns 0.
			value = i2cControl.getByte(0);
		} catch (I2cException e) {

			if (isHealthy()) {
				throw e;
			}
		}

		return value;
	}


	/**
		Sample all four channels.
		@return the 8-bit sampled values of the four channels
		@exception I2cException
	*/
   public synchronized byte[] samples() throws I2cException{
		// Unlike the other I2C calls here, this write is not guarded by the health check, so its
		// failure always propagates.
		boolean oldState = setAutoIncrement(true);

		byte[] values = new byte[4];
		try {
			// Do the first read with auto-increment set to cycle through the channels
			sample(0);

			// The following reads will all be the other channels
			try {
				// A swallowed failure leaves all four values at 0.
				i2cControl.getBytes(0, values, 0, values.length);
			} catch (I2cException e) {
				if (isHealthy()) {
					throw e;
				}
			}
		} finally {
			// Auto-increment is restored even when a read above throws.
			setAutoIncrement(oldState);
		}

		return values;
	}


	/**
		Channel select routine.
		@param value  probably 0. 1, 2, or 3.
		@return the 8-bit sampled value [0..255]
		@exception I2cException
	*/
   public synchronized byte sample(int value) throws I2cException {
		// Set the control byte
		control &= ~CHANNEL_MASK;
		// Only the low two bits of value are used, so 5 selects channel 1.
		control |= (value & CHANNEL_MASK);

		byte val = 0;

		// Do a dummy write to throw the A/D into standby mode
		try {
			i2cControl.setByte(0, control);
		} catch (I2cException e) {

			if (isHealthy()) {
				// If there's a problem here swallow it! and send a message
				Chassis.logWarningSC("Pcf8591 write error ignored");
			}
		}

		try {
			// The 5 ms pause lets the converter settle after the control write; an interrupt only
			// shortens the wait.
			Thread.sleep(5);
		} catch (InterruptedException ex) {
			// Do nothing
		}

		// Do a couple of reads to properly cycle through the channels
		// The first is discarded, the second is the return value
		try {
			// The converter returns the result of the previous conversion first, so the first byte
			// is stale and the second holds the selected channel.
			i2cControl.getByte(0);
			val = i2cControl.getByte(0);
		} catch (I2cException e) {

			if (isHealthy()) {
				throw e;
			}
		}
		return val;
	}


	public int get33Level() throws I2cException {
		// 330 is the value returned when the slot is unhealthy, the 3.3 V nominal in hundredths of
		// a volt; the catch only rethrows.
		int level = 330;

		try {
			byte sample = sample(1);

			if (isHealthy()) {
				// Health is checked after sampling, because sample returns 0 rather than throwing
				// on an unhealthy slot.
				level = normalize(3.3, sample);
			}

		} catch (I2cException e) {
			throw e;
		}

		return level;
	}


	public int get15Level()	throws I2cException {
		// 150 is the value returned when unhealthy, the 1.5 V nominal in hundredths.
		int level = 150;

		try {
			byte sample = sample(0);
			if (isHealthy()) {
				level = normalize(1.5, sample);
			}
		} catch (I2cException e) {
			throw e;
		}

		return level;
	}


	public synchronized void setInputMode(int value) throws I2cException {

		// zero the field, then OR in the new value
		control &= ~INPUT_MASK;
		// The mode takes bits 4 and 5; for example, 2 gives 0x20.
		control |= ((value & 3) << 4);

		try {
			i2cControl.setByte(0, control);
		} catch (I2cException e) {

			if (isHealthy()) {
				// If there's a problem here swallow it! and send a message
				Chassis.logWarningSC("Pcf8591 write error ignored");
			}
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
		// Not guarded by the health check, so a write failure always propagates.
		i2cControl.setByte(0, control);

		return oldState;
	}

   public synchronized void setOutput(boolean value) throws I2cException {
      if (value) {
	 control |= OUTPUT_EN;
      } else {
	 control &= ~OUTPUT_EN;
      }

		try {
			i2cControl.setByte(0, control);
		} catch (I2cException e) {

			if (isHealthy()) {
				throw e;
			}
		}
    }
}
