/*
 * Calibrates WCI boards, or with -s only reports those lacking stored calibrations. Boards come
 * from every domain place whose Hpu is a WCI board, or from command-line names; any unusable name
 * ends the command before calibration. One confirmation covers all boards, then each is calibrated
 * in order and its three results are printed.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.util.Vector;

import sun.serengeti.Format;
import sun.serengeti.Hpu;
import sun.serengeti.L1Hpu;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.WciCpciIoSafariGroup;
import sun.serengeti.seprom.FruTypes;
import sun.serengeti.text.Msg;

/**
 * Re-calibrate Wib.
 */
class CliCalibrateWib extends CliCmd {

    int invoke(String[] argv) throws IOException {
	GetOpt  opt = new GetOpt("sh?");
	int	ch;

	// parse options
	boolean showOnly = false;

	// Only -s, -h and -? are accepted; other options print usage and return 7.
	while((ch = opt.getOpt(argv)) != -1) {
	    switch(ch) {
		case 's':
		    showOnly = true;
		    break;
                case 'h':
                case '?':
                    help(true);
                    return 0;
                default:
                    usage();
                    return 7;
	    }
	}

	String boardsWithErrors = new String("");
	boolean errors = false;
	Vector validBoards = new Vector();
	// validBoardsString holds the accepted labels, each followed by a space, for the confirmation
	// prompt.
	String  validBoardsString = new String("");

	// find boards to calibrate
	if (opt.optind == argv.length){
	    // find all WCI boards
	    Place[] placeList = PlaceHelper.findPlaces(PlaceHelper.INCLUDE_HALF,true,myDomain());
	    for (int i = 0; i < placeList.length; i++){
		Hpu placeHpu = placeList[i].getHpu();
		if ((null != placeHpu) && placeHpu.isWciBoard()){
		    validBoards.addElement(placeList[i]);
		    validBoardsString = validBoardsString + placeList[i].getLabel() + " ";
		}
	    }
	}
	else {
	    // add argv[i] to the list
	    for (; opt.optind < argv.length; opt.optind++){
		Place nextBoard = PlaceHelper.findPlace(argv[opt.optind]);
		// A name with no place or no Hpu is rejected, as is one whose Hpu type matches neither WCI
		// cPCI case below.
		if ((null == nextBoard) || (null == nextBoard.getHpu())){
		    errors = true;
		    boardsWithErrors += new String(argv[opt.optind] + " ");
		}
		else {
		    switch (nextBoard.getHpu().getFullHpuType()){
			case FruTypes.WCI_CPCI_BOARD:
			case FruTypes.WCI_SP_CPCI_BOARD:
			   validBoards.addElement(nextBoard);
			   validBoardsString = validBoardsString +
			       nextBoard.getLabel() + " ";
			   break;
			default:
			   errors = true;
			   boardsWithErrors += new String(argv[opt.optind] + " ");
			   break;
		    }
		}
	    }
	}

	// One bad name returns 0 after listing all bad names, so valid boards named alongside it are
	// not calibrated.
	if (errors){
	    println(Msg.getMessage("CliCalibrateWib.errors"));
	    println(boardsWithErrors);
	    return 0;
	}

	// Show-only mode skips the prompt; declining it returns 0 with no board touched.
	if (!showOnly){
	    if (validBoards.size() > 0){
		println(Msg.getMessage("CliCalibrateWib.boards"));

		// now prompt for confirmation
		if (!userIsSure(false,false,validBoardsString + Msg.eol +
			Msg.getMessage("CliCalibrateWib.question"))){
		    return 0; // specified board not calibrated
		}
	    }
	}

	// do selected boards
	if (validBoards.size() > 0){
	   for (int i = 0; i < validBoards.size(); i++){
	       Place wib = (Place)validBoards.elementAt(i);
	       println(wib.getLabel());
	       // The casts rely on each listed board having an L1Hpu whose first sbbc group holds a
	       // WciCpciIoSafariGroup.
	       WciCpciIoSafariGroup wibAlgor = (WciCpciIoSafariGroup)((L1Hpu)wib.getHpu()).sbbcGroup[0].safariGroup;
	       if (showOnly){
		   // display if necessary
		   if (wibAlgor.getCalibrations() == null){
		       println(Msg.getMessage("CliCalibrateWib.notCalibrated"));
		   }
	       }
	       else {
		   // display what you calibrate and store in calibrations
		   int[] wibCalibration;
		   // a null result means the calibration was aborted
		   if((wibCalibration = wibAlgor.calibrate()) == null){
		       // Returning 16 here leaves boards later in the list unattempted.
		       println(Msg.getMessage("CliCalibrateWib.abort"));
		       return 16;
		   }
		   // Each value is printed in Format.padx width-2 form and then in decimal.
		   println ("rcalibratedA = " +
			    Format.padx(2, wibCalibration[0]) +
			    " (" + wibCalibration[0] + ")");
		   println ("rcalibratedB = " +
			    Format.padx(2, wibCalibration[1]) +
			    " (" + wibCalibration[1] + ")");
		   println("tcalibrated = " +
			    Format.padx(2, wibCalibration[2]) +
			    " (" + wibCalibration[2] + ")");
	       }
	   }
	}
	return 0;
    }
}
