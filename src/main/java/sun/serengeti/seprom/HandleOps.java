package sun.serengeti.seprom;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import sun.serengeti.Chassis;
import sun.serengeti.Domain;
import sun.serengeti.Format;
import sun.serengeti.FruidHelper;
import sun.serengeti.Hpu;
import sun.serengeti.LocalI2cPlace;
import sun.serengeti.ObjectNotFoundException;
import sun.serengeti.Place;
import sun.serengeti.seprom.records.SepromRecord;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.util.SoftCache;

/**
 * Base for objects that can be named by an integer handle; the static table maps each handle to a
 * HashedObject holding the object and its parent.
 */
public abstract class HandleOps 
{
    /**
     * Created lazily by the first HandleData; every lookup treats a null table as "no such
     * handle". Backed by a SoftCache, so entries may disappear and later lookups then fail as bad
     * handles.
     */
    private static Map handleTable;
    /**
     * Next handle number, starting at 1 and only ever incremented, so handles are not reused
     * within a run.
     */
    static int handleCnt = 1;
    /**
     * Nesting depth of destroyChildrenHandles; the deferred removals run only when it drops back
     * to 0.
     */
    static int handleDepth = 0;
    /**
     * Guards handleTable, handleCnt, handleDepth and handles; every table read and write in this
     * class takes it.
     */
    static Object tableLock = new Object();
    /**
     * Handles waiting for removal; entries are added while the table is being iterated and flushed
     * only by the outermost destroyChildrenHandles call.
     */
    static Vector handles = new Vector();
    HandleData hData;

    /**
     * Cached lazily by loadClass on first use; the unsynchronized check-then-assign can at worst
     * load the same class twice.
     */
    static Class domainClass;
    static Class hpuClass;
    static Class handleOpsClass;
    static Class treeNodeClass;


    public HandleOps()
    {
    }


    public Integer getHandle()
    {
        // Null until createHandle has run, or again after the handle is invalidated.
        return hData == null ? null : hData.handle;
    }


    /** Returns the descriptor of this object, creating the
     * handle and the descriptor first if they don't exist yet.
     * @return Descr instance */
    public Descr getDescr(HandleOps parent)
    {
        // The handle must exist first because the descriptor is built from it.
        if (hData == null) createHandle(parent);
        if (hData.descr != null) return hData.descr;
        hData.descr = FruidHelper.ddFactory(hData.handle, this);
        return hData.descr;
    }


    protected Descr getDescr()
    {
        return hData == null ? null : hData.descr;
    }


    /**
     * Throws when no handle is set, so a descriptor can never be attached without a handle.
     */
    protected Descr setDescr(Descr dr)
    {
        if (hData == null)
            throw new IllegalArgumentException("Handle isn't set");
        return hData.descr = dr;
    }


    /** Creates handle and puts it to the hashtable.
     * @return the key handle(integer) for this object. */
    public Integer createHandle(HandleOps parent)
    {
        synchronized (tableLock)
        {
            // Idempotent: a second call returns the existing handle and ignores the new parent.
            if (hData == null) hData = new HandleData(parent);
            return hData.handle;
        }
    }


    /** Removes this object's handle from the handle table */
    public void invalidateHandle()
    {
        invalidateHandle(false);
    }


    /**
     * When deferred, the handle is queued instead of removed; destroyChildrenHandles relies on
     * this so it can keep iterating the table without changing it. Either way hData is cleared, so
     * this object can no longer reach its handle.
     */
    private void invalidateHandle(boolean deferred)
    {
        synchronized (tableLock)
        {
            if (hData == null || hData.handle == null || handleTable == null)
                return;

            if (deferred)
                handles.addElement(hData.handle);
            else
                handleTable.remove(hData.handle);
            hData = null;
        }
    }


    /**
     * Drops the handle data without taking tableLock or touching the table, so the table entry
     * stays reachable by lookup.
     */
    protected void clearHData()
    {
        hData = null;
    }


    /** Invalidates the handles of all objects whose parent is this
     * one, recursing into tree nodes. The handles are removed from
     * the table only when the outermost call finishes. */
    public void destroyChildrenHandles()
    {
        synchronized (tableLock)
        {
            if (handleTable == null) return;
            // Recursive calls for tree-node children raise the depth, so only the outermost call
            // empties the pending list.
            ++handleDepth;
            for (Iterator it = handleTable.values().iterator();
                it.hasNext();)
            {
                HashedObject hObj = (HashedObject) it.next();
                if (hObj.parent != this) continue;
                // Must be deferred: removing now would change the map while it is being iterated.
                hObj.userObj.invalidateHandle(true);
                if (hObj.userObj instanceof TreeNode)
                    hObj.userObj.destroyChildrenHandles();
            }
            // Removal from the table happens only here, after all iteration, including nested
            // iteration, has finished.
            if (--handleDepth == 0)
            {
                for (Enumeration en = handles.elements();
                    en.hasMoreElements();)
                {
                    Integer h = (Integer) en.nextElement();
                    if (h == null) continue;
                    handleTable.remove(h);
                }
                handles.clear();
            }
        }
    }


    /** Static method to check if the given device, for
     * which a handle lookup was issued, may be accessed
     * from the given domain to which the handle's belongs. */
    public static boolean checkDevAccess(HandleOps hObj, Domain dom)
    {
        if (hObj instanceof Place)
            return checkDevAccess((Place) hObj, dom);
        if (hObj instanceof TreeNode)
            return checkDevAccess((TreeNode) hObj, dom);
        return false;
    }


    /** Static method to check if the given device, for
     * which a handle lookup was issued, may be accessed
     * from the given domain to which the handle's belongs. */
    public static boolean checkDevAccess(TreeNode node, Domain dom)
    {
        // A null domain means no domain restriction, so access is always granted.
        if (dom == null) return true;
        TreeNode domNode = node.getAncestor(
            domainClass == null ?
            domainClass = loadClass("sun.serengeti.Domain")
                : domainClass);
        // A node under a domain is accessible only from that same domain instance.
        if (domNode != null)
        {
            Domain d = (Domain) domNode.getUserObject();
            return (d == dom);
        }

        // Nodes under neither a domain nor an Hpu are denied.
        TreeNode hpuNode = node.getAncestor(
            hpuClass == null ?
            hpuClass = loadClass("sun.serengeti.Hpu"): hpuClass);
        if (hpuNode == null) return false;

        Hpu hpu = (Hpu) hpuNode.getUserObject();
        switch (hpu.getSlotType())
        {
            case SlotTypes.FULL_SAFARI_CLASS:
            case SlotTypes.HALF_SAFARI_CLASS:
                // For slot types 2 and 5 access depends on the domain controlling the Hpu's slot;
                // types 3, 4 and 6 are open to all; any other type is denied.
                return dom.isControllable(hpu.slot);

            case SlotTypes.REPEATER_CLASS:
            case SlotTypes.FAN_TRAY_CLASS:
            case SlotTypes.POWER_SUPPLY_CLASS:
                return true;

            default:
                return false;
        }
    }


    /** Static method to check if the given device, for
     * which a handle lookup was issued, may be accessed
     * from the given domain to which the handle's belongs. */
    public static boolean checkDevAccess(Place place, Domain dom)
    {
        if (dom == null) return true;

        switch (place.getFruClass())
        {
            case SlotTypes.FULL_SAFARI_CLASS:
            case SlotTypes.HALF_SAFARI_CLASS:
            {
                // A place bound to an NVCI domain belongs to that domain alone; only unbound
                // places fall back to the slot control check.
                Domain nvciDom = Chassis.getNvciDomain(place);
                if (nvciDom == dom) return true;
                if (nvciDom != null) return false;

                return dom.isControllable(place.getSlot());
            }

            case SlotTypes.REPEATER_CLASS:
            case SlotTypes.FAN_TRAY_CLASS:
            case SlotTypes.POWER_SUPPLY_CLASS:
                return true;

            case SlotTypes.ECACHE_DIMM_CLASS:
            case SlotTypes.DRAM_DIMM_CLASS:
            {
                // Fru classes 10 and 11 take their access rule from the tree node of the CPU FRU
                // they belong to; without one, access is denied.
                if (place instanceof LocalI2cPlace == false) return false;
                SepromOps cpuFru = ((LocalI2cPlace) place).dimm;
                if (cpuFru == null) return false;
                return checkDevAccess(cpuFru.node, dom);
            }

            default:
                return false;
        }
    }


    /** The primary method to lookup handle for a device
     * in the handle hash-table.
     * @param handle the integer to be converted to device
     * @exception ObjectNotFoundException */
    public static HandleOps lookupHandle(Integer handle)
        throws ObjectNotFoundException
    {
        // Requiring HandleOps accepts any object in the table.
        return lookupHandle(handle,
            handleOpsClass == null ?
            handleOpsClass = loadClass("sun.serengeti.seprom.HandleOps")
                : handleOpsClass, null);
    }


    /** The primary method to lookup handle for a device
     * in the handle hash-table.
     * @param handle the integer to be converted to device
     * @param reqClazz the class the handle's object must be assignable to
     * @exception ObjectNotFoundException */
    public static HandleOps lookupHandle(Integer handle, Class reqClazz)
        throws ObjectNotFoundException
            { return lookupHandle(handle, reqClazz, null); }


    /** The primary method to lookup handle for a device
     * in the handle hash-table.
     * @param handle the integer to be converted to device
     * @param dom the target Domain to which user belongs
     * @exception ObjectNotFoundException */
    public static HandleOps lookupHandle(Integer handle, Domain dom)
        throws ObjectNotFoundException
    {
        return lookupHandle(handle,
            handleOpsClass == null ?
            handleOpsClass = loadClass("sun.serengeti.seprom.HandleOps")
                : handleOpsClass, dom);
    }


    /** The primary method to lookup handle for a device
     * in the handle hash-table.
     * @param handle the integer to be converted to device
     * @param reqClazz the class the handle's object must be assignable to
     * @param dom the target Domain to which user belongs
     * @exception ObjectNotFoundException */
    public static HandleOps lookupHandle(
        Integer handle, Class reqClazz, Domain dom)
            throws ObjectNotFoundException
    {
        synchronized (tableLock)
        {
            HashedObject hObj = handleTable == null ?
                null : (HashedObject) handleTable.get(handle);

            // Handles that are missing, collected by the cache, or of the wrong class are all
            // reported as the same "bad handle".
            if (hObj == null || hObj.userObj == null ||
                !reqClazz.isAssignableFrom(hObj.userObj.getClass()))
            {
                throw new ObjectNotFoundException(
                    "HandleOps.lookupHandle: bad handle " +
                    Format.padx(handle.intValue()));
            }
            // The access check runs only after the handle resolves, so an inaccessible handle gets
            // a different message from a missing one.
            if (!checkDevAccess(hObj.userObj, dom))
                throw new ObjectNotFoundException(
                    "HandleOps.lookupHandle: "+
                    "inaccessible handle " +
                    Format.padx(handle.intValue()));
            return hObj.userObj;
        }
    }


    /** Looks up the handle hashtable for the TreeNode
     * @param handle the handle of the TreeNode object
     * @exception ObjectNotFoundException
     * @see ObjectNotFoundException */
    public static TreeNode lookupDevice(Integer handle, Domain dom)
        throws ObjectNotFoundException
    {
        return (TreeNode) lookupHandle(handle,
            treeNodeClass == null ?
            treeNodeClass = loadClass("sun.serengeti.tree.TreeNode")
                : treeNodeClass, dom);
    }


    /** Looks up the handle hashtable for the Fru TreeNode
     * that caller wants to read a fruid section desc from
     * @param handle the handle of the SepromOps object
     * @exception ObjectNotFoundException
     * @see ObjectNotFoundException */
    public static SepromOps lookupFru(Integer handle, Domain dom)
        throws ObjectNotFoundException
    {
        TreeNode device = lookupDevice(handle, dom);
        Object userObj = device.getUserObject();
        // The handle must resolve to a TreeNode whose user object is a SepromOps; other tree nodes
        // are rejected as bad handles.
        if (userObj instanceof SepromOps == false)
        {
            throw new ObjectNotFoundException(
                "HandleOps.lookupFru: bad handle " +
                Format.padx(handle.intValue()));
        }
        return (SepromOps) userObj;
    }


    /** Looks up the handle hashtable for the Section object
     * @param handle the handle of the SepromSection object
     * @exception ObjectNotFoundException
     * @see ObjectNotFoundException */
    public static HashedObject lookupSection(Integer handle, Domain dom)
        throws ObjectNotFoundException
    {
        synchronized (tableLock)
        {
            HashedObject hObj = handleTable == null ?
                null : (HashedObject) handleTable.get(handle);

            // A section must have been registered with a TreeNode parent, because access is
            // checked on that parent rather than on the section.
            if (hObj == null ||
                hObj.userObj == null ||
                hObj.userObj instanceof SepromSection == false ||
                hObj.parent == null ||
                hObj.parent instanceof TreeNode == false)
            {
                throw new ObjectNotFoundException(
                    "HandleOps.lookupSection: bad handle " +
                    Format.padx(handle.intValue()));
            }
            SepromSection section = (SepromSection) hObj.userObj;
            if (!checkDevAccess((TreeNode) hObj.parent, dom))
            {
                throw new ObjectNotFoundException(
                    "HandleOps.lookupSection: "+
                    "inaccessible handle" +
                    Format.padx(handle.intValue()));
            }
            return hObj;
        }
    }


    /**
     * Same rules as lookupSection, but the object must be a SepromSegment; access is checked on
     * its TreeNode parent.
     */
    public static HashedObject lookupSegment(Integer handle, Domain dom)
        throws ObjectNotFoundException
    {
        synchronized (tableLock)
        {
            HashedObject hObj = handleTable == null ?
                null : (HashedObject) handleTable.get(handle);

            if (hObj == null ||
                hObj.userObj == null ||
                hObj.userObj instanceof SepromSegment == false ||
                hObj.parent == null ||
                hObj.parent instanceof TreeNode == false)
            {
                throw new ObjectNotFoundException(
                    "HandleOps.lookupSegment: bad handle " +
                    Format.padx(handle.intValue()));
            }
            SepromSegment segment = (SepromSegment) hObj.userObj;
            if (!checkDevAccess((TreeNode) hObj.parent, dom))
            {
                throw new ObjectNotFoundException(
                    "HandleOps.lookupSegment: "+
                    "inaccessible handle" +
                    Format.padx(handle.intValue()));
            }
            return hObj;
        }
    }


    /**
     * Same rules as lookupSection, but the object must be a SepromRecord; access is checked on its
     * TreeNode parent.
     */
    public static HashedObject lookupPacket(Integer handle, Domain dom)
        throws ObjectNotFoundException
    {
        synchronized (tableLock)
        {
            HashedObject hObj = handleTable == null ?
                null : (HashedObject) handleTable.get(handle);

            if (hObj == null ||
                hObj.userObj == null ||
                hObj.userObj instanceof SepromRecord == false ||
                hObj.parent == null ||
                hObj.parent instanceof TreeNode == false)
            {
                throw new ObjectNotFoundException(
                    "HandleOps.lookupPacket: bad handle " +
                    Format.padx(handle.intValue()));
            }
            SepromRecord packet = (SepromRecord) hObj.userObj;
            if (!checkDevAccess((TreeNode) hObj.parent, dom))
            {
                throw new ObjectNotFoundException(
                    "HandleOps.lookupPacket: "+
                    "inaccessible handle" +
                    Format.padx(handle.intValue()));
            }
            return hObj;
        }
    }


    /**
     * A missing class is treated as a fatal linkage error, not a checked failure.
     */
    static Class loadClass(String name)
    {
        try
           { return Class.forName(name); }
        catch (ClassNotFoundException e)
           { throw new NoClassDefFoundError(e.getMessage()); }
    }


    class HandleData
    {
        /**
         * Runs inside createHandle while tableLock is held, so handle numbers are unique.
         */
        Integer handle = new Integer(handleCnt++);
        Descr descr;
        HashedObject hashedObj;

        HandleData(HandleOps parent)
        {
            hashedObj = new HashedObject(HandleOps.this, parent);
            // The first handle ever created builds the table.
            if (handleTable == null)
                handleTable = Collections.synchronizedMap(new SoftCache());

            handleTable.put(handle, hashedObj);
        }
    }
}
