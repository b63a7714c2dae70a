package sun.serengeti;

import sun.serengeti.text.Msg;

/**
 * Interrupt mask and reason registers shared between the SC and the
 * clients of a domain.
 */
public class DomainInterrupt implements Cloneable
{
    public static final int CONSOLE_INPUT_CHARACTERS_AVAILABLE  = 0x0001;
    public static final int CONSOLE_OUTPUT_CHARACTERS_AVAILABLE = 0x0002;
    public static final int CONSOLE_SEND_BREAK                  = 0x0004;
    public static final int CONSOLE_INPUT_SPACE_AVAILABLE       = 0x0008;
    public static final int CONSOLE_OUTPUT_SPACE_AVAILABLE      = 0x0010;
    public static final int MAILBOX_REPLY_MESSAGE_AVAILABLE     = 0x0020;
    public static final int MAILBOX_REQUEST_MESSAGE_AVAILABLE   = 0x0040;
    public static final int MAILBOX_REPLY_SPACE_AVAILABLE       = 0x0080;
    public static final int MAILBOX_REQUEST_SPACE_AVAILABLE     = 0x0100;
    public static final int CLIENT_OBP     = 0;
    public static final int CLIENT_SOLARIS = 1;

    private static final int NCLIENTS = 2;
    private Comm[] inputMask = new Comm[NCLIENTS];
    private Comm[] inputReason = new Comm[NCLIENTS];
    private Comm[] outputMask = new Comm[NCLIENTS];
    private Comm[] outputReason = new Comm[NCLIENTS];
    private Domain domain;

    /**
     * Constructor DomainInterrupt
     *
     * @param domain
     * @exception InterruptedException
     */
    public DomainInterrupt(Domain domain) throws InterruptedException {
        if (domain == null) {
            throw new IllegalArgumentException();
        }
        this.domain = domain;
        inputReason[CLIENT_OBP] = domain.getSramComm(IoSramToc.OBPSCIR);
        inputMask[CLIENT_OBP] = domain.getSramComm(IoSramToc.OBPSCIE);
        outputReason[CLIENT_OBP] = domain.getSramComm(IoSramToc.SCOBPIR);
        outputMask[CLIENT_OBP] = domain.getSramComm(IoSramToc.SCOBPIE);
        inputReason[CLIENT_SOLARIS] = domain.getSramComm(IoSramToc.SOLSCIR);
        inputMask[CLIENT_SOLARIS] = domain.getSramComm(IoSramToc.SOLSCIE);
        outputReason[CLIENT_SOLARIS] = domain.getSramComm(IoSramToc.SCSOLIR);
        outputMask[CLIENT_SOLARIS] = domain.getSramComm(IoSramToc.SCSOLIE);
    }

   /**
    * Send an interrupt to the given client of the domain.
    * Only the interrupts enabled in the client's outbound mask
    * are sent.
    *
    * Do not forward to the host if it is hung.
    *
    * When forwarding the interrupt to the host, if there is an
    * interrupt pending, retry up to 1200 times, 50 milliseconds
    * apart.  If it is still not cleared, post a domain event
    * and return.
    *
    * @param client
    * @param intr
    * @exception CommException
    * @exception InterruptedException
    * @exception FailedHwException
    */
    public synchronized void sendInterrupt(int client, int intr)
	throws CommException, InterruptedException,
	    FailedHwException
    {
        if ((client < CLIENT_OBP) || (client > CLIENT_SOLARIS)) {
            throw new IllegalArgumentException();
        }
        // Interrupts the client has masked off in its outbound mask are dropped, so with a zero
        // mask nothing is written and the host is never signalled.
        intr &= getOutboundInterruptMask(client);
        if (intr == 0) {
            return;
        }
        // The reason register only accumulates bits here; they are cleared only by whoever reads
        // it, so a pending reason is never lost by a second send.
        setOutboundInterruptReason(client, intr | getOutboundInterruptReason(client));
        // The OBP client only gets the reason bits; the host signalling below is used only for the
        // Solaris client.
        if (client == CLIENT_OBP) {
            return;
        }
        int reason = intr;
        int count = 0;
        // Waits for the previous host interrupt to clear: at most 1200 polls 50 ms apart, about 60
        // seconds in all, before giving up.
        while (count++ < 1200) {
            reason = domain.getPIS();
            if (reason == 0) {
                break;
            }
            // A domain that should not respond is treated as hung, so the wait ends quietly with
            // the reason bits set but no host interrupt raised.
            if (!domain.shouldRespond()) {
                return;
            }
            try {
                // An interrupt during the sleep is swallowed so that the retry count, not the
                // thread interrupt, bounds the wait.
                Thread.sleep(50);
            }
            catch (InterruptedException ex) {
            }
        }
        // Still nonzero only when all 1200 polls saw a pending interrupt; a system event is posted
        // instead of raising a second one over it.
        if (reason != 0) {
            // Warn SC that interrupt couldn't be set.
	    SysEvent evt = new SysEvent(domain, SysEvent.EVENT_DOMAIN, Domain.EVENT_PIS_NOT_CLEARED);
	    domain.postEvent(evt);
            return;
        }
        // Reached only after a poll read zero, so a new host interrupt is never raised while one
        // is still pending.
        domain.setPIG();
    }

    /**
     * acknowledgeInterrupt
     *
     * @param client
     * @param intr
     * @exception CommException
     */
    public synchronized void acknowledgeInterrupt(int client, int intr) throws CommException {
        if ((client < CLIENT_OBP) || (client > CLIENT_SOLARIS)) {
            throw new IllegalArgumentException();
        }
        // Clears only the acknowledged bits and keeps the rest; for example a reason of 0x0061
        // acknowledged with 0x0020 leaves 0x0041.
        intr = inputReason[client].getInt(0) & ~intr;
        inputReason[client].setInt(0, intr);
    }


    /**
     * Return the value of the inbound interrupt mask for the given client.
     */
    public synchronized int getInboundInterruptMask(int client)
	throws CommException
    {
	if ((client < CLIENT_OBP) || (client > CLIENT_SOLARIS)) {
	    throw new IllegalArgumentException();
	}
	return inputMask[client].getInt(0);
    }


    /**
     * setInboundInterruptMask
     *
     * @param client
     * @param mask
     * @exception CommException
     */
    public synchronized void setInboundInterruptMask(int client, int mask)
	throws CommException
    {
        if ((client < CLIENT_OBP) || (client > CLIENT_SOLARIS)) {
            throw new IllegalArgumentException();
        }
        inputMask[client].setInt(0, mask);
    }


    /**
     * getOutboundInterruptMask
     *
     * @param client
     * @return
     * @exception CommException
     */
    private int getOutboundInterruptMask(int client) throws CommException {
        // Has no client range check; callers must pass CLIENT_OBP or CLIENT_SOLARIS.
        return outputMask[client].getInt(0);
    }

    /**
     * setOutboundInterruptMask
     *
     * @param client
     * @param intr
     * @exception CommException
     */
    synchronized void setOutboundInterruptMask(int client, int intr) throws CommException {
        outputMask[client].setInt(0, intr);
    }

    /**
     * Return the value of the outbound interrupt reason for the given client.
     */
    private int getOutboundInterruptReason(int client) throws CommException {
        return outputReason[client].getInt(0);
    }

    /**
     * setOutboundInterruptReason
     *
     * @param client
     * @param intr
     * @exception CommException
     */
   private void setOutboundInterruptReason(int client, int intr)
		throws CommException
    {
	// ORs with the current register, so this can only set bits, never clear them.
	intr |= getOutboundInterruptReason(client);
        outputReason[client].setInt(0, intr);
    }

    /**
     * clone
     *
     * @return
     * @exception CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // Each Comm is cloned into fresh arrays so the copy does not share array slots with this
        // object; domain is still shared.
        DomainInterrupt obj = (DomainInterrupt)super.clone();
        obj.inputMask = new Comm[NCLIENTS];
        obj.inputReason = new Comm[NCLIENTS];
        obj.outputMask = new Comm[NCLIENTS];
        obj.outputReason = new Comm[NCLIENTS];
        for (int i = 0; i < NCLIENTS; i++) {
            obj.inputMask[i] = (Comm)inputMask[i].clone();
            obj.inputReason[i] = (Comm)inputReason[i].clone();
            obj.outputMask[i] = (Comm)outputMask[i].clone();
            obj.outputReason[i] = (Comm)outputReason[i].clone();
        }
        return obj;
    }

    /**
     * toString
     *
     * @return
     */
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("Domain: " + domain.getTag());
        buff.append(Msg.eol);
        for (int i = 0; i < NCLIENTS; i++) {
            buff.append("input mask[" + i + "]=");
            buff.append(inputMask[i].toString());
            buff.append(Msg.eol);
            buff.append("input reason[" + i + "]=");
            buff.append(inputReason[i].toString());
            buff.append(Msg.eol);
            buff.append("output mask[" + i + "]=");
            buff.append(outputMask[i].toString());
            buff.append(Msg.eol);
            buff.append("output reason[" + i + "]=");
            buff.append(outputReason[i].toString());
            buff.append(Msg.eol);
        }
        return buff.toString();
    }
}
