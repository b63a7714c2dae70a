/*
 * Integer codes for the board or module class a slot holds; as interface fields they are
 * implicitly public, static and final, so implementers can use them unqualified.
 */
package sun.serengeti.seprom;

public interface SlotTypes {
	static final int UNKNOWN_CLASS = 0;
	static final int SC_CLASS = 1;
	static final int FULL_SAFARI_CLASS = 2;
	static final int REPEATER_CLASS = 3;
	static final int FAN_TRAY_CLASS = 4;
	static final int HALF_SAFARI_CLASS = 5;
	static final int POWER_SUPPLY_CLASS = 6;
	static final int ID_BOARD_CLASS = 7;
	static final int FRAME_MGR_CLASS = 8;
	static final int AC_SEQUENCER_CLASS = 9;
	static final int ECACHE_DIMM_CLASS = 10;
	static final int DRAM_DIMM_CLASS = 11;
	static final int PAROLI_CLASS = 12;
	static final int GENERIC_CLASS = 14;
}
