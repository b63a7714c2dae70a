/*
 * Stores one node's inventory record: a node id, a chassis type, a numeric state code, an array of
 * Wci objects and a BitSet of available slices, with plain getters and setters. Java serialization
 * is customised so that writeObject packs the scalar fields and the BitSet into a Hashtable under
 * fixed string keys and then writes the Wci array as a second object. readObject must read the
 * same two objects in the same order. toString turns the state code into a name through a table
 * indexed by the code.
 */
package com.sun.wildcat.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Hashtable;

public class WciInventory implements Serializable {
    private static final long serialVersionUID = 1L;

    //------- constants --------------------
    public static final int STATE_POWERED_OFF = 0;
    public static final int STATE_STANDBY = 1;
    public static final int STATE_RUNNING_POST = 2;
    public static final int STATE_DOMAIN_IDLE = 3;
    public static final int STATE_ACTIVE = 4;
    public static final int STATE_ACTIVE_OBP = 5;
    public static final int STATE_ACTIVE_BOOTING = 6;
    public static final int STATE_ACTIVE_SOLARIS = 7;
    public static final int STATE_ACTIVE_HALTED = 8;
    public static final int STATE_ACTIVE_RESET = 9;
    public static final int STATE_ACTIVE_PANIC = 10;
    public static final int STATE_ACTIVE_DEBUG = 11;
    public static final int STATE_ACTIVE_HUNG = 12;
    public static final int STATE_ACTIVE_PAUSED = 13;
    /**
     * Entry i must name the constant whose value is i, because toString indexes this array
     * directly with the state code, so a new state needs both a constant and a name here in
     * matching order.
     */
    private static final String[] STATENAME =
    {   "STATE_POWERED_OFF",
	"STATE_STANDBY",
	"STATE_RUNNING_POST",
	"STATE_DOMAIN_IDLE",
	"STATE_ACTIVE",
	"STATE_ACTIVE_OBP",
	"STATE_ACTIVE_BOOTING",
	"STATE_ACTIVE_SOLARIS",
	"STATE_ACTIVE_HALTED",
	"STATE_ACTIVE_RESET",
	"STATE_ACTIVE_PANIC",
	"STATE_ACTIVE_DEBUG",
	"STATE_ACTIVE_HUNG",
	"STATE_ACTIVE_PAUSED"
    };
    /**
     * toString prints this for any code outside 0..13, for example -1 or 14.
     */
    private static final String UNKNOWNSTATENAME = "STATE_UNKNOWN";
	
    //------- data members --------------------
    private byte	nid;		// this node's id
    private String	chassisType;	// this nodes chassis type
    private int		state;		// this node's state
    private Wci[]	wciList;	// this node's WCI's
    private BitSet	availableNCslices;
    
    //------- key names in hashtable --------------------
    private static final String NODE_ID = "nid";
    /**
     * Along with NODE_ID, these strings are the Hashtable keys, so writeObject and readObject must
     * use identical spellings or the field is silently skipped on read.
     */
    private static final String CHASSIS_TYPE = "chassisType";
    private static final String STATE = "state";
    private static final String AVAILABLE_NC_SLICES = "availableNCslices";
    
    //-------- methods --------------------
    public BitSet getAvailableNCslices() {
    	// Returns the stored BitSet itself, so a caller's changes to it alter this inventory too.
    	return availableNCslices;
    }
    public String getChassisType() {
    	return chassisType;
    }
    public byte getNid() {
    	return nid;
    }
    public int getState() {
    	return state;
    }
    public Wci[] getWciList() {
    	return wciList;
    }
	/**
	 * A key that is absent leaves its field at the default: nid 0, state 0 (STATE_POWERED_OFF),
	 * and null for the chassis type and the slices.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	    Hashtable objectData = (Hashtable)in.readObject();
	    if ( objectData.containsKey( NODE_ID ) ) {
	        // The id is stored as an Integer and narrowed back. Since writeObject widens a byte,
	        // values from -128 to 127 round-trip unchanged.
	        nid = ((Integer)objectData.get(NODE_ID)).byteValue(); } 
	    if ( objectData.containsKey( CHASSIS_TYPE ) ) {
	        chassisType = ((String)objectData.get(CHASSIS_TYPE)).toString(); } 
	    if ( objectData.containsKey( STATE ) ) {
	        state = ((Integer)objectData.get(STATE)).intValue(); } 
	    if ( objectData.containsKey( AVAILABLE_NC_SLICES ) ) {
	        availableNCslices = (BitSet)objectData.get(AVAILABLE_NC_SLICES); } 
	    // The array must be read second because writeObject writes it after the Hashtable. A null
	    // array written there reads back as null.
	    wciList = (Wci[])in.readObject();
	}
    public void setAvailableNCslices(BitSet availableNCslices) {
        this.availableNCslices = availableNCslices;
    }
    public void setChassisType(String chassisType) {
        this.chassisType = chassisType;
    }
    public void setNid(byte nid) {
        this.nid = nid;
    }
    public void setState(int state) {
        this.state = state;
    }
    public void setWciList(Wci[] wciList) {
        this.wciList = wciList;
    }
    public String toString() {
    	StringBuffer buf = new StringBuffer();
    	buf.append(new StringBuffer("nid = ").append(nid).append("\n").toString());
    	buf.append(new StringBuffer("chassisType = ").append(chassisType).append("\n").toString());
		// All fourteen defined codes fall through to one branch that looks up their name.
		switch (state) {
			case STATE_POWERED_OFF:
			case STATE_STANDBY:
			case STATE_RUNNING_POST:
			case STATE_DOMAIN_IDLE:
			case STATE_ACTIVE:
			case STATE_ACTIVE_OBP:
			case STATE_ACTIVE_BOOTING:
			case STATE_ACTIVE_SOLARIS:
			case STATE_ACTIVE_HALTED:
			case STATE_ACTIVE_RESET:
			case STATE_ACTIVE_PANIC:
			case STATE_ACTIVE_DEBUG:
			case STATE_ACTIVE_HUNG:
			case STATE_ACTIVE_PAUSED:
	    		buf.append(new StringBuffer("state = ").append(STATENAME[state]).append("\n").toString());
	    		break;
	    	default:
	    		buf.append(new StringBuffer("state = ").append(UNKNOWNSTATENAME).append("\n").toString());
		}
		// An empty array prints as "null", the same as a missing array.
		if (wciList != null && wciList.length>0) {
	    	buf.append(new StringBuffer("wciList = ").append(Arrays.asList(wciList)).append("\n").toString());
		} else {
	    	buf.append(new StringBuffer("wciList = ").append("null").append("\n").toString());
		}
    	buf.append(new StringBuffer("availableNCslices = ").append(availableNCslices).append("\n").toString());
    	return buf.toString();
    }
	private void writeObject(ObjectOutputStream out) throws IOException {
		Hashtable objectData = new Hashtable();
		objectData.put(NODE_ID, new Integer(nid));
		// Hashtable rejects null values, so a null chassis type or slice set is left out rather
		// than stored.
		if (chassisType != null) { objectData.put(CHASSIS_TYPE, chassisType); }
		objectData.put(STATE, new Integer(state));
		if (availableNCslices != null) { objectData.put(AVAILABLE_NC_SLICES, availableNCslices); }
	    out.writeObject(objectData);
	    // Written even when null, which keeps the two-object layout that readObject expects.
	    out.writeObject(wciList);
	}
}
