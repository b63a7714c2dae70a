package sun.serengeti.api;

import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import sun.serengeti.Chassis;
import sun.serengeti.CommException;
import sun.serengeti.CpuSafariAgent;
import sun.serengeti.CpuSafariGroup;
import sun.serengeti.Domain;
import sun.serengeti.DramDimm;
import sun.serengeti.FailedHwException;
import sun.serengeti.FlashHeader;
import sun.serengeti.FlashImage;
import sun.serengeti.Hpu;
import sun.serengeti.HpuFailedException;
import sun.serengeti.HpuPlace;
import sun.serengeti.L1Hpu;
import sun.serengeti.L2Hpu;
import sun.serengeti.MemGroup;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.SafariGroup;
import sun.serengeti.SbbcGroup;
import sun.serengeti.ScAppFlash;
import sun.serengeti.ScHpu;
import sun.serengeti.ScSbbcAsic;
import sun.serengeti.SysBdFlash;
import sun.serengeti.TestStates;
import sun.serengeti.Util;
import sun.serengeti.VersionSegment;
import sun.serengeti.power.PowerManager;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.SlotTypes;
import sun.serengeti.seprom.records.SepromManufacturing;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.util.SortableVector;

public class ShowBoards {

    public static final int MEMORY_DATA_SIZE = 4;
    public static final int SERIAL_DATA_SIZE = 4;
    public static final int PROM_DATA_SIZE = 8;
    public static final int HPU_DATA_SIZE = 6;
    public static final int CPU_DATA_SIZE = 3;
    public static final int IO_DATA_SIZE = 3;


    public static final int CLOCK_PART = 0;
    public static final int CPU_PART = 1;
    public static final int IO_PART = 2;
    public static final int MEMORY_PART = 3;
    public static final int SERIAL_PART = 4;
    public static final int VERSION_PART = 5;
    public static final int SCVERSION_PART = 6;

    /**
     * invoke()
     *  the "hub" for the show-boards commands;
     *
     * @param domainName name of Domain; or null for all boards
     * @param showAllSlots true if L2Hpus and ScHpus are to be included for a domain
     * @return a Vector of Hpu data String arrays
     */
    public static List invoke(String domainName, boolean showAllSlots) {

        // The lookup runs even for a null name; its result is used only when a name is given.
        Domain domain = Domain.getDomain(domainName);

        // A null name lists every Hpu in the tree and ignores showAllSlots.
        if (domainName != null) {
            return getBoards(domain, showAllSlots);
        }
        else {
            return getAllBoards();
        }
    }

    /**
     * Selects one report by part code; an unknown code returns null. SCVERSION_PART ignores the
     * domain.
     */
    public static List invoke(Domain domain, boolean showAllSlots, int part) throws InterruptedException {

        List result = null;
        switch (part) {

            case CLOCK_PART:
                result = getClock(domain, showAllSlots);
                break;

            case CPU_PART:
                result = getCpuBoardInfo(domain, showAllSlots);
                break;

            case IO_PART:
                result = getIoBoardInfo(domain, showAllSlots);
                break;

            case MEMORY_PART:
                result = getMemoryInfo(domain, showAllSlots);
                break;

            case SERIAL_PART:
                result = getSerialInfo(domain, showAllSlots);
                break;

            case VERSION_PART:
                result = getPromVersions(domain, showAllSlots);
                break;

            case SCVERSION_PART:
                result = getScPromVersions(showAllSlots);
                break;

        }

        return result;
    }

    /**
     *
     * @param domain domain whose boards are specified; null is logged and yields null;
     * @param showAllSlots true if the L2Hpus and ScHpus are to be appended;
     * @return a Vector of Hpu data String arrays
     */
    private static List getBoards(Domain domain, boolean showAllSlots) {

        final Vector boardInfo = new Vector();
        // Checked after allocating the Vector; a null domain is logged and null is returned, not
        // an empty list.
        if (domain == null) {
           Chassis.logWarningSC("ShowBoards.getBoards:  null Domain pointer passed in", 3);
           return null;
        }

        // collect the Hpu data of all L1Hpus under the domain node;
        // exclude those Hpus that belong to other Domains (!= domain)
       
        final TreeNode domainNode = domain.getNode();
        final L1Hpu[] hpuArray = (L1Hpu[]) TreeHelper.getTypeArray("L1Hpu", domainNode); // all Hpu's in domain
        for (int hpuNodeNum = 0; hpuNodeNum < hpuArray.length; hpuNodeNum++) {
            final Domain domainOfHpu = hpuArray[hpuNodeNum].getDomain();

            // Hpus with no domain count as part of this domain's listing; only Hpus owned by
            // another domain are dropped.
            if ((domainOfHpu == null ) || (domain == domainOfHpu)) {
                // An interrupted permit wait skips this Hpu silently; the finally still calls
                // dropReadPermit even when the permit was never granted.
                try {
                     //  holding a reader lock, gather this Hpu;
                     hpuArray[hpuNodeNum].getReadPermit();
                     boardInfo.addElement(hpuArray[hpuNodeNum].getHpuData());
                }
                 catch (InterruptedException ignored) {}
                 finally {
                      hpuArray[hpuNodeNum].dropReadPermit();
                 }    // need to release the reader lock
            }
        }
        
        if (showAllSlots) { // if asking for all boards, also gather L2Hpus;
           final L2Hpu[] l2HpuArray = (L2Hpu[]) TreeHelper.getTypeArray("L2Hpu", domainNode);
           for (int hpuCnt = 0; hpuCnt < l2HpuArray.length; hpuCnt++) {
                try {
                    // holding a reader lock, gather this Hpu
                    l2HpuArray[hpuCnt].getReadPermit();
                    boardInfo.addElement(l2HpuArray[hpuCnt].getHpuData());
                }
                catch (InterruptedException ignored) {
                } finally {
                    // release reader lock;
                    l2HpuArray[hpuCnt].dropReadPermit();
                }
           }

            final ScHpu[] scHpuArray = (ScHpu[]) TreeHelper.getTypeArray("ScHpu", domainNode);
            for (int hpuNodeNum = 0; hpuNodeNum < scHpuArray.length; hpuNodeNum++) {
                try {
                     // holding a reader lock, gather this Hpu;
                     scHpuArray[hpuNodeNum].getReadPermit();
                     boardInfo.addElement(scHpuArray[hpuNodeNum].getHpuData());
                } catch (InterruptedException ignored) {
                } finally {
                     // release reader lock;
                     scHpuArray[hpuNodeNum].dropReadPermit();
                 }
            }
        }
        return boardInfo;
    }

    /**
     *
     * @return a Vector of Hpu data String arrays, or null if no Hpus are found
     */
    private static Vector getAllBoards() {
        final Vector boardInfo = new Vector();

        final Hpu[] allHpuArray = (Hpu[]) TreeHelper.getTypeArray("Hpu");
        // Null only when the tree yields no array; an empty array gives an empty Vector.
        if (allHpuArray == null) return null;
        for (int hpuNodeNum = 0; hpuNodeNum < allHpuArray.length; hpuNodeNum++) {
            try {
                // holding a reader lock, gather this Hpu;
                allHpuArray[hpuNodeNum].getReadPermit();
                boardInfo.addElement(allHpuArray[hpuNodeNum].getHpuData());
            }
            catch (InterruptedException ignored) {
            } finally {
                // always release reader lock;
                allHpuArray[hpuNodeNum].dropReadPermit();
            }
        }
        return boardInfo;
    }

    /**
     *
     * get information about a board; this method can be accessed externally
     * and will provide information about ANY board in the System;
     * 
     * @param jNumber instance number of the Board to be queried
     * @param placeType L1Hpu place type
     * @return the Hpu data String array, or null if no such board exists
     */
    public static String[] getBoard(int jNumber, String placeType) throws InterruptedException {

        // The instance is cast to L1Hpu, so placeType must name an L1Hpu place type.
        final L1Hpu hpu = (L1Hpu) TreeHelper.getInstance(placeType, jNumber);

        if (hpu == null) return null;

        // holding a reader lock, gather this Hpu;
        try {
           hpu.getReadPermit();
           return  hpu.getHpuData();
        }
        finally {
            // release reader lock on Hpu
            hpu.dropReadPermit();
        }
    }

    /**
     * Builds the display row for a place that has no Hpu object; never returns null.
     */
    private static String[] getEmptySlotInfo(Domain domain, Place p) {

        // Row has HPU_DATA_SIZE (6) columns; column 2 is always set by the branches below.
        String[] isolatedBoardData = new String[HPU_DATA_SIZE];       // [0] location, [1] power, [2] type, [3] ownership, [5] domain
        boolean hasPower;
        String location = p.toString();
        int fruClass = p.getFruClass();
        isolatedBoardData[0] = location;
        isolatedBoardData[1] = "Off";
        isolatedBoardData[3] = "-        ";
        isolatedBoardData[4] = "-        ";
        isolatedBoardData[5] = "-        ";

        if (domain == null) {
            // An empty unassigned slot is marked available and isolated only for fru classes 5 and
            // 2; other classes keep the dash placeholders.
            if (fruClass == SlotTypes.HALF_SAFARI_CLASS ||
                fruClass == SlotTypes.FULL_SAFARI_CLASS) {
                isolatedBoardData[3] = "Available";
                isolatedBoardData[5] = "Isolated";
            }
        }
        else {   // add to domain;
            isolatedBoardData[3] = "Assigned";
            isolatedBoardData[5] = domain.getTag();
        }

        hasPower = p.isPresent();
        if (hasPower) {
            if (fruClass == SlotTypes.SC_CLASS) {
                isolatedBoardData[2] = "System Controller";
                isolatedBoardData[1] = "On";
                // On the master SC the other controller is the spare, and its power state is taken
                // from getOtherPower.
                if (ScHpu.isMaster()) {
                    isolatedBoardData[3] = "Spare";
                    if (ScHpu.getOtherPower() == false) {
                        isolatedBoardData[1] = "Off";
                    }
                } else
                    isolatedBoardData[3] = "Main";
            }
            else
            if ((!ScHpu.isMaster()) || (PowerManager.hasPower(p))) {
                isolatedBoardData[2] = "Unknown board";
                isolatedBoardData[1] = "?";
            }
            else {
                isolatedBoardData[2] = "No Grid Power";
                isolatedBoardData[1] = "Off";
            }
        }
        else {
            isolatedBoardData[2] = "Empty Slot";
            isolatedBoardData[1] = "-";
            // Only a non-master SC probes the presence register; on the master an unpowered empty
            // place stays "Empty Slot".
            if (!ScHpu.isMaster()) {
                ScSbbcAsic scAsic = ScSbbcAsic.getInstance();
                boolean hasBoard = false;
                HpuPlace hpuPlace = (HpuPlace) p;
                int mask = hpuPlace.getPresenceMask();

                try {
                    int presence = scAsic.getPresence();
                    // A set bit in the mask that is clear in the presence word marks the slot as
                    // occupied, so the presence bits read low for a board being present. A failed
                    // read leaves hasBoard false and the slot shown as empty.
                    if ((mask & ~presence) != 0) {
                        hasBoard = true;
                    }
                }
                catch (CommException ignor) {
                }

                if (hasBoard) {
                    if (fruClass == SlotTypes.SC_CLASS) {
                        isolatedBoardData[2] = "Present";
                    }
                    else {
                        isolatedBoardData[2] = "Unknown board";
                    }
                    isolatedBoardData[1] = "?";
                }
            }
        }
    
        return isolatedBoardData;
    }

    public static List getSlotsInfo(Domain domain, boolean showAllSlots) throws InterruptedException {

        Vector slotInfo = new Vector();
        Hpu hpu;

        if (domain != null) {

            // Only places of kind 18 are walked here; getAllSlotsInfo uses findAllPlaces so it
            // also covers SC and L2 places.
            Place[] allPlaces = PlaceHelper.findPlaces(18,false);

            for (int placeNum = 0; placeNum < allPlaces.length; placeNum++) {

                Place place = allPlaces[placeNum];

                hpu = place.getHpu();

                if (hpu == null) {
                    int slot = place.getSlot();
                    Domain ownerDomain = Domain.isAssignedTo(slot);
                    // An empty slot is shown when this domain owns it, or when all slots are asked
                    // for, no domain owns it and the domain may control it.
                    if (((domain == ownerDomain) ||
                         (showAllSlots && (ownerDomain == null) && domain.isControllable(slot)))) {
                        String[] isolatedBoardData = getEmptySlotInfo(ownerDomain, place);
                        if (isolatedBoardData != null) {
                            slotInfo.addElement(isolatedBoardData);
                        }
                    }
                }
                else {
                    // A board already in the domain is read without taking its read permit, unlike
                    // the isolated-board branch below.
                    if (hpu.getDomain() == domain) {
                        String[] hpuData = hpu.getHpuData();
                        if (hpuData != null) {
                            slotInfo.addElement(hpuData);
                        }
                    }
                    // isolated boards are added if showAllSlots is set and
                    // the domain can control their slot
                    else if (hpu.getDomain() == null) {
                        if (showAllSlots && domain.isControllable(place.getSlot())) {
                            try {
                                hpu.getReadPermit();
                                String[] hpuData = hpu.getHpuData();
                                if (hpuData != null) {
                                    slotInfo.addElement(hpuData);
                                }
                            }
                            finally {
                                hpu.dropReadPermit();
                            }
                        }
                    }
                }
            }
        }
        else if (showAllSlots) {
            return getAllSlotsInfo();
        }
        else {
            Place[] allPlaces = PlaceHelper.findPlaces(18,false);
            for (int placeNum = 0; placeNum < allPlaces.length; placeNum++) {

                Place place = allPlaces[placeNum];

                hpu = place.getHpu();

                if (hpu == null) {
                    int slot = place.getSlot();
                    Domain ownerDomain = Domain.isAssignedTo(slot);
                    slotInfo.addElement(getEmptySlotInfo(ownerDomain, place));
                }
                else {
                    try {
                        hpu.getReadPermit();
                        String[] hpuData = hpu.getHpuData();
                        slotInfo.addElement(hpuData);
                    }
                    finally {
                        hpu.dropReadPermit();
                    }
                }
            }
        }
        return slotInfo;
    }

    public static List getAllSlotsInfo() throws InterruptedException {

        Vector slotInfo = new Vector();
        Hpu hpu;

        Place[] allPlaces = PlaceHelper.findAllPlaces();

        for (int placeNum = 0; placeNum < allPlaces.length; placeNum++) {

            Place place = allPlaces[placeNum];

            hpu = place.getHpu();

            if (hpu == null) {
                int fruClass = place.getFruClass();
                Domain ownerDomain = null;
                int slot = place.getSlot();
                // Only fru classes 5 and 2 are looked up for a domain owner; other empty places
                // are shown unowned.
                if (fruClass == SlotTypes.HALF_SAFARI_CLASS ||
                    fruClass == SlotTypes.FULL_SAFARI_CLASS) {
                    ownerDomain = Domain.isAssignedTo(slot);
                }
                slotInfo.addElement(getEmptySlotInfo(ownerDomain, place));
            }
            else {
                try {
                    hpu.getReadPermit();
                    String[] hpuData = hpu.getHpuData();
                    slotInfo.addElement(hpuData);
                }
                finally {
                    hpu.dropReadPermit();
                }
            }
        }
        return slotInfo;
    }

    private static List getClock(Domain domain, boolean showAllSlots) throws InterruptedException {

        L1Hpu hpu = null;
        Vector clockInfo = new Vector();

        // A null domain first lists clock data of every SC and every L2 Hpu, then every L1 board.
        if (domain == null) {

           final ScHpu[] allScHpuArray = (ScHpu[]) TreeHelper.getTypeArray("ScHpu");
           for (int hpuNodeNum = 0; hpuNodeNum < allScHpuArray.length; hpuNodeNum++) {
                try {
                    allScHpuArray[hpuNodeNum].getReadPermit();
                    clockInfo.addElement(allScHpuArray[hpuNodeNum].getClockData());
                }
                finally {
                    allScHpuArray[hpuNodeNum].dropReadPermit();
                }
           }

            final L2Hpu[] allL2HpuArray = (L2Hpu[]) TreeHelper.getTypeArray("L2Hpu");
           for (int hpuNodeNum = 0; hpuNodeNum < allL2HpuArray.length; hpuNodeNum++) {
                try {
                    allL2HpuArray[hpuNodeNum].getReadPermit();
                    clockInfo.addElement(allL2HpuArray[hpuNodeNum].getClockData());
                 }
                 finally {
                    allL2HpuArray[hpuNodeNum].dropReadPermit();
                 }
           }

        }

        ListIterator it = getHpuBoards(domain, showAllSlots).listIterator();
        while (it.hasNext()) {

            hpu = (L1Hpu) it.next();
            try {
                hpu.getReadPermit();
                clockInfo.addElement(hpu.getClockData());
            }
            finally {
                hpu.dropReadPermit();
            }
        }
        
        return clockInfo;
    }

    private static List getIoBoardInfo(Domain domain, boolean showAllSlots) throws InterruptedException {

        L1Hpu hpu = null;
        Vector ioBoardInfo = new Vector();

        ListIterator it = getHpuBoards(domain, showAllSlots).listIterator();
        while (it.hasNext()) {

            hpu = (L1Hpu) it.next();
            try {
                hpu.getReadPermit();
                // Only IO boats and cPCI boards produce rows; each produces one inner Vector of
                // card rows.
                if (hpu.isIoBoat() || hpu.isCpciBoard()) {
                    Vector cardInfo = new Vector();
                    if (hpu.getPower()) {
                        // Test status 5 is treated as failed; such a board is reported but its
                        // cards are not read.
                        if (hpu.getTestStatus() == TestStates.FAILED_TEST) {
                            String[] failedBoard = new String[IO_DATA_SIZE];
                            failedBoard[0] =
                                hpu.place.toString();
                            failedBoard[1] = "-";
                            failedBoard[2] =
                                Msg.getMessage("ShowBoards.skipFailedBoard");
                            cardInfo.addElement(failedBoard);
                        }
                        else {
                            ShowComponent.getIoCardInfo(hpu, cardInfo);
                        }
                    }
                    else {
                        String[] noPowerBoard = new String[IO_DATA_SIZE];
                        noPowerBoard[0] =
                            hpu.place.toString();
                        noPowerBoard[1] = "-";
                        noPowerBoard[2] =
                            Msg.getMessage("ShowBoards.noBoardPower");
                        cardInfo.addElement(noPowerBoard);
                    }
                    ioBoardInfo.addElement(cardInfo);
                }
            }
            finally {
                hpu.dropReadPermit();
            }
        }
        return ioBoardInfo;
    }

    /**
     * getSerialData()
     *      construct a String array with the seprom data for a Place (inserted
     *      as the 0'th entry).  Array consists of ...
     *          String[] = {location, partnumber, alphaNumericSerial, descr}
     *
     * @param op  Seprom Ops instance to be probed for SEPROM manufacturing data
     * @return Serial String array for the appropriate place
     */
    private static String[] getSerialData(SepromOps op) {
        // A null op yields an array of four nulls rather than dashes.
        String mfr_data[] = new String[SERIAL_DATA_SIZE];
        if (op != null) {
            mfr_data[0] = op.place.toString();
            SepromManufacturing data = op.getSepromMfr();
            if (data != null) {
                mfr_data[1] = data.getPartNumber();
                mfr_data[2] =
                    data.alphaNumericSerial;
                mfr_data[3] = data.descr;
            }
            else {
                mfr_data[1] = "-";
                mfr_data[2] = "-";
                mfr_data[3] = "-";
            }
        }
        return mfr_data;
    }

    static Class sepromOpsClass;

    /** Retrieves serengeti serial data hardware configuration information.
     *
     * @param domain optional domain
     * @param showAllSlots check if want to skip empty slots, used only with domain
     * @return a Vector of String[] (one for each. FRU instance)
     */
    private static List getSerialInfo(Domain domain, boolean showAllSlots) throws InterruptedException {

        Vector serialInfo = new Vector();

        // The SepromOps class object is cached in a static field so the lookup runs once.
        SepromOps[] hpuArray = (SepromOps[]) TreeHelper.getTypeArray((sepromOpsClass == null ? (sepromOpsClass = class$("sun.serengeti.seprom.SepromOps")) : sepromOpsClass).getName());

        if (hpuArray == null) return serialInfo;

        for(int hpuCnt = 0; hpuCnt < hpuArray.length; hpuCnt++){
            // The Seprom's owning Hpu is read-locked for the read; Seproms whose place has no Hpu
            // are skipped.
            Hpu h = hpuArray[hpuCnt].place.getHpu();
            if (h != null) {
                try {
                    h.getReadPermit();
                    if (domain == null) {
                        if (hpuArray[hpuCnt] != null) {
                            serialInfo.addElement(getSerialData(hpuArray[hpuCnt]));
                        }
                    }
                    else {
                        // With a domain, only Seproms on L1 boards that belong to or are
                        // controllable by that domain are included.
                        if ((h instanceof L1Hpu) && isBoardInDomain(domain, (L1Hpu)h, showAllSlots)) {
                            // include
                            serialInfo.addElement(getSerialData(hpuArray[hpuCnt]));
                        }
                    }
                }
                finally {
                     h.dropReadPermit();
                }
            }
        }
        return serialInfo;
    }

    private static List getCpuBoardInfo(Domain domain, boolean showAllSlots) throws InterruptedException {

        L1Hpu hpu = null;
        Vector cpuBoardInfo = new Vector();

        ListIterator it = getHpuBoards(domain, showAllSlots).listIterator();
        while (it.hasNext()) {

            hpu = (L1Hpu) it.next();

            try {
                hpu.getReadPermit();

                // Only system boards and CPU boards produce CPU rows.
                if (hpu.isSysBoard() || hpu.isCpu()) {
                    Vector boardCpuInfo = new Vector();
                    getCpuInfo(hpu, boardCpuInfo);
                    cpuBoardInfo.addElement(boardCpuInfo);
                }
            }
            finally {
                hpu.dropReadPermit();
            }
        }
        return cpuBoardInfo;
    }

    /**
     * prepare the DRAM DIMM info gathered for output back to the operator;
     * DRAM data is contained in the DramDimm child nodes of the CpuSafariAgent
     * nodes;
     */
    private static List getMemoryInfo(Domain domain, boolean showAllSlots) throws InterruptedException {
        Vector memoryInfo = new Vector();

        L1Hpu hpu = null;
        ListIterator it = getHpuBoards(domain, showAllSlots).listIterator();

        while (it.hasNext()) {

            hpu = (L1Hpu) it.next();
            // Only system boards carry DRAM; other L1 boards contribute no memory row.
            if ((hpu != null) && (hpu.isSysBoard())) {
                try {
                    hpu.getReadPermit();
                    List boardMemoryInfo = getDramInfo(hpu, showAllSlots);
                    memoryInfo.addElement(boardMemoryInfo);
                }
                finally {
                    hpu.dropReadPermit();
                }
            }
        }
        return memoryInfo;
    }

    static Class cpuSafariAgentClass;

    /**
     * Returns per-DIMM rows when showAllSlots is set, otherwise one summary row with the board's
     * total memory.
     */
    private static List getDramInfo(L1Hpu hpu, boolean showAllSlots) {

        int boardMem = 0;
        Vector boardMemoryInfo = new Vector();

        String[] agentInfo = new String[MEMORY_DATA_SIZE];
        String className = (cpuSafariAgentClass == null ? (cpuSafariAgentClass = class$("sun.serengeti.CpuSafariAgent")) : cpuSafariAgentClass).getName();

        // An unpowered board yields one row with the no-power message and no DIMM walk.
        if (hpu.getPower() == false) {
            agentInfo[0] = hpu.place.toString();
            agentInfo[1] = "-";
            agentInfo[2] = "-";
            agentInfo[3] =
                Msg.getMessage("ShowBoards.noBoardPower");
            boardMemoryInfo.addElement(agentInfo);
            return boardMemoryInfo;
        }

        CpuSafariAgent[] agentArray = (CpuSafariAgent[])
            TreeHelper.getTypeArray(className, hpu.getNode());

        for(int agentCnt = 0; agentCnt < agentArray.length; agentCnt++) {

            boolean hasPower = false;
            try {
                hasPower = agentArray[agentCnt].getPower();
            } catch (HpuFailedException ex) {}
            // Powerless agents are skipped; a failed power read counts as unpowered. Absent agents
            // are listed only when every slot is requested.
            if (hasPower && (agentArray[agentCnt].isPresent() || showAllSlots)) {

                MemGroup[] memGroupArray = agentArray[agentCnt].memGroups;

                for(int groupCnt = 0; groupCnt < memGroupArray.length; groupCnt++) {

                    int dimmSpecSize = -1;
                    int populatedDimms = 0;
                    boolean mixed = false;
                    DramDimm[] dramDimmArray = memGroupArray[groupCnt].dimms;
                    for(int dimmCnt = 0; dimmCnt < dramDimmArray.length; dimmCnt++) {
                        if (dramDimmArray[dimmCnt] != null) {
                            populatedDimms++;
                            if (dimmSpecSize == -1) {
                                dimmSpecSize = dramDimmArray[dimmCnt].getBankSize();
                            }
                            else if (dimmSpecSize != dramDimmArray[dimmCnt].getBankSize()) {
                                mixed = true;
                            }
                        }
                    }
                    if (showAllSlots) {
                        // A group with no DIMMs at all produces no per-DIMM rows; the group-empty
                        // row below is added only when the agent itself is present.
                        if (populatedDimms != 0) {  // if none populated, don't add anything;
                            for(int dimmCnt = 0; dimmCnt < dramDimmArray.length; dimmCnt++) {
                                 String[] dramDimmInfo = new String[MEMORY_DATA_SIZE];
                                 if (dramDimmArray[dimmCnt] == null) {
                                     // Bank number interleaves the two DIMM positions of each
                                     // group; e.g. group instance 1, DIMM 2 gives bank (2*2)+1 =
                                     // 5, which also indexes dimmTab for the connector J number.
                                     int bankNum = (dimmCnt*2)+memGroupArray[groupCnt].instance; 

                                     dramDimmInfo[0] = memGroupArray[groupCnt].componentPathname();
                                     dramDimmInfo[0] +=
                                         "/D" + bankNum;
                                     dramDimmInfo[1] = "J" + memGroupArray[groupCnt].dimmTab[bankNum];
                                     dramDimmInfo[2] = "-";
                                     dramDimmInfo[3] = "Unpopulated";
                                 }
                                 else {
                                     // With showAllSlots the summary row is never emitted, so
                                     // boardMem here is only the size of the current DIMM and not
                                     // a running total.
                                     boardMem = dramDimmArray[dimmCnt].getBankSize();
                                     dramDimmInfo[0] = dramDimmArray[dimmCnt].componentPathname();
                                     dramDimmInfo[1] = "J" + dramDimmArray[dimmCnt].jNumber;
                                     dramDimmInfo[2] = Integer.toString(boardMem) + " MB";
                                 }
                                 // Every row of a group, populated or not, is flagged when the
                                 // group is mixed or not fully filled; this overwrites
                                 // "Unpopulated" for empty positions in such a group.
                                 if (mixed || (populatedDimms != dramDimmArray.length)) {
                                     dramDimmInfo[3] = "WARNING: mixed/partially populated";
                                 }
                                 boardMemoryInfo.addElement(dramDimmInfo);
                            }
                        }
                        else if (agentArray[agentCnt].isPresent()) {
                            String[] dramDimmInfo = new String[MEMORY_DATA_SIZE];
                            dramDimmInfo[0] = memGroupArray[groupCnt].componentPathname();
                            dramDimmInfo[1] = "-";
                            dramDimmInfo[2] = "-";
                            dramDimmInfo[3] =
                                "DRAM DIMM Group " + groupCnt + " Empty";
                            boardMemoryInfo.addElement(dramDimmInfo);
                        }
                    }
                    else {
                        if (!mixed && (populatedDimms == dramDimmArray.length)) {
                            // A group adds to the board total only when every DIMM is present and
                            // all share one bank size; e.g. four 512 MB DIMMs add 2048. A mixed or
                            // partly filled group adds nothing.
                            boardMem += (dimmSpecSize*dramDimmArray.length);
                            agentInfo[2] = Integer.toString(boardMem);
                        }
                    } 
                }
            }
        }

        // The summary row reuses agentInfo, whose column 2 was updated per group, and then
        // replaces it with the final total in MB.
        if (!showAllSlots) {                // one summary row with the board's total memory;
            agentInfo[0] = hpu.place.toString();
            agentInfo[1] = "-";

            agentInfo[2] = Integer.toString(boardMem) + " MB";

            boardMemoryInfo.addElement(agentInfo);
        }
        return boardMemoryInfo;
    }

    /**
     * getPromVersions()
     * Retrieves serengeti prom version hardware configuration information.
     *
     * Note that the SysBdFlash hardware objects are acquired, then sorted;
     * This is necessary because these objects are retrieved in hardware-tree-order.
     * If showEachFlash is off, the flash of SBBC group instance 1 is skipped.
     *
     * @param domain domain boards operate in
     * @param showEachFlash if each board will be separated into its 2 possible flash
     * @return a Vector of String[] (one for each. FRU instance)
     */
    private static List getPromVersions(Domain domain, boolean showEachFlash) throws InterruptedException {

        Vector promInfo = new Vector();

        SysBdFlash[] flashArray = (SysBdFlash[]) TreeHelper.getTypeArray("SysBdFlash");

        if ((flashArray == null) || (flashArray.length == 0))
            return promInfo;

        SortableVector promFlashVector = new SortableVector();
        for (int i = 0; i < flashArray.length; i++) {
            promFlashVector.addElement(flashArray[i]);
        }
        // Sorting replaces the tree-order listing; copyInto writes the sorted order back into the
        // same array.
        promFlashVector.sort();
        promFlashVector.copyInto(flashArray);

        for(int flashCnt = 0; flashCnt < flashArray.length; flashCnt++){

            SysBdFlash sysBdFlash = flashArray[flashCnt];

            // show the appropriate PROM entry
            if (showEachFlash || (sysBdFlash.sbbcGroup.instance != 1)) {
                try {
                    sysBdFlash.sbbcGroup.hpu.getReadPermit();
                    if (domain == null) {
                        promInfo.addElement(getPromInfo(sysBdFlash, showEachFlash));
                    }
                    else if (isBoardInDomain(domain, (L1Hpu)sysBdFlash.sbbcGroup.hpu, showEachFlash)) {
                        promInfo.addElement(getPromInfo(sysBdFlash, showEachFlash));
                    }
                }
                finally {
                    sysBdFlash.sbbcGroup.hpu.dropReadPermit();
                }
            }
        } // for every flash object

        return promInfo;

    }

    /**
     * This method gathers the prom version info of all of the Serengeti system
     * controllers (including the vxworks interface version);
     *
     * @param showEachFlash  true to list every flash header, false for a
     *        condensed version entry per SC
     * @return a Vector of String[] (one for each. FRU instance)
     */
    private static List getScPromVersions(boolean showEachFlash) {

        Vector promInfo = new Vector();

        ScHpu[] scArray = (ScHpu[]) TreeHelper.getTypeArray("ScHpu");

        for(int scCnt = 0; scCnt < scArray.length; scCnt++){
            Vector flashHeaderVector = new Vector();
            ScAppFlash app = scArray[scCnt].getScAppFlash();
            // The SC image is always enumerated; there is no power or failed check as there is for
            // system board flashes.
            FlashImage image = new FlashImage(app);
            enumerateHeaders(scArray[scCnt], scArray[scCnt].toScPromString(), image, flashHeaderVector, showEachFlash);
            promInfo.addElement(flashHeaderVector);
        }

        return promInfo;
    }

    /**
     * This boolean method verifies the presence of power of a SysBdFlash board
     * before one attempts to read its hardware information;  No power means no
     * access;
     *
     * @param flash hardware object
     * @return true if board is powered "on", false otherwise
     */
    private static boolean hasPower(SysBdFlash flash) {
        return flash.sbbcGroup.hpu.getPower();
    }

    /**
     * hpuFailed()
     *      true if the HPU is in failed test status;
     */
    private static boolean hpuFailed(SysBdFlash flash) {
        if (flash.sbbcGroup.hpu.getTestStatus() == TestStates.FAILED_TEST)
            return true;
        else
            return false;
    }


    /**
     * getPromInfo()
     * gather the flash header information for a board.
     *
     * @param flash, hardware object handle to SysBdFlash fru
     * @param showEachFlash true to list every flash header, false for a
     *        condensed version entry
     * @return a Vector of String[] (one for each. FRU instance)
     */
    private static List getPromInfo(SysBdFlash flash, boolean showEachFlash) {

        Vector promInfo = new Vector();

        // Checks if Hpu is powered off; Must check for this, or exception occurs
        if (hasPower(flash) == false) {
            String[] hpuStat = new String[PROM_DATA_SIZE];
            // Per-flash mode labels the row with the flash name; condensed mode uses the board
            // location.
            if (showEachFlash) hpuStat[0] = flash.toString();
            else hpuStat[0] = flash.sbbcGroup.hpu.place.toString();
            hpuStat[1]   = "-";
            hpuStat[2]      = "-";
            hpuStat[3]         = "-";
            hpuStat[4]         = "-";
            hpuStat[5]  = "-";
            hpuStat[6]      = "-";
            hpuStat[7]         =
                Msg.getMessage("ShowBoards.noBoardPower");
            promInfo.addElement(hpuStat);
            return promInfo;
        }

        // A failed board is reported with a fixed message and its flash is not read.
        if (hpuFailed(flash)) {
            String[] hpuStat = new String[PROM_DATA_SIZE];
            hpuStat[0] = flash.sbbcGroup.hpu.place.toString();
            hpuStat[1]   = "-";
            hpuStat[2]      = "-";
            hpuStat[3]     = "-";
            hpuStat[4]     = "-";
            hpuStat[5]  = "-";
            hpuStat[6]      = "-";
            hpuStat[7]         = 
                Msg.getMessage("ShowBoards.skipFailedBoard");
            promInfo.addElement(hpuStat);
            return promInfo;
        }

        FlashImage image = new FlashImage(flash);
        enumerateHeaders(flash.sbbcGroup.hpu, flash.toString(), image, promInfo, showEachFlash);
        return promInfo;
    }

    /**
     * Per-flash mode for an SC first adds an RTOS row carrying the VxWorks interface revision,
     * then the normal header rows.
     */
    private static List enumerateHeaders(ScHpu scHpu, String hpuName, FlashImage image, Vector promInfo, boolean showEachFlash) {

        if (showEachFlash) {
            String[] flashHead = new String[PROM_DATA_SIZE];
            for (int i = 0; i < flashHead.length; i++) {
                flashHead[i] = "-";
            }
            // set and show the SC RTOS version def separate from the other sc
            // headers.
            flashHead[0] = scHpu.toRtosPromString();
            // but construct the remainder of the table as if it has no components
            // below .. in order to be able to share the same String array constructs
            int interfaces_version = Util.getVxWorksInterfaceRev();
            Object[] ifVersion = {
                new Integer(interfaces_version)
            };
            flashHead[7] =
                Msg.getMessage("ScApp.vxworks", ifVersion);
            promInfo.addElement(flashHead);
        }
        // The cast selects the general Hpu overload; without it this call would recurse into
        // itself.
        return enumerateHeaders((Hpu)scHpu, hpuName, image, promInfo, showEachFlash);
    }

    private static List enumerateHeaders(Hpu hpu, String hpuName, FlashImage image, Vector promInfo, boolean showEachFlash) {

        // Condensed mode produces a single row from the version segment instead of one row per
        // header.
        if (!showEachFlash) {
            return enumerateVersionHeader(hpu, image, promInfo);
        }

        FlashHeader nextHead = null;
        String buildStr = null;

        try {

            // Always do a version data check on each flash
            VersionSegment versionSegment = new VersionSegment(image);
            FlashHeader versionHeader = versionSegment.getVersionHeader();

            Enumeration promSegments = image.headers();
            while (promSegments.hasMoreElements()) {
                nextHead = (FlashHeader) promSegments.nextElement();
                // [0] location, [1] name, [2] compatibility, [3] interface,
                // [4] date, [5] time, [6] version build, [7] description
                String[] flashHead = new String[PROM_DATA_SIZE];

                if (hpuName != null) {
                    flashHead[0] = hpuName;
                }
                else {
                    flashHead[0] = hpu.place.toString();
                }

                // A header must validate and pass its segment checksum before its fields are
                // trusted; otherwise the row reports a corrupted PROM.
                if (nextHead.validate() && (image.isGoodSegChecksum(nextHead))) {

                    flashHead[1] = nextHead.getName();
                    String headName = nextHead.getName();
                    // The Ver and Info segments carry no compatibility value.
                    if ((headName.equals("Ver")) || (headName.equals("Info"))) {
                        flashHead[2] = "-";
                    }
                    else {
                        flashHead[2] = hpu.getCompatibility(versionSegment);
                    }
                    flashHead[3]  = getInterfaceNumber(image, nextHead.getName());
                    flashHead[4] = nextHead.getDate();
                    flashHead[5] = nextHead.getTime();
                    flashHead[6] = "-";
                    if (versionSegment.getVersionHeader() != null) {
                        flashHead[6] = versionSegment.getVersionBuild();
                    }

                    buildStr = getBuildString(image, nextHead, versionHeader);
                    flashHead[7] = buildStr;
                }
                else {
                    flashHead[2]      = "-";
                    flashHead[4] = "-";
                    flashHead[5] = "-";
                    flashHead[3]  = "-";
                    flashHead[6]      = "-";
                    flashHead[7]         =
                        Msg.getMessage("ShowBoards.corruptedProm");
                }
                promInfo.addElement(flashHead);
            }
        }
        catch (FailedHwException ex) {
            String[] errorStr = new String[PROM_DATA_SIZE];
            // hpuName may be null here, unlike the normal rows which fall back to the place name.
            errorStr[0] = hpuName;
            errorStr[1]   = "-";
            errorStr[2]      = "-";
            errorStr[3]     = "-";
            errorStr[4]     = "-";
            errorStr[5]  = "-";
            errorStr[6]      = "-";

            errorStr[7]         = ex.toString();
            promInfo.addElement(errorStr);

        }
        return promInfo;
    }

    private static String getBuildString(FlashImage image, FlashHeader nextHeader, FlashHeader versionHeader) throws FailedHwException {

        String buildStr = null;
        String headerName = nextHeader.getName();
        VersionSegment vs  = new VersionSegment(image);

        // Without a version segment, an Info header shows its body bytes as text and others show
        // their own version. With one, the Ver header also appends the build string.
        if (versionHeader == null) {
            if (headerName.equals("Info")) {
                byte[] bodyBuf = image.getBody(nextHeader);
                buildStr = new String(bodyBuf);
            }
            else {
                buildStr = nextHeader.getVersion();
            }
        }
        else {
            if (headerName.equals("Ver")) {
                buildStr = nextHeader.getVersion() + " " + vs.getBuildString();
            }
            else {
                buildStr = nextHeader.getVersion();
            }
        }
        return buildStr;
    }

    /**
     *
     * @param image FlashImage offered to be searched
     * @param headerName header name that belongs to Image;
     * @return operator interface revision number
     */
    private static String getInterfaceNumber(FlashImage image, String headerName)  {

        String ifNumStr = "-";
        VersionSegment vSeg = new VersionSegment(image);
        // Images lacking a version segment show "-" for every interface number.
        if (vSeg.getVersionHeader() == null) return ifNumStr;

        // for a given header, return the appropriate interface # with the header name
        if (headerName.equals("OBP")) {
            ifNumStr = Integer.toString(vSeg.getSc2ObpInterface());
        }
        else if (headerName.equals("Ver")) {  
           // the version header has no interface number
        }
        else {
             ifNumStr = Integer.toString(vSeg.getSc2LpostInterface());
        }
        return ifNumStr;
    }

    /**
     *
     * enumerateVersionHeader will give a single condensed entry built from the
     * version segment of a flash image.
     *
     * @param hpu Hpu owning the flash image
     * @param image flash image to be read
     * @param promInfo Vector the entry is appended to
     * @return promInfo
     */
    private static List enumerateVersionHeader(Hpu hpu, FlashImage image, Vector promInfo) {

        try {

            // Always do a version data check on each flash
            VersionSegment versionSegment = new VersionSegment(image);
            FlashHeader versionHeader = versionSegment.getVersionHeader();

            Enumeration promSegments = image.headers();
            String[] flashHead = new String[PROM_DATA_SIZE];
            // Without a version segment the first header stands in; if the image has no headers
            // versionHeader stays null and the entry reports a corrupted PROM.
            if (versionHeader == null) {
                if (promSegments.hasMoreElements()) {
                   versionHeader = (FlashHeader)promSegments.nextElement();
                }
            }
            for (int i = 0; i < flashHead.length; i++) {
                flashHead[i] = "-";
            }
            flashHead[0] = hpu.place.toString();


            if ((versionHeader != null) && versionHeader.validate() && (image.isGoodSegChecksum(versionHeader))) {

                flashHead[2] = hpu.getCompatibility(versionSegment);
                // A flash image may not contain a version segment;  For those flash image
                // entries, just show the compatibility; For those images which *do* have
                // version segments only, display the combined ver + build strings;
                String verStr = versionHeader.getVersion() + " ";
                // The build string is appended only when a real version segment exists, not when
                // the first header stood in.
                if (versionSegment.getVersionHeader() != null) {
                    verStr += versionSegment.getBuildString();
                }
                flashHead[7] = verStr;
            }
            else {
                flashHead[7] =
                    Msg.getMessage("ShowBoards.corruptedProm");
            }
            promInfo.addElement(flashHead);
        }
        catch (FailedHwException ex) {
            String[] errorStr = new String[PROM_DATA_SIZE];
            errorStr[0] = hpu.place.toString();
            errorStr[1]   = "-";
            errorStr[2]      = "-";
            errorStr[3]     = "-";
            errorStr[4]     = "-";
            errorStr[5]  = "-";
            errorStr[6]      = "-";

            errorStr[7]         = ex.toString();
            promInfo.addElement(errorStr);

        }
        return promInfo;
    }

    /**
     * Retrieve the Cheetah ASIC version if it exists.
     *
     * @param group safari group node.
     * @param dex  port index, 0 or 1
     * @return version string or null
     */
    private static String getCheetahVersion(SafariGroup group, int dex) {

        String ver = null;
        if ((group instanceof CpuSafariGroup)) {
            CpuSafariGroup cpuGroup = (CpuSafariGroup)group;
            // Mask is read only when the ASIC at that port is present; non-CPU groups and absent
            // ASICs give null.
            if (cpuGroup.asicPresent(dex) == true) {
                ver = cpuGroup.cheetah[dex].getCpuMask();
            };
        }
        return ver;
    }

    /**
     * getCpuData()
     *     construct a String[] for the configurable portions of a Cpu board;
     *
     * @param group safari group holding the port
     * @param portDex port index, 0 or 1
     * @return String array {location, cpu mask, port description}
     */
    private static String[] getCpuData(SafariGroup group, int portDex) {

        String[] cpuStat = new String[CPU_DATA_SIZE];

        // derive the appropriate safari bus number that occupies this
        // safari port.
        int cpuNum = (group.sbbcGroup.instance * 2) + portDex;
        String cpuPath = group.hpu.place.toString() + "/" + "P" + cpuNum;

        String mask = getCheetahVersion(group, portDex);

        cpuStat[0] = cpuPath;
        cpuStat[1] = mask;
        cpuStat[2] = group.getPortDescription(portDex);
        return cpuStat;
    }

    /**
     * getCpuInfo()
     *      gather the cpu configuration data from a board, and insert it
     *      into the appropriate location inside a Vector;
     *
     * @param hpu board to be read
     * @param cpInfo Vector the cpu entries are appended to
     */
    private static void getCpuInfo(L1Hpu hpu, Vector cpInfo) {
        // An unpowered board yields one row with the no-power message instead of per-port rows.
        if (hpu.getPower() == true) {
            SbbcGroup[] sbbcArray = hpu.sbbcGroup;
            for (int i = 0; i < sbbcArray.length; i++) {
                 SafariGroup safGroup = hpu.sbbcGroup[i].safariGroup;
                 // Each safari group has exactly two ports, so every SBBC group yields two CPU
                 // rows.
                 for (int j = 0; j < 2; j++) {
                      cpInfo.addElement(getCpuData(safGroup, j));
                 }
            }
        }
        else {
            String[] hpuStat = new String[CPU_DATA_SIZE];
            hpuStat[0] = hpu.place.toString();
            hpuStat[1] = "-";
            hpuStat[2] =
                Msg.getMessage("ShowBoards.noBoardPower");
            cpInfo.addElement(hpuStat);
        }
    }

    /**
     * dumpHeaders()
     *  debugging method that is able to formatted-dump all headers from a
     *  single image
     *
     * @param image flash image whose headers are dumped
     * @return a manufactured string containing all header implementation data
     * @throws FailedHwException pass along to upper layers;
     */
    private static String dumpHeaders(FlashImage image) throws FailedHwException {

        String sOut = new String();
        Enumeration promSegments = image.headers();
        String holdBuf = Msg.eol + "FlashHeader Dump:" + Msg.eol;
        while (promSegments.hasMoreElements()) {
            FlashHeader hroot = (FlashHeader)promSegments.nextElement();
            String myStrHead = hroot.toStringAll();
            String sTmp = holdBuf + myStrHead;
            holdBuf = sTmp + Msg.eol;
       }
       return holdBuf.toString();
    }

    /**
     * getHpuBoards()
     *    utility method to retrieve all Hpu's within a (controllable) system;
     *    only those that comprise a specific domain are to be returned;
     *
     * @param domain Domain selected
     * @param showAllSlots if isolated boards in controllable slots are to be included
     * @return a Vector of the matching L1Hpus
     */
    private static List getHpuBoards(Domain domain, boolean showAllSlots) {

        L1Hpu hpu = null;
        Vector hpuVector = new Vector();
        // Get all slots in place object array
        Place[] pArray = PlaceHelper.findPlaces(18, false);

        for (int i = 0; i < pArray.length; i++) {

            // Every kind-18 place's Hpu is cast to L1Hpu; places with no Hpu give null and are
            // excluded by isBoardInDomain.
            hpu = (L1Hpu) pArray[i].getHpu();

            if (isBoardInDomain(domain, hpu, showAllSlots)) {
                hpuVector.addElement(hpu);
            }
        }
        return hpuVector;
    }

    private static boolean isBoardInDomain(Domain domain, L1Hpu hpu, boolean showAllSlots) {

        if (hpu != null) {
            // A null domain accepts every board that exists.
            if (domain == null) { // we want all slots;
                return true;
            }
            if (hpu.getDomain() == domain) {
                return true;
            }
            // Isolated boards count only when all slots are asked for and the domain may control
            // their slot.
            if (showAllSlots) {
                // isolated boards count if the domain can control their slot
                if (hpu.getDomain() == null) {
                    if (domain.isControllable(hpu.place.getSlot())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Resolves a class by name, turning ClassNotFoundException into NoClassDefFoundError.
     */
    static Class class$(String x0) {
        try {
            return Class.forName(x0);
        } catch (ClassNotFoundException x1) {
            throw new NoClassDefFoundError(x1.getMessage());
        }
    }
}
