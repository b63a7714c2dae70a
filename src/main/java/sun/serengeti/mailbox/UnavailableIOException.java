package sun.serengeti.mailbox;

import java.io.IOException;

/**
 * Indicates that the mailbox a stream is connected to isn't available.
 */

public class UnavailableIOException extends IOException {

  /**
   * Keeps only the text of the cause, not the cause itself.
   */
  public UnavailableIOException(Exception e) {
    super(e.toString());
  }

  public UnavailableIOException(String msg) {
    super(msg);
  }

  public UnavailableIOException() {
    super();
  }

}
