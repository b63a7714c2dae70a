/*
 * Declares the remote operations a client can run against one domain over Java RMI. These cover
 * power and POST testing of the domain and its boards, environmental readings, OBP properties, CPU
 * start and stop, blacklists and PDA data, slice gathering, board add, attach, detach and delete,
 * and cPCI slot control. Because the interface extends Remote, every method declares
 * RemoteException. Non-remote arguments and results, such as Place, Spd, BlackList and DataPoint
 * arrays, are passed between JVMs by serialization.
 */
package sun.serengeti.api;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

import sun.serengeti.BlackList;
import sun.serengeti.CommException;
import sun.serengeti.Domain;
import sun.serengeti.FailedHwException;
import sun.serengeti.Hpu;
import sun.serengeti.HpuFailedException;
import sun.serengeti.I2cException;
import sun.serengeti.IllegalKeyException;
import sun.serengeti.InvalidOperationException;
import sun.serengeti.NcSliceInfo;
import sun.serengeti.ObjectNotFoundException;
import sun.serengeti.Place;
import sun.serengeti.Spd;
import sun.serengeti.environ.DataPoint;
import sun.serengeti.errors.ScappError;
import sun.serengeti.errors.SoftwareError;

public interface DomainApi extends Remote {
    /**
     * In DomainApiImpl the first flag chooses on or off and the second forces it; both go to
     * PowerCtlDomain along with that object's domain tag.
     */
    void powerCtlDomain(boolean paramBoolean1, boolean paramBoolean2) throws RemoteException, InterruptedException;

    /**
     * The three ints are mode, master board and master processor. The call blocks until the domain
     * sequencer thread ends, and a failed test is recorded on the domain instead of being thrown.
     */
    void testDomain(int paramInt1, int paramInt2, int paramInt3) throws RemoteException, InterruptedException;

    void testBoard(int paramInt1, int paramInt2, Domain paramDomain) throws RemoteException, ScappError, CommException, InvalidOperationException, InterruptedException, HpuFailedException, IllegalKeyException;

    /**
     * Each board in paramArrayOfInt is tested on its own thread, and the call waits for all of
     * them. At most one failure, the first one recorded, is rethrown. The array must hold at least
     * one entry, because its first board is looked up before any thread starts.
     */
    void testBoards(int[] paramArrayOfInt, int paramInt, Domain paramDomain) throws RemoteException, ScappError, CommException, InvalidOperationException, InterruptedException, HpuFailedException, IllegalKeyException;

    void testGlobalDomain(boolean paramBoolean) throws RemoteException;

    void updateAllEnvironmentals() throws RemoteException, HpuFailedException, FailedHwException;

    void updateEnvironmentals() throws RemoteException, HpuFailedException, FailedHwException;

    Place[] findAllPlaces() throws RemoteException;

    Place findPlace(String paramString, boolean paramBoolean) throws RemoteException;

    void slaveEnterObp(long paramLong) throws RemoteException, InterruptedException;

    void severNode() throws RemoteException;

    void setSsmMode(boolean paramBoolean) throws RemoteException, InterruptedException;

    void activateLinks() throws RemoteException, ScappError;

    void updateStripeBits() throws RemoteException;

    void updateRouteMap() throws RemoteException;

    void updateDomainInclusion(NcSliceInfo[] paramArrayOfNcSliceInfo) throws RemoteException;

    int stopCpu(int paramInt) throws RemoteException, FailedHwException, InterruptedException;

    /**
     * The two longs are passed unchanged to CpuSafariGroup.startCpu as break-on-start and
     * break-on-flush values, and its int result is returned as is.
     */
    int startCpu(int paramInt, long paramLong1, long paramLong2) throws RemoteException, FailedHwException, InterruptedException;

    /**
     * The name is stored under an "OBP." prefix, so getObpProperty with the same name reads back
     * what this call wrote.
     */
    void setObpProperty(String paramString1, String paramString2) throws RemoteException;

    String getObpProperty(String paramString) throws RemoteException;

    int[] getHpus(String paramString) throws RemoteException;

    /**
     * In order, the arguments are board, present, selfTest, checkPoint, type, opcode, interval and
     * a set flag; the returned string comes from SetBlackList.
     */
    String setBlackList(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, boolean paramBoolean) throws RemoteException;

    void clearBlackList(String paramString, int paramInt1, int paramInt2) throws RemoteException;

    BlackList getBlackList(String paramString, int paramInt1, int paramInt2) throws RemoteException;

    NcSliceInfo gatherLocalIoSlices() throws RemoteException;

    /**
     * Returns the SLCINFO SRAM bytes of the domain's ISRM board with every 24-byte entry that has
     * no nonzero mcid byte removed. Returns null if that board is not found or belongs to another
     * domain.
     */
    byte[] gatherLocalMemorySlices() throws RemoteException, CommException, IOException;

    PostMenu getPostMenu(int paramInt) throws RemoteException;

    PostResult getPostResults(int paramInt) throws RemoteException;

    void issuePostCommand(int paramInt1, int paramInt2) throws RemoteException;

    DataPoint[] getDomainEnvironmentals() throws RemoteException;

    DataPoint[] getBoardEnvironmentals(Hpu paramHpu) throws RemoteException;

    Spd getSpd(int paramInt) throws RemoteException;

    Spd[] getSPDs() throws RemoteException;

    void addBoard(int paramInt) throws RemoteException, IllegalKeyException, ScappError;
 
    void attachBoard(int paramInt, boolean paramBoolean) throws RemoteException, FailedHwException, HpuFailedException, InterruptedException;

    void powerCtlBoard(int paramInt, boolean paramBoolean1, boolean paramBoolean2) throws RemoteException, CommException, InterruptedException, InvalidOperationException, IllegalKeyException;

    void detachBoard(int paramInt, boolean paramBoolean) throws RemoteException, HpuFailedException, FailedHwException, InterruptedException;

    void deleteBoard(int paramInt) throws RemoteException, IllegalKeyException, SoftwareError, ScappError;

    List showBoards(boolean paramBoolean) throws RemoteException;

    String[] getBoardInfo(int paramInt1, int paramInt2, String paramString) throws RemoteException, InterruptedException;
   
    void probeHpus(int paramInt) throws RemoteException;
    
    void pruneHpus(int paramInt) throws RemoteException;

    void probeBoard(int paramInt) throws RemoteException;
    
    void pdaClear(int paramInt) throws RemoteException, ObjectNotFoundException;

    void pdaUpdate(int paramInt) throws RemoteException, ObjectNotFoundException;
    
    int[][] gatherLocalPda() throws RemoteException;

    /**
     * The cPCI calls take board, hpu and slot in that order. The implementation finds the board
     * node by the hpu number and reaches the slot through its first SBBC group.
     */
    int getCpciMaxSlots(int paramInt1, int paramInt2) throws RemoteException, HpuFailedException, FailedHwException;

    int getCpciSlotStatus(int paramInt1, int paramInt2, int paramInt3) throws RemoteException, I2cException, FailedHwException;

    void setCpciSlotFaultLed(int paramInt1, int paramInt2, int paramInt3, int paramInt4) throws RemoteException, I2cException, FailedHwException;

    void setCpciSlotReset(int paramInt1, int paramInt2, int paramInt3, int paramInt4) throws RemoteException, I2cException, FailedHwException;

    void setCpciSlotPower(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean) throws RemoteException, HpuFailedException;
}
