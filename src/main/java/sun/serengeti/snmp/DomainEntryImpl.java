/*
 * Serves one domain's row of the SNMP domain table. Getters report domain state and settings,
 * setters apply changes, and check methods test a proposed value without calling the setter. Each
 * call first passes the domain's SecurityEvaluator, except the ACL setter and checker, which call
 * checkPlatformWriteable instead. Settings go through DomainConfiguration or the Domain itself. An
 * IllegalArgumentException from list handling is logged through Agent and rethrown as badValue. A
 * keyswitch change is validated synchronously but carried out on a separate thread, so the SNMP
 * set returns before the switch moves.
 */
package sun.serengeti.snmp;

import javax.management.snmp.SnmpStatusException;

import sun.serengeti.Domain;
import sun.serengeti.DomainAcl;
import sun.serengeti.Keyswitch;
import sun.serengeti.ScThread;

public class DomainEntryImpl implements DomainEntryMBean {

  final Domain domain;
  private final DomainConfiguration domainConfig;
  /**
   * Boxed once in the constructor, so getDomainIndex returns the same Integer on every call.
   */
  private final Integer domainIndex;
  private final SecurityEvaluator se;

  public DomainEntryImpl(Domain domain) {
    this.domain = domain;
    domainIndex = new Integer(domain.getDomainIndex());
    this.domainConfig = DomainConfiguration.getInstance(domain);
    this.se = SecurityEvaluator.getInstance(domain);
    return;
  }

  public String getDomainACLDescr() throws SnmpStatusException {
    se.check(5);
    return domain.getAcl().toListObjectString().toString();
  }
  /**
   * Applies s as an operation to the current ACL's list form and writes the result back with
   * setSlots. An operation that setOperation rejects never reaches setSlots and surfaces as
   * badValue.
   */
  public void setDomainACLDescr(String s) throws SnmpStatusException {
    SecurityEvaluator.checkPlatformWriteable();
    try {
      DomainAcl acl = domain.getAcl();
      ListObjectString lost = acl.toListObjectString();
      lost.setOperation(s);
      acl.setSlots(lost);
    } catch(IllegalArgumentException iae) {
      Agent.handleExpectedException("DomainEntryImpl.setDomainACLDescr: ", iae);
      throw new SnmpStatusException(SnmpStatusException.badValue);
    }
    return;
  }
  /**
   * Runs Util.checkString first, then the same steps as setDomainACLDescr, but finishes with
   * setSlotsTest instead of setSlots.
   */
  public void checkDomainACLDescr(String s) throws SnmpStatusException {
    SecurityEvaluator.checkPlatformWriteable();
    Util.checkString(s);
    try {
      DomainAcl acl = domain.getAcl();
      ListObjectString lost = acl.toListObjectString();
      lost.setOperation(s);
      acl.setSlotsTest(lost);
    } catch(IllegalArgumentException iae) {
      Agent.handleExpectedException("DomainEntryImpl.checkDomainACLDescr: ", iae);
      throw new SnmpStatusException(SnmpStatusException.badValue);
    }
    return;
  }

  /**
   * Converts the stored trap-host array to its ListObjectString text. If that conversion throws
   * IllegalArgumentException, the read fails with badValue.
   */
  public String getDomainTrapHosts() throws SnmpStatusException {
    se.check(5);
    try {
      return new ListObjectString(domainConfig.getTrapHosts()).toString();
    } catch(IllegalArgumentException iae) {
      Agent.handleExpectedException("DomainEntryImpl.getDomainTrapHosts: ", iae);
      throw new SnmpStatusException(SnmpStatusException.badValue);
    }
  }
  /**
   * Builds a ListObjectString from the stored hosts and applies s as a list operation. It passes
   * the resulting array to DomainConfiguration.setTrapHosts, which can still discard it silently
   * if its own validation fails.
   */
  public void setDomainTrapHosts(String s) throws SnmpStatusException {
    se.check(SecurityEvaluator.DOMAIN_WRITEABLE);
    try {
      ListObjectString lost = new ListObjectString(domainConfig.getTrapHosts());
      lost.setOperation(s);
      domainConfig.setTrapHosts(lost.getStringArray());
    } catch(IllegalArgumentException iae) {
      Agent.handleExpectedException("DomainEntryImpl.setDomainTrapHosts: ", iae);
      throw new SnmpStatusException(SnmpStatusException.badValue);
    }
    return;
  }
  /**
   * Applies s to a throwaway list built from the stored hosts only to see whether setOperation
   * accepts it, then discards the result.
   */
  public void checkDomainTrapHosts(String s) throws SnmpStatusException {
    se.check(SecurityEvaluator.DOMAIN_WRITEABLE);
    Util.checkString(s);
    try {
      new ListObjectString(domainConfig.getTrapHosts()).setOperation(s);
    } catch(IllegalArgumentException iae) {
      Agent.handleExpectedException("DomainEntryImpl.checkDomainTrapHosts: ", iae);
      throw new SnmpStatusException(SnmpStatusException.badValue);
    }
    return;
  }

  public String getDomainLogHost() throws SnmpStatusException {
    se.check(5);
    return domain.getLogHost();
  }
  /**
   * Unlike contact and description, the log host is stored on the Domain object rather than
   * through DomainConfiguration.
   */
  public void setDomainLogHost(String s) throws SnmpStatusException {
    se.check(SecurityEvaluator.DOMAIN_WRITEABLE);
    domain.setLogHost(s);
    return;
  }
  public void checkDomainLogHost(String s) throws SnmpStatusException {
    se.check(SecurityEvaluator.DOMAIN_WRITEABLE);
    Util.checkString(s);
    return;
  }

  public String getDomainContact() throws SnmpStatusException {
    se.check(5);
    return domainConfig.getContact();
  }
  public void setDomainContact(String s) throws SnmpStatusException {
    se.check(SecurityEvaluator.DOMAIN_WRITEABLE);
    domainConfig.setContact(s);
    return;
  }
  public void checkDomainContact(String s) throws SnmpStatusException {
    se.check(SecurityEvaluator.DOMAIN_WRITEABLE);
    Util.checkString(s);
    return;
  }

  public String getDomainDescr() throws SnmpStatusException {
    se.check(5);
    return domainConfig.getDescription();
  }
  public void setDomainDescr(String s) throws SnmpStatusException {
    se.check(SecurityEvaluator.DOMAIN_WRITEABLE);
    domainConfig.setDescription(s);
    return;
  }
  public void checkDomainDescr(String s) throws SnmpStatusException {
    se.check(SecurityEvaluator.DOMAIN_WRITEABLE);
    Util.checkString(s);
    return;
  }

  public EnumDomainDomain getDomainDomain() throws SnmpStatusException {
    se.check(5);
    // Example: a domain whose tag is "A" yields the enumeration label "domainA".
    return new EnumDomainDomain("domain" + domain.getTag());
  }

  public Integer getDomainIndex() throws SnmpStatusException {
    se.check(5);
    return domainIndex;
  }

  /**
   * Positions 0 to 4 are off, standby, on, diag and secure. Each transition code is 5 × (target +
   * 1) + source, so secureToOn is 5 × 3 + 4 = 19 and diagToSecure is 5 × 5 + 3 = 28. Code 29,
   * which would be secureToSecure, and any negative value fall through to unknown.
   */
  public EnumDomainKeySwitch getDomainKeySwitch() throws SnmpStatusException {
    se.check(5);
    switch (Keyswitch.getPos(domain)) {
      case 0: return new EnumDomainKeySwitch("off");
      case 1: return new EnumDomainKeySwitch("standby");
      case 2: return new EnumDomainKeySwitch("on");
      case 3: return new EnumDomainKeySwitch("diag");
      case 4: return new EnumDomainKeySwitch("secure");
      case 5: return new EnumDomainKeySwitch("offToOff");
      case 6: return new EnumDomainKeySwitch("standbyToOff");
      case 7: return new EnumDomainKeySwitch("onToOff");
      case 8: return new EnumDomainKeySwitch("diagToOff");
      case 9: return new EnumDomainKeySwitch("secureToOff");
      case 10: return new EnumDomainKeySwitch("offToStandby");
      case 11: return new EnumDomainKeySwitch("standbyToStandby");
      case 12: return new EnumDomainKeySwitch("onToStandby");
      case 13: return new EnumDomainKeySwitch("diagToStandby");
      case 14: return new EnumDomainKeySwitch("secureToStandby");
      case 15: return new EnumDomainKeySwitch("offToOn");
      case 16: return new EnumDomainKeySwitch("standbyToOn");
      case 17: return new EnumDomainKeySwitch("onToOn");
      case 18: return new EnumDomainKeySwitch("diagToOn");
      case 19: return new EnumDomainKeySwitch("secureToOn");
      case 20: return new EnumDomainKeySwitch("offToDiag");
      case 21: return new EnumDomainKeySwitch("standbyToDiag");
      case 22: return new EnumDomainKeySwitch("onToDiag");
      case 23: return new EnumDomainKeySwitch("diagToDiag");
      case 24: return new EnumDomainKeySwitch("secureToDiag");
      case 25: return new EnumDomainKeySwitch("offToSecure");
      case 26: return new EnumDomainKeySwitch("standbyToSecure");
      case 27: return new EnumDomainKeySwitch("onToSecure");
      case 28: return new EnumDomainKeySwitch("diagToSecure");
      default: return new EnumDomainKeySwitch("unknown");
    }
  }
  /**
   * Checks run in order: permission, a recognised position name, a change from the current
   * position, and a non-transitional current position. Any failure throws before a thread is
   * started. After they pass, a named ScThread starts and the method returns at once, so the
   * switch may not have moved when the caller reads it back.
   */
  public void setDomainKeySwitch(final EnumDomainKeySwitch edks) throws SnmpStatusException {
    se.check(SecurityEvaluator.DOMAIN_WRITEABLE);

    // Make sure this is a valid value.
    if (Keyswitch.checkPosition(edks.toString()) == null) {
      throw new SnmpStatusException(SnmpStatusException.badValue);
    }

    if (edks.toString().equals(Keyswitch.get(domain))) {
      // Reject a request for the position the keyswitch already has.
      throw new SnmpStatusException(SnmpStatusException.badValue);
    }

    if (Keyswitch.positionIsTransitional(Keyswitch.getPos(domain))) {
      // Reject the request while the current position is transitional.
      throw new SnmpStatusException(SnmpStatusException.badValue);
    }

    (new ScThread("DomainEntryImpl.setDomainKeySwitch: "
        + domain.getTag()) {
        public void run() {
          // Gives the worker thread the domain's input.output value before Keyswitch.set runs.
          putEnv("input.output", domain.getInputOutput());
          try {
            if (Keyswitch.isDebugMode()) {
              domain.logNoticeSC("SNMP: initiated keyswitch " + edks.toString());
            }
            Keyswitch.set(domain, edks.toString(), false, false);
          } catch(Exception ex) {
            domain.logErrorSC("DomainEntryImpl.setDomainKeySwitch: " + ex.toString());
          }
        }
      }).start();

    return;
  }
  /**
   * Checks only permission and that the name is a known position. The same-position and
   * transitional checks happen at set time.
   */
  public void checkDomainKeySwitch(EnumDomainKeySwitch edks) throws SnmpStatusException {
    se.check(SecurityEvaluator.DOMAIN_WRITEABLE);
    if (Keyswitch.checkPosition(edks.toString()) == null) {
      throw new SnmpStatusException(SnmpStatusException.badValue);
    }
    return;
  }

  /**
   * Always reports an empty slave-node list.
   */
  public String getDomainSsmSlaveNodes() throws SnmpStatusException {
    se.check(5);
    return "";
  }

  public String getDomainSsmMaster() throws SnmpStatusException {
    se.check(5);
    return domain.getDomainSsmMaster();
  }

  /**
   * Always reports local mode.
   */
  public EnumDomainSsmMode getDomainSsmMode() throws SnmpStatusException {
    se.check(5);
    return new EnumDomainSsmMode("local");
  }

  public String getDomainNodeName() throws SnmpStatusException {
    se.check(5);
    return domain.getDomainNodeName();
  }

  public EnumDomainStatus getDomainStatus() throws SnmpStatusException {
    se.check(5);
    return getDomainStatus(domain);}

  /**
   * Needs no entry and does no security check. Any state value not listed maps to unknown.
   */
  public static EnumDomainStatus getDomainStatus(Domain domain) {
    switch(domain.getState()) {
      case Domain.STATUS_POWERED_OFF: return new EnumDomainStatus("poweredOff");
      case Domain.STATUS_STANDBY: return new EnumDomainStatus("standby");
      case Domain.STATUS_RUNNING_POST: return new EnumDomainStatus("runningPost");
      case Domain.STATUS_DOMAIN_IDLE: return new EnumDomainStatus("domainIdle");
      case Domain.STATUS_ACTIVE: return new EnumDomainStatus("active");
      case Domain.STATUS_ACTIVE_OBP: return new EnumDomainStatus("runningObp");
      case Domain.STATUS_ACTIVE_BOOTING: return new EnumDomainStatus("booting");
      case Domain.STATUS_ACTIVE_SOLARIS: return new EnumDomainStatus("runningSolaris");
      case Domain.STATUS_ACTIVE_HALTED: return new EnumDomainStatus("halted");
      case Domain.STATUS_ACTIVE_RESET: return new EnumDomainStatus("reset");
      case Domain.STATUS_ACTIVE_PANIC: return new EnumDomainStatus("panic");
      case Domain.STATUS_ACTIVE_DEBUGGER: return new EnumDomainStatus("debugger");
      case Domain.STATUS_ACTIVE_HUNG: return new EnumDomainStatus("hangDetected");
      default: return new EnumDomainStatus("unknown");
    }
  }
}
