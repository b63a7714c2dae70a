/*
 * Declares no members, so it uses Device0939d's register setup unchanged.
 */
package sun.serengeti.register;

public class Device1939d extends Device0939d {
}
