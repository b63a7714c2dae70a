package sun.serengeti.vxworks;

/**
 * Common interface to various performance tools.
 *
 */
public class PerfTool
{
    // -------------------------- Data consumer agent admin

    /**
     * Start the performance server locally.
     *
     * @return a bit mask indicating if all the specified services successfully started.
     */
    public native static int startServer();

    /**
     * Stop the performance server locally.
     *
     * @return a bit mask indicating if all the specified services successfully stopped.
     */
    public native static int stopServer();

    // -------------------------- CPU tools

    /**
     * Requests the perfTool agent (Data consumer) to start running the CPU performance
     * service locally.
     *
     * @return the native status code.
     */
    public native static int startCpuPerf();

    /**
     * Requests the perfTool agent (Data consumer) to stop running the CPU performance
     * service locally.
     */
    public native static int stopCpuPerf();

    /**
     * Requests the perfTool agent (Data consumer) to show the CPU performance data.
     *
     * @param domainNumber specify the domain relative number according to domain initialization
     *        order.
     */
    public native static void showCpuPerf(int domainNumber);

    // -------------------------- Memory tools

    /**
     * Requests the perfTool agent (Data consumer) to start running the MEMORY performance
     * service locally.
     *
     * @return the native status code.
     */
    public native static int startMemPerf();

    /**
     * Requests the perfTool agent (Data consumer) to stop running the MEMORY performance
     * service locally.
    */
    public native static int stopMemPerf();

    /**
     * Requests the perfTool agent (Data consumer) to show the MEMORY performance data.
     */
    public native static void showMemPerf();
}
