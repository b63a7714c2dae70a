/*
 * Server side of DomainApi, bound to one Domain when it is built. As a UnicastRemoteObject it is
 * exported for RMI on construction, which is why the constructor declares RemoteException. Most
 * methods delegate to the static invoke of a per-command helper class and pass myDomain's tag, so
 * the helper resolves the domain itself. A few methods go straight to hardware objects found in
 * the tree through TreeHelper. The test methods run sequencers on ScThreads and block until they
 * finish, then turn a thread's failure into either a domain flag or a rethrown exception.
 */
package sun.serengeti.api;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import sun.serengeti.BlackList;
import sun.serengeti.CommException;
import sun.serengeti.CpciIoSafariGroup;
import sun.serengeti.CpuSafariGroup;
import sun.serengeti.Domain;
import sun.serengeti.FailedHwException;
import sun.serengeti.Hpu;
import sun.serengeti.HpuFailedException;
import sun.serengeti.I2cException;
import sun.serengeti.IllegalKeyException;
import sun.serengeti.IllegalParameterException;
import sun.serengeti.InvalidOperationException;
import sun.serengeti.L1Hpu;
import sun.serengeti.NcSliceInfo;
import sun.serengeti.NvciHelper;
import sun.serengeti.ObjectNotFoundException;
import sun.serengeti.Pda;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.ScThread;
import sun.serengeti.Spd;
import sun.serengeti.StdIO;
import sun.serengeti.environ.DataPoint;
import sun.serengeti.errors.ScappError;
import sun.serengeti.errors.SoftwareError;
import sun.serengeti.tree.TreeHelper;

public class DomainApiImpl extends UnicastRemoteObject
        implements DomainApi {

    /**
     * The single domain this object serves. Most tag-based calls below use its tag, but getHpus,
     * clearBlackList and getBlackList take a tag from the caller instead.
     */
    final Domain myDomain;

    /**
     * Package-private, so only classes in sun.serengeti.api can construct one.
     */
    DomainApiImpl(Domain domain) throws RemoteException {
        myDomain = domain;
    }

    public void powerCtlDomain(boolean on, boolean force) throws InterruptedException {
        // Passes the tag rather than the Domain object, leaving PowerCtlDomain to resolve it.
        PowerCtlDomain.invoke(myDomain.getTag(), on, force);
    }

    public void testDomain(int mode, int masterBd, int masterProc) throws InterruptedException {
        // The domain's postDomainTester array is shared state. Slot 0 holds the running domain
        // sequencer, and waitForThreads watches this array.
        ScThread[] threads = myDomain.postDomainTester;

        threads[0] = new ScThread("Domain sequencer " + myDomain.getTag()) {

            public void run() {
                try {
                    TestDomain.invoke(myDomain.getTag(), mode, masterBd, masterProc);
                } catch (HpuFailedException e) {
                    // Each of the three caught failures only sets haltKeyswitch on the domain.
                    // Nothing is rethrown, so the RMI call itself returns normally after a failed
                    // test.
                    myDomain.haltKeyswitch = true;
                } catch (IOException e) {
                    myDomain.haltKeyswitch = true;
                } catch (InterruptedException e) {
                    myDomain.haltKeyswitch = true;
                }
            }
        };
        threads[0].start();

        // Block until the sequencer thread has finished
        TestBoard.waitForThreads(threads, myDomain);
        // Clearing slot 0 after the wait means the array holds a thread only while a test is in
        // progress.
        threads[0] = null;
    }

    public void testBoard(int bd, int mode, Domain domain)
            throws ScappError, CommException, InvalidOperationException, InterruptedException, HpuFailedException, IllegalKeyException {
        // Wraps the single board in a one-element array so that one-board and many-board tests
        // share the same threading and error handling.
        int bds[] = new int[1];
        bds[0] = bd;
        testBoards(bds, mode, domain);
    }

    public void testBoards(int[] bds, final int mode, final Domain domain)
            throws ScappError, CommException, InvalidOperationException, InterruptedException, HpuFailedException, IllegalKeyException {
        final int[] boards = bds;
        // One thread per board, with indices matching bds.
        ScThread applicationThreads[] = new ScThread[boards.length];

        // Only the first board is looked up, and its domain is the one waitForThreads is given for
        // all threads. An empty bds throws ArrayIndexOutOfBoundsException here. An unknown first
        // board is printed to StdIO, and the method returns without testing any board.
        L1Hpu bdNode = (L1Hpu) TreeHelper.getInstance("L1Hpu", boards[0]);
        if (bdNode == null) {
            StdIO.println("No such board: " + boards[0]);
            return;
        }
        Domain tmpDomain = bdNode.getDomain();
        // Shared by all board threads. compareAndSet from null keeps only the first failure: if
        // boards 2 and 5 both fail, whichever thread records first wins, and the other exception
        // is dropped.
        final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();

        for (int i = 0; i < boards.length; i++) {
            final int bd = boards[i];
            // Each thread captures its own bd, while mode and domain are the same for every
            // thread.
            applicationThreads[i] = new ScThread("Board sequencer " + i) {

                public void run() {
                    try {
                        TestBoard.invoke(bd, mode, domain);
                    } catch (InterruptedException ie) {
                        // An interrupted board thread just ends without recording a failure.
                        return;
                    } catch (IllegalKeyException | HpuFailedException | InvalidOperationException | CommException e) {
                        failure.compareAndSet(null, e);
                    }
                }
            };
            applicationThreads[i].start();
        }

        /*
         ** Block until all board sequencer threads have finished
         */
        TestBoard.waitForThreads(applicationThreads, tmpDomain);
        // Rethrows the recorded failure with its checked type restored. If no thread failed, f is
        // null, every instanceof test is false and the method returns normally.
        Throwable f = failure.get();
        if (f instanceof IllegalKeyException) throw (IllegalKeyException) f;
        if (f instanceof HpuFailedException) throw (HpuFailedException) f;
        if (f instanceof InvalidOperationException) throw (InvalidOperationException) f;
        if (f instanceof CommException) throw (CommException) f;
    }

    public void testGlobalDomain(boolean enable) {
        TestGlobalDomain.invoke(myDomain.getTag(), enable);
    }

    /**
     * Neither environmental update passes this domain. Both are static UpdateEnvironmentals calls:
     * updateAll here and invoke below.
     */
    public void updateAllEnvironmentals() throws HpuFailedException, FailedHwException {
        UpdateEnvironmentals.updateAll();
    }

    public void updateEnvironmentals() throws HpuFailedException, FailedHwException {
        UpdateEnvironmentals.invoke();
    }

    public Place[] findAllPlaces() {
        return (PlaceHelper.findAllPlaces());
    }

    public Place findPlace(String name, boolean usePcd) {
        return (PlaceHelper.findPlace(name, usePcd));
    }

    public void slaveEnterObp(long initParameter) throws InterruptedException {
        SlaveEnterObp.invoke(myDomain.getTag(), initParameter);
    }

    public void severNode() {
        throw new IllegalArgumentException("not implemented");
    }

    public void setSsmMode(boolean boot) throws InterruptedException {
        SetSsmMode.invoke(myDomain.getTag(), boot);
    }

    public void activateLinks() throws ScappError {
        ActivateLinks.invoke(myDomain.getTag());
    }

    public void updateStripeBits() {
        UpdateStripeBits.invoke(myDomain.getTag());
    }

    public void updateRouteMap() {
        UpdateRouteMap.invoke(myDomain.getTag());
    }

    public void updateDomainInclusion(NcSliceInfo[] slices) {
        UpdateDomainInclusion.invoke(myDomain.getTag(), slices);
    }

    public int stopCpu(int cpu) throws FailedHwException, InterruptedException {
        // CPU stop and start go straight to static CpuSafariGroup methods keyed only by the cpu
        // number, independent of myDomain.
        return CpuSafariGroup.stopCpu(cpu);
    }

    public int startCpu(int cpu, long breakOnStart, long breakOnFlush) throws FailedHwException, InterruptedException {
        return CpuSafariGroup.startCpu(cpu, breakOnStart, breakOnFlush);
    }

    public void setObpProperty(String name, String value) {
        // Stores the value under the name with "OBP." in front. For example, "boot-device" becomes
        // the key "OBP.boot-device" for this domain, which is the same key getObpProperty reads.
        NvciHelper.putObject(myDomain, "OBP." + name, value);
    }

    public String getObpProperty(String name) {
        return (NvciHelper.getString(myDomain, "OBP." + name));
    }

    public int[] getHpus(String domainTag) {
        return GetHpus.invoke(domainTag);
    }

    public String setBlackList(int board, int present, int selfTest, int checkPoint, int type, int opcode, int interval, boolean set) {
        // Unlike clearBlackList and getBlackList, which take a domain tag, setting a blacklist
        // entry always acts on this object's domain, passed as the last argument.
        return SetBlackList.invoke(board, present, selfTest, checkPoint, type, opcode, interval, set, myDomain);
    }

    public void clearBlackList(String domainTag, int board, int checkPoint) {
        ClearBlackList.invoke(domainTag, board, checkPoint);
    }

    public BlackList getBlackList(String domainTag, int board, int checkPoint) {
        return (GetBlackList.invoke(domainTag, board, checkPoint));
    }

    public NcSliceInfo gatherLocalIoSlices() {
        return GatherLocalIoSlices.invoke(myDomain.getTag());
    }

    public byte[] gatherLocalMemorySlices() throws IOException, CommException {
        return GatherLocalMemorySlices.invoke(myDomain.getTag());
    }

    public PostMenu getPostMenu(int board) {
        return (GetPostMenu.invoke(myDomain.getTag(), board));
    }

    public PostResult getPostResults(int board) {
        return (GetPostResults.invoke(myDomain.getTag(), board));
    }

    public void issuePostCommand(int board, int command) {
        IssuePostCommand.invoke(myDomain.getTag(), board, command);
    }

    public DataPoint[] getDomainEnvironmentals() {
        return GetDomainEnvironmentals.invoke(myDomain.getTag());
    }

    public DataPoint[] getBoardEnvironmentals(Hpu bdNode) {
        return GetBoardEnvironmentals.invoke(bdNode);
    }

    public Spd getSpd(int domain) {
        return (GetSpd.invoke(myDomain.getTag(), domain));
    }

    public Spd[] getSPDs() {
        return (GetSpds.invoke(myDomain.getTag()));
    }

    public void addBoard(int board) throws IllegalKeyException, ScappError {
        AddBoard.invoke(board, myDomain, null);
    }
    
    public void deleteBoard(int board) throws IllegalKeyException, SoftwareError, ScappError {
        DeleteBoard.invoke(board, myDomain);
    }    

    public void powerCtlBoard(int board, boolean verbose, boolean estar) throws CommException, InterruptedException, InvalidOperationException, IllegalKeyException {
        PowerCtlBoard.invoke(board, verbose, estar);
    }

    public void attachBoard(int board, boolean estar) throws FailedHwException, HpuFailedException, InterruptedException,
            IllegalParameterException {
        AttachBoard.invoke(board, estar);
    }

    public void detachBoard(int board, boolean estar) throws HpuFailedException, FailedHwException, InterruptedException {
        DetachBoard.invoke(board, estar);
    }

    public List showBoards(boolean verbose) {
        return (ShowBoards.invoke(myDomain.getTag(), verbose));
    }

    public String[] getBoardInfo(int board, int pce, String label) throws InterruptedException {
        return (ShowBoards.getBoard(pce, label));
    }
    
    public void probeHpus(int boardNumber) {
        ProbeHpus.invoke(boardNumber);
    }
    
    public void pruneHpus(int boardNumber) {
        PruneHpus.invoke(boardNumber);
    }

    public int getCpciMaxSlots(int board, int hpu) throws HpuFailedException, FailedHwException {
        CpciIoSafariGroup ioSafgroup;
        // Looks up the L1Hpu by the hpu argument. The cast below requires that board's first SBBC
        // group to carry a CpciIoSafariGroup, otherwise it throws ClassCastException.
        L1Hpu bdNode = (L1Hpu) TreeHelper.getInstance("L1Hpu", hpu);

        ioSafgroup = (CpciIoSafariGroup) bdNode.sbbcGroup[0].safariGroup;
        // The slot count is cpciEpld.getBoatSize() of that group.
        return ((ioSafgroup.cpciEpld).getBoatSize());
    }

    public int getCpciSlotStatus(int board, int hpu, int slot) throws I2cException, FailedHwException {
        CpciIoSafariGroup ioSafgroup;
        L1Hpu bdNode = (L1Hpu) TreeHelper.getInstance("L1Hpu", hpu);

        ioSafgroup = (CpciIoSafariGroup) bdNode.sbbcGroup[0].safariGroup;
        // The slot methods below repeat the same lookup and pass slot, and the on value where
        // given, unchanged to the group.
        return (ioSafgroup.getCpciSlotStatus(slot));
    }

    public void setCpciSlotFaultLed(int board, int hpu, int slot, int on) throws FailedHwException, I2cException {
        CpciIoSafariGroup ioSafgroup;
        L1Hpu bdNode = (L1Hpu) TreeHelper.getInstance("L1Hpu", hpu);

        ioSafgroup = (CpciIoSafariGroup) bdNode.sbbcGroup[0].safariGroup;
        ioSafgroup.setCpciSlotFaultLed(slot, on);
    }

    public void setCpciSlotReset(int board, int hpu, int slot, int on) throws FailedHwException, I2cException {
        CpciIoSafariGroup ioSafgroup;
        L1Hpu bdNode = (L1Hpu) TreeHelper.getInstance("L1Hpu", hpu);

        ioSafgroup = (CpciIoSafariGroup) bdNode.sbbcGroup[0].safariGroup;
        ioSafgroup.setCpciSlotReset(slot, on);
    }

    public void setCpciSlotPower(int board, int hpu, int slot, boolean on) throws HpuFailedException {
        CpciIoSafariGroup ioSafgroup;
        L1Hpu bdNode = (L1Hpu) TreeHelper.getInstance("L1Hpu", hpu);

        ioSafgroup = (CpciIoSafariGroup) bdNode.sbbcGroup[0].safariGroup;
        ioSafgroup.setCpciSlotPower(slot, on);
    }
    
    public void probeBoard(int boardNumber) {
        ProbeBoard.invoke(boardNumber);
    }
    
    public void pdaClear(int hpu) throws ObjectNotFoundException {
        Pda.pdaClear(hpu);
    }
    
    public void pdaUpdate(int hpu) throws ObjectNotFoundException {
        Pda.pdaUpdate(hpu);
    }
    
    public int[][] gatherLocalPda() {
        return GatherLocalPda.invoke(myDomain.getTag());
    }
}
