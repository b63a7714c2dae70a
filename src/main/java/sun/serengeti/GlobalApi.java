/*
 * Exposes sun.serengeti.api.GlobalApi in this package without adding any members.
 */
package sun.serengeti;

public class GlobalApi extends sun.serengeti.api.GlobalApi {}
