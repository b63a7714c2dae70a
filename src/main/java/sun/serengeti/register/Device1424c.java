/*
 * Adds nothing to RegisterDB, so it behaves exactly like its parent.
 */
package sun.serengeti.register;

public class Device1424c extends RegisterDB {
}
