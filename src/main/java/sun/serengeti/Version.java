/*
 * Fixed build constants for the running firmware: numeric version parts, descriptive build
 * strings, interface levels and the operating-system revision bounds.
 */
package sun.serengeti;

/**
 * Build version constants.
 *
 */
final public class Version {
    public static String version="5.15.4";
    public static String comment="Sun_Fire_Version_5.15.4-Build_01";
    public static String user="5.15.4-Build_01";
    public static String date="02/05/04-19:02";
    public static String workspace="/ws/sg-firmware/weekly_builds/5.15.4-Build_01";
    /**
     * VersionControl's no-argument constructor copies major, minor and build into its own major,
     * minor and micro fields.
     */
    public static int major = 5;
    public static int minor = 15;
    public static int build = 4;
    public static String version_string = "5.15.4";
    public static int build_time = 1076036562;
    public static String build_string = "";
    public static int main_build = 1;
    public static int variant_build = 0;
    /**
     * VersionSegment.isScAppCompatible accepts an image that has a version header only when its
     * parsed value equals this one.
     */
    public static int sc2lpost_interface = 12;
    public static int sc2obp_interface = 12;
    //required_rtos is the minimum that can work w/ our firmware
    public static int required_rtos = 21;
    public static int suggested_rtos = 32;
}
