/*
 * Reuses Device3919d unchanged, including the featuresMask value that class assigns.
 */
package sun.serengeti.register;

public class Device4919d extends Device3919d {
}
