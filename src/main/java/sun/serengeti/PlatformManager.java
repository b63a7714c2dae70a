/*
 * Handles platform-wide system events and V1 power changes on the SC. As an event monitor,
 * dispatch sorts each SysEvent by type and code. It logs some events, forwards fan, environmental
 * and board hotplug events to domains and updates the SNMP agent. It sends whatever trap was built
 * once, at the end. As a power listener registered in the constructor, it powers fans up after V1
 * power turns on, once boot has completed, and powers them down just before V1 power turns off.
 */
package sun.serengeti;

import java.util.Enumeration;

import sun.serengeti.beans.PropertyChangeEvent;
import sun.serengeti.beans.PropertyChangeListener;
import sun.serengeti.beans.PropertyVetoException;
import sun.serengeti.beans.VetoableChangeListener;
import sun.serengeti.cod.ManageCod;
import sun.serengeti.console.SerialIO;
import sun.serengeti.failover.FailoverBrain;
import sun.serengeti.power.PowerManager;
import sun.serengeti.seprom.DeviceErrorException;
import sun.serengeti.seprom.SlotTypes;
import sun.serengeti.snmp.Agent;
import sun.serengeti.snmp.BoardPresenceChangeTrap;
import sun.serengeti.snmp.BoardStatusChangeTrap;
import sun.serengeti.snmp.DomainStateChangeTrap;
import sun.serengeti.snmp.FruFailureTrap;
import sun.serengeti.snmp.OverTempTrap;
import sun.serengeti.snmp.SnmpTrap;
import sun.serengeti.text.Msg;

/**
 * PlatformManager handles platform activities within the SC.
 */
public class PlatformManager
    extends EventMonitor
    implements VetoableChangeListener, PropertyChangeListener
{
    private Chassis chassis;

    /**
     * A null chassis is rejected because dispatch logs through it. Both power listeners are
     * registered last, so callbacks can begin as soon as the object exists.
     */
    PlatformManager(Chassis chassis)
    {
        super("PlatformManager", SerialIO.getInstance());
        if (chassis == null) {
            throw new IllegalArgumentException();
        }
        this.chassis = chassis;
        PowerManager.addPowerStateListener(this, 2);
        PowerManager.addVetoablePowerStateListener(this, 2);
    }

    /**
     * This is called when the v1 power state changes.
     */
    public void propertyChange(PropertyChangeEvent pce)
    {
        if (pce.getPropertyName().equals("V1 power state")) {

            // A power-on that arrives before boot completes is dropped here, and nothing in this
            // method powers the fans up later.
            if (Chassis.bootCompleted == false)
                return; //wait for boot to complete

            boolean newPower = ((Boolean)pce.getNewValue()).booleanValue();
            if (newPower == true) {
            	Place[] list;

            	// Passing true to findPlaces already keeps only present fan places. The isPresent
            	// test below checks again at the moment each fan is handled.
            	list = PlaceHelper.findPlaces(PlaceHelper.INCLUDE_FAN, true);
            	for (int i = 0; i < list.length; i++) {
                    Place place = list[i];
                    if (place.isPresent()) {
                    	Hpu fan = place.getHpu();
                    	if (fan != null) {
                            PowerManager.powerupClient((FanHpu)fan);
                    	}
                    }
            	}
            	// re-evaluate all fans
            	FanHpu.checkAllFans();
            	// check for insufficient cooling
        	if (!FanHpu.checkFanCooling())
        	    Chassis.logWarningSC(Msg.getMessage("PlatformManager.insufficientCooling"));

            	return;
            }
        }
    }


    /**
     * This is a vetoable event called when V1 power is about to change state.
     */
    public void vetoableChange(PropertyChangeEvent pce)
    throws PropertyVetoException
    {
        if (pce.getPropertyName().equals("V1 power state")) {
            boolean oldPower = ((Boolean)pce.getOldValue()).booleanValue();
            // Only a true-to-false transition acts, and it powers the fans down before V1 power is
            // removed. The body itself raises no veto, so it does not block the change.
            if (oldPower == true && ((Boolean)pce.getNewValue()).booleanValue() == false) {
            	Place[] list;

            	list = PlaceHelper.findPlaces(PlaceHelper.INCLUDE_FAN, true);
            	for (int i = 0; i < list.length; i++) {
		    Hpu fan = list[i].getHpu();
                    if (fan != null && fan instanceof FanHpu){
                        PowerManager.powerdownClient((FanHpu)fan);
                    }
            	}
            	return;
            }
        }
    }
    

    public void dispatch(SysEvent ev) {
	SnmpTrap trap = null;

	// When the 0x2 bit of debugFlags is set, every event is logged before it is handled.
	if ((debugFlags & 2) != 0) {
            chassis.logNoticeSC(getName() + ": " + ev.toString());
        }

        // trap stays null unless a case builds one, and the single send after the switch serves
        // every case. For example, EVENT_HPUTESTSTATE with code FAILED_TEST builds a
        // FruFailureTrap, while any other test code sends nothing.
        switch (ev.eventType) {
            case SysEvent.EVENT_DOMAIN: // domain state
                switch (ev.eventCode) {
                case 1: // domain state change
                    trap = new DomainStateChangeTrap(ev.domain);
                    break;
                }
                break;
            // These three types take no action, but listing them keeps them out of the default
            // branch's generic log line.
            case SysEvent.EVENT_HPUCLISTATE:
            case SysEvent.EVENT_PSU:
            case SysEvent.EVENT_CPCI:
                break;
            case SysEvent.EVENT_FAN:
                chassis.logNoticeSC(ev.toString());
                // Inform All the Domains
   	            forwardToDomains(ev);
          	    break;
            // Environmental events are logged and posted to all domains. Only then does
            // processEnvEvent re-check the fans for codes 4 and 5.
            case SysEvent.EVENT_ENV:
                chassis.logNoticeSC(ev.toString());
                forwardToDomains(ev);
                processEnvEvent(ev);
                break;
            case SysEvent.EVENT_HPUTESTSTATE: // error
                if (ev.eventCode == TestStates.FAILED_TEST) {
                    trap = new FruFailureTrap(ev.hpu);
                }
                break;
            case SysEvent.EVENT_HPUSTATE: // board
	        trap = new BoardStatusChangeTrap(ev.hpu);
                break;
            case SysEvent.EVENT_HOTPLUG: // hotplug
                chassis.logNoticeSC(ev.toString());
		// Domains are told before the SNMP agent is updated. Any code other than 16 or 17 builds
		// no trap but still reaches the steps after this inner switch.
		forwardL1HotplugEvent(ev);
                switch (ev.eventCode) {
                case 16: // removed
		    Agent.removeHPU(ev.place);
                    trap = new BoardPresenceChangeTrap(chassis, ev.place);
                    break;
                case 17: // inserted
		    Agent.addHPU(ev.place);
                    trap = new BoardPresenceChangeTrap(chassis, ev.place);
                    break;
		}
		// Whatever the code, a full-Safari board event calls ManageCod.updateInstalled, and
		// FailoverBrain is notified for every hotplug event.
		if (ev.place.getFruClass() == SlotTypes.FULL_SAFARI_CLASS)
			ManageCod.updateInstalled();
                // notify FailoverBrain for automatic switch-on
                FailoverBrain.reportOtherSCCapability(false, false);
                break;
            case SysEvent.EVENT_PAROLI_HOTPLUG: // paroli
                chassis.logNoticeSC(ev.toString());
                switch (ev.eventCode) {
                case 16: // removed
		    // The first extra value is narrowed from long to int before it is passed to the agent
		    // with the HPU.
		    Agent.paroliRemoved(ev.hpu, (int)ev.extra[0].longValue());
                    break;
                case 17: // inserted
		    Agent.paroliAdded(ev.hpu, (int)ev.extra[0].longValue());
                    break;
                }
                break;
            case SysEvent.EVENT_CLEAR_BAD_SEGMENT: // auto clear idprom
		// Events without a place or FRU are skipped. A clearBadSeg failure is logged rather than
		// thrown, so dispatch still reaches the trap step.
		if (ev.place != null && ev.place.getFru() != null) {
                    chassis.logNoticeSC("Clear " + ev.place + " invalid segment");
		    try {
        		ev.place.getFru().clearBadSeg(false, true);
		    } catch (DeviceErrorException e) {
        		chassis.logErrorSC("exception " + e);
                    }
		}
                break;
            case SysEvent.EVENT_SNMP_BOARD_POWER_CHANGED: // domain control
                switch (ev.eventCode) {
		case 1: // off
			Agent.poweroffHPU(ev.hpu);
			break;
		case 2: // on
			Agent.poweronHPU(ev.hpu);
			break;
                }
                break;                
                
            case SysEvent.EVENT_SNMP_TEMP: // environmental
                switch (ev.eventCode) {
                case 1: // over temperature
                    trap = new OverTempTrap(ev.hpu);
                    break;
                }
                break;            
            default:
                chassis.logNoticeSC("SysEvent " + ev.eventType + " " + ev);
	}
        if (trap != null) {
            trap.sendTo(chassis);
        }
    }
    
    // call all domains various event handler update the domain conditions accordingly
    private void forwardToDomains(SysEvent ev) {
        // Send to all the domains.
        Enumeration enu = Domain.getDomains();
        // The same event object is posted to every domain that getDomains returns.
        while (enu.hasMoreElements()) {
           Domain dom = (Domain)enu.nextElement();
           dom.postEvent(ev);
        }
    }


    /**
     * Only full- or half-Safari board events are forwarded. Events with no place, or for any other
     * FRU class, are dropped.
     */
    private void forwardL1HotplugEvent(SysEvent ev) {
	if (ev.place == null) return;
        int type = ev.place.getFruClass();
        if (type != SlotTypes.FULL_SAFARI_CLASS && type != SlotTypes.HALF_SAFARI_CLASS)
            return;

	int myBrd = ev.place.getSlot();
	Domain myDom = Domain.isAssignedTo(myBrd);
	// A board assigned to a non-isolated domain notifies only that domain, and only on insertion
	// (code 17). An unassigned board, or one in an IsolatedDomain, has both insert and remove
	// events posted to each domain that reports it can control that board.
	if (myDom != null && !(myDom instanceof IsolatedDomain)) {
            // Send to the domain.
            if (ev.eventCode == 17) {
	        myDom.postEvent(ev);
            }
	}
	else {
          // Send Event to all the domains.
	  for(Enumeration e = Domain.getDomains(); e.hasMoreElements(); ) {
	  	Domain dom = (Domain)e.nextElement();
	    	if (dom.isControllable(myBrd)) {
		    dom.postEvent(ev);
		}
	  }
	}
    }

    /**
     * Codes 4 and 5 re-check all fans. Any other environmental code does nothing here.
     */
    private void processEnvEvent(SysEvent ev) {
        switch (ev.eventCode) {
            case 4:
            case 5:
                FanHpu.checkAllFans();
                break;
        }
    }

}
