/*
 * Holds shared constants for power control: channel selectors used as powerMask bits, and low,
 * high and nominal limits for each supply.
 */
package sun.serengeti;

public interface Power {

    /* Power Channel Constants */

    public static final int CHANNEL_ALL		=	-1;
    /**
     * Channels 15 through MEDIA_B and 0 through 5 are single bits that can be ORed into one mask;
     * CHANNEL_ALL is -1, which has every bit set.
     */
    public static final int CHANNEL_15		=	0x01;
    public static final int CHANNEL_33		=	0x02;
    public static final int CHANNEL_50		=	0x04;
    public static final int CHANNEL_12		=	0x08;
    public static final int CHANNEL_25		=	0x10;
    /**
     * Has the same value as CHANNEL_12, so a mask containing 0x08 selects either one.
     */
    public static final int CHANNEL_XMITS_25	=	0x08;
    /**
     * These are plain values 0 and 1, not bit positions.
     */
    public static final int CHANNEL_CPU_0	=	0;
    public static final int CHANNEL_CPU_1	=	1;
    public static final int CHANNEL_MEDIA_A	=	0x40;
    public static final int CHANNEL_MEDIA_B	=	0x80;
    public static final int CHANNEL_0		=	0x100;
    public static final int CHANNEL_1		=	0x200;
    public static final int CHANNEL_2		=	0x400;
    public static final int CHANNEL_3		=	0x800;
    public static final int CHANNEL_4		=	0x1000;
    public static final int CHANNEL_5		=	0x2000;

    /* Power Voltage Constants */

    public static final int DC15V_LOW		= 	135;
    /**
     * Each DC group is its nominal value plus or minus 10%, for example 1080 and 1320 around 1200,
     * or 297 and 363 around 330.
     */
    public static final int DC15V_HIGH		= 	165;
    public static final int DC15V_NOM		= 	150;
    public static final int DC25V_LOW		=	225;
    public static final int DC25V_HIGH		=	275;
    public static final int DC25V_NOM		=	250;
    public static final int DC33V_LOW		= 	297;
    public static final int DC33V_HIGH		= 	363;
    public static final int DC33V_NOM		= 	330;
    public static final int DC50V_LOW 		= 	450;
    public static final int DC50V_HIGH 		= 	550;
    public static final int DC50V_NOM 		= 	500;
    public static final int DC12V_LOW		= 	1080;
    public static final int DC12V_HIGH		= 	1320;
    public static final int DC12V_NOM		= 	1200;

    /**
     * This range has no nominal constant and is not centred on a given value.
     */
    public static final int PS_MAIN_DC48V_LOW	=	4000;
    public static final int PS_MAIN_DC48V_HIGH	=	6000;

}
