/*
 * Reuses Device6919c unchanged and declares no fields, methods or overrides of its own.
 */
package sun.serengeti.register;

public class Device5919c extends Device6919c {
}
