/*
 * Reuses Device0919d unchanged and declares no fields, methods or overrides of its own.
 */
package sun.serengeti.register;

public class Device2919d extends Device0919d {
}
