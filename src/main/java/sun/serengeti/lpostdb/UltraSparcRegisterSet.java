/*
 * Defines one register-number constant, REG_R0, with value zero.
 */
package sun.serengeti.lpostdb;

public class UltraSparcRegisterSet   {

public static final int REG_R0 = 0;

}
