/*
 * Reboots after option parsing and confirmation by userIsSure. It waits for the Reboot write
 * permit, calls OtherSC.enableSdcPorts and flushes the shell output before rebooting. The finally
 * block drops the permit even if the wait is interrupted, which returns 14.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.OtherSC;
import sun.serengeti.Reboot;
import sun.serengeti.text.Msg;

class CliReboot extends CliCmd {
	int invoke(String[] inArgs) throws IOException {
		boolean yflag = false, nflag = false;
		boolean forceFlag = false;
		int option;
		GetOpt go = new GetOpt("fh?ny");
		while ((option = go.getOpt(inArgs)) != -1) {
			switch (option) {
				case 'h' :
				case '?' :
					help(true);
					return 0;

				case 'f' :
					forceFlag = true;
					break;
				case 'n' :
					nflag = true;
					break;
				case 'y' :
					yflag = true;
					break;
				default :
					usage();
					return 7;
			}
		}
		if (inArgs.length != go.optind) {
			println(Msg.get("share.noArg"));
			usage();
			return 6;
		}
		if (!userIsSure(yflag, nflag, Msg.get("CliReboot.sure")))
			return 2;
		// With -f, reboot(true) runs before any permit is taken; if it returns, the permitted
		// reboot below still runs.
		if (forceFlag)
			Reboot.reboot(true);
		try {
			println(Msg.get("share.waitingCriticalStart"));
			Reboot.getWritePermit();
			OtherSC.enableSdcPorts();
			println(Msg.get("share.waitingCriticalStop"));
			println();
			println(Msg.get("share.connectionsClosed"));
			myShell().io.flush();
			Reboot.reboot();
		} catch (InterruptedException e) {
			return 14;
		} finally {
			Reboot.dropWritePermit();
		}
		return 14;
	}
}
