package sun.serengeti.mailbox;

/**
 * A mailbox that doesn't exist. Packets written to it are not modified,
 * they are simply dropped, and reading from it always returns end of stream.
 */
public class NullMailbox extends Mailbox {

	/**
	 * Both streams are created here, so the mailbox can be read and written as soon as it is
	 * constructed.
	 */
	public NullMailbox(String label) {
		super(label);
		inputStream = new NullInputStream(this);
		outputStream = new NullOutputStream(this);
	}

	public final void activate() { }

	static final class NullOutputStream extends ChannelOutputStream {

		private final NullMailbox mailbox;

		NullOutputStream(NullMailbox mailbox) {
			this.mailbox = mailbox;
		}

		public final void write(int b) { }

		/**
		 * Reports no size limit, so writers never need to split a packet.
		 */
		int getMTU() {
			return Integer.MAX_VALUE;
		}

	} //NullOutputStream

	static final class NullInputStream extends ChannelInputStream {

		private final NullMailbox mailbox;

		NullInputStream(NullMailbox mailbox) {
			this.mailbox = mailbox;
		}

		/**
		 * Every read returns end of stream at once, so readers stop immediately.
		 */
		public final int read() {
			return -1;
		}

	} //NullInputStream

} //NullMailbox
