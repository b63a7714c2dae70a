/*
 * Exposes the FRU-ID seproms of the chassis through integer handles: the device tree (domain,
 * places, seprom FRUs), then sections, segments and packets within one seprom. Every call first
 * resolves its handle through HandleOps, scoped by the caller's domain. Read calls take the
 * seprom's sepLock and return descriptors or bytes. Write calls run in a fixed order: take the
 * HPU's seprom update permit, check board power, lock sepLock, change the in-memory section,
 * segment or record, then write it to the device, invalidating the seprom cache if that write
 * fails. The static userRole flag is shared by all calls and decides whether segment protection
 * bits and the raw-seprom ban apply.
 */
package sun.serengeti;

import java.security.AccessControlException;
import java.util.Enumeration;
import java.util.Vector;

import sun.serengeti.seprom.Descr;
import sun.serengeti.seprom.DeviceDescr;
import sun.serengeti.seprom.DeviceErrorException;
import sun.serengeti.seprom.DeviceFullException;
import sun.serengeti.seprom.FruidSection;
import sun.serengeti.seprom.HandleOps;
import sun.serengeti.seprom.HashedObject;
import sun.serengeti.seprom.PacketDescr;
import sun.serengeti.seprom.SectionDescr;
import sun.serengeti.seprom.SegmentDescr;
import sun.serengeti.seprom.Seprom;
import sun.serengeti.seprom.SepromContainer;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.SepromSection;
import sun.serengeti.seprom.SepromSegment;
import sun.serengeti.seprom.records.Factory;
import sun.serengeti.seprom.records.SepromRecord;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.tree.TreePrune;

/**
 * All members are static; the only state is userRole, so every caller in the JVM sees the same
 * role.
 */
public class FruidHelper {

    /**
     * While true, readRawSeprom is refused and each segment or packet operation requires its
     * protection bit in segProt(). The value is also handed to SepromSection.addSegment and
     * makeFirstSeg, which apply their own rules.
     */
    private static boolean userRole;

    static {
        // The default is the restricted user role; manufacturing mode, read once when the class
        // loads, starts unrestricted.
        userRole = true;
        if (ScApp.isManufacturingMode()) {
            userRole = false;
        }
    }

    /**
     * Changes the role for every later call from any thread. Later changes to the manufacturing
     * mode are not seen; only this method moves the flag after class load.
     */
    public static void enableRole(boolean flag) {
        userRole = flag;
    }

    /**
     * A null handle with a non-null domain returns just the domain node. A null handle with a null
     * domain, or a domain node as parent, returns every place the domain may access. A place
     * returns its single seprom device or nothing. A FRU node returns the places of the FRUs
     * directly below it in the FRU hierarchy.
     */
    public static DeviceDescr[] getChildren(Integer handle, Domain domain)
        throws  ObjectNotFoundException
    {
        // Exactly one of the four branches below sets result, or the last one throws.
        DeviceDescr[] result;

        // Special case to get the domain node.
        if ((handle == null) && (domain != null)) {
            // Reports the domain's own tree node, with no parent, as the single entry.
            result = new DeviceDescr[1];
            result[0] = (DeviceDescr)
                domain.node.getDescr(null);
            return result;
        }

        // A null handle skips the lookup entirely. This makes dev null, so the place-list branch
        // runs with the given domain, which may itself be null.
        HandleOps dev = (handle == null) ? null : HandleOps.lookupHandle(handle, domain);

        // Both a missing parent and a domain node as parent list the chassis places the domain can
        // access.
        if ((dev == null) || (dev instanceof TreeNode && (((TreeNode) dev).getUserObject() instanceof Domain))) {
            Place[] places = Chassis.getInstance().getPlaceList();
            Vector<Place> vect = new Vector<Place>();
            for (int i = 0; i < places.length; i++) {
                // Places the domain may not access are dropped; the array is filled in a second
                // pass, so its length equals the number kept, e.g. 3 of 5 places gives a 3-element
                // result.
                if (HandleOps.checkDevAccess(places[i], domain))
                    vect.addElement(places[i]);
            }
            result = new DeviceDescr[vect.size()];
            int i = 0;
            for (Enumeration e = vect.elements(); e.hasMoreElements(); ) {
                Place place = (Place)e.nextElement();
                // Every place reported here is cast to HpuPlace, and its descriptor is built with
                // no parent.
                result[i++] = (DeviceDescr)
                    ((HpuPlace)place).getDescr(null);
            }
        } else if (dev instanceof Place) {
            // The parent handle specifies a place.
            Place place = (Place) dev;
            SepromOps ops = null;
            // A place without seprom power reports no child, even if a DIMM or HPU is present.
            if (place.hasSepromPower()) {
                // A local place exposes its dimm and a global place its HPU; either one acts as
                // the SepromOps for the place.
                if (place instanceof LocalI2cPlace) {
                    ops = ((LocalI2cPlace) place).dimm;
                } else if (place instanceof GlobalI2cPlace) {
                    ops = place.getHpu();
                } else {
                    // An unrecognised place type is only logged; ops stays null and the caller
                    // gets an empty array, not an exception.
                    Chassis.logErrorSC("FruidHelper.getChildren: unknown place type " +
                                       place.getClass());
                }
            }
            if (ops == null) {
                result = new DeviceDescr[0];
            } else {
                result = new DeviceDescr[1];
                // The descriptor is built relative to the place, whether global or local.
                result[0] = (DeviceDescr) ops.node.getDescr((GlobalI2cPlace) place);
            }
        } else if (dev instanceof TreeNode) {
            // The parent handle specifies a device module.
            final TreeNode parent = (TreeNode) dev;
            // Only a tree node whose user object is a SepromOps, that is a FRU with a seprom, can
            // have FRU children.
            if (!(parent.getUserObject() instanceof SepromOps)) {
                // Non-fruid devices have no children.
                result = new DeviceDescr[0];
            } else {
                // Return the places of the FRUs whose nearest FRU ancestor is the parent.
                TreePrune prune = new TreePrune() {
                        // Keeps a SepromOps only if it is not the parent and its nearest SepromOps
                        // ancestor, searched from its tree parent upward, is the parent. Example:
                        // parent P holds FRU A, and A holds FRU B; A is kept because A's nearest
                        // FRU ancestor is P, while B is dropped because its nearest FRU ancestor
                        // is A.
                        public boolean keep(Object obj) {
                            if (!(obj instanceof SepromOps))
                                return false;
                            
                            TreeNode node = ((SepromOps)obj).node;
                            if (node == parent)
                                return false;
                            if (node.getParent().getAncestor(SepromOps.class) != parent) {
                                return false;
                            }

                            return true;
                        }
                    };
                // Collects every SepromOps below the parent that survives the prune above.
                SepromOps[] list = (SepromOps[])
                    TreeHelper.getTypeArray(SepromOps.class.getName(), parent, prune);
                if (list.length == 0) {
                    result = new DeviceDescr[0];
                } else {
                    result = new DeviceDescr[list.length];
                    for (int i = 0, j = 0; i < list.length; i++) {
                        SepromOps ops = list[i];
                        // Each child is described by its place, as an HpuPlace, with the parent
                        // node as the descriptor's parent.
                        result[j++] = (DeviceDescr) ((HpuPlace) ops.place).getDescr(parent);
                    }
                }
            }
        } else {
            // Reached only when lookup returned an object of none of the handled kinds; since dev
            // is not null here, handle was not null either.
            throw new ObjectNotFoundException("FruidHelper.getChildren: bad handle " + Format.padx(handle.intValue()));
        }
        return result;
    }

    /**
     * Places and tree devices are resolved in two different ways. A place is found by the
     * domain-free lookupHandle, so access to it is checked explicitly. Anything else goes through
     * lookupDevice with the domain, and its descriptor is built relative to its tree parent.
     */
    public static DeviceDescr getDevInfo(Integer handle, Domain domain)
        throws  ObjectNotFoundException
    {
        DeviceDescr dev;
        // This lookup takes no domain, which is why the place branch calls checkDevAccess itself.
        Object obj = HandleOps.lookupHandle(handle);
        if (obj instanceof Place) {
            if (!HandleOps.checkDevAccess((Place) obj, domain)) {
                throw new ObjectNotFoundException("FruidHelper.getDevInfo: inaccessible handle " +
                                                  Format.padx(handle.intValue()));
            }
            dev = (DeviceDescr) ((HpuPlace) obj).getDescr(null);
        } else {
            TreeNode node = HandleOps.lookupDevice(handle, domain);
            dev = (DeviceDescr) node.getDescr(node.getParent());
        }
        return dev;
    }

    public static byte[] readRawSeprom(Integer handle,
                                       Domain domain
                                       )
        throws ObjectNotFoundException
        {
        // Resolves the FRU first, so a bad handle fails with ObjectNotFoundException even under
        // the user role.
        SepromOps sepOps = HandleOps.lookupFru(handle, domain);
        synchronized(sepOps.sepLock) {
            Seprom sep = sepOps.seprom;
            
            // Raw whole-seprom reads are refused outright for the user role; no segment bit can
            // allow them.
            if (userRole == true) {
                throw new AccessControlException("FruidHelper.readRawSeprom: operation not allowed");
            }
            try {
                // Reads the entire seprom, from offset 0 for getSepromSize() bytes. An I2C failure
                // yields null rather than an exception, so callers must check for null.
                return sep.getSepromBytes(0,sep.getSepromSize());
            } catch (I2cException x) {
                return null;
            }
        }
    }

    /**
     * Counts the physical sections reported by getPhysSections, under the seprom lock; no sections
     * (null) counts as 0.
     */
    public static int getNumSections(Integer handle,
                                     Domain domain
                                     )
        throws ObjectNotFoundException
        {
        SepromOps sepOps = HandleOps.lookupFru(handle, domain);
        synchronized(sepOps.sepLock) {
            FruidSection[] secOffsets = sepOps.getPhysSections();

            /*
             * TBD: Throw an exception?
             */
            if (secOffsets == null) {
                return 0;
            }

            return secOffsets.length;
        }
    }

    /**
     * Builds one descriptor per physical section, in the order getPhysSections returns them. Each
     * section is matched in the container by its offset, and its descriptor is made relative to
     * the seprom's tree node.
     */
    public static SectionDescr[] getSectionList(Integer handle,
                                                Domain domain
                                                )
        throws ObjectNotFoundException
        {
        SectionDescr[] secHandles = null;
        SepromOps sepOps = HandleOps.lookupFru(handle, domain);
        synchronized(sepOps.sepLock) {
            FruidSection[] secOffsets = sepOps.getPhysSections();

            /*
             * Build an array of section handles.
             * If there are no sections, use a zero-length array.
             */

            secHandles = new SectionDescr[(secOffsets == null)? 0 : secOffsets.length];
            SepromContainer container = sepOps.getContainer();

            for (int i=0; i< secHandles.length; i++) {
                secHandles[i] = (SectionDescr) container.findSection(secOffsets[i].offset).getDescr(sepOps.node);
            }
            return secHandles; 
        }
        
        
    }

    public static int getNumSegments(Integer handle,
                                     Domain domain
                                     )
        throws ObjectNotFoundException
    {

        HashedObject section = HandleOps.lookupSection(handle, domain);
        SepromSection sectionObj = (SepromSection) section.userObj;

        // The section's table parent is the seprom's tree node; its user object is the SepromOps
        // whose sepLock serialises access.
        SepromOps sepOps = (SepromOps) ((TreeNode) section.parent).getUserObject();
        
        // Synchronized access to protect against concurrent access to the seprom.
        synchronized(sepOps.sepLock) {
            // No role or protection check applies to counting or listing segments.
            return sectionObj.getNumOfSegments();
        }
    }

    public static SegmentDescr[] getSegmentList(Integer handle,
                                                Domain domain
                                                )
        throws ObjectNotFoundException
    {
        HashedObject section = HandleOps.lookupSection(handle, domain);
        SepromSection sectionObj = (SepromSection) section.userObj;

        SepromOps sepOps = (SepromOps) ((TreeNode) section.parent).getUserObject();
        
        synchronized(sepOps.sepLock) {
            // Segment descriptors are made relative to the seprom's tree node, as in every other
            // call here.
            return sectionObj.getSegmentList(sepOps.node);
        }
    }

    /**
     * Unlike the other segment writers, no protection bit is checked here; userRole is passed into
     * section.addSegment, which applies its own rule. The new segment is added to the in-memory
     * section and the whole section is written back.
     */
    public static Descr[] addSegment(Integer handle,
                                                Domain domain,
                                                SegmentDescr segmentDescr
                                                )
        throws ObjectNotFoundException,
               DeviceFullException,
               IllegalArgumentException,
               sun.serengeti.seprom.SepromException,
               sun.serengeti.seprom.DeviceErrorException,
               sun.serengeti.errors.UnsupportedOperationException,
               InterruptedException
    {
        SepromSection   section = null;
        SepromOps       sepOps  = null;
        Hpu             hpu     = null;

        HashedObject  table        = HandleOps.lookupSection(handle, domain);
        section = (SepromSection) table.userObj;
        sepOps = (SepromOps) ((TreeNode) table.parent).getUserObject();
        // A handle whose tree node has lost its SepromOps, or whose place has no HPU, is reported
        // as stale.
        if(sepOps!=null) {
            hpu = sepOps.place.getHpu();
        }

        if ((sepOps == null) || (hpu == null)) {
            throw new ObjectNotFoundException("stale handle: " + Format.padx(handle.intValue()));
        }
        
        try{
            // The permit is taken before the power check. The finally below drops it on every exit
            // path, including the power failure and any write error.
            hpu.getSepromUpdatePermit();
            if(!hpu.isBoardOn()) {
                throw new SepromException(hpu.place+" is not powered on");
            }
            synchronized(sepOps.sepLock) {
                // The new segment is built only from the caller's descriptor fields: offset,
                // length, protection and name.
                SepromSegment seg = new SepromSegment(segmentDescr.segOffset,
                                                      segmentDescr.segLength,
                                                      segmentDescr.segProt,
                                                      segmentDescr.segName);
                // The segment is added in memory before the device write. A failed write therefore
                // leaves memory ahead of the device, and that is why the cache is invalidated in
                // the catch.
                section.addSegment(seg,true,userRole);
                try{
                    section.writeSection();
                    // Returns the new segment's descriptor first and the updated section's
                    // descriptor second.
                    Descr[] descrs = {seg.getDescr(sepOps.node),section.getDescr(sepOps.node)};
                    return descrs; 
                } catch (DeviceErrorException e) {
                    sepOps.invalidateSepromCache();
                    throw e;
                }
            }
        }finally{
            hpu.dropSepromUpdatePermit();
        }
    }
                                              
    /**
     * Deleting a segment needs bit 0x1000 under the user role, the same bit makeFirstSegment
     * tests. The segment is removed from its owning section and the section is rewritten.
     */
    public static SectionDescr deleteSegment(   Integer handle,
                                                Domain domain
                                                )
        throws  ObjectNotFoundException, 
                sun.serengeti.seprom.SepromException,
                sun.serengeti.seprom.DeviceErrorException,
                InterruptedException
    {
        SepromSection   section = null;
        SepromOps       sepOps  = null;
        Hpu             hpu     = null;

        HashedObject  table        = HandleOps.lookupSegment(handle, domain);
        SepromSegment segment = (SepromSegment) table.userObj;
        // The protection check comes before the staleness and power checks, so a denied caller
        // never takes the update permit.
        if (userRole == true && (segment.segProt() & 0x1000) == 0) {
            throw new AccessControlException("FruidHelper.deleteSegment: operation not allowed");
        }
        
        sepOps = (SepromOps) ((TreeNode) table.parent).getUserObject();
        if(sepOps!=null) {
            hpu = sepOps.place.getHpu();
        }

        if ((sepOps == null) || (hpu == null)) {
            throw new ObjectNotFoundException("stale handle: " + Format.padx(handle.intValue()));
        }
        
        try{
            hpu.getSepromUpdatePermit();
            if(!hpu.isBoardOn()) {
                throw new SepromException(hpu.place+" is not powered on");
            }
            synchronized(sepOps.sepLock) {
                // The section comes from the segment itself, not from the handle table.
                section = segment.section();
                section.removeSegment(segment);
                try{
                    section.writeSection(false);
                    return (SectionDescr) section.getDescr(sepOps.node); 
                } catch (DeviceErrorException e) {
                    // The segment was already removed in memory, so a failed write leaves the
                    // cache out of step with the device; invalidating it discards that state.
                    sepOps.invalidateSepromCache();
                    throw e;
                }
            }
        }finally{
            hpu.dropSepromUpdatePermit();
        }
    }

    /*
     * Returns the raw data for the specified segment.
     */
    public static byte[] readRawSegment(Integer handle,
                                        Domain domain
                                        )
        throws ObjectNotFoundException, 
               sun.serengeti.seprom.SepromException
    {
        // Needs no update permit or power check, only the sepLock; the caller gets the segment's
        // full segLength bytes.
        HashedObject  table        = HandleOps.lookupSegment(handle, domain);
        SepromSegment segment = (SepromSegment) table.userObj;
        // Bit 0x4000 gates this method as well as getNumPackets, getPacketList and readPacketData.
        if (userRole == true && (segment.segProt() & 0x4000) == 0) {
            throw new AccessControlException("FruidHelper.readRawSegment: operation not allowed");
        }

        SepromOps sepOps = (SepromOps) ((TreeNode) table.parent).getUserObject();
        synchronized(sepOps.sepLock) {
            // The buffer is sized exactly to segLength() and filled from offset 0.
            byte[] data = new byte[segment.segLength()];
            segment.toByteArray(data, 0);
            return data;
        }
    }

    /**
     * Replaces the segment's in-memory contents and writes them with true. As in the other
     * writers, a device error here invalidates the seprom cache.
     */
    public static SegmentDescr writeRawSegment(Integer handle,
                                               Domain domain,
                                               byte[] data
                                               )
        throws ObjectNotFoundException, 
               java.lang.IllegalArgumentException, 
               sun.serengeti.seprom.DeviceErrorException,
               sun.serengeti.seprom.SepromException, 
               InterruptedException
    {
        // Replaces the whole segment body with the caller's bytes and writes the segment. Returns
        // the refreshed segment descriptor.
        SepromOps       sepOps  = null;
        Hpu             hpu     = null;

        HashedObject  table        = HandleOps.lookupSegment(handle, domain);
        SepromSegment segment = (SepromSegment) table.userObj;
        // Bit 0x2000 gates this method as well as updatePacketData, addPacket and deletePacket.
        if (userRole == true
            && (segment.segProt() & 0x2000) == 0) {
            throw new AccessControlException("FruidHelper.writeRawSegment: operation not allowed");
        }
        // Same stale-handle rule as the other writers: no SepromOps or no HPU means the handle is
        // no longer usable.
        sepOps = (SepromOps) ((TreeNode) table.parent).getUserObject();
        if(sepOps!=null) {
            hpu = sepOps.place.getHpu();
        }
        if ((sepOps == null) || (hpu == null)) {
            throw new ObjectNotFoundException("stale handle: " +
                                              Format.padx(handle.intValue()));
        }

        try {
            hpu.getSepromUpdatePermit();
            if(!hpu.isBoardOn()) {
                throw new SepromException(hpu.place+" is not powered on");
            }
            synchronized(sepOps.sepLock) {
                // Update the in-memory segment first, then write it.
                segment.updateRawSegment(data);
                try{
                    // Any validation of data's length lies in updateRawSegment, which runs before
                    // this write; nothing here compares the sizes.
                    segment.writeSegment(true);
                
                    // The segment data was changed, return the updated segment.
                    return (SegmentDescr) segment.getDescr(sepOps.node);
                } catch (DeviceErrorException e) {
                    sepOps.invalidateSepromCache();
                    throw e;
                }
            }
        } finally {
            hpu.dropSepromUpdatePermit();
        }
    }

    
    /**
     * Counts the records in the segment, gated by the same read bit as the raw segment read.
     */
    public static int getNumPackets(Integer handle,
                                    Domain domain
                                    )
        throws ObjectNotFoundException
    {
        HashedObject  table        = HandleOps.lookupSegment(handle, domain);
        SepromSegment segment = (SepromSegment) table.userObj;
        if (userRole == true
            &&  (segment.segProt() & 0x4000) == 0) {
            throw new AccessControlException("FruidHelper.getNumPackets: operation not allowed");
        }

        SepromOps sepOps = (SepromOps) ((TreeNode) table.parent).getUserObject();
        synchronized(sepOps.sepLock) {
            return segment.getNumOfRecords();
        }
    }

    /**
     * Packet descriptors are built relative to the seprom's tree node.
     */
    public static PacketDescr[] getPacketList(Integer handle,
                                              Domain domain
                                              )
        throws ObjectNotFoundException
        {
        HashedObject  table        = HandleOps.lookupSegment(handle, domain);
        SepromSegment segment = (SepromSegment) table.userObj;
        if (userRole == true
            &&  (segment.segProt() & 0x4000) == 0) {
            throw new AccessControlException("FruidHelper.getPacketList: operation not allowed");
        }

        SepromOps sepOps = (SepromOps) ((TreeNode) table.parent).getUserObject();
        synchronized(sepOps.sepLock) {
            return segment.getPacketList(sepOps.node);
        }
    }

    public static byte[] readPacketData(Integer handle,
                                        Domain domain
                                        )
        throws ObjectNotFoundException, SepromException
    {
        // The packet's table parent is the seprom tree node, just as for sections and segments.
        HashedObject table  = HandleOps.lookupPacket(handle, domain);
        SepromRecord packet = (SepromRecord) table.userObj;

        /*
         * Reading a packet requires the same access as reading
         * the parent segment.
         */
        SepromSegment segment = packet.segment();
        // A packet that no longer belongs to a segment is refused for the user role. With the role
        // off, the read still proceeds.
        if (userRole == true
            && (segment == null || (segment.segProt() & 0x4000) == 0)) {
            throw new AccessControlException("FruidHelper.readPacketData: operation not allowed");
        }

        SepromOps sepOps = (SepromOps) ((TreeNode) table.parent).getUserObject();
        synchronized(sepOps.sepLock) {
            // The packet is serialised by flush into a buffer of exactly length() bytes, starting
            // at offset 0.
            byte[] data = new byte[packet.length()];
            packet.flush(data, 0);
            return data;
        }
    }

    /**
     * Overwrites a packet's payload in place; the new data must have exactly the packet's current
     * length. Only that record is written back to the device.
     */
    public static PacketDescr updatePacketData(Integer handle,
                                               Domain domain,
                                               byte[] data
                                               )
        throws ObjectNotFoundException,
               java.lang.IllegalArgumentException,
               sun.serengeti.seprom.DeviceErrorException,
               sun.serengeti.seprom.SepromException,
               InterruptedException
    {
        SepromSegment   segment = null;
        SepromOps       sepOps  = null;
        Hpu             hpu     = null;

        HashedObject  table        = HandleOps.lookupPacket(handle, domain);
        SepromRecord packet = (SepromRecord) table.userObj;

        // Here the owning segment is read before any lock is taken, and the protection check uses
        // it at once.
        segment = packet.segment();

        if (userRole == true
            &&  (segment.segProt() & 0x2000) == 0) {
            throw new AccessControlException("FruidHelper.updatePacketData: operation not allowed");
        }

        sepOps = (SepromOps) ((TreeNode) table.parent).getUserObject();
        if(sepOps!=null) {
            hpu = sepOps.place.getHpu();
        }

        if ((sepOps == null) || (hpu == null)) {
            throw new ObjectNotFoundException("stale handle: " + Format.padx(handle.intValue()));
        }

        try{
            hpu.getSepromUpdatePermit();
            if(!hpu.isBoardOn()) {
                throw new SepromException(hpu.place+" is not powered on");
            }

            synchronized(sepOps.sepLock) {
                /*
                 * To update the data in a packet, first validate the size
                 * of the supplied data, then store the data in the packet,
                 * then write the packet to the seprom.
                 */
                if (packet.length() != data.length) {
                    // The check runs before recover, so a mismatch leaves the packet untouched.
                    // Example: a 16-byte packet given 12 bytes is refused with "Expected 16 actual
                    // 12".
                    throw new java.lang.IllegalArgumentException(
                       "FruidHelper.updatePacketData: "+
                       "Inconsistent lengths.  Expected "+packet.length()+" actual "+data.length);
                }
                // Loads the caller's bytes into the in-memory record from offset 0, ahead of the
                // device write.
                packet.recover(data, 0);
                try{
                    packet.writeRecord();
                    return (PacketDescr) packet.getDescr(sepOps.node);
                } catch (DeviceErrorException e) {
                    sepOps.invalidateSepromCache();
                    throw e;
                }
            }
        }finally{
            hpu.dropSepromUpdatePermit();
        }
    }
    
    /**
     * Builds a record from probeType and data, appends it to the segment, and writes only that
     * record. The result holds the new packet's descriptor first and the updated segment's second.
     */
    public static Descr[] addPacket(Integer handle,
                                     Domain domain,
                                     long probeType,
                                     byte[] data
                                     )
        throws ObjectNotFoundException,
               DeviceFullException,
               IllegalArgumentException,
               sun.serengeti.seprom.DeviceErrorException,
               sun.serengeti.seprom.SepromException,
               InterruptedException
    {
        SepromSegment   segment = null;
        SepromOps       sepOps  = null;
        Hpu             hpu     = null;

        HashedObject  table        = HandleOps.lookupSegment(handle, domain);
        segment = (SepromSegment) table.userObj;
        if (userRole == true
            &&  (segment.segProt() & 0x2000) == 0) {
            throw new AccessControlException("FruidHelper.addPacket: operation not allowed");
        }

        sepOps = (SepromOps) ((TreeNode) table.parent).getUserObject();
        if(sepOps!=null) {
            hpu = sepOps.place.getHpu();
        }

        if ((sepOps == null) || (hpu == null)) {
            throw new ObjectNotFoundException("stale handle: " + Format.padx(handle.intValue()));
        }

        try{
            hpu.getSepromUpdatePermit();
            if(!hpu.isBoardOn()) {
                throw new SepromException(hpu.place+" is not powered on");
            }

            synchronized(sepOps.sepLock) {
                // The record is built by Factory for the HPU's place, with data read from offset
                // 0.
                SepromRecord packet = Factory.buildRecord(hpu.place,probeType,data,0);

                /*
                 * Add the packet to the in-memory segment, then write
                 * the packet to the seprom.
                 */
                segment.addRecord(packet);
                try{
                    // The record is already in the in-memory segment, so a failed write triggers
                    // cache invalidation below.
                    packet.writeRecord();
                    Descr[] descrs = {packet.getDescr(sepOps.node),segment.getDescr(sepOps.node)};
                    return descrs; 
                } catch (DeviceErrorException e) {
                    sepOps.invalidateSepromCache();
                    throw e;
                }
            }
        }finally{
            hpu.dropSepromUpdatePermit();
        }
    }

    /**
     * Removes a packet from its segment and rewrites the segment, returning the segment's
     * refreshed descriptor.
     */
    public static SegmentDescr deletePacket(Integer handle, 
                                            Domain domain
                                            )
        throws ObjectNotFoundException, 
               sun.serengeti.seprom.DeviceErrorException,
               sun.serengeti.seprom.SepromException, 
               InterruptedException
    {
        SepromOps sepOps = null;
        Hpu       hpu    = null;

        HashedObject table  = HandleOps.lookupPacket(handle, domain);
        // Unlike the other writers, the protection check here waits until the lock is held,
        // because it needs the packet's current segment.
        SepromRecord packet = (SepromRecord) table.userObj;

        sepOps = (SepromOps) ((TreeNode) table.parent).getUserObject();
        if(sepOps!=null) {
            hpu = sepOps.place.getHpu();
        }
        if ((sepOps == null) || (hpu == null)) {
            throw new ObjectNotFoundException("stale handle: " + Format.padx(handle.intValue()));
        }

        try{
            hpu.getSepromUpdatePermit();
            if(!hpu.isBoardOn()) {
                throw new SepromException(hpu.place+" is not powered on");
            }

            synchronized(sepOps.sepLock) {
                SepromSegment segment = packet.segment();
                // A packet with no segment has already been removed, most likely by an earlier
                // delete; this is reported as not found.
                if (segment == null) {
                    throw new ObjectNotFoundException("FruidHelper.deletePacket: "+
                                                      Format.padx(handle.intValue())+
                                                      " has already been deleted");
                }
                // Denial can happen after the permit is taken; the finally still releases it.
                if (userRole == true
                    &&  (segment.segProt() & 0x2000) == 0) {
                    throw new AccessControlException("FruidHelper.deletePacket: operation not allowed");
                }
                // Remove the packet from the segment and write the segment.
                segment.removeRecord(packet);
                try{
                    // The whole segment, without the removed packet, is written with false,
                    // whereas writeRawSegment uses true.
                    segment.writeSegment(false);

                    // The segment data was changed, return the updated segment.
                    return (SegmentDescr) segment.getDescr(sepOps.node);
                } catch (DeviceErrorException e) {
                    sepOps.invalidateSepromCache();
                    throw e;
                }
            }
        }finally{
            hpu.dropSepromUpdatePermit();
        }
    }

    /*
     * Designate this segment to be the first segment in the
     * corresponding section.
     * Returns the updated segment and section.
     */
    public static Descr[] makeFirstSegment(Integer handle, 
                                           Domain domain
                                           )
        throws ObjectNotFoundException, 
               sun.serengeti.seprom.SepromException, 
               sun.serengeti.seprom.DeviceErrorException,
               sun.serengeti.seprom.DeviceFullException,
               InterruptedException
    {
        // Moves the segment to the front of its section and rewrites the section. Needs bit 0x1000
        // under the user role, and returns the segment descriptor followed by the section
        // descriptor.
        SepromOps       sepOps;
        Hpu             hpu;
        
        HashedObject  table        = HandleOps.lookupSegment(handle, domain);
        SepromSegment segment = (SepromSegment) table.userObj;
        if (userRole == true
            &&  (segment.segProt() & 0x1000) == 0) {
            throw new AccessControlException("FruidHelper.makeFirstSegment: operation not allowed");
        }

        sepOps = (SepromOps) ((TreeNode) table.parent).getUserObject();
        if(sepOps!=null) {
            hpu = sepOps.place.getHpu();
        }else{
            // hpu is assigned on both branches because it is declared without an initial value.
            hpu = null;
        }
        if ((sepOps == null) || (hpu == null)) {
            throw new ObjectNotFoundException("stale handle: " + Format.padx(handle.intValue()));
        }

        try{
            hpu.getSepromUpdatePermit();
            if(!hpu.isBoardOn()) {
                throw new SepromException(hpu.place+" is not powered on");
            }

            synchronized(sepOps.sepLock) {
                // Designate the segment to be the first in the section.
                SepromSection section = segment.section();

                // userRole is passed through, so makeFirstSeg can apply role rules of its own.
                section.makeFirstSeg(segment,userRole);
                try{
                    section.writeSection(false);
                    // We return both the segment and section.
                    Descr[] descrs = {segment.getDescr(sepOps.node), section.getDescr(sepOps.node)};
                    return descrs;
                } catch (DeviceErrorException e) {
                    sepOps.invalidateSepromCache();
                    throw e;
                }
            }
        }finally{
            hpu.dropSepromUpdatePermit();
        }
    }

    /**
     * A tree node is unwrapped to its user object first. A domain is named from its SSM node id,
     * e.g. id 2 gives "ssm2"; places use toString, FRUs their short name, and anything else the
     * tree helper's name.
     */
    private static String getDeviceName(Object obj) {
        if (obj instanceof TreeNode)
            obj = ((TreeNode) obj).getUserObject();
        if (obj instanceof Domain) {
            Domain domain = (Domain) obj;
            return "ssm" + domain.getSsmNodeId();
        } else if (obj instanceof Place) {
            return ((Place) obj).toString();
        } else if (obj instanceof SepromOps) {
            return ((SepromOps) obj).getShortName();
        } else {
            return TreeHelper.objectToName(obj);
        }
    }

    /*
     * This returns a device class value.
     */
    private static int getDeviceClass(Object obj) {
        // Unwraps tree nodes, then maps Domain to 3, Place to 2, SepromOps to 1, and anything else
        // to 0.
        if (obj instanceof TreeNode)
            obj = ((TreeNode) obj).getUserObject();
        if (obj instanceof Domain) {
            return 3;
        } else if (obj instanceof Place) {
            return 2;
        } else if (obj instanceof SepromOps) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Only a place has a slot; every other object, including an unwrapped FRU, gets -1.
     */
    private static int getDeviceSlot(Object obj) {
        if (obj instanceof TreeNode)
            obj = ((TreeNode) obj).getUserObject();
        if (obj instanceof Place) {
            return ((Place) obj).getSlot();
        } else {
            return -1;
        }
    }
    
    /**
     * Returns a has-children flag, 0 or 1, not a count. A local place looks at its dimm and other
     * places at their HPU. A domain node always reports 1, and other tree nodes report 1 only when
     * they have tree children. This method does not unwrap tree nodes, unlike its siblings.
     */
    private static int getDeviceChildren(Object obj) {
        if (obj instanceof LocalI2cPlace) {
            return ((LocalI2cPlace) obj).dimm == null ? 0 : 1;
        } else if (obj instanceof Place) {
            return ((Place) obj).getHpu() == null ? 0 : 1;
        } else if (obj instanceof TreeNode) {
            TreeNode node = (TreeNode) obj;
            if (node.getUserObject() instanceof Domain)
                return 1;
            return node.getChildCount() == 0 ? 0 : 1;
        }
        return 0;
    }

    /*
     * This returns a printable label for the device.
     */
    private static String getDeviceLabel(Object obj) {
        // Only local places use their printed label; everything else reuses the device name.
        if (obj instanceof LocalI2cPlace) {
            return ((Place) obj).getLabel();
        } else {
            return getDeviceName(obj);
        }
    }

    /*
     * This constructs a DeviceDescr from the user object.
     */
    public static DeviceDescr ddFactory(Integer handle, Object obj) {
        // The short name keeps only the text after the last "/"; "a/b/c" gives "c", and a name
        // with no slash is kept whole because lastIndexOf returns -1.
        String devname = getDeviceName(obj);
        String shortName = devname.substring(devname.lastIndexOf("/") + 1);
        
        int devClass = getDeviceClass(obj);
        int slot = getDeviceSlot(obj);
        int children = getDeviceChildren(obj);
        String label = getDeviceLabel(obj);
        // Only a single leading slash is stripped, so "/x" becomes "x" while "//x" becomes "/x".
        if (label.startsWith("/")) {
            label = label.substring(1);
        }
        return new DeviceDescr(handle, shortName, devClass, slot, children, label);
    }
}
