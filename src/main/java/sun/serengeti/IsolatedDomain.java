package sun.serengeti;

/**
 * The IsolatedDomain is a singleton Domain object that represents a
 * Cell that is not part of any assigned domain.  It is typically used
 * for default settings.
 */
public class IsolatedDomain extends Domain {

    /**
     * The instance is created eagerly when the class is loaded, so getInstance() never returns
     * null and never builds a second copy.
     */
    private static final IsolatedDomain instance = new IsolatedDomain();
   
    private IsolatedDomain() {
	// Domain index 0 with a null last argument marks this as the cell with no assigned domain.
	// getDomainIndex() and getDomainId() also return 0 to match.
	super(0, "Isolated", 0, null);
     }

    /**
     * Initialization needed every time a domain restarts POST.
     * Nothing is needed for the IsolatedDomain.
     */
    protected void initDomain() {
    }

    /**
     * A static covenience method to get the instance.
     *
     * @return The instance of the IsolatedDomain.
     */
    public static Domain getInstance() {
	return instance;
    }

    /**
     * Return the domain index.
     *
     * @return The domain index.
     */
    public int getDomainIndex() {
        return 0;
    }

    public void println(String mesg) {
        System.out.println(mesg);
    }


    /**
     * Get the domain id.
     *
     * @return The domain id.
     */
    public int getDomainId()  {
	return 0;
    }

     /**
      * This routine returns the diag-level setting of domain 1, or the
      * default setting if that is not available.
      *
      * @return The diag-level byte.
      */
     public byte getDiagLevel() {
	 Domain master;
 	 String diagLevel = null;

	 // This domain has no settings of its own, so domain 1 stands in as the source of diag-level.
	 master = Domain.getDomain(1);

	 // The NVCI default is used when domain 1 does not exist or has no diag-level set. In both
	 // cases the lookup never reaches a null domain.
	 if(((master == null) || ((diagLevel = NvciHelper.getString(master, "diag-level"))
				  == null))) {
	     diagLevel = (String)NvciDefaults.findDefault("diag-level");
	 }
	 return Dcb.mapDiagLevel(diagLevel);
     }




    /**
     * This method ensures that a minimum of hardware in the specified
     * domain exists to check the L2 Evictions buggisms.
     *
     * @return true if the L2 Eviction Err loop can be run, else false
     */
    public boolean l2PlaceCheck() {
	Chassis chassis = Chassis.getInstance();
	// This is true if either position 0 or position 1 passes the chassis check. Position 1 is not
	// tried once position 0 passes.
	return
	    chassis.l2PlaceCheck(0) ||
	    chassis.l2PlaceCheck(1);
    }


     /**
      * If any values effected by the PostProperties are set, this routine
      * should be called.
      */

     public void updatePostVariables() {
	 // There are no domain-specific properties to reapply, so resetting to the defaults is the
	 // whole update.
	 setDefaults();
     }

    /**
      * The routine returns the header to prepend to output strings.  POST and dump.files 
      * look different depending on the domain.
      */
     public String getPostHeaderString() {
	 return "Isolated (using defaults): ";
     }

    /**
     * Retrieve an NVRAM default or OBP setting for the interleave scope.
     *
     * @return The value of interleave-scope. (Null if not found)
     */
    public String getNvciInterleaveScope() {
	// These NVCI lookups use the single-argument helper, with no domain, unlike getDiagLevel(),
	// which asks domain 1 first.
	return NvciHelper.getString("interleave-scope");
    }

    /**
     * Retrieve an NVRAM default or OBP setting for the interleave mode.
     *
     * @return The value of interleave-mode. (Null if not found)
     */
    public String getNvciInterleaveMode() {
	return NvciHelper.getString("interleave-mode");
    }

    /**
     * Retrieve an NVRAM default or OBP setting for the disabled agents.
     *
     * @return The disabled agents list as an array of strings.
     */
    public String [] getNvciDisabledAgents() {
	return NvciHelper.getStringArray("disabled-agents");
    }

    /**
     * Retrieve an NVRAM default or OBP setting for the disabled banks.
     *
     * @return The disabled banks list as an array of strings.
     */
    public String [] getNvciDisabledBanks() {
	return NvciHelper.getStringArray("disabled-banks");
    }

    /**
     * Retrieve an NVRAM default or OBP setting for the disabled ioBuses.
     *
     * @return The disabled ioBuses list as an array of strings.
     */
    public String [] getNvciDisabledIoBuses() {
	return NvciHelper.getStringArray("disabled-iobuses");
    }

    /**
     * Retrieve an NVRAM default or OBP setting for the disabled ioCards.
     *
     * @return The disabled ioCards list as an array of strings.
     */
    public String [] getNvciDisabledIoCards() {
	return NvciHelper.getStringArray("disabled-iocards");
    }

    /**
     * An IsolatedDomain shall always return false to getErrorPause.
     *
     * @return boolean indicating whether to pause in errorReport
     */
    public boolean getErrorPause() {
	return false;
    }

}
