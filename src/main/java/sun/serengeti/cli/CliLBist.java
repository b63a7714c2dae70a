/*
 * Runs LBist on every repeater board in the tree after the user answers a yes/no prompt, skipping
 * repeaters that are powered off or in the CLI_ACTIVE state.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.Hpu;
import sun.serengeti.RepeaterHpu;
import sun.serengeti.tree.TreeHelper;

//-----------------------------------------------------------------------------
// This is a CliCmd subclass for lbist testing of the repeater boards.
//-----------------------------------------------------------------------------
class CliLBist extends CliCmd
{
    //-------------------------------------------------------------------------
    // Parse the command line arguments and run a lbist on the hardware.
    //-------------------------------------------------------------------------
    int invoke(String [] argv) throws IOException
    { 

	// Only the bare command is accepted; any operand prints an error, and the command returns 0 on
	// every path.
	if(argv.length == 1){
		int rs = 0;
		int found = 0;
		String input = "";
		int x;

		boolean yes, no;
		// The prompt repeats until the reply matches yes or no.
		do {
			print("Run LBist on all repeaters?: ");
			input = readLine();
			yes = matches("yes", input);
			no = matches("no", input);
		} while (!yes && !no);

		if (yes) {

	    		RepeaterHpu[] repeaters = (RepeaterHpu[]) 
	    		TreeHelper.getTypeArray("RepeaterHpu");

			for(int i = 0; i < repeaters.length; i++){
				RepeaterHpu rhpu = repeaters[i];
				int oscanState = 0;
			
				boolean onState = rhpu.getPower ();
				x = rhpu.getCliState ();
				// A repeater is tested only when it is powered on and its CLI state is not
				// CLI_ACTIVE.
				if (x == Hpu.CLI_ACTIVE) {
					oscanState = 1;
				}
				if (onState) {
					if (oscanState == 0) {
						rhpu.testLBist ();
					}					
				}
			}
		}
		return 0;

	}
	else{ 
		println("Too many aruments.");
	}
	return 0;
    }
}
