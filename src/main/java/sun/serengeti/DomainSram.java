/*
 * Gives a domain one stable Comm per SRAM key while the IoSram behind those Comms can be switched
 * or detached. getSramComm hands out a ProxyTocEntryComm for a key, creating it on first request,
 * and every later call for that key returns the same proxy. A ReadWriteBarrier coordinates
 * everything: proxy data accesses, calculateObpPA, getPIS and setPIG take a read permit, while
 * tunnelSwitch and resetTunnel take the write permit and repoint all proxies together.
 * tunnelSwitch copies the current IoSram into the new one before repointing, and resetTunnel
 * points the proxies at proxyComm and forgets the IoSram.
 */
package sun.serengeti;

import java.util.Enumeration;

import sun.serengeti.text.Msg;
import sun.serengeti.util.ReadWriteBarrier;

public class DomainSram {

    /**
     * IoSram the proxies currently forward to, or null when none is attached; it is assigned only
     * while the write permit is held.
     */
    private Domain      domain;
    private IoSram      ioSram;
    private DomainSramToc       toc;
    /**
     * Readers are the proxied accesses and hardware queries; writers are tunnelSwitch and
     * resetTunnel, so a switch waits for in-flight accesses to finish and blocks new ones until it
     * is done.
     */
    private ReadWriteBarrier    tunnelLock;
    /**
     * Target of every proxy while no IoSram is attached: before the first tunnelSwitch and after
     * resetTunnel.
     */
    private Comm        proxyComm;

    private boolean     debug = false;

    public DomainSram(Domain domain) {
        this.domain = domain;
        // Only keys listed in IoSramToc.ioKeys get entries, so getSramComm returns null for any
        // other key.
        toc = new DomainSramToc(IoSramToc.ioKeys);
        tunnelLock = new ReadWriteBarrier("TunnelLock for Domain " + domain.getTag());
        proxyComm = new ProxySramComm();
    }

    public boolean setDebug(boolean on) {
        return this.debug = on;
    }

    /**
     * Throws SramException instead of returning a value when no IoSram is attached.
     */
    public long calculateObpPA() throws SramException, InterruptedException {
        tunnelLock.getReadPermit();
        try {
            if (ioSram == null)
                throw new SramException("IoSram unavailable");
            return ioSram.calculateObpPA();
        } finally {
            tunnelLock.dropReadPermit();
        }
    }

    public Comm getSramComm(long key) throws InterruptedException {
        SramTocEntry    entry;
        Comm        comm;

        // The entry is looked up before the read permit is taken.
        entry = toc.getSramTocEntry(key);
        tunnelLock.getReadPermit();
        try {
            if (entry == null) {
                domain.logErrorSC("Couldn't find key: "
                                   + SramToc.keyToString(key)
                                   + " in domainSram");
                // An unknown key is logged to the domain's error log and yields null instead of an
                // exception.
                return null;
            } else {
                // Locking the entry means two threads asking for the same key can't both build a
                // proxy: the first constructor registers itself via setComm, so the second thread
                // finds it and returns it.
                synchronized (entry) {
                    comm = entry.getComm();
                    if (comm == null)
                        return new ProxyTocEntryComm(entry);
                    else
                        return comm;
                }
            }
        } finally {
            tunnelLock.dropReadPermit();
        }
    }

    /**
     * The string is parsed as a decimal long, so "12" looks up key 12; a non-numeric string
     * returns null without logging.
     */
    public Comm getSramComm(String keyString) throws InterruptedException {
        long        key;

        try {
            key = Long.parseLong(keyString);
            return getSramComm(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void resetTunnel() throws InterruptedException {
        Enumeration comms;

        // The write permit guarantees that no proxy is mid-access while its target changes.
        tunnelLock.getWritePermit();
        try {
            comms = toc.comms();

            if (debug) {
                StdIO.println("Resetting tunnel....");
            }

            while (comms.hasMoreElements()) {
                ProxyTocEntryComm       comm;

                // The cast relies on every Comm held in the toc being a ProxyTocEntryComm; any
                // other type would throw ClassCastException.
                comm = (ProxyTocEntryComm)comms.nextElement();
                comm.reset();

                if (debug) {
                    StdIO.println("Reset to ->>"
                                  + Msg.eol + comm);
                }
            }

            // Clearing ioSram makes proxies created later start on proxyComm too, and makes the
            // hardware queries fail until the next tunnelSwitch.
            ioSram = null;
        } finally {
            tunnelLock.dropWritePermit();
        }
    }

    public void tunnelSwitch(IoSram desSram) throws TunnelSwitchFailedException,
                        CommException, SramException, InterruptedException {

        tunnelLock.getWritePermit();
        try {
            if (ioSram != null) {
                // Switching to the IoSram already attached is a no-op, so nothing is copied onto
                // itself.
                if (ioSram == desSram) {
                    if (debug) {
                        StdIO.println("Same sram, do nothing!");
                        StdIO.println(" ioSram: " + ioSram);
                        StdIO.println("desSram: " + desSram);
                    }
                    return;
                }
                // Contents move to the new IoSram before the proxies are repointed; if copyTo
                // throws, ioSram is left unchanged.
                ioSram.copyTo(desSram);
            }

            tunnel(desSram);
            // ioSram is recorded only after every proxy has been tunneled, so a failure during the
            // switch leaves it at its old value.
            ioSram = desSram;
        } finally {
            tunnelLock.dropWritePermit();
        }
    }

    /**
     * Called only from tunnelSwitch, with the write permit held; each proxy fetches the Comm for
     * its own key from desSram.
     */
    private void tunnel(IoSram desSram) throws InterruptedException {
        Enumeration     comms;

        comms = toc.comms();

        if (debug) {
            StdIO.println("Running through ProxyTocEntryComm enumeration....");
        }

        while (comms.hasMoreElements()) {
            ProxyTocEntryComm   comm;

            comm = (ProxyTocEntryComm)comms.nextElement();
            if (debug) {
                StdIO.println("Tunneling From:" + Msg.eol
                              + comm);
            }

            comm.tunnel(desSram);

            if (debug) {
                StdIO.println("Tunneled To ->>"
                              + Msg.eol + comm + Msg.eol);
            }
        }
    }

    public int getPIS() throws FailedHwException, CommException, InterruptedException {
        tunnelLock.getReadPermit();
        try {
            if (ioSram != null)
                return ((IoSafariGroup)ioSram.safariGroup).getPIS();
            throw new CommException("missing target iosram");
        } finally {
            tunnelLock.dropReadPermit();
        }
    }

    public void setPIG() throws FailedHwException, CommException, InterruptedException {
        tunnelLock.getReadPermit();
        try {
            if (ioSram != null)
                ((IoSafariGroup)ioSram.safariGroup).setPIG();
            else
                throw new CommException("missing target iosram");
        } finally {
            tunnelLock.dropReadPermit();
        }
    }


    /**
     * Forwards each data access to sramComm while holding a read permit. Because of that permit,
     * reset and tunnel, which run under the write permit, never change sramComm during a forwarded
     * call.
     */
    class ProxyTocEntryComm implements Comm, Cloneable {

        SramTocEntry        tocEntry;
        Comm            sramComm;

        /**
         * Registers itself in the entry so later getSramComm calls reuse it; it is built inside
         * getSramComm under a read permit, so ioSram can't change during construction.
         */
        ProxyTocEntryComm(SramTocEntry tocEntry) throws InterruptedException {
            this.tocEntry = tocEntry;
            this.tocEntry.setComm(this);
            if (ioSram != null) {
                // Starts on the attached IoSram's Comm for the same key, so a proxy created after
                // a switch needs no separate tunnel step.
                this.sramComm = ioSram.getSramComm(tocEntry.getKey());
            } else {
                this.sramComm = proxyComm;
            }
        }

        void reset() {
            sramComm = proxyComm;
        }

        void tunnel(IoSram desSram) throws InterruptedException {
            sramComm = desSram.getSramComm(tocEntry.getKey());
        }

        public String toString() {
            StringBuffer        sb = new StringBuffer("ProxyEntryComm for: " + Msg.eol);
            sb.append("SramTocEntry: " + tocEntry + Msg.eol);
            sb.append("SramComm: " + sramComm);
            sb.append("DomainSram TunnelLock: " + tunnelLock + Msg.eol);
            return sb.toString();
        }

        public int getSize() {
            // getSize declares no checked exception, so an interrupt while waiting for the permit
            // makes it return 0.
            try {
                tunnelLock.getReadPermit();
            } catch (InterruptedException e) {
                return 0;
            }
            try {
                return sramComm.getSize();
            } finally {
                tunnelLock.dropReadPermit();
            }
        }

        public Object clone() throws CloneNotSupportedException {
            // The shallow copy shares the same tocEntry and current sramComm as this proxy.
            return super.clone();
        }

        public byte getByte(int offset) throws CommException {
            try {
                tunnelLock.getReadPermit();
            } catch (InterruptedException e) {
                // The interrupt is wrapped in InterruptedCommException so it fits the
                // CommException signature; the same pattern repeats in every accessor below.
                throw new InterruptedCommException(e);
            }
            try {
                return sramComm.getByte(offset);
            } finally {
                tunnelLock.dropReadPermit();
            }
        }

        public void setByte(int offset, byte value) throws CommException {
            try {
                tunnelLock.getReadPermit();
            } catch (InterruptedException e) {
                throw new InterruptedCommException(e);
            }
            try {
                sramComm.setByte(offset, value);
            } finally {
                tunnelLock.dropReadPermit();
            }
        }

        public short getShort(int offset) throws CommException {
            try {
                tunnelLock.getReadPermit();
            } catch (InterruptedException e) {
                throw new InterruptedCommException(e);
            }
            try {
                return sramComm.getShort(offset);
            } finally {
                tunnelLock.dropReadPermit();
            }
        }

        public void setShort(int offset, short value) throws CommException {
            try {
                tunnelLock.getReadPermit();
            } catch (InterruptedException e) {
                throw new InterruptedCommException(e);
            }
            try {
                sramComm.setShort(offset, value);
            } finally {
                tunnelLock.dropReadPermit();
            }
        }

        public int getInt(int offset) throws CommException {
            try {
                tunnelLock.getReadPermit();
            } catch (InterruptedException e) {
                throw new InterruptedCommException(e);
            }
            try {
                return sramComm.getInt(offset);
            } finally {
                tunnelLock.dropReadPermit();
            }
        }

        public void setInt(int offset, int value) throws CommException {
            try {
                tunnelLock.getReadPermit();
            } catch (InterruptedException e) {
                throw new InterruptedCommException(e);
            }
            try {
                sramComm.setInt(offset, value);
            } finally {
                tunnelLock.dropReadPermit();
            }
        }

        public long getLong(int offset) throws CommException {
            try {
                tunnelLock.getReadPermit();
            } catch (InterruptedException e) {
                throw new InterruptedCommException(e);
            }
            try {
                return sramComm.getLong(offset);
            } finally {
                tunnelLock.dropReadPermit();
            }
        }

        public void setLong(int offset, long value) throws CommException {
            try {
                tunnelLock.getReadPermit();
            } catch (InterruptedException e) {
                throw new InterruptedCommException(e);
            }
            try {
                sramComm.setLong(offset, value);
            } finally {
                tunnelLock.dropReadPermit();
            }
        }

        public void getBytes(int offset, byte[] b, int len, int rev) throws CommException {
            try {
                tunnelLock.getReadPermit();
            } catch (InterruptedException e) {
                throw new InterruptedCommException(e);
            }
            try {
                // len and rev are passed through unchanged; their meaning is defined by the target
                // Comm.
                sramComm.getBytes(offset, b, len, rev);
            } finally {
                tunnelLock.dropReadPermit();
            }
        }

        public void setBytes(int offset, byte[] b, int len, int rev) throws CommException {
            try {
                tunnelLock.getReadPermit();
            } catch (InterruptedException e) {
                throw new InterruptedCommException(e);
            }
            try {
                sramComm.setBytes(offset, b, len, rev);
            } finally {
                tunnelLock.dropReadPermit();
            }
        }

        public CommRegister getCommRegister(int offset) throws CommException {
            // Always throws, whether or not an IoSram is attached.
            throw new CommException("getCommRegister isn't supported");
        }
    }
}
