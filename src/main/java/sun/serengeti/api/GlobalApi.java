/*
 * Static entry points for board, domain, fan, clock, POST, CPU, cPCI, inventory and OBP-property
 * operations. Most methods forward to the invoke method of a same-named class in this package or
 * to a platform class. They drop trailing int arguments such as i, signature or unused that the
 * target does not take. The POST methods differ: testBoards starts one ScThread per powered board
 * and testDomain starts one per domain. Each then hands its threads to TestBoard.waitForThreads
 * before returning. The cPCI methods reach a board's CpciIoSafariGroup through the first entry of
 * its sbbcGroup array.
 */
package sun.serengeti.api;

import java.util.List;

import sun.serengeti.BlackList;
import sun.serengeti.Chassis;
import sun.serengeti.ClockParams;
import sun.serengeti.CommException;
import sun.serengeti.CpciIoHpu;
import sun.serengeti.CpciIoSafariGroup;
import sun.serengeti.CpuSafariGroup;
import sun.serengeti.DoInventory;
import sun.serengeti.Domain;
import sun.serengeti.FailedHwException;
import sun.serengeti.Hpu;
import sun.serengeti.HpuFailedException;
import sun.serengeti.I2cException;
import sun.serengeti.IllegalKeyException;
import sun.serengeti.InvalidOperationException;
import sun.serengeti.IsolatedDomain;
import sun.serengeti.L1Hpu;
import sun.serengeti.NvciHelper;
import sun.serengeti.ObjectNotFoundException;
import sun.serengeti.Pda;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.ScThread;
import sun.serengeti.Spd;
import sun.serengeti.StdIO;
import sun.serengeti.SysBdFlash;
import sun.serengeti.TestStates;
import sun.serengeti.environ.DataPoint;
import sun.serengeti.errors.ScappError;
import sun.serengeti.errors.SoftwareError;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;

/**
 * Every member is static except findAllPlaces, which is the only one that needs an instance.
 */
public class GlobalApi {

    /**
     * homeId is resolved to a Domain here, so AddBoard receives two domains: the one named by
     * homeId and the caller's dom. i is ignored.
     */
    public static void addBoard(int fruId, String homeId, int i, Domain dom)
        throws IllegalKeyException, ScappError
    {
        AddBoard.invoke( fruId, Domain.getDomain(homeId), dom );
    }

    public static void attachBoard(int fruId, boolean power, int i)
        throws FailedHwException, HpuFailedException, InterruptedException
    {
        AttachBoard.invoke( fruId, power );
    }

    public static void clearBlackList(String homeId, int fruId, int bankId, int signature) {
        ClearBlackList.invoke( homeId, fruId, bankId);
    }

    public static void deleteBoard(int fruId, int i, Domain dom) throws IllegalKeyException, SoftwareError, ScappError {
        DeleteBoard.invoke( fruId, dom);
    }

    public static void detachBoard(int fruId, boolean power, int i)
        throws HpuFailedException, FailedHwException, InterruptedException
    {
        DetachBoard.invoke( fruId, power );
    }

    public static BlackList getBlackList( String homeId, int fruId, int bankId, int signature ) {
        return GetBlackList.invoke( homeId, fruId, bankId );
    }

    /**
     * Returns null, not an empty array, when EnvironmentalDB has no readings for the board.
     */
    public static DataPoint[] getBoardEnvironmentals( Hpu hpu, int i ) {
        return GetBoardEnvironmentals.invoke( hpu );
    }

    /**
     * Gathers every board in the named domain's subtree, and returns null when none of them has
     * readings.
     */
    public static DataPoint[] getDomainEnvironmentals( String homeId, int i ) {
        return GetDomainEnvironmentals.invoke( homeId );
    }

    /**
     * GetFanSpeed returns 0 for an unpowered tray without reading hardware. It throws
     * IllegalArgumentException when fanTray is not in the hardware tree.
     */
    public static int getFanSpeed( int fanTray, int i ) throws SoftwareError, FailedHwException {
        return GetFanSpeed.invoke( fanTray );
    }

    /**
     * The status is read while GetFanStatus holds the tray's read permit, which is released in a
     * finally.
     */
    public static int getFanStatus( int fanTray, int i )
        throws SoftwareError, FailedHwException, InterruptedException
    {
        return GetFanStatus.invoke( fanTray );
    }

    /**
     * homeId is used as the type name for the tree search, and the result holds the slot field of
     * each match.
     */
    public static int[] getHpus(String homeId, int i) {
        return GetHpus.invoke(homeId);
    }

    /**
     * GetPostMenu.invoke returns null for all input, so this does too.
     */
    public static PostMenu getPostMenu(String HpuId, int i, int signature) {
        return GetPostMenu.invoke(HpuId, i);
    }

    /**
     * Always null, since GetPostResults.invoke returns null unconditionally.
     */
    public static PostResult getPostResults(String hpuId, int i, int signature) {
        return GetPostResults.invoke( hpuId, i );
    }

    public static Spd[] getSPDs( String homeId, int i ) {
        return GetSpds.invoke( homeId );
    }

    public static Spd getSpd( String homeId, int i, int signature ) {
        return GetSpd.invoke( homeId, i );
    }

    /**
     * Only repeaterId selects the board; homeId and signature are ignored. An id with no
     * RepeaterHpu raises IllegalParameterException.
     */
    public static ClockParams getClockParams( int repeaterId, String homeId, int signature )
        throws HpuFailedException
    {
        return GetClockParams.invoke( repeaterId );
    }

    public static void issuePostCommand( String hpuId, int i, int signature, int unused ) {
        IssuePostCommand.invoke( hpuId, i, signature);
    }

    public static void powerCtlBoard( int fruId, boolean power, boolean libretto, int i )
        throws CommException, InterruptedException, InvalidOperationException, IllegalKeyException
    {
        PowerCtlBoard.invoke( fruId, power, libretto );
    }

    public static void powerCtlDomain( String homeId, boolean power, boolean libretto, int i )
        throws InterruptedException
    {
        PowerCtlDomain.invoke( homeId, power, libretto );
    }

    public static void probeBoard( int fruId, int i ) {
        ProbeBoard.invoke( fruId );
    }

    public static void probeHpus( int fruId, int i ) {
        ProbeHpus.invoke( fruId );
    }

    public static void pruneHpus( int fruId, int i ) {
        PruneHpus.invoke( fruId );
    }

    public static String setBlackList( int addr, int bank, int column, int row, int rank, int dimm,
            int memClass, boolean state, Domain dom )
    {
        return SetBlackList.invoke(addr, bank, column, row, rank, dimm, memClass, state, dom);
    }

    public static void setClockParams( int repeaterfruId, ClockParams scp, String unused_homeId, int i )
        throws HpuFailedException
    {
        SetClockParams.invoke( repeaterfruId, scp );
    }

    public static void setFanSpeed( int fanId, int speed, int i )
        throws FailedHwException, InvalidOperationException, InterruptedException
    {
        SetFanSpeed.invoke( fanId, speed );
    }

    public static void severNode( String homeId ) {
        // this doesn't really work yet
        throw new IllegalArgumentException("not implemented");
    }

    /**
     * This homeId overload drops i and declares no checked exceptions. The Domain overload below
     * forwards i and can throw InterruptedException.
     */
    public static List showBoards( String homeId, boolean verbose, int i ) {
        return ShowBoards.invoke( homeId, verbose );
    }

    public static List showBoards( Domain dom, boolean verbose, int i ) throws InterruptedException
    {
        return ShowBoards.invoke( dom, verbose, i );
    }

    public static List showPlatform() {
        return ShowPlatform.invoke();
    }

    public static List showPlatform(String homeId, int signature) {
        return ShowPlatform.invoke( homeId );
    }

    /**
     * Wraps one address in a one-element array, so a single board takes the same threaded path and
     * wait as testBoards.
     */
    public static void testBoard( int addr, int config, int i, Domain dom ) throws InterruptedException {
        int[] boards = new int[] { addr };
        testBoards( boards, config, i, dom );
    }

    public static void testBoards( int[] addresses, int config, int signature, final Domain dom )
        throws InterruptedException
    {
        // addresses must hold at least one element, since addresses[0] is read unconditionally.
        // Entries for boards skipped below are never filled and stay null.
        ScThread[] postSeq = new ScThread[ addresses.length ];
        // Errors are logged against the domain of the first board.
        L1Hpu l1 = (L1Hpu) TreeHelper.getInstance("L1Hpu", addresses[ 0 ] );
        // If the first address has no L1Hpu, the whole call returns before any thread starts, with
        // only a console message. Example: addresses {5, 7} with no board at 5 tests nothing, even
        // if board 7 exists.
        if (l1 == null) {
            StdIO.println("No such board: " + addresses[ 0 ] );
            return;
        }
        Domain domain = l1.getDomain();
        // When the first board is outside any domain, errors go to the IsolatedDomain singleton.
        if (domain == null)
            domain = IsolatedDomain.getInstance();
        for (int i = 0; i < addresses.length; i++) {
            L1Hpu l1x = (L1Hpu) TreeHelper.getInstance("L1Hpu", addresses[ i ] );
            // These final copies let the anonymous thread below capture this iteration's board,
            // address and mode.
            final L1Hpu hpu = l1x;
            final int address = addresses[ i ];
            final int testMode = config;
            if (l1x == null) {
                // A missing board is logged and skipped, and the loop continues with the remaining
                // addresses.
                domain.logErrorSC( Msg.getMessage("GlobalApi.BoardNotFound") +
                                  addresses[ i ] );
            }
            else if (! l1x.powerState) {
                // An unpowered board is logged by its slot string and gets no thread.
                domain.logErrorSC( Msg.getMessage("share.unexpectedlyNoPower", new Object[] { l1x.getSlotString() } ) );
            } else {
                // Thread names use the array index, not the board address: the second entry of {5,
                // 7} runs as "Board sequencer 1".
                String tn = "Board sequencer " + i;
                postSeq[ i ] = new ScThread( tn ) {
                        public void run() {
                            // Locking the board's testBoardLock makes concurrent testBoards calls
                            // on the same board run POST one after another, while distinct boards
                            // run in parallel.
                            synchronized (hpu.testBoardLock) {
                                // Every Exception is caught and reported on the console or in the
                                // logs, so none escapes run.
                                try {
                                    // dom is the caller's domain, passed through to TestBoard. It
                                    // need not match the first board's domain used for logging.
                                    TestBoard.invoke( address, testMode, dom );
                                } catch(ScappError e) {
                                    StdIO.println( hpu.place + ": " + e.errorString );
                                } catch(InterruptedException ie) {
                                    StdIO.println( hpu.place + ": POST was " + "interrupted" );
                                }    catch (InvalidOperationException e) {
                                    // Unlike the other cases, operation and hardware failures also
                                    // change board state: treatError marks the board NOT_TESTED.
                                    treatError(e);
                                }    catch (HpuFailedException e) {
                                    treatError(e);
                                }   
                                catch (Exception e) {
                                    StdIO.println("GlobalApi.testBoards: " + e );
                                    StdIO.printStackTrace(e);
                                }
                            }
                        }    
                        // Looks up the board's domain when the failure happens, which may differ
                        // from the one picked before the loop, and falls back to IsolatedDomain.
                        // The warning is written to that domain's log and to the chassis log.
                        private void treatError(Exception e) {
                            hpu.setTestStatus( TestStates.NOT_TESTED );
                            Domain domain = hpu.getDomain();
                            if (domain == null)
                                domain = IsolatedDomain.getInstance();
                            domain.logWarningSC(e.toString());
                            Chassis.logWarningSC(e.toString());  
                        }   
                    };
                // Each thread starts as soon as it is built, so earlier boards may already be
                // under test while later addresses are still being checked.
                postSeq[ i ].start();
            }
        }
        // Receives the partly null thread array and the first board's domain; testBoards returns
        // only after this call returns.
        TestBoard.waitForThreads(postSeq, domain);
    }

    public static void testDomain(final String homeId, final int testMode, final int maxBoards,
                                  final int maxCpus, int i )
        throws InterruptedException
    {
        final Domain domain = Domain.getDomain(homeId);

        // The sequencer is stored in the Domain's own postDomainTester array rather than a local
        // one, so it lives in state shared through the Domain object. Only slot 0 is used.
        ScThread[] testers = domain.postDomainTester;
        testers[0] = new ScThread( "Domain sequencer " + homeId ) {
                public void run() {
                    try {
                        TestDomain.invoke( homeId, testMode, maxBoards, maxCpus );
                    } catch(ScappError e) {
                        StdIO.println("Domain " + homeId + ": " +
                                           e.errorString);
                    } catch(InterruptedException ie) {
                        StdIO.println("Domain POST was interrupted");
                        // Only an interrupt sets haltKeyswitch; other failures just print.
                        domain.haltKeyswitch = true;
                    } catch (Exception e) {
                        StdIO.println("GlobalApi.testDomain: " + e);
                        StdIO.printStackTrace(e);
                    }
                }
            };
        testers[0].start();

        TestBoard.waitForThreads(testers, domain);
        // Slot 0 is cleared after the wait returns, so the Domain no longer holds the finished
        // thread.
        testers[0] = null;
    }

    public static void testGlobalDomain(String homeId, boolean b, int i) {
        TestGlobalDomain.invoke( homeId, b );
    }

    public static void pdaUpdate( int fruId, int i) throws ObjectNotFoundException {
        Pda.pdaUpdate( fruId );
    }

    public static void pdaClear( int fruId, int i) throws ObjectNotFoundException {
        Pda.pdaClear( fruId );
    }

    public static void updateEnvironmentals(int i) throws HpuFailedException, FailedHwException {
        UpdateEnvironmentals.invoke();
    }

    //----------------------------------------------------------------------
    public static int startCpu(int cpuId, long mondoAddrHi, long mondoAddrlo) throws FailedHwException,
                                                                                     InterruptedException {
        // Each CPU control call hands its arguments to CpuSafariGroup unchanged and returns its
        // int result as is.
        return CpuSafariGroup.startCpu( cpuId, mondoAddrHi, mondoAddrlo );
    }

    public static int startCpu(int cpuId) throws FailedHwException, InterruptedException {
        return CpuSafariGroup.startCpu( cpuId ); // XXX Should there be an InvalidParameter
    }            

    public static int startCpus(int boardNumber) throws FailedHwException, InterruptedException {
        return CpuSafariGroup.startCpus( boardNumber );
    }

    public static int stopCpu(int cpuId) throws FailedHwException, InterruptedException {
        return CpuSafariGroup.stopCpu( cpuId );
    }

    /**
     * get an OBP property from the NVCI store.
     */
     
    public static String getObpProperty( Domain dom, String property_name ) {
        // Keys are namespaced by an "OBP." prefix: property "boot-device" is read from key
        // "OBP.boot-device".
        return NvciHelper.getString( dom, "OBP." + property_name );
    }

    /**
     * set an OBP property in the NVCI store.
     */        
    public static void setObpProperty( Domain dom, String property_name,  String value ) {

        // Uses the same prefix as getObpProperty, so a value stored here is what that method reads
        // back.
        NvciHelper.putObject( dom, "OBP." + property_name, value );
    }

    /**
     * p1CardNum and serviceProcNumber are not used; addr alone picks the board. The first
     * sbbcGroup entry must hold a CpciIoSafariGroup, or the cast throws ClassCastException.
     */
    public static int getCpciSlotStatus( int p1CardNum, int serviceProcNumber, int addr, int slotNumber )
        throws FailedHwException, I2cException
    {
        L1Hpu l1Hpu = (L1Hpu) TreeHelper.getInstance("L1Hpu", addr);
        CpciIoSafariGroup grp = (CpciIoSafariGroup) l1Hpu.sbbcGroup[0].safariGroup;
        return grp.getCpciSlotStatus( slotNumber );
    }

    public static void setCpciSlotFaultLed( int p1CardNum, int serviceProcNumber,
                                           int addr, int slotNumber, int value ) throws FailedHwException, I2cException
    {
        // Same board lookup and cast as getCpciSlotStatus; only slotNumber and value reach the
        // group.
        L1Hpu l1Hpu = (L1Hpu) TreeHelper.getInstance("L1Hpu", addr);
        CpciIoSafariGroup grp = (CpciIoSafariGroup) l1Hpu.sbbcGroup[0].safariGroup;
        grp.setCpciSlotFaultLed( slotNumber, value );
    }

    public static void setCpciSlotReset( int p1CardNum, int serviceProcNumber,
                                        int addr, int slotNumber, int value )
        throws FailedHwException, I2cException
    {
        L1Hpu l1Hpu = (L1Hpu) TreeHelper.getInstance("L1Hpu", addr);
        CpciIoSafariGroup grp = (CpciIoSafariGroup) l1Hpu.sbbcGroup[0].safariGroup;
        grp.setCpciSlotReset( slotNumber, value );
    }

    public static void setCpciSlotPower( int p1CardNum, int serviceProcNumber,
                                        int addr, int slotNumber, boolean power_up )
        throws HpuFailedException
    {
        L1Hpu l1Hpu = (L1Hpu) TreeHelper.getInstance("L1Hpu", addr);
        CpciIoSafariGroup grp = (CpciIoSafariGroup) l1Hpu.sbbcGroup[0].safariGroup;
        grp.setCpciSlotPower( slotNumber, power_up );
    }

    public static int getSlotCount( int p1CardNum, int serviceProcNumber, int addr )
        throws HpuFailedException, FailedHwException
    {
        // Looks the board up as a CpciIoHpu rather than an L1Hpu, so addr must be registered under
        // that type.
        CpciIoHpu io = (CpciIoHpu) TreeHelper.getInstance("CpciIoHpu", addr);
        CpciIoSafariGroup grp = (CpciIoSafariGroup) io.sbbcGroup[0].safariGroup;
        return grp.getSlotCount();
    }

    public static int getCpciBoatType( int p1CardNum, int serviceProcNumber, int addr )
        throws HpuFailedException, FailedHwException
    {
        L1Hpu l1 = (L1Hpu) TreeHelper.getInstance("L1Hpu", addr);
        // Keeps only the low 8 bits of the full HPU type; a full type of 0x1234 yields 0x34.
        return l1.getFullHpuType() & 0xFF;
    }

    public static int pollCpciBoatNow( int p1CardNum, int serviceProcNumber, int addr,
                                int active_mask, int i ) throws FailedHwException
    {
        L1Hpu l1Hpu = (L1Hpu) TreeHelper.getInstance("L1Hpu", addr);
        CpciIoSafariGroup grp = (CpciIoSafariGroup) l1Hpu.sbbcGroup[0].safariGroup;
        grp.poll( active_mask );
        // Always returns 0, whatever poll did; i is not used.
        return 0;
    }

    public static String[] getBoardInfo(int p1CardNum, int serviceProcNumber, int addr, String homeId)
        throws HpuFailedException, InterruptedException
    {
        // Only addr and homeId reach ShowBoards.getBoard; the card and processor numbers are
        // ignored.
        return ShowBoards.getBoard(addr, homeId);
    }        

    public static List inventory(Domain domain, String what) {
        return DoInventory.inventory(domain, what);
    }

    public static List showMacAddr(String homeId) {
        return DoInventory.showMacAddr(homeId);
    }        

    /**
     * The one instance method of the class; i is ignored.
     */
    public Place[] findAllPlaces(int i) {
        return PlaceHelper.findAllPlaces();
    }

    public static Place findPlace(String s, boolean isNvci, int signature) {
        return PlaceHelper.findPlace( s, isNvci);
    }

    /**
     * Returns null in three cases: no L1Hpu at board, no SysBdFlash under its node, or none whose
     * SBBC group instance equals instanceId.
     */
    public static String[] getPromHeaderInfo(int board, int instanceId) throws FailedHwException {
        L1Hpu l1 = (L1Hpu) TreeHelper.getInstance("L1Hpu", board);
        if (l1  == null)
            return null;
        SysBdFlash[] flash = (SysBdFlash[]) TreeHelper.getTypeArray("SysBdFlash", l1.getNode(), null);
        if (flash == null)
            return null;
        SysBdFlash thisone = null;
        // The loop does not stop at the first match, so if two flashes share instanceId, the later
        // one in the array is used.
        for (int i=0; i<flash.length; i++)
            if (flash[i].sbbcGroup.instance == instanceId)
                thisone = flash[i];
        if (thisone == null)
            return null;
        return thisone.getHeaderInfo();
    }
}
