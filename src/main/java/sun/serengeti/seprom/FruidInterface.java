// Remote interface of the FRU-ID server, bound in the RMI registry as "FruidServer": browse the
// FRU tree and read and write SEPROM sections, segments and packets by descriptor.
package sun.serengeti.seprom;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Every call can fail with RemoteException. Descr and its subclasses are Serializable and not
 * Remote, so RMI sends each descriptor across as a copy, and the server finds the object by the
 * handle that copy carries.
 */
public interface FruidInterface extends Remote {
    DeviceDescr[] getChildren(DeviceDescr device, String deviceType) throws RemoteException;

    DeviceDescr getDevInfo(DeviceDescr device, String sepromType) throws RemoteException;

    byte[] readRawSeprom(DeviceDescr device) throws RemoteException;

    SectionDescr[] getSectionList(DeviceDescr device) throws RemoteException;

    SegmentDescr[] getSegmentList(SectionDescr section) throws RemoteException;

    Descr[] addSegment(SectionDescr section, SegmentDescr segment) throws RemoteException;

    Descr[] makeFirstSegment(SegmentDescr segment) throws RemoteException;

    SectionDescr deleteSegment(SegmentDescr segment) throws RemoteException;

    byte[] readRawSegment(SegmentDescr segment) throws RemoteException;

    /**
     * Calls that change a segment or packet return a descriptor; the caller's own copy is left as
     * it was, because it was passed by value.
     */
    SegmentDescr writeRawSegment(SegmentDescr segment, byte[] segmentData) throws RemoteException;

    PacketDescr[] getPacketList(SegmentDescr segment) throws RemoteException;

    byte[] readPacketData(PacketDescr packet) throws RemoteException;

    PacketDescr updatePacketData(PacketDescr packet, byte[] packetData) throws RemoteException;

    Descr[] addPacket(SegmentDescr segment, long packetOffset, byte[] packetData)
        throws RemoteException;

    SegmentDescr deletePacket(PacketDescr packet) throws RemoteException;
}
