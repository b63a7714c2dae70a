package sun.serengeti;

/**
  * <p>PostCpuMbx class handles the structure postcpumailbox_t</p>
  */
public class PostCpuMbx {
    private ConsoleComm sram;
    private int port;

    /* The following data members correspond to 'postcpumailbox' */
    MemFailInfo		memFailInfo;
    XcallFailInfo	xcallFailInfo;
    EcacheFailInfo	ecacheFailInfo;
    WciLinkInfo		wciLinkInfo;
    GlobalDomainFailInfo gDomainInfo;

    private native void postCpuMbxTagInit(int offset, int cpu) throws SramException;

    /**
      * <p>Initializes the tag field of the postcpumailbox_t structure.</p>
      */
    public PostCpuMbx(ConsoleComm asic, int cpu) throws SramException {
	this.sram = asic;
	this.port = cpu;
	postCpuMbxTagInit();
    }

    /**
    * <p> Initialize the cpu Mbx tag struct in SRAM memory</p>
    */
    public void postCpuMbxTagInit() throws SramException {
        // The window setup, native access and error check all share the console lock, so other
        // SRAM users cannot move the window in between.
        synchronized(ScSbbcAsic.getInstance().consoleLock) {
            try { 
                int offset = sram.setupWindow(0);
                postCpuMbxTagInit(offset, port);
                // The error check takes the offset masked to its low 26 bits.
                sram.checkForErrors(offset & 0x3ffffff);
            } catch(CommException e) { 
                throw new SramException("setupWindow failed in postCpuMbxTagInit");
            }    
        }
    }

    /**
      * <p> This function loads the memory fail info struct of respective processor from 
      * the sram.</p>
      */
    public void loadMemFailInfo() throws SramException {
        // Each fail-info object is created on first use and reused after that. Every call reloads
        // it from SRAM.
        if(memFailInfo == null) {
            memFailInfo = new MemFailInfo(sram, port);
        }
        memFailInfo.load();
    }
    public void loadXcallFailInfo() throws SramException {
        if(xcallFailInfo == null) {
            xcallFailInfo = new XcallFailInfo(sram, port);
        }
        xcallFailInfo.load();
    }
    public void loadEcacheFailInfo() throws SramException {
        if(ecacheFailInfo == null) {
            ecacheFailInfo = new EcacheFailInfo(sram, port);
        }
        ecacheFailInfo.load();
    }
    public void loadWciLinkInfo() throws SramException {
        if(wciLinkInfo == null) {
            wciLinkInfo = new WciLinkInfo(sram, port);
        }
        wciLinkInfo.load();
    }
    
    public void loadGlobalDomainFailInfo() throws SramException {
        if(gDomainInfo == null){
            gDomainInfo = new GlobalDomainFailInfo(sram, port);
        }
        gDomainInfo.load();
    }
}
