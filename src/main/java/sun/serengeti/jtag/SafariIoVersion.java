package sun.serengeti.jtag;

/**
SafariIoVersion encodes the module-specific behavior required
to support different SAFARI I/O module revisions.
*/

public interface SafariIoVersion {

	public static final int V1_0 = 0;
	public static final int XV1_0 = 1;
	public static final int V2_0 = 2;
	/**
	 * XV2_0 has the same value as V2_0, so the two cannot be told apart by value.
	 */
	public static final int XV2_0 = 2;
	public static final int V2_1 = 3;
	public static final int V2_2 = 4;
	public static final int V2_3 = 5;
	public static final int V2_4 = 6;
	public static final int V2_5 = 7;

	/**
	 * Compared against the revision constants above.
	 */
	public int getModuleRevision();

	/** For logging. */
	public String getVersionString();
}
