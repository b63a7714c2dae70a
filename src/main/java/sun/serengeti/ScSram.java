package sun.serengeti;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

import sun.serengeti.failover.FailoverConfig;
import sun.serengeti.failover.FailoverInterface;
import sun.serengeti.failover.FailoverOps;
import sun.serengeti.failover.FailoverThread;
import sun.serengeti.failover.FailoverTodData;
import sun.serengeti.tree.TreeHelper;

/**
	Access to the SC SRAM, kept in sync with the other SC for failover.
*/
public class ScSram extends Sram implements FailoverOps {

	// Singleton
	private static ScSram instance;
	
	/**
	 * Zero means not yet read. getSyncCount then loads it from the TOD, and the value wraps past
	 * zero.
	 */
	private int syncCount; // Synchronization count used for failover.
	
	
	
	// byte offets into SRAM
	private static final int SC_SRAM_MAX_BOARD_INDEX        = 16;      // 16 Boards

	private static final int SC_SRAM_MAGIC_VAL              = 0xdeaf1236;
	private static final int SC_SRAM_MAGIC_OFF              = 0x0;
	private static final int SC_SRAM_CSUM_OFF               = 0x4;
	private static final int SC_SRAM_BLOCK_OFF              = 0x10;
	private static final int SC_SRAM_BLOCK_SIZE             = 0x14;
	private static final int SC_SRAM_BOARDSTATE_OFF         = 0x0;
	private static final int SC_SRAM_TESTSTATE_OFF          = 0x4;
	private static final int SC_SRAM_DOMAINMASK_OFF         = 0x8;
	private static final int SC_SRAM_PARTITIONMASK_OFF      = 0xC;
	private static final int SC_SRAM_DIAGLEVEL_OFF          = 0x10;
	private static final int SC_SRAM_DOMAINLIST_OFF         = 0xDC;


	// Singleton constructor
	private ScSram(Comm clientComm) {
		super(0x10000);
		this.clientComm = clientComm;
		toc = new ScSramToc(clientComm, size);
		return;
	}

	/**
		Accessor for the singelton
		@param clientComm : bus comm where the SRAM is located.
	*/
	public static synchronized ScSram getInstance(Comm clientComm) {
		if (instance == null) {
			instance = new ScSram(clientComm);
		}
		return instance;
	}

	/**
	 * Accessor for the singelton - asusmes the instance
	 * has already been created
	 */
	public static ScSram getInstance() { return instance; }


	/**
	    Checks for the TOC magic pattern in the SC SRAM.  If not found
	    then a legacy check is done.  If it's found in legacy mode than
	    the data is reorganized for SRAM TOC to be used, then initialization
	    is done.
	 */
	public boolean hasMagic() throws SramException {
		// The TOC format is checked first. The legacy magic word at offset 0 is only considered
		// when the TOC marker is absent, and it causes a layout upgrade.
		long    tocMagicVal;
		short   tocVersion;
		int     legacyMagicVal;
		
		try {
			tocMagicVal     = clientComm.getLong(0);
			tocVersion      = clientComm.getShort(10);
			legacyMagicVal  = clientComm.getInt(SC_SRAM_MAGIC_OFF);
		}
		catch (CommException e) {
			throw new SramException(e.getMessage());
		}

		boolean hasMagic = false;
		// Check for a a recognized version
		if (tocMagicVal == SramToc.TOCSRAM)    {
			// Check to be sure the version is 1 or greater as this indicates
			// an initialized SRAM
			if (tocVersion >= 1) {
				// Recover the SRAM to look for interrupted writes
				recover();
				hasMagic = true;
			}
		}
		else if (legacyMagicVal == SC_SRAM_MAGIC_VAL)    {
			upgradeLayout();
			hasMagic = true;
		}

		return hasMagic;
	}


	/** Initialize the SC SRAM
	    @throws SramException if SRAM initialize failed.
	*/
	public void initialize() throws SramException {
		// Recovery runs after tagging and before the data writes, so the defaults are written into
		// a consistent TOC. The sync count restarts at 1 at the end.
		clearSram();
		sramTagInit();
		recover();
		sramDataInit();
		initSyncCount();
	}

	public void clearSram() throws SramException {
		
		Util.bzero(ScSbbcAsic.PCI_BASE_ADDR + ScSbbcAsic.SC_SRAM_BASE,
				   0x10000);
	}

	public void sramDataInit() throws SramException {
		for (int board_i = 0; board_i < SC_SRAM_MAX_BOARD_INDEX; board_i++ ) {
			setBoardState(board_i, Hpu.OFF);
			setBoardTestState(board_i, TestStates.NOT_TESTED);
			setBoardDiagLevel(board_i, 0);
		}
		for (int dom_i = 0; dom_i < 4; dom_i++) {
			setDomainList(dom_i, (Vector)null);
		}

	}


	public int getBoardState(int id) throws SramException {
		return genericGet(ScSramToc.BRDSTATE, id);
	}
	
	public void setBoardState(int id, int state) throws SramException {
		genericSyncSet(ScSramToc.BRDSTATE, id, state);
	}

	public int getBoardTestState(int id) throws SramException {
		return genericGet(ScSramToc.TSTSTATE, id);
	}

	public void setBoardTestState(int id, int state) throws SramException {
		genericSyncSet(ScSramToc.TSTSTATE, id, state);
	}

	public int getBoardDiagLevel(int id) throws SramException {
		return genericGet(ScSramToc.DIAGLEVL, id);
	}

	public void setBoardDiagLevel(int id, int level) throws SramException {
		genericSyncSet(ScSramToc.DIAGLEVL, id, level);
	}

	public Vector getDomainList(int partitionId) throws SramException {
		int hived = genericGet(ScSramToc.DMNLISTS, partitionId);
		Vector result = new Vector(1);
		// Bit i of the stored mask marks board slot i. Slots that have no L1Hpu in the tree are
		// silently left out.
		for (int i=0; i<SC_SRAM_MAX_BOARD_INDEX; i++) {
			if ((hived & (1 << i)) != 0) {
				L1Hpu candidate = (L1Hpu)TreeHelper.getInstance("L1Hpu", i);
				if (candidate != null) {
					result.addElement(candidate);
				}
			}
		}
		return result;
	}


	public void setDomainList(int partitionId, Vector v) throws SramException {
		int mask = 0;
		if (v != null) {
			for (Enumeration e=v.elements();e.hasMoreElements();) {
				Hpu hpu = (Hpu)e.nextElement();
				mask |= (1 << hpu.slot);
			}
		}
		genericSyncSet(ScSramToc.DMNLISTS, partitionId, mask);		
	}

	private void setDomainList(int partitionID, int domList) throws SramException {
		genericSyncSet(ScSramToc.DMNLISTS, partitionID, domList) ;
	}

	
	/**
	 * Each key holds an array of ints. Index n is read at byte offset n*4.
	 */
	private int genericGet(long key, int index) throws SramException {
		try {
			Comm theComm = getSramComm(key);
			if (theComm != null) {
				return theComm.getInt(index*4);
			}
			else {
				throw new SramException("ScSram: null Comm for key " + SramToc.keyToString(key));
			}
		}
		catch (CommException ce) {
			throw new SramException(ce.getMessage());
		}
		catch (InterruptedException ie) {
			throw new SramException(ie.getMessage());
		}
	}

	public void genericSet(long key, int index, int value) throws SramException {
		try {
			Comm theComm = getSramComm(key);
			if (theComm != null) {
				theComm.setInt(index*4, value);
			}
			else {
				throw new SramException("ScSram: null Comm for key " + SramToc.keyToString(key));
			}
		}
		catch (CommException ce) {
			throw new SramException(ce.getMessage());
		}
		catch (InterruptedException ie) {
			throw new SramException(ie.getMessage());
		}
	}

	/**
	 * The count is bumped before the local write. If the remote write fails it only clears the
	 * sync flag, so the counts then differ and syncScSram will copy again.
	 */
	public void genericSyncSet(long key, int index, int value) throws SramException {
		incrementSyncCount();
		genericSet(key, index, value) ;
		genericRemoteSet(key, index, value) ;
	}


	/**
		Upgrade the SC SRAM from the legacy format to the TOC format.
		@throws SramException if SRAM upgrade failed.
	*/
	private void upgradeLayout() throws SramException {

		// The legacy values are read into memory first, because initialize() clears the SRAM
		// before the TOC copies are written back.
		int[] boardState = new int[SC_SRAM_MAX_BOARD_INDEX];
		int[] testState = new int[SC_SRAM_MAX_BOARD_INDEX];
		int[] diagLevel = new int[SC_SRAM_MAX_BOARD_INDEX];
		int[] domLists = new int[4];

		try {
			for (int i = 0; i < SC_SRAM_MAX_BOARD_INDEX; i++) {
				boardState[i] = getField(i, SC_SRAM_BOARDSTATE_OFF);
				testState[i] = getField(i, SC_SRAM_TESTSTATE_OFF);
				diagLevel[i] = getField(i, SC_SRAM_DIAGLEVEL_OFF);
			}

			// grab the domain hive arrays
			for (int i = 0; i < 4; i++) {
				domLists[i] = clientComm.getInt(SC_SRAM_DOMAINLIST_OFF + 4*i);
			}
		}
		catch (CommException ce) {
			throw new SramException(ce.getMessage());
		}

		// reformat the SRAM to be the new TOC format
		initialize();

		for (int i = 0; i < SC_SRAM_MAX_BOARD_INDEX; i++) {
			setBoardState(i, boardState[i]);
			setBoardTestState(i, testState[i]);
			setBoardDiagLevel(i, diagLevel[i]);
		}

		// write the domain hive arrays
		for (int i = 0; i < 4; i++) {
			setDomainList(i, domLists[i]);
		}

		return;
	}

	// Returns the variable requested at the given address
	private int getField(int id, int offset) throws CommException {
		// In the legacy layout each board has a 0x14-byte block starting at 0x10. Board 2's diag
		// level is at 0x10 + 2*0x14 + 0x10 = 0x48.
		return clientComm.getInt(SC_SRAM_BLOCK_OFF + (id * SC_SRAM_BLOCK_SIZE) +
								 offset);
	}

	/**
		Compares the synchronization count of each SC and determines if
		they keys are syncronizd 
		@return true if keys are being syncronize.
	*/
	public boolean compareScSram() {
		return getSyncCount() == getOtherSyncCount();
	}
	
	
	/**
	 * Sync the active key to the standby SC.
	 * @return true if the sync successful.
	 */
	public boolean syncScSram() {
		// The whole key copy is skipped when both counts already match. The remote count is
		// updated only if every key was sent, so a partial copy is retried next time. Keys whose
		// names start with "_" are never copied.
		boolean success = true;
		int i = 0;
		FailoverConfig config = FailoverThread.getInstance().getConfig();

		if (!compareScSram()) {
			if (config.verbosity > 4) {
				Chassis.logNoticeSC("Now syncing SC SRAM...");
			}
			for (i = 0; i < ScSramToc.scKeys.length; i++) {
				// Don't sync keys that start with "_"
				if (!(SramToc.keyToString(ScSramToc.scKeys[i]).startsWith("_"))) {
					success &= genericRemoteSet(ScSramToc.scKeys[i]);
				}
			}
			if (success) {
			// Sync the sync
				setOtherSyncCount(getSyncCount());
			}
			return success;
		}
		else {
			if (config.verbosity > 4) {
				Chassis.logNoticeSC("SC SRAM are already synced");
			}
			return true;
		}
	}
	
	/**
	 * Sends a Sram set command to the other SC.
	 */
	public void genericRemoteSet(long key, int index, int value) {
		// Only the master SC pushes writes. A missing interface or a remote error marks the SRAM
		// as out of sync. The interface is released in every case once the thread exists.
		if (ScHpu.isMaster()) {
			boolean success = false;
			FailoverThread thread = FailoverThread.getInstance();
			if (thread != null) {
				try {
					FailoverInterface iface = thread.getInterface();
					if (iface != null) {
						try {
							iface.execute(FO_SET_1_SRAM, new Object[] { new Long(key),
								new Integer(index), new Integer(value) });
							success = true;
						}
						catch (RemoteException re) {
							// do nothing
						}
					}
				}
				finally {
					thread.releaseInterface();
				}
				if (!success) {
					// if sync failed, sync map nees to be updated
					thread.getBrain().setScSramSync(false);
				}
			}
		}
	}

	/**
	 * Sends the contents of the key to the other SC.
	 */
	public boolean genericRemoteSet(long key) {
		boolean success = false;
		if (ScHpu.isMaster()) {
			FailoverThread thread = FailoverThread.getInstance();
			if (thread != null) {
				try {
					FailoverInterface iface = thread.getInterface();
					if (iface != null) {
						try {
							Comm theComm = getSramComm(key);
							if (theComm != null) {
								byte[] data = new byte[theComm.getSize()];
								theComm.getBytes(0, data, 0, data.length);
								iface.execute(FO_SET_SRAM,
									new Object[] { new Long(key), data });
								success = true;
							}
						}
						catch (CommException ce) {
							// do nothing
						}
						catch (InterruptedException ie) {
							// do nothing
						}
						catch (RemoteException re) {
							// do nothing
						}
					}
				}
				finally {
					thread.releaseInterface();
				}
				if (!success) {
					// if sync failed, sync map needs to be updated
					thread.getBrain().setScSramSync(false);
				}
			}
		}
		return success;
	}


	/**
	 * Writes the given bytes into the SRAM area of the key.
	 */
	public void sramSet(long key, byte[] value) throws RemoteException {
		try {
			Comm theComm = getSramComm(key);
			if (theComm != null) {
				theComm.setBytes(0, value, 0, value.length);
			}
			else {
				throw new RemoteException("null Comm for key " + SramToc.keyToString(key));
			}
		}
		catch (CommException ce) {
			throw new RemoteException(ce.getMessage());
		}
		catch (InterruptedException ie) {
			throw new RemoteException(ie.getMessage());
		}
	}

	/**
	 * Returns the synch count from the TOD
	 */
	public int getSyncCount() {
		if (syncCount == 0) {
			try {
				syncCount = FailoverTodData.getSyncCount();
			}
			catch (CommException ce) {
				// cannot read from TOD for some reason
			}
		}
		return syncCount;
	}

	/**
	 * Sets the synch count to the TOD
	 */
	public synchronized void setSyncCount(int count) {
		syncCount = count;
		try {
			FailoverTodData.setSyncCount(count);
		}
		catch (CommException ce) {
			// cannot write to the TOD register.
		}
	}

	/**
	 * Increments the TOD register synch count.
	 * The count wraps to 2 when it would reach -1.
	 */
	public synchronized void incrementSyncCount() {
		// The count skips -1 after overflow and restarts at 2, so it never takes the value -1 that
		// getOtherSyncCount reports on failure. It also avoids 0, which means unread.
		int i  = getSyncCount();
		i++;
		if (i == -1) {
			i = 2;
		}
		setSyncCount(i);
	}
	
	/**
	 * Initialized the sync count to 1.  0 means the count has not been read yet,
	 * so the sync count always begins at 1.
	 */
	private synchronized void initSyncCount() {
		setSyncCount(1);
	}

	/**
	 * Returns -1 when the other SC cannot be reached or replies null. The value never matches a
	 * local count, so compareScSram treats the SCs as out of sync.
	 */
	public int getOtherSyncCount() {
		int returnValue = -1;
		FailoverThread thread = FailoverThread.getInstance();
		if (thread != null) {
			try {
				FailoverInterface iface = thread.getInterface();
				if (iface != null) {
					try {
						Integer count = (Integer)iface.execute(FO_GET_SCSRAM_COUNT, null);
						if (count != null) {
							returnValue = count.intValue();
						}
					}
					catch (RemoteException re) {
						// do nothing
					}
				}
			}
			finally {
				thread.releaseInterface();
			}
		}
		return returnValue;
	}

	public void setOtherSyncCount(int count) {
		FailoverThread thread = FailoverThread.getInstance();
		if (thread != null) {
			try {
				FailoverInterface iface = thread.getInterface();
				if (iface != null) {
					try {
						iface.execute(FO_SET_SCSRAM_COUNT, new Object[] { new Integer(count) });
					}
					catch (RemoteException re) {
						// probably lost the connection with the other SC;
						// set synch flags to false.
						thread.getBrain().setScSramSync(false);
					}
				}
			}
			finally {
				thread.releaseInterface();
			}
		}
	}

}
