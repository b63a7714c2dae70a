/*
 * Device variant that inherits Device6919c's registers, DAC settings and mask unchanged.
 */
package sun.serengeti.register;

public class Deviced919c extends Device6919c {
}
