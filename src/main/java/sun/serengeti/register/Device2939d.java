/*
 * Reuses Device1939d unchanged and declares no fields, methods or overrides of its own.
 */
package sun.serengeti.register;

public class Device2939d extends Device1939d {
}
