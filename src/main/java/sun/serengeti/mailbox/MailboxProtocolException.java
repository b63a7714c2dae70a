package sun.serengeti.mailbox;

/**
 * This is a very generic Exception class for the Mailbox Protocol.
 */
public class MailboxProtocolException extends Exception {

  /**
   * When reading a message throws this, the IO thread replies EINVAL and the message never reaches
   * the worker.
   */
  public MailboxProtocolException(String s){
    super(s);
  }

  public MailboxProtocolException(){
    super();
  }

}
