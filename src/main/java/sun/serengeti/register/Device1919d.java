/*
 * Declares no members, so it uses Device0919d's register setup unchanged.
 */
package sun.serengeti.register;

public class Device1919d extends Device0919d {
}
