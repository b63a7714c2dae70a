package sun.serengeti.power;

import java.util.Enumeration;
import java.util.Vector;

import sun.serengeti.Chassis;
import sun.serengeti.GlobalI2cPlace;
import sun.serengeti.Hpu;
import sun.serengeti.HpuFailedException;
import sun.serengeti.Place;
import sun.serengeti.PowerCtl;
import sun.serengeti.PsHpu;
import sun.serengeti.StdIO;
import sun.serengeti.TestStates;
import sun.serengeti.beans.PropertyChangeEvent;
import sun.serengeti.beans.PropertyChangeListener;
import sun.serengeti.beans.PropertyChangeSupport;
import sun.serengeti.beans.PropertyVetoException;
import sun.serengeti.beans.VetoableChangeListener;
import sun.serengeti.beans.VetoableChangeSupport;
import sun.serengeti.text.Msg;

/**
   This class represents a grid of PsHpus that provide power to a group
   of PowerCtl boards.

   @see PowerCtl
   @see GlobalI2cPlace
 */
public class PowerGrid implements PropertyChangeListener {
    private int powerGroup = -1;
    private static boolean debug_flag = false;;

    // list of all Hpus we *might* power up
    private Vector clients = new Vector(3,3);
    // list of all Hpus currently powered up   
    private Vector poweredupClients = new Vector(3, 3);

    private Vector sources = new Vector(3,3);

    protected int expected_total_load;		// amount of power server board load expected 
    protected int expected_distrib_load;	// amount of power distributed supplies expected 
    protected int max_suppliable_power;		// max power we can supply before overload
    // number of active power supplies
    protected int active_count;			

    private VetoableChangeSupport vetoableSupport;
    private PropertyChangeSupport propertySupport;

    /**
       Create a power grid
       @param powerGroup a grid-number
    */
    PowerGrid(int powerGroup) {
        this.powerGroup = powerGroup;
        vetoableSupport = new VetoableChangeSupport(this);
        propertySupport = new PropertyChangeSupport(this);
    }

    public int getPowerGroup() {
        return powerGroup;
    }

    public static void setDebug(boolean b) {
        debug_flag = b;
    }

    /**
       Gets a copy of the list of powered-up clients of this power grid.
    */
    public Vector getClients() {
        return (Vector)poweredupClients.clone();
    }

    /**
       for debugging 
    */
    public void dumpPoweredupClients() {
        StdIO.println("Grid has " + active_count + " active supplies: " + expected_total_load + " " + expected_distrib_load + " " +  max_suppliable_power);
	for (Enumeration list = poweredupClients.elements(); list.hasMoreElements();) {
            StdIO.println(((Hpu)list.nextElement()).place);
        }
    }

    /**
       Return a string containing the Place names of the power sources
       in this grid.  Each is separated by a comma.
    */
    public String getPsList() {
        StringBuffer sb = new StringBuffer();
	for (Enumeration question = sources.elements(); question.hasMoreElements();) {
            PsHpu ps = (PsHpu)question.nextElement();
            sb.append(ps.getPlace().toString() + ", ");
        }
        // An empty source list leaves the buffer at length 0, so this substring gets a negative
        // end index and throws StringIndexOutOfBoundsException.
        return sb.substring(0, sb.length()-2);	// chop off final ", "
    }

    /**
       Return a string containing a list of the Places of the powered-up
       clients in this power grid.  Each is separated by a comma.
    */
    public String getPoweredClientList() {
        StringBuffer sb = new StringBuffer();
	for (Enumeration question=poweredupClients.elements();question.hasMoreElements();) {
            Hpu hpu = (Hpu)question.nextElement();
            sb.append(hpu.getPlace().toString() + ", ");
        }
        // With no powered-up clients the buffer is empty and substring(0, -2) throws; callers here
        // only reach this when the grid still has supplies and load.
        return sb.substring(0, sb.length()-2);	// chop off final ", "
    }

    public void addPropertyChangeListener(PropertyChangeListener p,
                                          String property) {
        propertySupport.addPropertyChangeListener(property, p);
    }
    public void removePropertyChangeListener(PropertyChangeListener p, 
                                             String property) {
        propertySupport.removePropertyChangeListener(property, p);
    }

    public void addVetoableChangeListener(VetoableChangeListener v, String property) {
        vetoableSupport.addVetoableChangeListener(property, v);
    }
    public void removeVetoableChangeListener(VetoableChangeListener v, String property) {
        vetoableSupport.removeVetoableChangeListener(property, v);
    }

    /////////////////////////////////////
    // 	Actions			  //
    /////////////////////////////////////

    /**
       PropertyChanged event listener: "Power state" for PowerSupply
       changed.  A supply that went from on to off is removed from the
       available power, and a warning is logged if the grid is down or
       overloaded.
    */
    public void propertyChange(PropertyChangeEvent evt) {
        String property = evt.getPropertyName();
        Object o = evt.getSource();

        if (o instanceof PsHpu) {
            PsHpu ps = (PsHpu)o;

            if (property.equals("V1 power state")) {
                // Only an on-to-off transition counts; a false-to-true event or any other property
                // name leaves the totals alone.
                if (((Boolean)evt.getOldValue()).booleanValue() == true 
                        && ((Boolean)evt.getNewValue()).booleanValue() == false) {
                    // This is always a forced deactivation, not vetoable
                    deactivatePowerSupplyInner(ps, true);
                    // deactivatePowerSupplyInner has already subtracted this supply's limit, so
                    // zero here means no supply in the grid is still counted.
                    if (max_suppliable_power == 0) {
                        // we just destroyed the whole power grid
                        Chassis.logWarningSC(Msg.getMessage("PowerGrid.gridDown", new Object []{ getPsList() }));
                    } else if ( max_suppliable_power < expected_total_load) {
                        // the amount of available power supply is insufficient
                        String printPs = getPsList();
                        String printClients = getPoweredClientList();
                        Object loggingMessageVals[] = {printPs, printClients};

                        // All three warnings receive the same two arguments, the supply list first
                        // and the client list second.
                        Chassis.logWarningSC(Msg.getMessage("PowerGrid.recommendPoweroff.0", loggingMessageVals));
                        Chassis.logWarningSC(Msg.getMessage("PowerGrid.recommendPoweroff.1", loggingMessageVals));
                        Chassis.logWarningSC(Msg.getMessage("PowerGrid.recommendPoweroff.2", loggingMessageVals));
                    }
                }
            }	// end if V1
        }
    }

    /**
     * The expected electrical load.
     */
    public int getExpectedLoad() {
        return expected_total_load;
    }

    public void initAftMode() {
	active_count = 1;
	max_suppliable_power = 6000;
    }

    /**
       Adds to the amount of power the PowerGrid expects to use,
       counted both in the total and in the distributed load.
       @param i Amount of power consumption of a device.
    */
    public void addExpectedDrain(int i) {
        expected_total_load += i;
        expected_distrib_load += i;
    }

    public void removeExpectedDrain(int i) {
        expected_total_load -= i;
        expected_distrib_load -= i;        
    }

    public int getSupportableLoad() {
        return max_suppliable_power;
    }


    /**
       A power supply may be powered down regardless of the remaining supply
       when the whole expected load is distributed load.
    */
    private boolean canPowerdown() {
        // addExpectedDrain and removeExpectedDrain move both totals together, while addClient,
        // removeClient and the powerup and powerdown paths move only the total; the two are equal
        // only while no such client load is counted.
        return ( expected_total_load ==  expected_distrib_load );
    }

    /**
        Add "b" to our list of clients and, if it is powered up,
        add its load to the expected total load.
    */
    public void addClient(Hpu b) {
        // no duplicates
        if (clients.contains(b)) return;

        if (b instanceof PowerCtl) { 
            clients.addElement(b); 
            // An already-powered board is counted even if this pushes the total above
            // max_suppliable_power; no capacity check is made here.
            if ( ((PowerCtl) b).getPower() ) {
            // if powered up, count its load
            poweredupClients.addElement(b); 
            int load = b.getPowerLoad(); 
            expected_total_load += load;
        }
        } else {
            Chassis.logNoticeSC("PowerManager.addClient: " +b.place+" does not have power controls");
        }
    }

    public void removeClient(Hpu b) {
        int load;
        // removeElement returns true only if the board was counted as powered, so its load is
        // subtracted exactly once.
        if (poweredupClients.removeElement(b)){
            Chassis.logWarningSC("WARNING: Board hotplugged while powered up. This can cause serious system damage.");
            load = b.getPowerLoad();
            expected_total_load -= load;
        }

        clients.removeElement(b);
    }

    /**
       Attempt to power up "b".

       @return Status code. If returned value > 0, an error has occurred. This can return:
       <dl>
          <dt>0
          <dd>Successful.
          <dt>1
          <dd>Failed to power up. Implies an HpuFailedException was thrown.
          <dt>2
          <dd>Not enough spare power to allow power up
          <dt>-1
          <dd>This board is not properly registered via addClient. Software bug.
       </dl>
    */
    public int powerupClient(Hpu b) {
        // Is "b" a known client
        if (! clients.contains(b)) {
            Chassis.logErrorSC("SOFTWARE ERROR: Attempt to power on " +b.place+" which is not registered with Power Manager");
            return PowerManager.SOFTWARE_ERROR;
        }

        // Is board poweredup already?
        if (poweredupClients.contains(b)) {
            if(debug_flag)
                StdIO.println(b.place+" already powered up");
            return PowerManager.NOERROR;
        }

        int load = b.getPowerLoad();

        // Is there enough power left to power this guy?
        if ((expected_total_load + load) > max_suppliable_power ) {
            if(debug_flag)
                StdIO.println(b.place+ " Not enough power available.");
            return PowerManager.NEEDPOWER;
        }

        // The load is reserved before the hardware call so the total already includes it during
        // takeControl and setPower; the catch below gives it back.
        expected_total_load += load;	// power it up

        try {
            // turn on board
            b.takeControl();
            // The cast cannot fail for registered boards, because addClient only keeps PowerCtl
            // instances in clients.
            setPower((PowerCtl)b, true);
        } catch (HpuFailedException hf) {
            // powerup failed.
            Chassis.logErrorSC("Attempt to power up "+b.place+" failed: "+ hf.getMessage());
            // mark as failed
            b.setTestStatus(TestStates.FAILED_TEST);
            expected_total_load -= load;
            return PowerManager.HWFAILURE;
        }
        // The board joins the powered list only after setPower succeeds, so a failure leaves both
        // list and total as they were.
        poweredupClients.addElement(b);

        return PowerManager.NOERROR;
    }

    /**
       Power down client "b".
       Note, "b" is removed from the list before actually routing 
       thru to PowerCtl.
    */
    public void powerdownClient(Hpu b) {
        if (! clients.contains(b)) {
            Chassis.logErrorSC("SOFTWARE ERROR: Attempt to power down " +b.place+" which is not registered with Power Manager");
            return;
        }

        // Is board powered off already?
        if (!poweredupClients.removeElement(b)) {
            if(debug_flag)
                StdIO.println(b.place+" already powered off");
            return;
        };

        int load = b.getPowerLoad();
        // check whether this brings an overloaded grid back within the
        // available supply
        boolean restoreLoad = expected_total_load > max_suppliable_power
                && expected_total_load - load <= max_suppliable_power;
        expected_total_load -= load;

        try {
            setPower((PowerCtl)b, false);
        } catch (HpuFailedException hf) {
            // powerdown failed.
            Chassis.logErrorSC("Attempt to power down "+b.place+" failed: "+ hf.getMessage());
            b.setTestStatus(TestStates.FAILED_TEST);
            // On failure the board is put back and its load restored, since it is treated as still
            // drawing power.
            expected_total_load += load;
            poweredupClients.addElement(b);
            return;
        }
        if (restoreLoad) {
            Chassis.logNoticeSC(Msg.getMessage("PowerGrid.safeLoadRestored", new Object [] { getPsList() }));
        }

    }

    /**
       Adds a power supply to this grid and counts its power if it is on.
    */
    public void addPowerSupply(PsHpu p) {
        if (sources.contains(p)) return;

        sources.addElement(p);
        p.addPowerStateChangeListener(this);

        try {
            // A supply that is off or cannot be read is still kept in sources and listened to, but
            // adds nothing to the capacity.
            if (p.readPower()) {
                max_suppliable_power += getPowerLimit(p);
                active_count++;
            }
        } catch (HpuFailedException hpue) {
            return;
        }
    }

    public int activatePowerSupply(PsHpu p, boolean fromFailure) {
        if (!sources.contains(p)) return -1;

        if (p.getPower()) return 0;

        int targetPower = getPowerLimit(p);

        // does this supply bring an overloaded grid back within limits?
        boolean needsSafeNotice = 
            (expected_total_load > max_suppliable_power) &&
            (expected_total_load <= (max_suppliable_power + targetPower));
        try {
            setPower(p, true);	
            // Capacity is counted only if a read-back confirms the supply is on; a supply that
            // stays off returns 0 without changing the totals.
            if (p.readPower()) {
                max_suppliable_power += targetPower;
                active_count++;
                // Only the transition from zero to one active supply takes i2c control and fires
                // the grid-up event.
                if ((active_count-1) == 0) {
                    // First active supply: take control of all i2c devices
                    // in our power grid.
		    Place[] places = Chassis.getInstance().getPlaceList();
                    for (int i = 0; i < places.length; i++) {
                        // Every place in the chassis is cast, so every entry in the place list
                        // must be a GlobalI2cPlace or this throws ClassCastException.
                        GlobalI2cPlace n = (GlobalI2cPlace)places[i];
                        int pg = n.getPowerGroup();
			// Places in group 2 are taken over by whichever grid comes up first, as well as places
			// in this grid's own group.
			if (pg == this.powerGroup || pg == PowerManager.GROUP2)
                            n.takeI2cControl();
                    }
                    propertySupport.firePropertyChange("V1 power state", false, true);
                }
                if (needsSafeNotice) {
                    Chassis.logNoticeSC(Msg.getMessage("PowerGrid.safeLoadRestored", new Object [] { getPsList() }));
                }
            }
        } catch (HpuFailedException hpue) {
            if (fromFailure) {
                Chassis.logErrorSC("Attempt to power up "+p.place+" failed: "+ hpue.getMessage());
            }
            // mark as failed
            p.setTestStatus(TestStates.FAILED_TEST);
            return 1;
        }  

        return 0;
    }

    public int removePowerSupply(PsHpu p) {
        if (!sources.contains(p)) return 0;

        // A supply that is still on is refused with 2 so its capacity is never left counted for a
        // supply no longer in sources.
        if (p.getPower()) return 2;	// failed. can't remove. it's powered up.

        p.removePowerStateChangeListener(this);
        sources.removeElement(p);
        return 0;
    }

    /**
        Deactivate a supply.
    */
    public int deactivatePowerSupply(PsHpu p) {
        if (!sources.contains(p)) return 0;

        if (!p.getPower()) return 0;

        int targetPower = getPowerLimit(p);

        // refuse if the remaining supplies cannot carry the expected load
        if ((expected_total_load > (max_suppliable_power-targetPower)) && 
                !canPowerdown()) 
        {
            if(debug_flag){
                StdIO.println("Can't power off power supply: Not enough remaining power sources");
                StdIO.println("expected_total_load = " + expected_total_load);
                StdIO.println("expected_distrib_load = " + expected_distrib_load);
            }
            return 2; // power off would exceed the supported load
        }
        return deactivatePowerSupplyInner(p, false);
    }

    // shared subroutine 
    private int deactivatePowerSupplyInner(PsHpu p, boolean forced) {
        int targetPower = getPowerLimit(p);

        if(debug_flag)
            StdIO.println("active count is currently " + active_count);

        // Listeners may veto turning off the last active supply; a forced call ignores the veto
        // because the supply is already off.
        if (active_count == 1) {
            try {
                vetoableSupport.fireVetoableChange("V1 power state", true, false);
            } catch (PropertyVetoException pe) {
                if (!forced) {
                    return 2;	// vetoed...
                }
            }
         }

        // Capacity is taken away before the hardware call, and a failed setPower returns 1 without
        // adding it back, while active_count keeps the supply.
        max_suppliable_power -= targetPower;
        try {
            // On a forced call the hardware already reported off, so only the bookkeeping is
            // updated.
            if (! forced) {	
                // if it's forced, the supply is already off
                setPower(p, false);
            }
        } catch (HpuFailedException hpue) {
            Chassis.logErrorSC("Attempt to power down "+p.place+" failed: "+ hpue.getMessage());
            // mark as failed
            p.setTestStatus(TestStates.FAILED_TEST);
            return 1;
        }
    
        active_count--;
        // With no supplies left, every board is treated as unpowered and both load totals start
        // again from zero.
        if (active_count == 0) {
            // no active supplies left, so nothing is powered
            poweredupClients.clear();
            expected_total_load = 0;
            expected_distrib_load = 0;
            propertySupport.firePropertyChange("V1 power state", true, false);
        }
        return 0;
    }

    /**
       Does this power grid have power?
    */
    public boolean hasPower() {
        if (active_count > 0) return true;
	return false;
    }

    /**
        Powers on or off a PowerCtl. Powering off a power supply
        uses the two-argument setPower.
    */
    public static void setPower(PowerCtl p, boolean on) 
        throws HpuFailedException 
    {
        // Power supplies are switched off through the two-argument setPower with 0 as its first
        // argument; every other switch goes through setPower(on).
        if ( p instanceof PsHpu && !on){
                p.setPower(0, on); 
        } else {
            p.setPower(on);
        }
    }

    protected int getPowerLoad() {
	int result = 0;

	for (Enumeration question = sources.elements(); question.hasMoreElements();) {
            PsHpu supply = (PsHpu)question.nextElement();
            int received = 0;
            int tmp      = 0;

            try {
                tmp  = supply.getOutputVoltage();
                // Each supply adds voltage times current; the sum is divided by 10000 below, so a
                // product of 20000 counts as 2.
                result += (tmp * supply.getOutputCurrent());
            } catch(HpuFailedException hfe) {
                supply.setTestStatus(TestStates.FAILED_TEST);
                max_suppliable_power -= getPowerLimit(supply);
                // The supply is removed from sources while the Enumeration is still walking it, so
                // the element after it can be skipped in this pass.
                sources.removeElement(supply);
            }
	}
        // Integer division drops any remainder below 10000.
        return (result / 10000);
    }

    protected int getPowerLimit(PsHpu p) {
        return p.getMaxOutputPower();
    }
}
