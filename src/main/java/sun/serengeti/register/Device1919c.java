/*
 * Declares no members, so it sets up registers exactly as Device6919c does.
 */
package sun.serengeti.register;

public class Device1919c extends Device6919c {
}
