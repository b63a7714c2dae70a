/*
 * Integer codes for ASCII control characters plus space, gathered in an interface so implementing
 * or importing classes can compare input bytes against names instead of numbers.
 */
package sun.serengeti.cli;

public interface AsciiConstants {
	
	/**
	 * BEL, BS, HT, LF and CR share their values with CtrlG, CtrlH, CtrlI, CtrlJ and CtrlM below,
	 * so either name matches the same byte.
	 */
	public final static int BEL = 0x07;
	public final static int BS =  0x08;
	public final static int HT  = 0x09;
	public final static int LF  = 0x0a;
	public final static int CR  = 0x0d;
	public final static int SP  = 0x20;
	public final static int DEL = 0x7f;
	public final static int ESC = 0x1b;
	/**
	 * Each CtrlX value is that letter's position in the alphabet, so CtrlA is 1 and CtrlZ is 0x1A,
	 * that is 26.
	 */
	public final static int CtrlA = 0x01;
	public final static int CtrlB = 0x02;
	public final static int CtrlC = 0x03;
	public final static int CtrlD = 0x04;
	public final static int CtrlE = 0x05;
	public final static int CtrlF = 0x06;
	public final static int CtrlG = 0x07;
	public final static int CtrlH = 0x08;
	public final static int CtrlI = 0x09;
	public final static int CtrlJ = 0x0A;
	public final static int CtrlK = 0x0B;
	public final static int CtrlL = 0x0C;
	public final static int CtrlM = 0x0D;
	public final static int CtrlN = 0x0E;
	public final static int CtrlO = 0x0F;
	public final static int CtrlP = 0x10;
	public final static int CtrlQ = 0x11;
	public final static int CtrlR = 0x12;
	public final static int CtrlS = 0x13;
	public final static int CtrlT = 0x14;
	public final static int CtrlU = 0x15;
	public final static int CtrlV = 0x16;
	public final static int CtrlW = 0x17;
	public final static int CtrlX = 0x18;
	public final static int CtrlY = 0x19;
	public final static int CtrlZ = 0x1A;
	
}
