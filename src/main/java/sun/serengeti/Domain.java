package sun.serengeti;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Observable;
import java.util.TimeZone;
import java.util.Vector;

import sun.serengeti.api.TestBoard;
import sun.serengeti.cli.SpShell;
import sun.serengeti.console.DomainConsole;
import sun.serengeti.console.InputOutput;
import sun.serengeti.diag.Diagnostics;
import sun.serengeti.errors.EpldError;
import sun.serengeti.errors.ErrorManagement;
import sun.serengeti.errors.SystemEpldECB;
import sun.serengeti.mailbox.Mailbox;
import sun.serengeti.mailbox.MailboxWorkerThread;
import sun.serengeti.mailbox.NullMailbox;
import sun.serengeti.mailbox.SramMailbox;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.tree.TreePrune;
import sun.serengeti.tree.TreeUserObject;
import sun.serengeti.util.ArrayUtil;
import sun.serengeti.util.ReadWriteBarrier;
import sun.serengeti.util.StringUtil;
import sun.serengeti.vxworks.Clock;

/**
 * Represents a domain: a collection of CPU, I/O and/or repeater boards
 * operating as a unit within a partition.
 *
 * @see TreeHelper
 * @see TreeNode
 * @see Partition
 * @see GlobalDomain
 * @see Msg
 */
public class Domain extends Observable
    implements TreeUserObject
{
    public int            instance;     // The 0 or 1 domain ID of this object
    private int           status;
    String                ssmMaster;
    TreeNode              node;         // Node in Tree that this object is a part of
    private final String  tag;
    private int           ssmNode;      // partition-specific (local) SSM Node ID
    private GlobalDomain  gDomain;      // Shared Service Model objects for my group of
                                        //  locally-ssm'd domains. null if domain is not
                                        //  ssm'd.

    private int		  masterBoard;
    private boolean       inSsmMode;
    private boolean       hangDetected;
    private DateFormat    dateFormat;
    private int		  pauseCount;
    private int           panicCount;
    private long          panicTime;

    public  static final int  INDEX_OBP_MAILBOX = 0;
    public  static final int  INDEX_SOL_MAILBOX = 1;
    public  Mailbox[]         mailboxes = new Mailbox[2];
    public  MailboxWorkerThread mailboxWorkerThread;

    public static final int KEYSWITCH_UNKNOWN = -1;
    public static final int KEYSWITCH_ON      = 2;
    public static final int KEYSWITCH_DIAG    = 3;
    public static final int KEYSWITCH_SECURE  = 4;
    private       Comm      sramKeyswitch;

    public static final int  EVENT_KEYSWITCH       = 1;
    public static final int  EVENT_PASSWORD        = 2;
    public static final int  EVENT_TRAPHOST        = 3;
    public static final int  EVENT_LOGHOST         = 4;
    public static final int  EVENT_WATCHDOG        = 5;
    public static final int  EVENT_PANIC_SHUTDOWN  = 6;
    public static final int  EVENT_PIS_NOT_CLEARED = 7;
    public static final int  EVENT_PAUSE_ASSERTED  = 8;
    public static final int  EVENT_FATAL_ERROR     = 9;
    public static final int  EVENT_FATAL_KEYSWITCH = 10;

    public static final int  NO_POLICY             = 0;
    public static final int  NOTIFY                = 1;
    public static final int  RESET                 = 2;

    // Domain-related parts
    public DomainMonitor               monitor;      // Domain event monitor
    public Vector                      boardList;    // List of boards in this domain
    private DomainAcl                  acl;          // Access Control List
    public DomainSram                  domainSram;   // Domain Sram object
    private CpuSignature               signatures;   // CPU signature format handler
    public int                         keyswitchPhase;
    public boolean                     haltKeyswitch;  // Should halt keyswitch
    public boolean			   repeatDomainTest;
    private ReadWriteBarrier           stateLock;    // Read/Write lock for state

    // The following variables are persistent and updatable through NVCI.
    private MemSliceInfo               memSliceInfo;
    private String                     intlvScope;
    private String                     intlvMode;
    private String[]                   disabledAgents;
    private String[]                   disabledBanks;
    private String[]                   disabledIoBuses;
    private String[]                   disabledIoCards;
    byte                               diagLevel;
    private byte                       verbosityLevel;
    private byte                       errorLevel;
    private int                        tcflags;
    private boolean                    useNvci; // flag to ignore variables from nvci

    private boolean                    useNewIoAddressMapping;

    private String                     diagLevelString;
    private String                     verbosityLevelString;
    private String                     errorLevelString;

    private OBPPhyAddrCache            obpPaCache;

    public  ScThread []                postDomainTester = new ScThread [1];
    private DomainInterrupt            domainInterrupt; // Domain interrupt
    public  DomainConsole              domainConsole;
    private SpShell                    shell;           // Interactive shell

    private Vector ioIds;
    private Vector cpuIds;

    private int                        retryCounter;  // retry count
    private Object                     rcLock = new Object();  // lock to protect retry count
    private static final int           MAX_RETRY = 3; // max number of retries

    /**
     * Used to synchronize responding to keyswitch events
     **/
    public Object keyswitchRdv = new Object();

    /**
     * Get the number of retries that this domain has attempted.
     * @return       int -- number of retries
     **/
    public int getRetryCounter(){
        synchronized(rcLock){
            return retryCounter;
        }
    } 

    /**
     * Check if we should retry one more time 
     * @return       boolean -- true if retry otherwise false 
     **/
    public boolean shouldRetry(){
        synchronized(rcLock){
            if(retryCounter < MAX_RETRY){
                retryCounter++;
                return true;
            }
            return false;
        }
    }

    /** 
     * clear out this counter
     **/
    public void clearRetryCounter() {
        synchronized(rcLock){
            retryCounter = 0;
        }
    }

    //----------------------------------------------------------------+
    //                                                                |
    // set the diagnostic level, saves the old level and returns it   |
    //                                                                |
    //----------------------------------------------------------------+

    private byte overrideDiagLevel = Dcb.DIAG_DEFAULT;

    /**
     * While true, updatePostVariables and mapLevels leave diagLevel and diagLevelString alone, so
     * a forced level survives NVCI reloads until restoreDiagLevel runs.
     */
    private boolean isOverrideDiagLevel = false;
    /**
     * Returns the level in force before the override, so the caller can hand it back to
     * restoreDiagLevel.
     */
    final byte setOverrideDiagLevel(byte new_diagLevel)
    {
      byte old_diagLevel = diagLevel;

      // immediately set the diagLevel
      diagLevel = new_diagLevel;

      // flag that the diagLevel should no longer be read from nvci
      isOverrideDiagLevel = true;

      return old_diagLevel;
    }

    //--------------------------------------+
    //                                      |
    // restore to previous diag level       |
    //  -- basically a re-enable use of nvci |
    //                                      |
    //--------------------------------------+

    final void restoreDiagLevel(byte old_diagLevel)
    {
      diagLevel = old_diagLevel;

      isOverrideDiagLevel = false;
    }

    //----------------------------------+
    //                                  |
    // sets or clears arbsync for board |
    //                                  |
    //----------------------------------+

    public void setArbSync(boolean on)
    {
      Chassis chassis = Chassis.getInstance();

      L1Hpu [] pArray = TreeHelper.collectBoards(node, -1);

      try
	{
	  chassis.setSyncPause(pArray, on);
	  chassis.drainQueues(pArray);
	}
      catch(HpuFailedException e)
	{
	  StdIO.println (e);
	}
    }

    //----------------------------------+
    //                                  |
    // sets or clears pci arb/aid pause |
    //                                  |
    //----------------------------------+

    public void setPciPause(boolean on)
    {
      Chassis chassis = Chassis.getInstance();

      L1Hpu [] pArray = TreeHelper.collectBoards(node, -1);

      try
	{
	  chassis.setSafArbPause(pArray, on);
	}
      catch(HpuFailedException e)
	{
	  StdIO.println (e);
	}
    }

    //--------------------------------------------------------------+
    //                                                              |
    // Pause or un-pause domain as the case maybe                   |
    //                                                              |
    //--------------------------------------------------------------+

    public synchronized void setDomainPause(boolean on, L1Hpu galaxy)
      throws HpuFailedException
    {
	Chassis chassis = Chassis.getInstance();
	L1Hpu [] allBoards = TreeHelper.collectBoards(node, -1);
	L1Hpu [] cpuBoards = TreeHelper.collectCpuBoards(node, -1);
	L1Hpu [] pciBoards = TreeHelper.collectIoBoards(node, -1);

	if(on)
	{
	    // Increase pause count
	    if(this.pauseCount++ > 0)
		return;

	    // pause arbitration for the cpu boards
	    chassis.setSyncPause(cpuBoards, true);

	    chassis.drainQueues(cpuBoards, allBoards);

	    // pause arbitration for the pci boards
	    chassis.setSafArbPause(pciBoards, true);

	    // pause arbitration for the galaxy board (if any)
	    if(galaxy != null)
	    {
		chassis.setSafArbPause(galaxy, true);
		chassis.setSyncPause(galaxy, true);
	    }

	    // pause sync pause for pci boards
	    chassis.setSyncPause(pciBoards, true);

	    chassis.drainQueues(pciBoards, allBoards);
	}
	else
	{
	    // Decrease pause count
	    if(--this.pauseCount > 0)
		return;

	    // resume sync pause for the pci boards
	    chassis.setSyncPause(pciBoards, false);

	    // resume arbitration for the pci boards
	    chassis.setSafArbPause(pciBoards, false);

	    if(galaxy != null)
	    {
		// enable galaxy arbitration
		chassis.setSyncPause(galaxy, false);
		chassis.setSafArbPause(galaxy, false);
	    }

	    // resume arbitration for the cpu boards
	    chassis.setSyncPause(cpuBoards, false);
	}
    }

    /**
     * Construct a Domain object.
     *
     * @param instance Either 0 or 1
     */
    public Domain(int instance, String tag, int ssmNode, GlobalDomain gDomain)
    {
        String timeZoneId;
        String format;
        TimeZone timeZone;

	this.instance = instance;
	this.tag      = tag;

        format = Msg.getMessage("share.dateFormat");
        dateFormat = new SimpleDateFormat(format);

        timeZoneId = NvciHelper.getString(this,"timezone");
        // The domain's NVCI timezone is used when set, and GMT otherwise.
        timeZone = TimeZone.getTimeZone((timeZoneId != null) ? timeZoneId :"GMT");
        dateFormat.setTimeZone(timeZone);

	ssmMaster  = "-";
	// Status starts powered off. POST variables are loaded before ssmNode and gDomain are set.
	status     = STATUS_POWERED_OFF;
        updatePostVariables();
        savePostEnvironment();

	this.ssmNode = ssmNode;
	this.gDomain = gDomain;

        mailboxes[INDEX_OBP_MAILBOX] = new NullMailbox(tag);
        mailboxes[INDEX_SOL_MAILBOX] = new NullMailbox(tag);
        memSliceInfo = new MemSliceInfo(this);
        domainSram   = new DomainSram(this);
	stateLock = new ReadWriteBarrier("Domain "+tag+" State Lock");
        initDomain();
    }

    /**
     * Initializes the Domain object and the Domain to a known initial State.
     */
    protected void initDomain()
    {
	try
	{
	    signatures      = new CpuSignature(this);
	    domainInterrupt = new DomainInterrupt(this);
	    domainConsole   = new DomainConsole(this, domainInterrupt);
	}
	catch(InterruptedException e)
	{
	}

	acl         = new DomainAcl(this);

	monitor     = new DomainMonitor(this);
	addObserver(monitor);
    }

    /**
     * Initialize the boardList from the Domain's SRAM.
     */
   public void readStateFromSram()
   {
	try
	{
	  this.boardList = ScSram.getInstance().getDomainList(getDomainIndex());
	}
	catch (SramException e)
	{
	  logErrorSCProc("SRAM read failed: "+e);
	  if(this.boardList == null)
	    this.boardList = new Vector();
	}

	// If the SRAM list is empty, build it from the usable boards in the tree.
       	if(this.boardList.size() == 0)
        {
	    TreePrune prune = new TreePrune()
	    {
		public boolean keep(Object node) 
		{
		    L1Hpu hpu = (L1Hpu) node;
		    if(! hpu.isUsable())
			return false;

		    // Only usable boards at state 6 or higher are adopted into the rebuilt list.
		    if(hpu.getState() >= Hpu.STANDBY)
			return true;
		    else
			return false;
		}
	    };

	    L1Hpu hpu[] =
		(L1Hpu []) TreeHelper.getTypeArray("L1Hpu", node, prune);

	    for(int i = 0; i < hpu.length; i++)
	    {
		this.boardList.addElement(hpu[i]);
	    }
	}

	// Update list of Safari Ids in use
	for(Enumeration e = this.boardList.elements(); e.hasMoreElements(); )
	    updateSafariIdLists((L1Hpu) e.nextElement(), true);
    }

    /**
     * Return an instance of this object's Access Control List.
     */
    public DomainAcl getAcl()
    {
	// The ACL is reloaded on every access, so callers see the current assignment.
	acl.reload();

        return acl;
    }

    public Vector getBoardList()
    {
	return boardList;
    }

    public L1Hpu [] getBoardArray()
    {
	L1Hpu[] hpus = new L1Hpu[boardList.size()];
	int ix = 0;
	Enumeration e;
	for( e = boardList.elements(); e.hasMoreElements(); ) {
	    hpus[ix++] = (L1Hpu)e.nextElement();
	}
	return hpus;
    }

    public boolean boardInList(L1Hpu hpu)
    {
	return boardList.contains(hpu);
    }

    public Vector getIoIds ()
    {
	return ioIds;
    }

    public Vector getCpuIds ()
    {
	return cpuIds;
    }

    /**
     * Remove a board from the domain list.
     * @param   hpu   Hpu to remove from list.  Syncs new list to SSC.
     */
    public void removeBoard(L1Hpu hpu)
    {
	// SRAM is written only when the board was really removed. The panic count is cleared in every
	// case.
	if(boardList.removeElement(hpu))  // If there was a change:
	{
	    ScSram ssc = ScSram.getInstance();
	    try
	    {
		ssc.setDomainList(getDomainIndex(), boardList);
	    }
	    catch(SramException e)
	    {
		logErrorSCProc("Failed accessing Sc SRAM" + e);
	    }
	}

	clearPanicCount();
    }

    /**
     * Remove all boards from the domain list.
     * Clears list and syncs with SSC.
     */
    public void removeAllBoards()
    {
        boardList.removeAllElements();
	ScSram ssc = ScSram.getInstance();
	try
	{
	    ssc.setDomainList(getDomainIndex(), boardList);
	}
	catch(SramException e)
	{
	    logErrorSCProc("Failed accessing Sc SRAM" + e);
	}
    }

    /**
     * Add a board to the domain list.
     * @param   hpu   Hpu to add to list.  Syncs new list to SSC.
     */
    public void addBoard(L1Hpu hpu)
    {
   	// An unhealthy board is removed and never added, even if it was requested.
   	if (! hpu.isHealthy())
	{
	    removeBoard(hpu);
        logWarningSC(Msg.getMessage("Domain.unusableBoard") + " " + hpu.place);
	    return;
	}

   	// Prevents duplicates. Without this check, the SRAM list and the safari ID lists could hold
   	// the same board twice.
   	if (boardList.contains(hpu))
	    return;

	// Add hpu to current list
	boardList.addElement(hpu);
	ScSram ssc = ScSram.getInstance();
	try
	{
	    ssc.setDomainList(getDomainIndex(), boardList);
	}
	catch(SramException e)
	{
	    logErrorSCProc("Failed accessing Sc SRAM" + e);
	}
    }

    /**
     * Dump the board list to the display.
     */
    public void dumpBoardList()
    {
	L1Hpu hpu;
	Enumeration e;

	e = boardList.elements();
	StdIO.println("Dumping board list for domain");
	while (e.hasMoreElements())
	{
	    hpu = (L1Hpu) e.nextElement();
	    StdIO.println( "Board: " + hpu );
	}
    }

    /**
     * Update aid lists for this domain.
     * This operation is based on the Hpu board's sbbcGroup list.
     *
     * @param   board   Hpu board to check for add/removal
     * @param   add     true if add, false if remove
     */
    public synchronized void updateSafariIdLists(L1Hpu board, boolean add)
    {
	CpuSafariGroup sg;
	IoSafariGroup isg;
	WciCpciIoSafariGroup wsg;
	Integer iAid;

      try
      {
	if (board.isIoBoat() && ! board.isWciBoard())
	{
	    if (ioIds == null)
	        ioIds = new Vector(1);

	    isg = ((IoSafariGroup)board.sbbcGroup[0].safariGroup);
	    for (int pix=0; pix<2; pix++)
	    {
	        if (add)
	        {
		    iAid = new Integer(isg.getAid(pix)&0x1f);
		    if (!ioIds.contains(iAid))
		       ioIds.addElement(iAid);
		}
		else
		    ioIds.removeElement(new Integer(isg.getAid(pix)&0x1f));
	    }
	}
	else if (board.isWciBoard())
	{
	    if (ioIds == null)
	        ioIds = new Vector(1);

	    wsg = ((WciCpciIoSafariGroup)board.sbbcGroup[0].safariGroup);
	    // When the WCI mode is 1, the agent at index 1 is tracked too. Index 0 is always tracked.
	    if (wsg.getWci().getMode() == 1)
	    {
	        if (add)
	        {
		    iAid = new Integer(wsg.getAid(1)&0x1f);
		    if (!ioIds.contains(iAid))
		       ioIds.addElement(iAid);
		}
		else
		    ioIds.removeElement(new Integer(wsg.getAid(1)&0x1f));
	    }
	    if (add)
	    {
		iAid = new Integer(wsg.getAid(0)&0x1f);
		if (!ioIds.contains(iAid))
		    ioIds.addElement(iAid);
	    }
	    else
		ioIds.removeElement(new Integer(wsg.getAid(0)&0x1f));
	}
	else if (board.isCpu())
	{
	    if (cpuIds == null)
	        cpuIds = new Vector(1);

	    int agents = board.getSbbcCount();
	    for (int pix=0; pix<agents; pix++)
	    {
	        sg = (CpuSafariGroup)board.sbbcGroup[pix].safariGroup;
	        for (int six=0; six<sg.cheetah.length; six++)
	        {
	            if (add)
	            {
		        iAid = new Integer(sg.getAid(six)&0x1f);
		        if (!cpuIds.contains(iAid))
		           cpuIds.addElement(iAid);
		    }
		    else
		        cpuIds.removeElement(new Integer(sg.getAid(six)&0x1f));
	        }
	    }
	}

      } catch (SramException e) {
	logErrorSC("failure to get aid: CANNOT RSM" + e.getMessage());
	// On an SRAM failure both lists are discarded, not just partly updated. getIoIds and getCpuIds
	// then return null until the lists are rebuilt.
	ioIds = null;
	cpuIds = null;
      }
    }

    /**
     * set poweron owner lock for this domains boards
     *
     * @return the requested lock, or the value returned by a board that
     *         failed to take it
     */
    public int setOwnerLock(int lck, boolean set)
    {
	Place[] place = PlaceHelper.findPlaces(PlaceHelper.INCLUDE_L1, false);
	L1Hpu[] eboards = new L1Hpu[place.length];

	for(int i = 0; i < place.length; i++)
	{
	    // Only places holding a board assigned to this domain are locked. eboards keeps the same
	    // indices as place, so rollback can skip entries that are null.
	    L1Hpu board = (L1Hpu) place[i].getHpu();
	    if(board == null || board.getDomain() != this)
		continue;

	    eboards[i] = board;
	    int ona = board.setOwnerLock(lck, set);

	    // roll back on failure to set
	    if(ona != lck && set)
	    {
		// Walks back from the entry before the failing board and releases every lock this call
		// took. The failing board itself is left unchanged.
		for(i--; i >= 0; i--)
		{
		    if(eboards[i] != null)
			eboards[i].setOwnerLock(lck, false);
		}

		return ona;
	    }
        }

        return lck;
    }

    public boolean checkGridPower()
    {
      if(!getPartition().checkGridPower())
	return false;

      // check that every board in the domain has power
      L1Hpu [] hpus = (L1Hpu []) TreeHelper.getTypeArray("L1Hpu", node);
      for(int i = 0; i < hpus.length; i++)
	{
	  if(!hpus[i].hasPower())
	    return false;
	}
	return true;
    }

    /**
     * Takes the read permit on each L1 board of the domain, then on each non-null partition L2
     * board. dropBoardsReadPermit must release the same set. If an interrupt arrives midway, the
     * permits already taken stay held.
     */
    public void getBoardsReadPermit()
	throws InterruptedException
    {
      // Get Board Read Lock
      L1Hpu[] hpus = (L1Hpu []) TreeHelper.getTypeArray("L1Hpu", node);
      L2Hpu[] l2s = getPartition().getL2List();

      for(int i = 0; i < hpus.length; i++)
	hpus[i].getReadPermit();

      for(int i = 0; i < l2s.length; i++)
	{
	  if(l2s[i] != null)
	    l2s[i].getReadPermit();
	}
    }

    public void getReadPermit()
	throws InterruptedException
    {
	stateLock.getReadPermit();
    }

    public void getWritePermit()
	throws InterruptedException
    {
	stateLock.getWritePermit();
    }

    public void dropReadPermit()
    {
	stateLock.dropReadPermit();
    }

    public void dropWritePermit()
    {
	stateLock.dropWritePermit();
    }

    public void dropBoardsReadPermit()
    {
      // Drop Board Read Lock
      L1Hpu[] hpus = (L1Hpu []) TreeHelper.getTypeArray("L1Hpu", node);
      L2Hpu[] l2s = getPartition().getL2List();

      for(int i = 0; i < hpus.length; i++)
	hpus[i].dropReadPermit();

      for(int i = 0; i < l2s.length; i++)
	{
	  if(l2s[i] != null)
	    l2s[i].dropReadPermit();
	}
    }

    /**
     * Stops the mailbox worker if it is still running when the object is collected.
     */
    protected void finalize()
	throws Throwable
    {
	try
	{
	    deactivateMailboxThread();
	    monitor = null;
	}
	finally
	{
	    super.finalize();
	}
    }

    void suspendDomainCommunication(boolean panic)
    {
        suspendDomainCommunication(!panic, panic);
    }

    /**
     * panicStop is passed to the console; when resetIsrm is true, the IOSRAM tunnel is kept. The
     * single-argument form maps panic to (!panic, panic), so a panic keeps the tunnel and a
     * non-panic stop resets it.
     */
    void suspendDomainCommunication(boolean panicStop, boolean resetIsrm)
    {
	try
	{
	    domainConsole.suspend(panicStop);
	    deactivateMailboxThread();
	}
	catch(InterruptedException e)
	{
	}

	try
	{
	    // Clears all outbound interrupt bits on both mailboxes. A CommException here is swallowed
	    // so that suspension still reaches the tunnel step.
	    synchronized(domainInterrupt)
		{
		    domainInterrupt.setOutboundInterruptMask(INDEX_SOL_MAILBOX, 0);
		    domainInterrupt.setOutboundInterruptMask(INDEX_OBP_MAILBOX, 0);
		}
	}
	catch(CommException e)
	{
	}

	try
	{
	    if(!resetIsrm)
		setIsrmBoard(-1);
	}
	catch(TunnelSwitchFailedException e)
	{
	    StdIO.printStackTrace(e);
	}
	catch(InterruptedException e)
	{
	}
    }

    void resumeDomainCommunication()
    {
	// Restore the IOSRAM tunnel
	try
	{
            // The tunnel must be restored before initializeSram, because the mailboxes and
            // keyswitch are reached through SRAM pages behind it. On failure, haltKeyswitch is set
            // and setup stops.
            setIsrmBoard(getIsrmBoard());
	}
	catch(TunnelSwitchFailedException e)
	{
	    haltKeyswitch = true;
	    logErrorSC(e.toString());
            return;
	}
	catch(InterruptedException e)
	{
	    return;
	}

	try
	{
	    initializeSram(false);
	    
	    // Initiate domainConsole
	    domainConsole.resume();

	    activateMailboxThread();
	}
	catch(IOException e)
	{
	    haltKeyswitch = true;
	    StdIO.println("Domain.resumeDomainCommunication: " + e);
	}
	catch(CommException e)
	{
	    haltKeyswitch = true;
	    StdIO.println("Domain.resumeDomainCommunication: " + e);
	}
	catch(InterruptedException e)
	{
	}
    }

    /**
     * A fresh start initialises the mailboxes with init=true. resumeDomainCommunication then
     * rebuilds them with init=false. The signature reset, hang clear and TOD update run only if
     * neither step set haltKeyswitch.
     */
    void startDomainCommunication()
    {
	try
	{
	    initializeSram(true);
	}
	catch(IOException e)
	{
	    haltKeyswitch = true;
	    StdIO.println("Domain.startDomainCommunication: " + e);
	}
	catch(CommException e)
	{
	    haltKeyswitch = true;
	    StdIO.println("Domain.startDomainCommunication: " + e);
	}
	catch(InterruptedException e)
	{
	}

	resumeDomainCommunication();

	if(!haltKeyswitch)
	{
	    signatures.reset();
	    clearHang();
	    TODThread.updateDomain(this);
	}
    }

    public boolean isDomainMailboxActive()
    {
        if(mailboxWorkerThread != null)
            return mailboxWorkerThread.isAlive();
        return false;
    }

    private void activateMailboxThread()
	throws CommException
    {
	int mask;

	// Only one worker is allowed. The thread reference is cleared only by deactivateMailboxThread.
	if(mailboxWorkerThread != null)
	    return;

	mailboxWorkerThread = new MailboxWorkerThread(tag, this, mailboxes);
	synchronized(domainInterrupt) {

	    // enable the mailbox inbound interrupt bits
	    mask = 192;

	    mask |= domainInterrupt.getInboundInterruptMask(INDEX_SOL_MAILBOX);

	    domainInterrupt.setInboundInterruptMask(INDEX_SOL_MAILBOX, mask);

	    mask = 192;

	    mask |= domainInterrupt.getInboundInterruptMask(INDEX_OBP_MAILBOX);

	    domainInterrupt.setInboundInterruptMask(INDEX_OBP_MAILBOX, mask);
	}
	mailboxWorkerThread.start();
    }

    private void deactivateMailboxThread()
	throws InterruptedException
    {
	if(mailboxWorkerThread != null)
	{
	    mailboxWorkerThread.interrupt();
	    try
	    {
		// Waits at most 60 s for the worker to exit. The reference is dropped even if the wait
		// times out or is interrupted, so a later activate may start a second thread.
		mailboxWorkerThread.join(60000);
	    }
	    catch(InterruptedException e)
	    {
		throw e;
	    }
	    finally
	    {
		mailboxWorkerThread = null;
	    }
	}

	int mask;
	try
	    {
		synchronized(domainInterrupt) {
		    // disable the mailbox inbound interrupt bits
		    mask = domainInterrupt.getInboundInterruptMask(INDEX_SOL_MAILBOX);
		    // Clears only bits 0xC0, the same bits the activate step sets, and leaves all others
		    // as they were.
		    mask &= ~192;
		    domainInterrupt.setInboundInterruptMask(INDEX_SOL_MAILBOX, mask);

		    mask = domainInterrupt.getInboundInterruptMask(INDEX_OBP_MAILBOX);
		    mask &= ~192;
		    domainInterrupt.setInboundInterruptMask(INDEX_OBP_MAILBOX, mask);
	      }
	    }
	catch(CommException e)
	    {
	    }
    }

    /**
     * The mailboxes are replaced by new SramMailbox objects. init is passed both to the
     * constructor and to initialize(), and is true only on the start path.
     */
    private void initializeSram(boolean init)
        throws  CommException,
		InterruptedException,
                IOException
    {
	mailboxes[INDEX_SOL_MAILBOX] = new SramMailbox("sol", 
						       getSramComm(IoSramToc.SOLMBOX),
						       domainInterrupt, 
						       INDEX_SOL_MAILBOX,
						       init);
	mailboxes[INDEX_SOL_MAILBOX].initialize(init);

	mailboxes[INDEX_OBP_MAILBOX] = new SramMailbox("obp", 
						       getSramComm(IoSramToc.OBPMBOX),
						       domainInterrupt, 
						       INDEX_OBP_MAILBOX,
						       init);
	mailboxes[INDEX_OBP_MAILBOX].initialize(init);

	sramKeyswitch = getSramComm(IoSramToc.KEYSWPO);
    }

    void setVirtualKeyswitch(int v)
    {
        try
        {
            switch(v)
            {
                case KEYSWITCH_UNKNOWN:
                case KEYSWITCH_ON:
                case KEYSWITCH_DIAG:
                case KEYSWITCH_SECURE:
                    {
                        // The SRAM keyswitch byte is written only once initializeSram has set it
                        // up. The event is posted in either case, though a CommException from the
                        // write skips it.
                        if(sramKeyswitch != null)
                            sramKeyswitch.setByte(0, (byte)v);

                        Long[] parm = { new Long(v) };
                        postEvent(new SysEvent(this,
                                            SysEvent.EVENT_DOMAIN,
                                            EVENT_KEYSWITCH,
                                            parm));
                    }
                    break;
                default:
                    // Any value other than -1, 2, 3 or 4 is rejected.
                    throw new IllegalArgumentException();
            }
        }
        catch(CommUnavailableException e)
        {
        }
        catch(CommException e)
        {
            logErrorSCProc(e.getMessage());
        }
    }

    public CpuSignature getCpuSignature() { return signatures; }

    public TreeNode getNode() { return node; }

    /**
     * Get a reference to enclosing partition.
     */
    public Partition getPartition()
    {
        return (Partition)getNode().getParent().getUserObject();
    }

    /**
     * Set the object's TreeNode to the specified parameter.
     *
     * @param   node    TreeNode representing this Domain.
     */
    public void setNode(TreeNode node)
    {
	this.node = node;
        DomainEnumerator.clearCache();
    }

    /**
     * Retrieve the domain instance (that is, 0 for domain A
     * and 1 for domain B).
     *
     * @return  instance number of this domain (0 or 1)
     */
    public int getDomain() { return instance; }

    /**
     * Retrieve domain ID (1 - 4).
     */
    public int getDomainId() { return getPartition().instance * 2 +
                                         instance + 1; }


    /**
     * Retrieve local domain index (0 - 3).
     */
    public int getDomainIndex() { return getPartition().instance * 2 +
                                          instance; }

    /**
     * Get an enumeration of all Domain objects in the system.
     */
    public static Enumeration getDomains()
    {
        return new DomainEnumerator();
    }

    public static Domain getDomain(String tag)
    {
        Enumeration e = getDomains();
        Domain d;

        while(e.hasMoreElements())
        {
            d = (Domain)e.nextElement();
            if(d.getTag().equalsIgnoreCase(tag))
                return d;
        }
        return null;
    }

    public static Domain getDomain(int tag)
    {
        Enumeration e = getDomains();
        Domain d;

        while(e.hasMoreElements())
        {
            d = (Domain)e.nextElement();
            if(d.getDomainId() == tag)
                return d;
        }
        return null;
    }

    public static TreeNode getNode(String tag)
    {
        Domain d = getDomain(tag);

        if(d == null)
            return null;

        return d.getNode();
    }

    public String[] getDomainData()
    {
        return new String[] { tag,
                              ssmMaster,
                              getDomainNodeName(),
                              getDomainStatus() };
    }

    // Tables for Domain Status
    public  static final int STATUS_POWERED_OFF     = 0;
    public  static final int STATUS_STANDBY         = 1;
    public  static final int STATUS_RUNNING_POST    = 2;
    public  static final int STATUS_DOMAIN_IDLE     = 3;
    public  static final int STATUS_ACTIVE          = 4;
    
    public  static final int STATUS_ACTIVE_OBP      = 5;
    public  static final int STATUS_ACTIVE_BOOTING  = 6;
    public  static final int STATUS_ACTIVE_SOLARIS  = 7;
    public  static final int STATUS_ACTIVE_HALTED   = 8;
    public  static final int STATUS_ACTIVE_RESET    = 9;
    public  static final int STATUS_ACTIVE_PANIC    = 10;
    public  static final int STATUS_ACTIVE_DEBUGGER = 11;
    public  static final int STATUS_ACTIVE_HUNG     = 12;
    public  static final int STATUS_ACTIVE_PAUSED   = 13;

    public  static final String [] DOMAIN_STATUS_STRINGS =
    { Msg.getMessage("Domain.off")     , Msg.getMessage("Domain.standby"), 
      Msg.getMessage("Domain.post")    , Msg.getMessage("Domain.idle")   ,
      Msg.getMessage("Domain.active")  , Msg.getMessage("Domain.obp")    ,
      Msg.getMessage("Domain.boot")    , Msg.getMessage("Domain.solaris"),
      Msg.getMessage("Domain.halt")    , Msg.getMessage("Domain.reset")  ,
      Msg.getMessage("Domain.panic")   , Msg.getMessage("Domain.debug")  ,
      Msg.getMessage("Domain.hung"),     Msg.getMessage("Domain.paused") };

    // Shift of the domain id within an assigned-list entry.
    public  static final int WHICH_DOMAIN_SHIFT = 28;
    public  static final long NO_MAC_ADDR       = 0xffffffffffffL;
    public  static final int NO_HOSTID          = 0xffffffff;

    public  static final int NORMAL_RESET      = 0;
    public  static final int PANIC_RESET       = 1;

    private static final int OLD_FIRMWARE_MINOR_REV = 13;
    private static final int PORT0_SUPPORT_DISABLED_VERSION_MINOR = 13;
    private static final int PORT0_SUPPORT_DISABLED_VERSION_BUILD = 3;

    /**
     * Get a human-readable status string for this domain.
     */
    public String getDomainStatus()
    {
        // Indexes the status table directly, so every state returned by getState must be 0 to 13.
        return DOMAIN_STATUS_STRINGS[getState()];
    }

    /**
     * Return current status
     *
     * @return  status
     */
    public int getState()
    {
	// Only ACTIVE is refined further. An error pause reported by the SBBC shows as PAUSED.
	// Otherwise the CPU signature supplies the client status, and a Solaris state with a detected
	// hang is reported as HUNG.
	int state = status;

        if(status == STATUS_ACTIVE)
	{
	  try
	    {
	      if(ScSbbcAsic.getInstance().getErrorPause(getPartition().instance, instance) == 1)
		{
		  return Domain.STATUS_ACTIVE_PAUSED;
		}
	    }
	  catch(CommException e)
	    {
	      Chassis.getInstance();
	      Chassis.logErrorSC(e.getMessage());
	    }

	  // is solaris running
          state = signatures.activeClientStatus();

	  if(state == STATUS_ACTIVE_SOLARIS && hangDetected)
	    state = STATUS_ACTIVE_HUNG;
	}

	return state;
    }

    public int getCpuState(int cpu)
	throws IllegalParameterException
    {
	// Per-CPU state is taken from the signatures only once the domain is active. Below that, a
	// fixed code is returned.
	if(status >= STATUS_ACTIVE)
	    return signatures.getCpuState(cpu);

	switch(status)
	{
	    case STATUS_POWERED_OFF:
	    case STATUS_STANDBY:
	    case STATUS_RUNNING_POST:
	    case STATUS_DOMAIN_IDLE:
		return CpuSignature.SNMP_CPU_STATE_IDLE;
	    default:
		return CpuSignature.SNMP_CPU_STATE_UNKNOWN;
	}
    }

    public void setDomainStatus(int status)
    {
	// Only states 0 through 4 can be set. The finer ACTIVE_* states are derived in getState and
	// are never stored.
	if(status < STATUS_POWERED_OFF || status > STATUS_ACTIVE)
	{
	    throw new IllegalArgumentException();
	}

	this.status = status;
    }

    public boolean isTestable()
    {
        switch(status)
        {
            case STATUS_STANDBY:
            case STATUS_DOMAIN_IDLE:
                return true;

            default:
                logWarningSC("Domain " + tag + " is in " + 
		   getDomainStatus() + " state.");     
                return false;
        }
    }

    public boolean shouldRespond()
    {
        return status == STATUS_ACTIVE
	    && signatures.isClientActive()
	    && !isHung(); 
    }

    // Once a hang has been detected, poll the domain to see whether it
    // has become active again.

    private boolean isHung()
    {
	// After a hang, the domain counts as hung until three things hold: PIS reads 0, the TOD
	// heartbeat is running, and there are no watchdog expirations. Only then is the hang cleared
	// here. Any error while checking also counts as hung.
	if (!hangDetected) return false;
		    
	try {

	    if(getState() == STATUS_ACTIVE_PAUSED) 
		return true;

	    int stat = getPIS();

	    if( !(stat == 0) ||
	        !TODThread.isHeartBeating(getDomainIndex(), getSramComm(IoSramToc.TODDATA)) ||
	        TODThread.getExpirations(getDomainIndex()) != 0)
		    return true;
	    else {
		    logNoticeSC("Domain " + getTag() + " is active again");
		    clearHang();
	    }
	} catch (CommException ce) {
		    logErrorSC(ce.getMessage());
		    return true;
	} catch (InterruptedException ie) {
                    logErrorSC(ie.getMessage());
		    return true;
        } catch (FailedHwException fe) {
                    logErrorSC(fe.getMessage());
		    return true;
        }
	return false;
    }

    public boolean isActiveBooted()
    {
        return status == STATUS_ACTIVE && signatures.isClientBooted()
		&& getState() != STATUS_ACTIVE_PAUSED;
    }

    public void handleHang(int reason)
    {
	// Only the first report of a hang acts. Later ones are ignored until clearHang.
	if(hangDetected)
	    return;

	hangDetected = true;
        String policy = null;
        int action = NO_POLICY;

        policy = NvciHelper.getString(this, "hang-policy");
        if(policy != null)
        {
            if(policy.equals("notify"))
                action = NOTIFY;
            else if(policy.equals("reset"))
                action = RESET;
        }

        switch(reason)
        {
            case EVENT_WATCHDOG:
                logErrorSC(Msg.getMessage("Domain.watchdog"));
                break;
            case EVENT_PIS_NOT_CLEARED:
                logErrorSC(Msg.getMessage("Domain.pis_set"));
                break;
            // For these reasons the hang is marked but neither logged nor acted on, so
            // shouldRespond reports false until recovery.
            case EVENT_PAUSE_ASSERTED:
            case EVENT_FATAL_ERROR:
            case EVENT_FATAL_KEYSWITCH:
                return;
            default:
                throw new IllegalArgumentException();
        }

	switch(action)
	{
	    case NOTIFY:
                logNoticeSC(Msg.getMessage("Domain.notifyPolicy"));
		break;
            // A missing or unrecognised hang-policy falls through to reset. Only an explicit
            // "notify" avoids the XIR.
            case RESET:
            default:
		if(action == RESET)
		{
		    logNoticeSC(Msg.getMessage("Domain.resetPolicy"));
		}
		else
		{
		    logWarningSC(Msg.getMessage("Domain.invalidPolicy"));
		    logNoticeSC(Msg.getMessage("Domain.resetPolicy"));
		}

                logNoticeSC(Msg.getMessage("Domain.resetNotify"));
		
		xirDomain();
	}
    }

    public void clearHang()
    {
	hangDetected = false;
    }

    public String getTag()
    {
	return tag;
    }

    public String toString() { return tag; }

    // Panic count handling.
    public void clearPanicCount()
    {
	panicCount = 0;
	panicTime  = Clock.getTick();
    }

    final void countPanic()
    {
	panicCount += 1;
	panicTime   = Clock.getTick();
    }

    final int getPanicCount()
    {
	int threshold = getPanicThreshold();

	// reset counter if a 4 hour period has elapsed
	if(Clock.getTick() - panicTime >
	   Clock.ms2ticks((long) FOUR_HOURS_OF_MSECS))
	    clearPanicCount();

	// A negative threshold turns escalation off: the result is always 0, which means a simple
	// reboot.
	if(threshold < 0 || panicCount < threshold)
	    return 0;

	// Result is panics beyond the threshold. For example, with threshold 2 and 4 panics counted,
	// the level is 2. A non-numeric or missing threshold counts as 0.
	return panicCount - threshold;
    }

    private int getPanicThreshold()
    {
	String temp;
	int threshold = 0;

	temp = NvciHelper.getString(this, "post-on-panic-threshold");

	try
	{
	    if(temp != null)
		threshold = Integer.parseInt(temp);
	}
	catch(NumberFormatException e)
	{
	}

	return threshold;
    }

    private static final int FOUR_HOURS_OF_MSECS = 4 * 60 * 60 * 1000;

  /**
   * Handle a reset message from the domain in a separate thread.
   * 
   * @param rtype 0 = reboot, 1 = panic reset
   */

    public void processResetMessage(final int rtype)
    {
      // Runs on its own thread so the caller is not blocked by the reboot or keyswitch cycle.
      // IllegalKeyException is logged and not rethrown.
      new ScThread("rebootThread") {
        public void run() {
	  try {
	    // The level is read before countPanic, so the panic being handled is not yet counted. The
	    // first panic over the threshold gives level 0 and a simple reboot.
	    int obp_level = getPanicCount();

	    if (rtype == Domain.PANIC_RESET) {

	      boolean simpleReboot = false;
	      byte panic_diagLevel = 0;

	      countPanic();

	      // repeated panics run POST at increasing diag levels
	      switch (obp_level) {

	      case 0: /* simple panic reboot */
		simpleReboot = true;
		break;

	      case 1:
	      case 2:
		logErrorSC("POST after panic using diag-level=quick");
		panic_diagLevel = Dcb.DIAG_QUICK;
		break;

	      case 3:
		logErrorSC("POST after panic using diag-level=min");
		panic_diagLevel = Dcb.DIAG_MIN;
		break;

	      case 4:
		logErrorSC("POST after panic using diag-level=default");
		panic_diagLevel = Dcb.DIAG_DEFAULT;
		break;
	      case 5:
		logErrorSC("POST after panic using diag-level=mem1");
		panic_diagLevel = Dcb.DIAG_MEM1;
		break;
	      case 6:
		logErrorSC("POST after panic using diag-level=mem2");
		panic_diagLevel = Dcb.DIAG_MEM2;
		break;
	      default:
		logErrorSC("POST after panic out of diag-levels. Setting keyswitch to standby");
		// Levels are used up: standby is forced and the count is cleared, so the next panic starts
		// again at a simple reboot. The override here just keeps the current level.
		panic_diagLevel = diagLevel;
		Keyswitch.set(Domain.this, Keyswitch.STANDBY);
		clearPanicCount();
		break;
	      }

	      if (simpleReboot)
		Keyswitch.reboot(Domain.this);
	      else {
		// The override keeps updatePostVariables and mapLevels from replacing the chosen POST
		// level with NVCI values during the keyswitch cycle. The previous level is restored
		// afterward, whatever the cycle did, provided no exception escapes.
		byte diag_level = setOverrideDiagLevel(panic_diagLevel);
		Keyswitch.cycleKeyswitch(Domain.this);
		restoreDiagLevel(diag_level);
	      }
	    } else {
	      Keyswitch.reboot(Domain.this);
	      // A normal reboot clears the panic history. Panic resets clear it only when the levels
	      // run out or the four-hour window lapses.
	      clearPanicCount();
	    }
	  } catch (IllegalKeyException e) {
	    logErrorSC( e.toString() );
	  }
	}} .start();
    }


    public static final int DOMAIN_NONE     = 0x00;
    public static final int A = 0x01, B = 0x02, C = 0x04, D = 0x08;
    public static final int[] domainNumbers = {A, B, C, D};

    public static final int DOMAIN_0    = A;
    public static final int DOMAIN_1    = B;
    public static final int DOMAIN_BOTH = A + B;

    public static final int PART_0 = DOMAIN_BOTH;
    public static final int PART_1 = C + D;
    public static final int ALL = PART_0 + PART_1;

    // Min/max domain numbers.
    public  static final int MIN_DOMAIN = 0;
    public  static final int MAX_DOMAIN = 3;

    /**
     * Gets the index of a domain from its bit-mask domain number.
     *
     * @param i
     *        the domain number
     */
    public static int getIndexFromDomain(int i)
    {
        for(int j = 0; j < domainNumbers.length; j++)
            if(domainNumbers[j] == i)
                return j;

        // An unknown mask maps to index 0, the same result as A, so callers cannot tell the two
        // apart.
        return 0;
    }

    public static final int MAX_DOMAINS = 4;

    /**
     * Gets the other domain on the same partition.
     */
    public Domain getOtherDomain()
    {
        Object[] domains = TreeHelper.getTypeArray("Domain",
                                                   node.getParent());

        if(domains == null)
            return null;

        for(int i = 0; i < domains.length; i++)
        {
            Domain domain = (Domain)domains[i];

            if(domain != this)
                return domain;
        }

        return null;
    }

    public long getMacAddr() {
	long domainMacAddr = NO_MAC_ADDR;
	IdProm prom;

        prom = IdProm.getIdProm();
	if(prom == null)
	    return domainMacAddr;

	return prom.getDomainEther(getDomainIndex());
    }

    public int getHostid() {
	int domainHostid = NO_HOSTID;
	IdProm prom;

        prom = IdProm.getIdProm();
	if(prom == null)
	    return domainHostid;

	return prom.getDomainHostid(getDomainIndex());
    }

    /**
     * Clears domain-wide errors.
     */
    public void clearErrors(Domain domain)
	throws HpuFailedException
    {

	SystemEpld sepld = SystemEpld.getInstance();
	Chassis chassis = Chassis.getInstance();
	short eSum;
	int ix, bit;

	try
	{
	    eSum   = sepld.getErrors(getDomainIndex());

	    // clear the first error register
	    sepld.clearFirstError(getDomainIndex());
	}
	catch(CommException e)
	{
	    throw new HpuFailedException("Domain.clearErrors: " + e);
	}

	// Walks the 16 summary bits. Bit ix selects sysErrorArray[ix]. Null entries are skipped here
	// but reported by displayErrors and logErrors.
	for(bit = 1, ix = 0; ix < 16; ix++, bit <<= 1)
	{
	    if((bit & eSum) != 0)
	    {
		if(chassis.sysErrorArray[ix] != null)
		{
		    chassis.sysErrorArray[ix].clearErrors(domain);
		}
	    }
	}

	ScSbbcAsic.getInstance().clearErrors(domain);
    }

    /**
     * Displays all domain-wide errors.
     */
    public void displayErrors(Domain domain)
	throws HpuFailedException
    {
	SystemEpld sepld = SystemEpld.getInstance();
	Chassis chassis = Chassis.getInstance();
	ErrorManagement emObject;
	Hpu hpuObject;
	short eSum, eFirst;
	int ix, bit;

	try
	{
	    eSum   = sepld.getErrors(getDomainIndex());
	    eFirst = sepld.getFirstError(getDomainIndex()) ;
	}
	catch(CommException e)
	{
	    throw new HpuFailedException("Domain.displayErrors: " + e);
	}

	// check for first error register
	for(bit = 1, ix = 0; ix < 16; ix++, bit <<= 1)
	{
	    if((bit & eFirst) != 0)
	    {
		emObject = chassis.sysErrorArray[ix];
		if(emObject instanceof Hpu)
		{
		    hpuObject = (Hpu)emObject;

		    // log this error
		    logErrorSC( hpuObject.place + " encountered the first error");
		}
	    }
	}

	for(bit = 1, ix = 0; ix < 16; ix++, bit <<= 1)
	{
	    if((bit & eSum) != 0)
	    {
		if(chassis.sysErrorArray[ix] != null)
		{
		    chassis.sysErrorArray[ix].displayErrors(domain);
		}
		else
		{
		    Chassis.logErrorSCProc("SOFTWARE ERROR: Null entry in ErrorArray for board reporting error:" +
				   Msg.eol + "\tEpld bit 0x" + Format.padx(4, bit));
		}
	    }
	}
    }

    /**
     * Enables/Disables error reporting for domain-wide errors.
     */
    public void enableErrors(Domain domain, boolean on)
    {
      int partitionIndex;
      Chassis chassis = Chassis.getInstance();
      ScSbbcAsic sbbc = ScSbbcAsic.getInstance();

      partitionIndex = domain.getPartition().instance;

      // The error pause is enabled before the per-source errors are turned on, and disabled only
      // after they are turned off.
      if(on)
	{
	  try
	    {
	      sbbc.enableErrorPause(partitionIndex, domain.getDomain(), true);
	    }
	  catch(HpuFailedException e)
	    {
	      Chassis.logErrorSCProc("Domain.enableErrors: " + e);
	    }
	}

      // Enable/disable errors on this domain's boards, the partition's
      // L2 boards and all other error sources.
      for(int  i = 0; i < 16;i++)
	{
	  ErrorManagement e;

	  if((e = chassis.sysErrorArray[i]) == null)
	    continue;

	  if(e instanceof L1Hpu)
	    {
	      L1Hpu b = (L1Hpu) e;
	    
	      if(b.getDomain() != this)
		continue;

	      // Only boards of this domain at state 6 or higher are switched. L2 boards are switched
	      // when they belong to this partition. Every other source is always switched.
	      if(b.getState() < Hpu.STANDBY)
		continue;

	      try
		{
		  e.enableErrors(domain, on);
		}
	      catch(HpuFailedException ex)
		{
		  Chassis.logErrorSCProc("Domain.enableErrors: " + ex);
		}
	    }
	  else if(e instanceof L2Hpu)
	    {
	      L2Hpu b = (L2Hpu) e;
	    
	      if(b.getPartition() != getPartition())
		continue;

	      try
		{
		  e.enableErrors(domain, on);
		}
	      catch(HpuFailedException ex)
		{
		  Chassis.logErrorSCProc("Domain.enableErrors: " + ex);
		}
	    }
	  else
	    {
	      try
		{
		  e.enableErrors(domain, on);
		}
	      catch(HpuFailedException ex)
		{
		  Chassis.logErrorSCProc("Domain.enableErrors: " + ex);
		}
	    }
	}

      if(!on)
	{
	  try
	    {
	      sbbc.enableErrorPause(partitionIndex, domain.getDomain(), false);
	    }
	  catch(HpuFailedException e)
	    {
	      Chassis.logErrorSCProc("Domain.enableErrors: " + e);
	    }
	}
    }

    /**
     * Logs all domain-wide errors.
     */
    public void logErrors(Domain domain, long timeStamp)
	throws HpuFailedException
    {
	SystemEpld sepld = SystemEpld.getInstance();
	Chassis chassis = Chassis.getInstance();
	int ecbOffset;
	short eSum, eFirst;
	int ix, bit;

	try
	{
	    eSum   = sepld.getErrors(getDomainIndex());
	    eFirst = sepld.getFirstError(getDomainIndex()) ;
	}
	catch(CommException e)
	{
	    throw new HpuFailedException("Domain.logErrors: " + e);
	}

	if(eFirst != 0)
	{
	    // For example, domain index 2 gives 16 + (2 << 2) = 24.
	    ecbOffset = 16 + (getDomainIndex() << 2);

	    EpldError epldError = new EpldError(8, ecbOffset, eFirst);
	    SystemEpldECB sepldEcb = new SystemEpldECB(epldError, sepld);
	    sepldEcb.timeStamp = timeStamp;
	    Diagnostics.reportError(sepldEcb);
	}

	for (bit = 1, ix = 0; ix < 16; ix++, bit <<= 1)
	{
	    if ((bit & eSum) != 0)
	    {
		if(chassis.sysErrorArray[ix] != null)
		{
		    chassis.sysErrorArray[ix].logErrors(domain, timeStamp);
		}
		else
		    StdIO.println("SOFTWARE ERROR: Null entry in ErrorArray for board reporting error:" +
                                                     Msg.eol + "\tEpld bit 0x" + Format.padx(4, bit));
	    }
	}
    }

    /**
     * Get partition-relative SSM node-id for this Domain.
     */
    public int getSsmNodeId() { return ssmNode; }
    public void setSsmNodeId(int id) { ssmNode = id; }

    /**
     * Returns whether or not this domain is included in a Shared Services
     * Model configuration, i.e. whether it has a GlobalDomain object.
     */
    public boolean isSsmDomain() { return gDomain != null; }

    /**
     * Returns whether or not the domain is currently an active/master or
     * active/slave in an SSM configuration.
     */
    public boolean inSsmMode() { return inSsmMode; }

    /**
     * Sets the Domain to be part of a Shared Services Model (SSM)
     * configuration.  Not implemented.
     *
     * @param  ssm  requested SSM membership
     * @throws RuntimeException  if ssm differs from isSsmDomain()
     */
    public void setSsmDomain(boolean ssm)
    {
        if(ssm == isSsmDomain())
            return;

        // Only a request that matches the current membership is accepted. Any change throws.
        throw new RuntimeException("Domain.setSsmDomain: not implemented");
    }

    /**
     * Turn on Shared Service Mode for this domain, if this domain has been
     * configured to be a Shared Service Domain.  Attempts to set SSM mode
     * for domains which have not been configured for SSM will throw an
     * exception.
     *
     * @param   ssm true to turn on, false to turn off (currently throws
     *          RuntimeException)
     * @throws  IllegalParameterException  operation on non-SSM domain
     * @throws  RuntimeException  turning off not implemented yet
     * @throws  InterruptedException
     */
    public void setSsmMode(boolean ssm)
        throws IllegalParameterException, InterruptedException
    {
        if(ssm)
        {
            if(! isSsmDomain())
            {
                throw new IllegalParameterException(
                    "Domain.setSsmMode: attempt to set SSM mode for non-SSM");
            }

            SafariGroup sg[] =
                (SafariGroup [])TreeHelper.getTypeArray("SafariGroup", node);

            for(int i = 0; i < sg.length; i ++)
            {
                try
                {
                    sg[i].setSsmMode(true);
                }
                catch(InterruptedException e)
                {
                    throw e;
                }

            }

            return;
        }

        throw new RuntimeException("Domain.setSsmMode: don't yet turn off");
    }

    /**
     * Form an SSM group with other Domains through the GlobalDomain.
     *
     * @throws HpuFailedException  reset failure
     * @throws IOException
     */
    public void formGlobalDomain() throws HpuFailedException, IOException
    {
        getGlobalDomain().formGlobalDomain(this);
    }

    /**
     * Retrieve reference to GlobalDomain object if this Domain is part of
     * an SSM configuration.
     */
    public GlobalDomain getGlobalDomain()
    {
        return gDomain;
    }

    /**
     * Returns whether or not this domain is an SSM master.
     *
     * @return true if this domain is not an SSM domain, or if its
     *         GlobalDomain reports it as master
     */
    public boolean isMaster()
    {
        // A domain outside SSM always counts as its own master.
        return gDomain == null || gDomain.isMaster(this.ssmNode);
    }

    /**
     * Return name of SSM master for this domain.  Initially "-".
     */
    public String getDomainSsmMaster()
    {
        return ssmMaster;
    }

    /**
     * Each POST variable falls back to its default when the NVCI value is missing. post-test-flags
     * also falls back when the value is blank or is not valid hexadecimal, with a warning logged.
     */
    public void updatePostVariables()
    {
        /*
        + Each variable is read from NVCI, falling back to its default.
        */

        if (!isOverrideDiagLevel) {
            diagLevelString = NvciHelper.getString(this, "diag-level");
            if (diagLevelString == null) {
                diagLevelString = (String) NvciDefaults.findDefault("diag-level");
            }
        }
        verbosityLevelString = NvciHelper.getString(this, "verbosity-level");
        if(verbosityLevelString == null)
            verbosityLevelString = (String) NvciDefaults.findDefault("verbosity-level");

        errorLevelString = NvciHelper.getString(this, "error-level");
        if(errorLevelString == null)
            errorLevelString = (String) NvciDefaults.findDefault("error-level");

        String flagsString = NvciHelper.getString(this, "post-test-flags");
        if((flagsString == null) || (flagsString.trim().length() == 0)) {
            flagsString = (String) NvciDefaults.findDefault("post-test-flags");
        }

        try {
            tcflags = Integer.parseInt(flagsString, 16);
        } catch (NumberFormatException e) {
            flagsString = (String) NvciDefaults.findDefault("post-test-flags");
            // The default is parsed without a guard, so a malformed default throws
            // NumberFormatException out of this method.
            tcflags = Integer.parseInt(flagsString, 16);
            logWarningSC("tcflags in nvci is not correct. Take the default value: " + Integer.toHexString(tcflags));
        }

        /* no defaulting */
        try {
            // A missing use-new-ioadd-map gives a null Boolean. The resulting NullPointerException
            // is caught and the mapping is treated as false, with no default looked up.
            useNewIoAddressMapping = NvciHelper.getBoolean(this, "use-new-ioadd-map").booleanValue();
        } catch (NullPointerException e) {
            useNewIoAddressMapping = false;
        }

        mapLevels();
    }

    public String getPostHeaderString()
    {
        return "Domain " + this + ": ";
    }

    public void printPostHeader()
    {
        String postHeader;

        postHeader = getPostHeaderString();


        logNoticePOST(postHeader + "diag-level = " + diagLevelString);
        logNoticePOST(postHeader + "verbosity-level = " + verbosityLevelString);
        logNoticePOST(postHeader + "error-level = " + errorLevelString);
    }

    /**
     * Load the POST variables from their defaults.
     */
    protected void setDefaults()
    {
        diagLevelString = (String) NvciDefaults.findDefault("diag-level");

        verbosityLevelString = (String) NvciDefaults.findDefault("verbosity-level");

        errorLevelString = (String) NvciDefaults.findDefault("error-level");

        String flagsString = (String) NvciDefaults.findDefault("post-test-flags");
        tcflags = Integer.parseInt(flagsString, 16);

        useNewIoAddressMapping = ((Boolean) NvciDefaults.findDefault("use-new-ioadd-map")).booleanValue();

        mapLevels();
    }

    /**
     * diagLevel is mapped only when useNvci is set and no override is active. useNvci is then
     * forced true, so a setNvciUse(false) suppresses just one mapping. In the constructor this is
     * the first call, and useNvci starts false, so diagLevel is not mapped there.
     */
    private void mapLevels()
    {
        // The first call after construction, or after setNvciUse(false), keeps diagLevel as it is.
        // Verbosity and error levels are always remapped.
        if (useNvci && !isOverrideDiagLevel) {
            diagLevel = Dcb.mapDiagLevel(diagLevelString);
        }
        verbosityLevel = Dcb.mapVerbLevel(verbosityLevelString);
        errorLevel = Dcb.mapErrLevel(errorLevelString);

        useNvci = true;
    }

    /**
     * Update the use of the cpu-dr-disabled NVCI variable
     * called when modifying interleave-scope
     */
    public void updateCpuDrStatus() {
        // An interleave-scope that was unset at the last savePostEnvironment counts as
        // not across-boards.
        if("across-boards".equalsIgnoreCase(intlvScope)) {
            NvciHelper.putObject(this, "cpu-dr-disabled", new Boolean(true));
        } else {
            NvciHelper.putObject(this, "cpu-dr-disabled", new Boolean(false));
        }
    }

    /**
     * Get "cpu-dr-disabled" post value.
     */
    public boolean cpuDrDisabled() {
        // A missing or unset value counts as disabled. Only an explicit false enables CPU DR.
        Boolean bool = NvciHelper.getBoolean(this, "cpu-dr-disabled");
        if(bool != null && bool.booleanValue() == false) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Snapshots critical post environment.
     * Used in post-post-check.
     */
    public void savePostEnvironment() {
        // This snapshot is the baseline that postEnvModified compares against. It also resets
        // post-chs-changed, so the next check starts clean.
        intlvScope = getNvciInterleaveScope();
        intlvMode = getNvciInterleaveMode();
        disabledAgents = getNvciDisabledAgents();
        disabledBanks = getNvciDisabledBanks();
        disabledIoBuses = getNvciDisabledIoBuses();
        disabledIoCards = getNvciDisabledIoCards();
        setPostChsChanged(false);
    }

    /**
     * Has post environment changed since the last snapshot?
     */
    public boolean postEnvModified() {
        if(!StringUtil.equalsIgnoreCase(getNvciInterleaveScope(), intlvScope)) {
            return true;
        }
        if(!StringUtil.equalsIgnoreCase(getNvciInterleaveMode(), intlvMode)) {
            return true;
        }
        if(!StringUtil.contentEqualsIgnoreCase(getNvciDisabledAgents(), disabledAgents)) {
            return true;
        }
        if(!StringUtil.contentEqualsIgnoreCase(getNvciDisabledBanks(), disabledBanks)) {
            return true;
        }
        if(!StringUtil.contentEqualsIgnoreCase(getNvciDisabledIoBuses(), disabledIoBuses)) {
            return true;
        }
        if(!StringUtil.contentEqualsIgnoreCase(getNvciDisabledIoCards(), disabledIoCards)) {
            return true;
        }
        if(getPostChsChanged()) {
            return true;
        }

        return false;
    }

    /**
     * Query for the value of "interleave-scope".
     * (Used to determine if the value has changed.)
     */
    public String getNvciInterleaveScope() {
        return NvciHelper.getString(this, "interleave-scope");
    }

    /**
     * Query for the value of "interleave-mode".
     * (Used to determine if the value has changed.)
     */
    public String getNvciInterleaveMode() {
        return NvciHelper.getString(this, "interleave-mode");
    }

    /**
     * Query for the value of "disabled-agents".
     * (Used to determine if the value has changed.)
     */
    public String[] getNvciDisabledAgents() {
        // The global NVCI list comes first, followed by the domain's own list. Comparison ignores
        // case in postEnvModified.
        return (String[])ArrayUtil.arrayCat(NvciHelper.getStringArray("disabled-agents"),
          NvciHelper.getStringArray(this, "disabled-agents"));
    }

    /**
     * Query for the value of "disabled-banks".
     * (Used to determine if the value has changed.)
     */
    public String[] getNvciDisabledBanks() {
        return (String[])ArrayUtil.arrayCat(NvciHelper.getStringArray("disabled-banks"),
          NvciHelper.getStringArray(this, "disabled-banks"));
    }

    /**
     * Query for the value of "disabled-iobuses".
     * (Used to determine if the value has changed.)
     */
    public String[] getNvciDisabledIoBuses() {
        return (String[])ArrayUtil.arrayCat(NvciHelper.getStringArray("disabled-iobuses"),
          NvciHelper.getStringArray(this, "disabled-iobuses"));
    }

    /**
     * Query for the value of "disabled-iocards".
     * (Used to determine if the value has changed.)
     */
    public String[] getNvciDisabledIoCards() {
        return (String[])ArrayUtil.arrayCat(NvciHelper.getStringArray("disabled-iocards"),
          NvciHelper.getStringArray(this, "disabled-iocards"));
    }

    /**
     * Perform slice swap between 'from' and 'to' slice numbers.
     */
    public boolean sliceSwap(int from, int to) {

        boolean ret = true;
        DomSliceInfo domSliceInfo;
        TreeNode node = getNode();
        int ioboard = getIsrmBoard();

        L1Hpu board = (L1Hpu)TreeHelper.getInstance("L1Hpu", node, ioboard);
        // The IOSRAM board must be present and at state 6 or higher. The domain SRAM copy is
        // swapped before memSliceInfo, so a failure in the second leaves the two out of step, and
        // false is returned.
        if(board == null || board.getState() < Hpu.STANDBY) {
            logErrorPOST("Domain.sliceSwap: Invalid I/O Board " + ioboard + " in domain");
            return false;
        }

        IoSafariGroup sg = (IoSafariGroup)board.sbbcGroup[0].safariGroup;
        domSliceInfo = sg.sram.sramGetDomSliceInfo();

        try {
            domSliceInfo.sliceSwap(from, to);
        } catch(SramException e) {
            logErrorSC("Domain.sliceSwap: " + e.getMessage());
            return false;
        }
        
        try {
            memSliceInfo.sliceSwap(from, to);
        } catch(ObjectNotFoundException e) {
            logErrorSC(e.getMessage());
            ret = false;
        } catch(SramException e) {
            ret = false;
        }
        return ret;
    }

    /**
     * Return the local domain master board id.
     */
    public int getMasterBoard() {
        return masterBoard;
    }

    /**
     * Set the domain master board.
     */
    public void setMasterBoard(int masterId) {
        masterBoard = masterId;
    }

    /**
     * Return the current diagnostic level.
     */
    public byte getDiagLevel() {
        return diagLevel;
    }

    /**
     * Allow override of the domain diag level.
     */
    public void setDiagLevel(byte level) {
        diagLevel = level;
    }

    /**
     * Return use-new-ioadd-map value
     */
    public boolean getuseNewIoAddMap() {
        return useNewIoAddressMapping;
    }

    /**
     * Set "use-new-ioadd-map"
     */
    public void setuseNewIoAddMap(boolean newValue) {
        useNewIoAddressMapping = newValue;
    }

    // false if any testable I/O board runs firmware with minor version 12
    public boolean getDefaultIoAddMap() {
        L1Hpu boats[] = getTestableIoBoats();

        for (int i=0; boats != null && i< boats.length; i++) {
            FlashImage fi = new FlashImage(boats[i].sbbcGroup[0].flash);
            VersionSegment vs = new VersionSegment(fi);

            // Minor revision 12 on any testable I/O board chooses the old mapping. Note that
            // getTestableIoBoats can detach boards or return null, and null is treated as
            // no boards.
            if (vs.getMinor()==12) return false;
        }
        return true;
    }

    /**
     * check the firmware version of the images on all cpu boards
     * in this domain. return true if at least one board has firmware
     * older than version 13 build 3
     */
    public boolean hasOldFirmwareCpuBoard()
    {
        FlashImage fi = null;
        VersionSegment vs = null;

        // check all cpu boards
        for(int i = 0; i < boardList.size(); i++) {
            L1Hpu board = (L1Hpu)boardList.elementAt(i);
            if(!board.isCpu() || !board.isUsable()) {
                continue;
            }

            // check firmware version
            fi = new FlashImage(board.sbbcGroup[0].flash);
            vs = new VersionSegment(fi);
            // Older than minor 13 build 3: for example, 12.x, or 13.0 through 13.2.
            if(vs.getMinor() < PORT0_SUPPORT_DISABLED_VERSION_MINOR ||
              (vs.getMinor() == PORT0_SUPPORT_DISABLED_VERSION_MINOR
               && vs.getBuild() < PORT0_SUPPORT_DISABLED_VERSION_BUILD)) {
                return true;
            }
        }

        return false;
    }

    /**
     * check if all testable CPUs have the same firmware version
     * return true if they are different, or all are older than
     * minor version 13
     */
    public boolean isMixedOrOldFirmwareCpu() {

        int refVersion = 0;
        FlashImage fi = null;
        VersionSegment vs = null;

        L1Hpu[] allCPUs = getTestableCpus();
        if(allCPUs.length <= 0) {
            return false;
        }

        // find the first CPU as a reference
        fi = new FlashImage(allCPUs[0].sbbcGroup[0].flash);
        vs = new VersionSegment(fi);
        refVersion = vs.getMinor();

        // check if all others are same as the master
        for(int i = 1; i < allCPUs.length; i++) {
            fi = new FlashImage(allCPUs[i].sbbcGroup[0].flash);
            vs = new VersionSegment(fi);
            if(vs.getMinor() != refVersion) {
                return true;
            }
        }

        // check if it's old
        for(int i = 0; i < allCPUs.length; i++) {
            fi = new FlashImage(allCPUs[i].sbbcGroup[0].flash);
            vs = new VersionSegment(fi);
            // Any CPU at minor revision 13 or higher makes the set count as not old.
            if(vs.getMinor() >= OLD_FIRMWARE_MINOR_REV) {
                return false;
            }
        }

        return true;
    }

    /**
     * Return tc flags, NVCI overlay dependent
     */
    public int getTcflags() {
        return tcflags;
    }

    /**
     * Set tc flags
     */
    public void setTcflags(int newValue) {
        tcflags = newValue;
    }

    /**
     * Get verbosity level, possibly NVCI dependent
     */
    public byte getVerbosityLevel() {
        return verbosityLevel;
    }

    /**
     * Set verbosity level
     */
    public void setVerbosityLevel(byte newValue) {
        verbosityLevel = newValue;
    }

    /**
     * Get error level, possibly NVCI dependent
     */
    public byte getErrorLevel() {
        return errorLevel;
    }

    /**
     * Set the new error level
     */
    public void setErrorLevel(byte newValue) {
        errorLevel = newValue;
    }

    public int getIsrmBoard() {

        String ids;
        int iosram = -1;

        /* Get the IOSRAM board from NVCI */
        if ((ids = NvciHelper.getString(this, "iosram")) != null) {
          try {
            // Integer.decode accepts decimal, hex (0x) and octal forms. A missing or malformed
            // value gives -1, meaning no tunnel board.
            iosram = Integer.decode(ids.trim()).intValue();
          } catch(NumberFormatException nfe) {
          }
        }
        return iosram;
    }

    public void setIsrmBoard(int board)
        throws  InterruptedException,
                TunnelSwitchFailedException
    {
        // -1 resets the tunnel.
        if (board == -1) {
            domainSram.resetTunnel();
        } else {
            IoSram ioSram = getSram(board);
            if (ioSram == null)
                throw new TunnelSwitchFailedException("Tunnel Switch Failed: "
                                                      +"Invalid IO Board Selected");

            try {
                domainSram.tunnelSwitch(ioSram);
            } catch(CommException e) {
                throw new TunnelSwitchFailedException(e);
            } catch(SramException e) {
                throw new TunnelSwitchFailedException(e);
            }
        }

        // Reached only after a successful switch or reset, so NVCI records only tunnels that took
        // effect; a reset keeps the configured board for the next resume.
        if (board != -1)
            NvciHelper.putObject(this, "iosram", String.valueOf(board));
    }

    /**
     * Set the Nvci Use of post diag level
     * Sometimes nvci must be ignored
     */
    public void setNvciUse(boolean use) {
        useNvci = use;
    }

    public void terminateDomainPost()
        throws InterruptedException
    {
        if(postDomainTester[0] != null)
	{
            logNoticePOST("Interrupting Domain POST....");
            postDomainTester[0].interrupt();
	    try
	    {
		TestBoard.waitForThreads(postDomainTester);
		logNoticePOST("....Domain POST halted");
	    }
	    catch(InterruptedException e)
	    {
		throw e;
	    }
	}
    }

    public synchronized void clearObpPaCache()
	throws SramException, InterruptedException
    {
	if(obpPaCache == null)
	{
	    Comm comm = null;

	    comm = getSramComm(IoSramToc.OBPPHYA);
	    if(comm == null)
		return;

	    obpPaCache = new OBPPhyAddrCache(comm);
	}

        try
        {
            obpPaCache.initialize();
        }
        catch(CommException e)
        {
            throw new SramException("Sram access failed: " + e.toString());
        }
    }

    public synchronized long getObpPA()
	throws SramException, InterruptedException
    {
	long pa = 0;

	// The cache is created lazily. If the OBPPHYA page is not available, the PA is calculated
	// directly and not cached.
	if(obpPaCache == null)
	{
	    Comm comm = null;

	    comm = getSramComm(IoSramToc.OBPPHYA);
	    if(comm == null)
		return domainSram.calculateObpPA();

	    obpPaCache = new OBPPhyAddrCache(comm);
	}

	if(obpPaCache.isValid())
	{
	    pa = obpPaCache.getAddress();
	}
	else
	{
	    pa = domainSram.calculateObpPA();

            // The first valid calculation is stored, and later calls read the cached address until
            // clearObpPaCache re-initialises it.
            obpPaCache.cacheAddress(pa);
	}

	return pa;
    }

    public Comm getSramComm(long page)
        throws InterruptedException
    {
        return domainSram.getSramComm(page);
    }

    private IoSram getSram(int id)
    {
        if (id != -1) {
            // get the io board object
            IoHpu iob =
                (IoHpu)TreeHelper.getInstance("IoHpu", id);

            // make sure the iob is usable and has an sbbc group
            if (iob != null &&
                iob.isUsable() &&
                iob.sbbcGroup != null &&
                iob.sbbcGroup[0] != null) {

                IoSafariGroup sg = (IoSafariGroup)iob.sbbcGroup[0].safariGroup;
                if (sg != null && sg.sram != null) {
                    return sg.sram;
                }
            }
        }
        return null;
    }

    /**
     * The XIR command type is set on up to two command slots per ready, healthy CPU group. The
     * reset bit is then asserted and cleared through one broadcast each.
     */
    public void xirDomain()
    {
	CpuSafariGroup cpuSafariGroups[] =
	    (CpuSafariGroup []) TreeHelper.getTypeArray("CpuSafariGroup", getNode());

	for(int i = 0; i < cpuSafariGroups.length; i++)
	{
	    CpuSafariGroup sg = cpuSafariGroups[i];

	    // skip boards that are not ready or not healthy
	    if(sg.hpu.getState() < Hpu.STANDBY || !sg.hpu.isHealthy())
		continue;

	    XirCmd xir;

	    for(int j = 0; j < 2; j++)
	    {
		try
		{
		    xir = sg.xirCmd[j];
		    if(xir != null)
			xir.xirSetCmdType((byte) 2);
		}
		catch(SramException e)
		{
		    StdIO.println("Domain.xirDomain: " + e);
		}
	    }
	}

	// assert system reset controls
	broadcastSbbcReset(cpuSafariGroups, SbbcAsic.XIR_BCAST_SHIFT, true);
	
	// clear system reset controls
	broadcastSbbcReset(cpuSafariGroups, SbbcAsic.XIR_BCAST_SHIFT, false);
    }

    public void resetRepeaterDomain()
        throws InterruptedException
    {
	ScSbbcAsic sbbcAsic = ScSbbcAsic.getInstance();
	Partition pZero = getPartition();
	int domainIndex = getDomainIndex();

	try
	{
	    // The partition write permit is held across the reset pulse and the per-board cleanup. It
	    // is always dropped, even after an interrupt.
	    pZero.getWritePermit();
	    try
	    {
		sbbcAsic.sendDomainReset(domainIndex);
		Util.sleep(100);
		sbbcAsic.clearDomainReset(domainIndex);
	    }
	    catch(CommException e)
	    {
	        logErrorSCProc(e.getMessage());
	    }

	    L1Hpu[] b = TreeHelper.collectBoards(node, -1);
	    for(int i = 0; i < b.length; i++)
	    {
	        try
	        {
		    if (b[i].readPower())
	                b[i].postDomainResetCleanup();
	        }
	        catch(HpuFailedException e)
	        {
		    // A board whose cleanup fails is marked with test status 5 rather than aborting the
		    // loop.
		    b[i].setTestStatus(TestStates.FAILED_TEST);
	        }
	    }	
	}
	catch(InterruptedException e)
	{
	    throw e;
	}
	finally
	{
	    pZero.dropWritePermit();
	}
    }

    public void resetDomain()
    {
	resetDomain(true);
	Util.sleep(50);
	resetDomain(false);
    }

    public void resetDomain(boolean activate)
    {
	// assert reset controls
	broadcastSbbcReset((SafariGroup []) 
	    TreeHelper.getTypeArray("SafariGroup", getNode()),
	    SbbcAsic.RESET_BCAST_SHIFT, activate);
    }

    public void resetDomainSchizos(boolean activate)
    {
	// assert reset controls
	broadcastSbbcReset((IoSafariGroup []) 
	    TreeHelper.getTypeArray("IoSafariGroup", getNode()),
	    SbbcAsic.RESET_BCAST_SHIFT, activate);
    }

    public void stopStickDomain(boolean activate)
    {
	// assert stopStick controls
        CpuSafariGroup[] cpuSags = (CpuSafariGroup [])TreeHelper.getTypeArray("CpuSafariGroup", getNode());
	broadcastSbbcReset(cpuSags, SbbcAsic.STSTICK_BCAST_SHIFT, activate);
    }

    private void broadcastSbbcReset(SafariGroup []    sgs,
                                    int            reg,
                                    boolean        activate)
    {
	boolean shouldBroadcast = false;
	ScSbbcAsic.getInstance();

	try 
	{
	    // have some sbbcs been updated
	    for(int i = 0; i < sgs.length; i++)
	    {
		// Boards below state 6 or unhealthy are skipped, and if none were updated no broadcast is sent.
		RepeaterHpu hpu = sgs[i].hpu;

		if(hpu.getState() < Hpu.STANDBY || !hpu.isHealthy()) 
		    continue;
 
		// set control register bit to activate reset
		sgs[i].setResetControlBroadcastBit(activate, reg);
		shouldBroadcast = true;
	    }

	    if(!shouldBroadcast) 
		return;

	    // The mask 1 << instance selects this domain's bit within the partition: 1 for instance 0,
	    // 2 for instance 1.
	    ScSbbcAsic.sendBroadcast(
		96,
		getPartition().instance,
		1 << this.instance);
	} catch(FailedHwException e)
	{
	    StdIO.println("Domain.broadcastSbbcReset: " + e);
	}
    }

    /**
     * Message logging methods
     */
    private void logMessage(String msg, int sev, int msgType, boolean printSev, String tag, boolean append)
    {
	Logger.logMessage(this, msg, sev, msgType, printSev, tag, append);
    }

    public void logMessageSC(String msg, int sev, int msgType, boolean printSev, boolean append)
    {
	logMessage(msg, sev, msgType, printSev, "SC", append);
    }

    public void logMessagePOST(String msg, int sev, int msgType, boolean printSev, boolean append)
    {
	logMessage(msg, sev, msgType, printSev, "POST", append);
    }

    public void logMessageOBP(String msg, int sev, int msgType, boolean printSev, boolean append)
    {
	logMessage(msg, sev, msgType, printSev, "OBP", append);
    }

    public void logMessageSC(String msg, int sev, int msgType, boolean printSev)
    {
	logMessage(msg, sev, msgType, printSev, "SC", false);
    }

    public void logMessagePOST(String msg, int sev, int msgType, boolean printSev)
    {
	logMessage(msg, sev, msgType, printSev, "POST", false);
    }

    public void logMessageOBP(String msg, int sev, int msgType, boolean printSev)
    {
	logMessage(msg, sev, msgType, printSev, "OBP", false);
    }


    public void logErrorSC(String msg)
    {
	logErrorSC(msg, Logger.TO_ALL);
    }

    public void logErrorSCiShell(String msg)
    {
	logErrorSC(msg, 6);
	StdIO.println(msg);
    }

    public void logErrorSCProc(String msg)
    {
	logErrorSC(msg, Logger.TO_ALL, true, true);
    }

    public void logErrorSC(String msg, int t)
    {
	logErrorSC(msg, t, true);
    }

    public void logErrorSC(String msg, int t, boolean printSev)
    {
	logErrorSC(msg, t, printSev, false);
    }

    public void logErrorSC(String msg, int t, boolean printSev, boolean append)
    {
	logMessageSC (msg, Logger.LOG_ERR, t, printSev, append);
    }

    public void logErrorPOST(String msg)
    {
	logErrorPOST(msg, Logger.TO_ALL);
    }

    public void logErrorPOSTProc(String msg)
    {
	logErrorPOST(msg, Logger.TO_ALL, true, true);
    }

    public void logErrorPOST(String msg, int t)
    {
	logErrorPOST(msg, t, true);
    }

    public void logErrorPOST(String msg, int t, boolean printSev)
    {
	logErrorPOST(msg, t, true, false);
    }

    public void logErrorPOST(String msg, int t, boolean printSev, boolean append)
    {
	logMessagePOST(msg, Logger.LOG_ERR, t, printSev, append);
    }

    public void logErrorOBP(String msg)
    {
	logErrorOBP(msg, Logger.TO_ALL);
    }

    public void logErrorOBPProc(String msg)
    {
	logErrorOBP(msg, Logger.TO_ALL, true, true);
    }

    public void logErrorOBP(String msg, int t)
    {
	logErrorOBP(msg, t, true);
    }

    public void logErrorOBP(String msg, int t, boolean printSev)
    {
	logErrorOBP(msg, t, true, false);
    }

    public void logErrorOBP(String msg, int t, boolean printSev, boolean append)
    {
	logMessageOBP(msg, Logger.LOG_ERR, t, printSev, append);
    }

    public void logWarningSC(String msg)
    {
	logWarningSC(msg, Logger.TO_ALL);
    }

    public void logWarningSCProc(String msg)
    {
	logErrorSC(msg, Logger.TO_ALL, true, true);
    }

    public void logWarningSC(String msg, int t)
    {
	logWarningSC(msg, t, true);
    }

    public void logWarningSC(String msg, int t, boolean printSev)
    {
	logWarningSC(msg, t, true, false);
    }

    public void logWarningSC(String msg, int t, boolean printSev, boolean append)
    {
	logMessageSC (msg, Logger.LOG_WARNING, t, printSev, append);
    }

    public void logWarningPOST(String msg)
    {
	logWarningPOST(msg, Logger.TO_ALL);
    }

    public void logWarningPOST(String msg, int t)
    {
	logWarningPOST(msg, t, true);
    }

    public void logWarningPOST(String msg, int t, boolean printSev)
    {
	logWarningPOST(msg, t, true, false);
    }

    public void logWarningPOST(String msg, int t, boolean printSev, boolean append)
    {
	logMessagePOST(msg, Logger.LOG_WARNING, t, printSev, append);
    }

    public void logWarningOBP(String msg)
    {
	logWarningOBP(msg, Logger.TO_ALL);
    }

    public void logWarningOBP(String msg, int t)
    {
	logWarningOBP(msg, t, true);
    }

    public void logWarningOBP(String msg, int t, boolean printSev)
    {
	logWarningOBP(msg, t, true, false);
    }

    public void logWarningOBP(String msg, int t, boolean printSev, boolean append)
    {
	logMessageOBP(msg, Logger.LOG_WARNING, t, printSev, append);
    }

    public void logNoticeSC(String msg)
    {
	logNoticeSC(msg, Logger.TO_ALL);
    }

    public void logNoticeSCProc(String msg)
    {
	logErrorSC(msg, Logger.TO_ALL, true, true);
    }

    public void logNoticeSC(String msg, int t)
    {
	logNoticeSC(msg, t, true);
    }

    public void logNoticeSC(String msg, int t, boolean printSev)
    {
	logNoticeSC(msg, t, true, false);
    }

    public void logNoticeSC(String msg, int t, boolean printSev, boolean append)
    {
	logMessageSC (msg, Logger.LOG_NOTICE, t, printSev, append);
    }

    public void logNoticePOST(String msg)
    {
	logNoticePOST(msg, Logger.TO_ALL);
    }

    public void logNoticePOST(String msg, int t)
    {
	logNoticePOST(msg, t, true);
    }

    public void logNoticePOST(String msg, int t, boolean printSev)
    {
	logNoticePOST(msg, t, true, false);
    }

    public void logNoticePOST(String msg, int t, boolean printSev, boolean append)
    {
	logMessagePOST(msg, Logger.LOG_NOTICE, t, printSev, append);
    }

    public void logNoticeOBP(String msg)
    {
	logNoticeOBP(msg, Logger.TO_ALL);
    }

    public void logNoticeOBP(String msg, int t)
    {
	logNoticeOBP(msg, t, true);
    }

    public void logNoticeOBP(String msg, int t, boolean printSev)
    {
	logNoticeOBP(msg, t, true, false);
    }

    public void logNoticeOBP(String msg, int t, boolean printSev, boolean append)
    {
	logMessageOBP(msg, Logger.LOG_NOTICE, t, printSev, append);
    }

    // Console output methods
    public InputOutput getInputOutput()
    {
	return domainConsole.getInputOutput();
    }

    public void print(String s)
    {
	domainConsole.getInputOutput().print(s);
    }

    public void println(String s)
    {
	domainConsole.getInputOutput().println(s);
    }

    /**
     * Returns the domain assigned to the board in the indicated slot,
     * according to the "assigned-list" NVCI variable.
     *
     * @return  <I>null</I> if the given slot is not assigned to a domain.
     */
    public static Domain isAssignedTo(int slot)
    {
        Domain d = null;
	int la[] = NvciHelper.getIntArray("assigned-list");
	// The top bits, shifted right by 28, hold the domain ID from 1 to 4 that getDomain(int)
	// expects. A slot beyond the list gives null.
	if(la != null && slot < la.length)
	    d = getDomain(la[slot] >> WHICH_DOMAIN_SHIFT);
	return d;
    }

    /**
     * Does this domain assignment allow control of this Hpu?
     *
     * @return  true if this domain is allowed to control board in this slot.
     */
    public boolean isControllable(int slot)
    {
        return acl.isAssigned(slot);
    }

    public void postEvent(SysEvent e)
    {
        setChanged();
        notifyObservers(e);
    }

    public  String getDomainNodeName()
    {
        String n = NvciHelper.getString(this, "solaris-node-name");
        if(n == null)
            return "-";

        return n;
    }

    public  void setNodeName(String s)
    {
        NvciHelper.putObject(this, "solaris-node-name", s);
    }

    public  DateFormat getDateFormat()  { return dateFormat; }

    public  Date getTime()
    {
        return TODThread.getTime(this);
    }

    public  void setTime(Date date)
        throws InvalidOperationException
    {
        TODThread.setTime(this, date);
    }

    public  void setPassword(byte[] password)
    {
        NvciHelper.putObject(this, "domain-password", password);
        postEvent(new SysEvent(this, SysEvent.EVENT_DOMAIN, EVENT_PASSWORD));
    }

    public  byte[] getPassword()
    {
        return NvciHelper.getByteArray(this, "domain-password");
    }

    public  void setLogHost(String logHost)
    {
        NvciHelper.putObject(this, "domain-log-host", logHost);
        postEvent(new SysEvent(this, SysEvent.EVENT_DOMAIN, EVENT_LOGHOST));
    }

    public  String getLogHost()
    {
        return NvciHelper.getString(this, "domain-log-host");
    }

    public  String getLogFacility()
    {
        return NvciHelper.getString(this, "domain-log-facility");
    }

    public L1Hpu[] getTestableCpus()
    {
        Vector vGood = new Vector();
        Vector vBad  = new Vector();

	for(int i = 0; i < boardList.size(); i++)
	{
	    L1Hpu hpu = (L1Hpu) boardList.elementAt(i);

	    if(!hpu.isCpu())
		continue;

	    if(hpu.isTestable())
            {
                // Only at diag level 64 is each PROM checked. At any other level, every testable
                // board is accepted.
                if(getDiagLevel() == Dcb.DIAG_DEFAULT)
                {
                    if(getVerbosityLevel() == Dcb.VERB_ERR_MAX &&
                       Keyswitch.isDebugMode())
                        logNoticeSC("checking " + hpu.place);

                    if(hpu.hasGoodProm())
                        vGood.addElement(hpu);
                    else
                        vBad.addElement(hpu);
                }
                else
                    vGood.addElement(hpu);
            }
            else
		vBad.addElement(hpu);
        }

        // Rejected boards are dropped from the domain list, and SRAM is updated as part of that.
        for(int i = 0; i < vBad.size(); i++)
	{
	    L1Hpu hpu = (L1Hpu) vBad.elementAt(i);
	    removeBoard(hpu);
	    logWarningSC(Msg.getMessage("Domain.unusableBoard")
		+" "+hpu.place);
	}

	L1Hpu [] availableCpus = new L1Hpu[vGood.size()];
	vGood.copyInto(availableCpus);

	return availableCpus;
    }

    public L1Hpu[] getTestableIoBoats()
    {
        Vector vGood = new Vector(1);
        Vector vBad  = new Vector(1);

	for(int i = 0; i < boardList.size(); i++)
	{
	    L1Hpu hpu = (L1Hpu) boardList.elementAt(i);

	    if(!hpu.isIoBoat())
		continue;

	    // I/O boards must be exactly at state 6, a stricter test than the CPU path uses.
	    if(hpu.getState() == Hpu.STANDBY && hpu.isTestable())
            {
                if(getDiagLevel() == Dcb.DIAG_DEFAULT)
                {
                    if(getVerbosityLevel() == Dcb.VERB_ERR_MAX &&
                       Keyswitch.isDebugMode())
                        logNoticeSC("checking " + hpu.place);

                    if(hpu.hasGoodProm())
                        vGood.addElement(hpu);
                    else
                        vBad.addElement(hpu);
                }
                else
                    vGood.addElement(hpu);
            }
            else
		vBad.addElement(hpu);
        }

	for(int i = 0; i < vBad.size(); i++)
	{
	    L1Hpu hpu = (L1Hpu) vBad.elementAt(i);

	    try
	    {
		// detach the board from the domain
	        GlobalApi.detachBoard(hpu.slot, true, ssmNode);
	    }
	    catch(HpuFailedException e)
	    {
		logErrorSCProc("Domain.getTestableIoBoats: " + e);
		// A detach failure aborts with null, and any remaining bad boards stay in the list.
		return null;
	    }
	    catch(FailedHwException e)
	    {
		logErrorSCProc("Domain.getTestableIoBoats: " + e);
		return null;
	    }
	    catch(InterruptedException e)
	    {
		logErrorSC("Domain.getTestableIoBoats: " + e);
		return null;
	    }
	    catch(IllegalParameterException e)
	    {
		logErrorSC("Domain.getTestableIoBoats: " + e);
		return null;
	    }

	    removeBoard(hpu);
	    logWarningSC(Msg.getMessage("Domain.unusableBoard")
		+" "+hpu.place);
	}

	L1Hpu [] availableIo = new L1Hpu[vGood.size()];
	vGood.copyInto(availableIo);

	return availableIo;
    }

    public boolean hasGoodActiveList(boolean reportErrors)
    {
	int newErrorCnt        = 0;

	for(int i = 0; i < boardList.size(); i++)
	{
	    L1Hpu hpu = (L1Hpu) boardList.elementAt(i);
                
            if(getVerbosityLevel() == Dcb.VERB_ERR_MAX &&
               Keyswitch.isDebugMode())
                logNoticeSC("checking " + hpu.place);

	    if(!hpu.isUsable())
	    {
		if(reportErrors)
		    logWarningSC("detected changed status: " + hpu.place);
		newErrorCnt++;
		// Stops at the first bad board, so the result is pass or fail, not a count.
		break;
	    }

	    if(hpu.getState() != Hpu.ACTIVE)
	    {
		if(reportErrors)
		    logWarningSC("detected changed state: " + hpu.place);
		newErrorCnt++;
		break;
	    }

	    if(!hpu.hasGoodProm())
	    {
		if(reportErrors)
		    logWarningSC("detected corrupted prom: " + hpu.place);
		newErrorCnt++;
		break;
	    }
        }

	return newErrorCnt == 0;
    }

    public void showBoardList(String head)
    {
	for(int i = 0; i < boardList.size(); i++)
	{
	    L1Hpu hpu = (L1Hpu) boardList.elementAt(i);
	    System.out.println(head + " " + hpu.place + " " +
		L1Hpu.getStateString(hpu.getState()) + " " +
		hpu.getTestString());
	}
    }

    /**
     * This routine checks integrity of an l2 in a board set
     */
    public boolean l2PlaceCheck()
    {
	Chassis chassis = Chassis.getInstance();

	// check all boards in the domain for l2 integrity
	if(!chassis.l2PlaceCheck(getPartition().getInstance()))
	{
	    return false;
	}

	return true;
    }

    /**
     * Retrieve MemSliceInfo object
     */
    public MemSliceInfo getMemSliceInfo(){
        return memSliceInfo;
    }

    /**
     * Read PIS
     */
    public int getPIS()
        throws FailedHwException, CommException, InterruptedException
    {
	return domainSram.getPIS();
    }

    /**
     * Set PIG
     */
    public void setPIG()
        throws FailedHwException, CommException, InterruptedException
    {
	domainSram.setPIG();
    }

    /**
     * Checks whether the domain's error pause is asserted.
     */
    public boolean getErrorPause()
    {
	ScSbbcAsic sbbc = ScSbbcAsic.getInstance();
	int pix = getPartition().instance;
	int six = instance;

	try
	{
	    if(sbbc.getErrorPause(pix, six) != 0)
	    {
		logErrorSC(Msg.getMessage("Domain.paused"));
		haltKeyswitch = true;
		return true;
	    }
	}
	catch(CommException e)
	{
	    logErrorSCProc(e.toString());
	    haltKeyswitch = true;
	    return true;
	}

	return false;
    }

    public SpShell getShell() { return shell; }
    public void setShell(SpShell shell) { this.shell = shell; }

    /**
     * Notify keyswitch visitor that the keyswitch operation has finished.
     */
    public void keyswitchDone()
    {
	// Wakes every thread waiting on keyswitchRdv for the keyswitch to finish.
	synchronized(keyswitchRdv)
	{
	    keyswitchRdv.notifyAll();
	}
    }

    /*
     * Store the post-chs-changed NVCI flag, skipping the write when the
     * value is unchanged.
     */
    public void setPostChsChanged(boolean newState)
    {
	// The current value is read with the global form, but the write is domain-scoped, so a
	// domain-level value that differs from the global one may be skipped.
	Boolean oldState = NvciHelper.getBoolean(
	    "post-chs-changed");

	// skip if no change
	if(oldState != null && oldState.booleanValue() == newState)
	    return;

	NvciHelper.putObject(this, "post-chs-changed", new Boolean(newState));
    }

    public boolean getPostChsChanged()
    {
	Boolean changed = NvciHelper.getBoolean(this,
	    "post-chs-changed");

	if(changed != null)
	    return changed.booleanValue();
	else
	    return false;
    }

    /**
     * A class for enumerating all Domain objects in the system.
     */
    static final class DomainEnumerator
        implements Enumeration
    {
	private static Domain[] domains;
	private int index;

        DomainEnumerator()
        {
            try
            {
		// The array is cached across all enumerators and cleared only by setNode. Domains added to
		// the tree without going through setNode are not seen.
		if(domains == null)
	            domains = (Domain[])TreeHelper.getTypeArray("Domain");
            }
            catch(NullPointerException e)
            {
            }
        }

        public boolean hasMoreElements()
        {
            if(domains == null)
                return false;

            return index < domains.length;
        }

        public Object nextElement()
        {
            // Unlike hasMoreElements, this does not check for a null cache, so it throws
            // NullPointerException when the tree lookup failed.
            if(index < domains.length)
                return domains[index ++];

            throw new NoSuchElementException();
        }

        static void clearCache()
        {
            domains = null;
        }
    }
}
