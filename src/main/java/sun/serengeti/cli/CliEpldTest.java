/*
 * Parses the epldtest command and looks up the named board's Hpu. It builds an EpldTest with
 * either no settings or with the given 1.5V and 3.3V margins and a timing value. The test runs on
 * a new named thread, so the command returns 0 without waiting for it to finish. Any failure in
 * argument parsing or board lookup prints a message and returns -13 before a thread is created.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.EpldTest;
import sun.serengeti.Hpu;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.text.Msg;

class CliEpldTest extends CliCmd {
    
    CliEpldTest() {
        super();
    }
    
    int invoke(String arg[]) throws IOException {
        EpldTest testObj = null;
                
        // Two words take the no-argument test, and five supply all three settings. A partial set
        // such as 3 or 4 words is rejected.
        if ((arg.length != 2) && (arg.length != 5)) {
            println("epldtest: Invalid number of arguements");
            println(Msg.eol + "  Usage: epldtest boardname " +
                    "[1.5margin 3.3margin timingRegister]");
            println("\tMargin values are {low,norm,high}");
            return(-13);
        }
        
        String boardPart = arg[1];        
        // A null result means the name matched no place. A place that exists but holds no Hpu is
        // caught separately below.
        Place testPlace = PlaceHelper.findPlace(boardPart, 23);        
        if( testPlace == null ) {
            println("Board name not recognized. " + arg[1]);
            return(-13);
        }

        Hpu      hpu  = testPlace.getHpu();
        if( hpu == null ) { 
            println(testPlace + ": No board found");
            return(-13); 
        }
        
        if (arg.length == 2) {
            // With only a board name, the no-argument EpldTest constructor supplies the settings.
            testObj = new EpldTest();
        } else {
            // margin codes: 1 = low, 2 = high, 3 = norm
            int pwrMargin15v = EpldTest.MARGIN_NORM,
                pwrMargin33v = EpldTest.MARGIN_NORM,
                timingValue = EpldTest.TIMING_SETUP_1;
            
            // 1st arg == margin voltage for 1.5V source
            if (arg[2].equalsIgnoreCase("low")) {
                pwrMargin15v=EpldTest.MARGIN_LOW;
            } else if (arg[2].equalsIgnoreCase("high")) {
                pwrMargin15v=EpldTest.MARGIN_HIGH;
            } else if (arg[2].equalsIgnoreCase("norm")) {
                pwrMargin15v=EpldTest.MARGIN_NORM;
            } else {
                println("Margin value for 1.5V source unrecognized.");
                return(-13);
            }
            
            // 2nd arg == margin voltage for 3.3 V source
            if (arg[3].equalsIgnoreCase("low")) {
                pwrMargin33v=EpldTest.MARGIN_LOW;
            } else if (arg[3].equalsIgnoreCase("high")) {
                pwrMargin33v=EpldTest.MARGIN_HIGH;
            } else if (arg[3].equalsIgnoreCase("norm")) {
                pwrMargin33v=EpldTest.MARGIN_NORM;
            } else {
                println("Margin value for 3.3V source unrecognized.");
                return(-13);
            }
            
            // 3rd arg == timing register value for which to 
            //            run the detected EPLDs/FPGAs
            try {
                // Integer.decode accepts decimal, 0x or # hex, and leading-zero octal, so "16",
                // "0x10" and "020" all give 16.
                timingValue = Integer.decode(arg[4]).intValue();
            } catch (java.lang.NumberFormatException nfe) {
                println("Unable to parse Timing Register value: " + nfe);
                return(-13);
            }
 
            testObj = new EpldTest(timingValue, pwrMargin15v, pwrMargin33v);
        }
        // The board is set before start(), so the new thread sees it from the beginning.
        testObj.setTestBoard(hpu);
        Thread newTest = new Thread(testObj);
        // The thread name carries the board word as typed, which tells concurrent tests apart.
        newTest.setName("CliEpldTest: " + arg[1]);
        newTest.start();
        
        return(0);
    }
}
