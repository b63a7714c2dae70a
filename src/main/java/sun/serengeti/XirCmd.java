package sun.serengeti;

/**
 * XIR command area in the sc sram.
 */
public class XirCmd {
        private 	ConsoleComm sram;		// sram device
		private 	int         port;        // device handle

		/**
		 * Constructor
		 *
		 * @param sram  Open sram device descriptor connecting to the port
		 * @param port  the data & register port of cpu module
		 */
		public XirCmd(ConsoleComm sram, int port) throws SramException {
			this.sram = sram;
			this.port = port;
			// The command area is initialized as soon as the object is built, so a failure here
			// means no object is created.
			xirCmdInit();
		}


		/**
		 * xir command init
		 */
		public void xirCmdInit() throws SramException {
                synchronized (ScSbbcAsic.getInstance().consoleLock) {
                    try {
                        // Window setup, the native write and the error check run under the console
                        // lock so that no other SRAM user moves the window in between.
                        int win = sram.setupWindow(0);

                        xirCmdInit( win,port);
                        sram.checkForErrors(win & 0x3ffffff);
                    } catch (CommException ce) {
                        throw new SramException("setupWindow failed in xirCmdInit");
                    }
                } //end of lock
        }
		/**
		 * xir set command type
		 * cmdType			issue command
		 * XIR_CMD_NULL		not executed
		 * XIR_CMD_SAVE_STATE		save stats
		 * XIR_CMD_EXECUTE		execut command
		 */
		public void xirSetCmdType(byte cmdType) throws SramException{
				synchronized (ScSbbcAsic.getInstance().consoleLock) {
					try {
							int win = sram.setupWindow(0);
							xirSetCmdType( win,port,cmdType);
							sram.checkForErrors(win & 0x3ffffff);
					} catch (CommException ce) {
						throw new SramException("setupWindow failed in xirSetCmdType");
					}
				} //end of lock
		}
		/**
		 *  xir set command p1
		 * @param cmdP1
		 */
		public void xirSetCmdP1(long cmdP1)throws SramException{
			 // xir set command p1
			 synchronized (ScSbbcAsic.getInstance().consoleLock){
				 try {
					int win = sram.setupWindow(0);
					xirSetCmdP1(win,port,cmdP1);
					// As in the other methods, the error check uses the window masked to its low
					// 26 bits.
					sram.checkForErrors(win&0x3ffffff);
				 }catch(CommException ce){
					throw new SramException("setupWindow failed in xirSetCmdP1");
				}

			 }

		}
	    // xir command types
		public static  final  byte XIR_CMD_NULL = 0;
		public static  final  byte XIR_CMD_SAVE_STATE = 2;
		public static  final  byte XIR_CMD_EXECUTE= 3;


		/**
		 * native methods
		 */
		private native void xirCmdInit(int win,int port)throws SramException;
		private native void xirSetCmdType(int win,int port,byte cmdType) throws SramException;
		private native void xirSetCmdP1(int win, int port,long xircmd) throws SramException;


}//end of class
