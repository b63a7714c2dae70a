package sun.serengeti;

/*
 * Placeholder class for the SN74ACT8997 chips; it has no behaviour yet.
 */

class Sn74Act8997
{
}
