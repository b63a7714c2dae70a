package sun.serengeti;

import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.security.AccessControlException;

import sun.serengeti.seprom.Descr;
import sun.serengeti.seprom.DeviceDescr;
import sun.serengeti.seprom.FruidInterface;
import sun.serengeti.seprom.PacketDescr;
import sun.serengeti.seprom.SectionDescr;
import sun.serengeti.seprom.SegmentDescr;

/**
 * The FruidServer implements a remote accessable, FRUID interface to the
 * ScApp.
 *
 * @see Chassis
 */
public class FruidServer extends UnicastRemoteObject implements FruidInterface {

    /**
     * Created once and reused, so repeated init() calls bind the same exported object rather than
     * exporting a new one.
     */
    private static          FruidServer     me      = null;
    static final long serialVersionUID = 6250065786869403583L;
    /**
     * Write gate shared by every instance; false by default, so all mutating calls fail until
     * enableAccess(true) is called.
     */
    private static boolean  allowRwAccess = false;

    /**
     * Affects only later calls; a write already past its check is not stopped by turning access
     * off.
     */
    public static void enableAccess(boolean allow) {
        allowRwAccess = allow;
    }

    /**
     *
     *  Construct the FruidServer.
     */
    private FruidServer() throws RemoteException {
    }

    /**
     *
     *  Initialize the FruidServer.
     */
    public static void init() {
        // A RemoteException from exporting the object or from the registry is swallowed without
        // logging, so a failed init is silent.
        try {
            if (me == null) {
                me = new FruidServer();
            }

            // With no registry the exported object stays in me but is not reachable by name.
            Registry registry = ScApp.getRegistry();
            if (registry == null) {
                Chassis.logErrorSC(
                    "FruidServer.init: registry not found");
                return;
            }

            try {
                // bind rather than rebind: a second init while bound logs AlreadyBoundException
                // and leaves the existing binding in place.
                registry.bind("FruidServer", me);
            } catch (AlreadyBoundException e) {
                Chassis.logErrorSC(
                    "FruidServer.init: " + e);
            }

        } catch (RemoteException e) {
            return;
        }
    }

    /**
     *
     *  Shutdown the FruidServer.
     */
    public static void stop() {
        // Only the registry name is removed; the object in me stays exported and is reused by the
        // next init().
        try {
            Registry registry = ScApp.getRegistry();
            if (registry == null) {
                Chassis.logErrorSC(
                    "FruidServer.stop: registry not found");
                return;
            }

            try {
                // Stopping when nothing is bound logs NotBoundException instead of throwing.
                registry.unbind("FruidServer");
            } catch (NotBoundException e) {
                Chassis.logErrorSC(
                    "FruidServer.stop: " + e);
            }
        } catch (RemoteException e) {
            return;
        }
    }

    /**
     *
     *  List the direct children of a specified device, or list the root
     *  object(s) in the tree.
     *
     *  @param      device          A device.
     *  @param      deviceType      A device type.
     *  @return     DeviceDescr[]   The children of device.
     */
    public DeviceDescr[] getChildren(DeviceDescr device, String deviceType)
        throws RemoteException {
        // Only a null type is accepted; any non-null filter is rejected as an illegal argument
        // wrapped in a RemoteException.
        if (deviceType != null) {
            throw new RemoteException("FruidServer.getChildren: ",
                new java.lang.IllegalArgumentException());
        }

        try {
            // A null device asks for the root objects of the tree rather than the children of a
            // device.
            return FruidHelper.getChildren((device == null)
                ? null : device.handle, null);
        } catch (Exception e) {
            throw new RemoteException("FruidServer.getChildren: ", e);
        }
    }

    /**
     *
     *  Obtain information on the specified device.
     *
     *  @param      device          A specific device.
     *  @param      sepromType      The type of SEPROM.
     *  @return     DeviceDescr     A device descriptor.
     */
    public DeviceDescr getDevInfo(DeviceDescr device, String sepromType)
        throws RemoteException {
        // Only a null SEPROM type is accepted, the same as the type check in getChildren.
        if (sepromType != null) {
            throw new RemoteException("FruidServer.getDevInfo: ",
                new java.lang.IllegalArgumentException());
        }

        try {
            // Unlike getChildren, a null device is not allowed here; the NullPointerException is
            // caught and returned as a RemoteException.
            return FruidHelper.getDevInfo(device.handle, null);
        } catch (Exception e) {
            throw new RemoteException("FruidServer.getDevInfo: ", e);
        }
    }

    /**
     *
     *  Read the raw SEPROM data from the device.
     *
     * @param       device          A device.
     * @return      byte[]          The raw SEPROM data.
     */
    public byte[] readRawSeprom(DeviceDescr device)
        throws RemoteException {
        try {
            return FruidHelper.readRawSeprom(device.handle, null);
        } catch (Exception e) {
            throw new RemoteException(
                "FruidServer.readRawSeprom: ", e);
        }
    }

    /**
     *
     *  List the sections on the device.
     *
     * @param       device          A device.
     * @return      SectionDescr[]  The FRU zones of the device.
     */
    public SectionDescr[] getSectionList(DeviceDescr device)
        throws RemoteException {
        try {
            return FruidHelper.getSectionList(device.handle, null);
        } catch (Exception e) {
            throw new RemoteException(
                "FruidServer.getSectionList: ", e);
        }
    }

    /**
     *
     *  List the segments on the specified FRU zone.
     *
     *  @param      section         A section.
     *  @return     SegmentDescr[]  The segments of the section.
     */
    public SegmentDescr[] getSegmentList(SectionDescr section)
        throws RemoteException {
        try {
            return FruidHelper.getSegmentList(section.handle, null);
        } catch (Exception e) {
            throw new RemoteException(
                "FruidServer.getSegmentList: ", e);
        }
    }

    /**
     *
     *  Add a segment to the section.
     *
     *  @param      section         The section.
     *  @param      segment         The segment to be added.
     *  @return     Descr[]         The segment and section added or modified.
     */
    public Descr[] addSegment(SectionDescr section, SegmentDescr segment)
        throws RemoteException {
        try {
            // The access check sits inside the try, so a refusal reaches the client as a
            // RemoteException whose cause is AccessControlException.
            if (!allowRwAccess) {
                throw new AccessControlException("FruidServer.addSegment: ");
            }
            return FruidHelper.addSegment(section.handle, null, segment);
        } catch (Exception e) {
            throw new RemoteException("FruidServer.addSegment: ", e);
        }
    }

    /**
     *
     *  Mark this segment as primary segment.
     *
     *  @param      segment         A segment.
     *  @return     Descr[]         The section and segments modified.
     */
    public Descr[] makeFirstSegment(SegmentDescr segment)
        throws RemoteException {
        try {
            // Write operation: refused unless enableAccess(true) has been called.
            if (!allowRwAccess) {
                throw new AccessControlException("FruidServer.makeFirstSegment: ");
            }
            return FruidHelper.makeFirstSegment(segment.handle, null);
        } catch (Exception e) {
            throw new RemoteException("FruidServer.makeFirstSegment: ", e);
        }
    }

    /**
     *
     *  Delete a segment from the section.
     *
     *  @param      segment         A segment.
     *  @return     SectionDescr    SectionDescr is only returned if no segment
     *                              remains on the section.
     */
    public SectionDescr deleteSegment(SegmentDescr segment)
        throws RemoteException {
        try {
            // Write operation: refused unless enableAccess(true) has been called.
            if (!allowRwAccess) {
                throw new AccessControlException("FruidServer.deleteSegment: ");
            }
            return FruidHelper.deleteSegment(segment.handle, null);
        } catch (Exception e) {
            throw new RemoteException("FruidServer.deleteSegment: ", e);
        }
    }

    /**
     *
     *  Read the raw segment data.
     *
     *  @param      segment         A segment.
     *  @return     byte[]          The raw segment data.
     */
    public byte[] readRawSegment(SegmentDescr segment)
        throws RemoteException {
        try {
            return FruidHelper.readRawSegment(segment.handle, null);
        } catch (Exception e) {
            throw new RemoteException("FruidServer.readRawSegment: ", e);
        }
    }

    /**
     *
     *  Write the raw segment data.
     *
     *  @param      segment         A segment.
     *  @param      segmentData     The new segment data.
     *  @return     SegmentDescr    A segment descriptor.
     */
    public SegmentDescr writeRawSegment(SegmentDescr segment, byte[] segmentData)
        throws RemoteException {
        try {
            // Write operation: refused unless enableAccess(true) has been called.
            if (!allowRwAccess) {
                throw new AccessControlException("FruidServer.writeRawSegment: ");
            }
            return FruidHelper.writeRawSegment(segment.handle, null, segmentData);
        } catch (Exception e) {
            throw new RemoteException("FruidServer.writeRawSegment: ", e);
        }
    }

    /**
     *
     *  List the packets on the specified segment.
     *
     *  @param      segment         A segment.
     *  @return     PacketDescr[]   The packets on this segment.
     */
    public PacketDescr[] getPacketList(SegmentDescr segment)
        throws RemoteException {
        try {
            return FruidHelper.getPacketList(segment.handle, null);
        } catch (Exception e) {
            throw new RemoteException("FruidServer.getPacketList: ", e);
        }
    }

    /**
     *
     *  Read the data on the specified packet.
     *
     *  @param      packet          A packet.
     *  @return     byte[]          The data on this packet.
     */
    public byte[] readPacketData(PacketDescr packet)
        throws RemoteException {
        try {
            return FruidHelper.readPacketData(packet.handle, null);
        } catch (Exception e) {
            throw new RemoteException("FruidServer.readPacketData: ", e);
        }
    }

    /**
     *
     *  Update the data on the specified packet.
     *
     *  @param      packet          A packet.
     *  @param      packetData      The updated data.
     *  @return     PacketDescr     The packet modified.
     */
    public PacketDescr updatePacketData(PacketDescr packet,
                                                byte[] packetData)
        throws RemoteException {
        try {
            // Write operation: refused unless enableAccess(true) has been called.
            if (!allowRwAccess) {
                throw new AccessControlException("FruidServer.updatePacketData: ");
            }
            return FruidHelper.updatePacketData(packet.handle, null, packetData);
        } catch (Exception e) {
            throw new RemoteException("FruidServer.updatePacketData: ", e);
        }
    }

    /**
     *
     *  Add a packet to the specified segment. The segmented descriptor
     *  specifies which segment to add the new packet. The packetOffset
     *  specifies the offset on the segment to place the new packet.
     *
     *  @param      segment         A specific segment.
     *  @param      packetOffset    The offset on the segment to place the new packet.
     *  @param      packetData      The data to be added in this new packet.
     *  @return     Descr[]         The segment and section modified or added.
     */
    public Descr[] addPacket(SegmentDescr segment, long packetOffset,
            byte[] packetData) throws RemoteException {
        try {
            // Write operation: refused unless enableAccess(true) has been called.
            if (!allowRwAccess) {
                throw new AccessControlException("FruidServer.addPacket: ");
            }
            return FruidHelper.addPacket(segment.handle, null,
                packetOffset, packetData);
        } catch (Exception e) {
            throw new RemoteException("FruidServer.addPacket: ", e);
        }
    }

    /**
     *
     *  Delete the specified packet from the segmented.
     *
     *  @param      packet          The packet to be deleted.
     *  @return     SegmentDescr    The segmented packet was deleted from if it
     *                              is not also deleted.
     */
    public SegmentDescr deletePacket(PacketDescr packet)
        throws RemoteException {
        try {
            // Write operation: refused unless enableAccess(true) has been called.
            if (!allowRwAccess) {
                throw new AccessControlException("FruidServer.deletePacket: ");
            }
            return FruidHelper.deletePacket(packet.handle, null);
        } catch (Exception e) {
            throw new RemoteException("FruidServer.deletePacket: ", e);
        }
    }

}
