package sun.serengeti.cli;

import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import sun.serengeti.CommException;
import sun.serengeti.Domain;
import sun.serengeti.FailedHwException;
import sun.serengeti.FlashHeader;
import sun.serengeti.FlashImage;
import sun.serengeti.FlashUpdate;
import sun.serengeti.Hpu;
import sun.serengeti.HpuPlace;
import sun.serengeti.Keyswitch;
import sun.serengeti.L1Hpu;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.Reboot;
import sun.serengeti.SafariGroup;
import sun.serengeti.SbbcGroup;
import sun.serengeti.ScHpu;
import sun.serengeti.SysBdFlash;
import sun.serengeti.TestStates;
import sun.serengeti.Version;
import sun.serengeti.VersionSegment;
import sun.serengeti.text.Msg;
import sun.serengeti.util.Mutex;

//--------------------------------------------------------------------------------------
//
// CliFlashUpdate
//
// This class implements the 'flashupdate' CLI command.
// The command has options for 3 update methods: updating from an URL ('-f' or the first
// argument) to update the rtos and scapp images and the system board flash proms,
// updating a board from another board: '-c' to copy flash images from one board to others,
// or updating the flash automatically: '-u': the flash images in the system boards
// with the latest versions will be used to automatically update all out of date system
// boards.
// 
//--------------------------------------------------------------------------------------
class CliFlashUpdate extends CliCmd {

    // Mutex to prevent concurrent Flash operations
    public static Mutex flashLock = new Mutex();
    
    // Constants used by proceedWithFlash() and compareScAppAndFlashFileVersions()
    private static final int CORRUPT_IMAGE = 0;
    /**
     * Outcome codes returned by compareScAppAndFlashFileVersions() and switched on in
     * proceedWithFlash(); CORRUPT_IMAGE stops the update, DIFFERENT may ask for confirmation, SAME
     * proceeds silently.
     */
    private static final int SAME = 1;
    private static final int DIFFERENT = 2;


    /**
     * Execute the CLI command for flashupdate
     *
     * @param args - Argument string without the command
     */
    int invoke(String[] args) throws IOException {

        GetOpt opt;
        boolean uOpt = false, cOpt = false, yOpt = false, nOpt = false;
        String url = null;
        
        // verify that the option are supported.
        // 'c' and 'u' options are only allowed on the master SC.
        if (ScHpu.isMaster())
            opt = new GetOpt("cf:h?nuy");
        else
            opt = new GetOpt("f:h?ny");          

        // get the options specified
        for (int ch; (ch = opt.getOpt(args)) != -1; ) 
        {
              
            switch (ch) {
            case 'u':
                uOpt = true;
                break;
            case 'c':
                cOpt = true;
                break;
            case 'f':
                url = opt.optarg; // -f
                break;

            // Options from standard help strings
            case 'y':
                yOpt = true;
                break;
            case 'n':
                nOpt = true;
                break;
            case 'h':
            case '?':
                help(true);
                return 0;

            case ':':
            default:
                usage();
                return 7;
            }
        }

        // Check option combination for validity
        if (url != null && cOpt || url != null && uOpt || cOpt && uOpt) {
            println(Msg.getMessage("CliFlashUpdate.optionConflict"));
            usage();
            return 6;
        }

        // Determine how many non-option arguments have been specified
        int argsLeft = args.length - opt.optind;
        
        // Find the URL 
        if (!uOpt && !cOpt) 
        {
            // If no URL option is given, then get URL from first non-option.
            if (url == null) 
            { 
                // With no -f, the URL is the first non-option and at least one target must follow
                // it, so fewer than two remaining arguments leaves no target.
                if (argsLeft <= 1) {
                    println(Msg.getMessage("CliFlashUpdate.noURL"));
                    usage();
                    return 12;
                }
                // Consuming the URL here advances optind so that the target loop below starts at
                // the first component or board name.
                url = args[opt.optind++];
                argsLeft--;
            }

            // No targets specified, prompt the user with an error message
            if (argsLeft < 1)
            {
                println(Msg.getMessage("CliFlashUpdate.noTargets"));
                usage();
                return 6;
            }
        }
        else if (uOpt)
        {
            // No further arguments are permitted for '-u' option
            if (argsLeft != 0) 
            {
                println(Msg.getMessage("share.noArg"));
                usage();
                return 6;
            }
        }  
        else if (!cOpt)
        {
            usage();
            return 14;
        }
        else
        {
            // cOpt is true. check to see if enough arguments are specified
            if (argsLeft < 2) {
                println(Msg.getMessage("CliFlashUpdate.noTargets"));
                usage();
                return 6;
            }
        }
                
        // Determine the names of the BBs to update and the update method (-upd or url) to use
        Place place;
        // scappFlag and rtosFlag request an SC image update followed by a reboot; domainFlag means
        // system board proms are to be flashed; allarg selects every present board.
        boolean scappFlag = false, rtosFlag = false, domainFlag = false, allarg = false;
        Vector upds = new Vector();
        Place [] places;
        boolean allval = true;
        
        // For the -u and -c options, validate the specified board arguments    
        if (uOpt || cOpt )
        {
            for(int i=opt.optind; i < args.length; i++) {
                place = checkBoard(args[i], false);
                if (place == null)
                    return 8;
                addToUpdateList(upds, place);
            }
        }  
        else
        {
            for(int i=opt.optind; i < args.length; i++) {
                String arg = args[i];
                if (matches("rtos", arg)) {
                    rtosFlag = true; // rtos
                }
                else if (matches("scapp", arg, 2)) {
                    scappFlag = true; // scapp
                }
                else if (matches("all", arg, 2)) {
                    rtosFlag = true; // rtos
                    scappFlag = true; // scapp
                    allarg = true;
                    domainFlag = true;
                }
                else if (matches("systemboards", arg, 2)) {
                    allarg = true;
                    domainFlag = true;
                }
                else {
                    // Any other word is treated as a board name; every name is checked before
                    // returning so that all bad names are reported, not just the first.
                    domainFlag = true;
                    place = checkBoard(arg, false);
                    if (place == null)
                        allval = false;
                    else
                        addToUpdateList(upds, place);
                }
            }

            if (!allval)
                return 8;
        }
        
        // Disallow Board only version of the flash update command on slave booted SC
        if (!ScHpu.isMaster() && (uOpt || cOpt || domainFlag || allarg))
        {
                println(Msg.getMessage("CliFlashUpdate.notOnSlave"));
                return 14;
        }        
        
        // For the -all option, all the system boards present would be selected
        // validate them and add it to update list
        if (allarg)
        {
                // Every present board is checked again for flashability; a single unusable board
                // aborts the whole "all" request with 15.
                places = PlaceHelper.findPlaces(PlaceHelper.INCLUDE_L1, true);
                
                for (int i = 0; i < places.length; i++)
                {                       
                    if (checkBoard(places[i].toString(), false) != null)
                       addToUpdateList(upds, places[i]);
                    else
                       allval = false;
                }   
                
                if (!allval)
                    return 15;
        }
        
        // now the final list of boards to be updated is present in update vector
        Vector images = new Vector();
        if (url != null)
        {
            // First verify the existence of flashimage on the remote server
            if (scappFlag && !isImageAvailable(url, "sgsc.flash"))
                return 12;
            
            if (rtosFlag && !isImageAvailable(url, "sgrtos.flash"))
                return 12;
            
            // For the board option check if all the  flash images are available on the server          
            if (domainFlag)
            {
                // list of boards specified  
                for (int i = 0; i < upds.size(); i++) {
                  place = (Place) upds.elementAt(i);
                  if (place != null)
                  {    
                      L1Hpu hpu = (L1Hpu) place.getHpu();
                      
                      if (hpu != null)
                      {
                        for(int j = 0; j < hpu.sbbcGroup.length; j++)
                        {      
                         String  imageFileName = hpu.sbbcGroup[j].safariGroup.getFlashImageName();                    
                         // Boards of the same kind share an image file name, so each distinct file
                         // is probed on the server only once.
                         if (images.isEmpty() || !images.contains(imageFileName))
                          {
                            if (!isImageAvailable(url, imageFileName))
                               return 12;
                            else
                               images.addElement(imageFileName);
                          }             
                       }
                    }
                  }
                }
            }        
        }
        
        // Have user confirm the upgrade, warning if the new scapp is incompatible
        if (scappFlag || rtosFlag)
        {
            boolean compatible = true;
            
            // Display the components being updated
            println();
            println(Msg.getMessage("CliFlashUpdate.reboot"));
            if (rtosFlag)
                println(Msg.getMessage("CliFlashUpdate.rtos"));
            if (scappFlag)
            {
                println(Msg.getMessage("CliFlashUpdate.scapp"));

                // Check the compatibility of the new scapp image
                try {
                    // The header of the new scapp image is read before confirmation so that an
                    // incompatible version can be shown as a warning; a missing header is treated
                    // as a corrupted file.
                    FlashHeader iHdr = FlashImage.getImageHeader( FlashUpdate.getImageName(url, "sgsc.flash") );
                    
                    if (iHdr == null)
                    {
                      println(Msg.getMessage("CliFlashUpdate.corruptedFile")); 
                      return 14; 
                      
                    }
                    
                    compatible = VersionSegment.isScCompatible(iHdr);
                } catch (EOFException ex) {
                    println(ex.getMessage());
                    return 14; 
                } catch (IOException ex) {
                    println(ex.getMessage());
                    return 14; 
                }
            }
            if (domainFlag)
            {
                println();
                println(Msg.getMessage("CliFlashUpdate.domain"));
                println();
            }
            
            println(Msg.getMessage("CliFlashUpdate.rebootingInterrupts.0"));
            println(Msg.getMessage("CliFlashUpdate.rebootingInterrupts.1"));
            println(Msg.getMessage("CliFlashUpdate.rebootingInterrupts.2"));

            // warn user for the incompatible image   
            FlashHeader iHdr2 = FlashImage.getImageHeader( FlashUpdate.getImageName(url, "sgsc.flash") );
            if (scappFlag && !compatible) {
                Object[] args2 = {
                            Integer.toString(Version.major), 
                            Integer.toString(Version.minor), 
                            Integer.toString(Version.build)
                        };
                
                println();
                println(Msg.getMessage("CliFlashUpdate.currentFirmwareVersion", args2));
                println(Msg.getMessage("CliFlashUpdate.newFirmwareVersion",
                            new Object[] {Integer.toString(iHdr2.getMajor()), 
                            Integer.toString(iHdr2.getMinor()), 
                            Integer.toString(iHdr2.getBuild())
                        }));
                            
                println();
                println(Msg.getMessage("CliFlashUpdate.incompatibleUpgrade.0"));
                println(Msg.getMessage("CliFlashUpdate.incompatibleUpgrade.1"));
            }    
            
            // Require confirmation before the upgrade
            if (!userIsSure(yOpt, nOpt, Msg.getMessage("CliFlashUpdate.sure"))) {
                println(Msg.getMessage("CliFlashUpdate.upgradeCanceled"));
                return 2;
            }
        }
    
        // Wait for other flash updates to finish, then verify permission to write
        boolean locked = false;
        try {

            boolean isFailure = false;
            // The lock attempt waits at most 1000 ms and its result is only checked after the
            // write permit has been taken, so a second concurrent flashupdate still blocks in
            // getWritePermit() before being told to retry; the finally block drops the permit, and
            // releases the lock only when this run holds it.
            locked = flashLock.attempt(1000);

            println(Msg.get("share.waitingCriticalStart"));
            Reboot.getWritePermit();
            println(Msg.get("share.waitingCriticalStop"));

            if (!locked) {
                println(Msg.getMessage("CliFlashUpdate.multiple.0"));
                println(Msg.getMessage("CliFlashUpdate.multiple.1"));
                return 18;
            }

            // Board flashing is done before any SC reboot so the reboot only happens once all
            // chosen proms have been written.
            if (cOpt)
            {
                if (updateBoardsFromBoard(upds) != 0)
                    return 8;
            }
            else if (uOpt)
            {
                // -1 from the automatic update marks an unknown prom type and is passed back
                // unchanged; any other non-zero result becomes 8.
                switch (updateBoardsAutomatically()) {
                case 0:
                    break;
                case -1:
                    return -1;
                default:
                    return 8;
                }
            }
            else if (!upds.isEmpty())
            {
                // A failed board update suppresses the SC reboot below even when rtos or scapp
                // were requested.
                if (!updateFromUrl(upds, url, scappFlag)) {
                    isFailure = true;
                }
            }
            else
            {
                println(Msg.getMessage("CliFlashUpdate.noBoardsFlashable"));
            }
                    
            /** 
             * At this point all the appropriate boards from the given list 
             * are flashed and updated with correct flash images (not neccesarily latest)
             * So here reboot can be done, unless a domain keyswitch is in progress.
             */
            if (!isFailure) {
                if (rtosFlag || scappFlag) {
                
                    println();

                    // The SC is not rebooted while any domain keyswitch is in progress; the URL is
                    // recorded only when the reboot will actually happen.
                    if (!isDomainInKeyswitch()) {
                        FlashUpdate.setUrl(url, rtosFlag, scappFlag);

                        println(Msg.getMessage("CliFlashUpdate.rebooting"));
                        println();
                        println(Msg.getMessage("share.connectionsClosed"));

                        // Output is flushed before the reboot because the reboot closes all
                        // connections.
                        myShell().io.flush();

                        Reboot.reboot();
                    } else {
                        // It fails if a domain keyswitch is in progress
                        return 14;
                    }
                }
            }
        } catch (InterruptedException ex1) {
            return 14;
        } finally {
            Reboot.dropWritePermit();
            if (locked)
                flashLock.release();
        }

        return 0;
    }

    /**
     * Verify that the specified board exists, and prevent updating a board that is in active use or in diagnostics.
     *
     * @param name the board name
     * @param lastNewline whether to print a newline before an error message
     * @return null if any error was reported, or an HPU place that is ok to update
     * @throws IOException
     */
    private Place checkBoard(String name, boolean lastNewline) throws IOException {
        Place place = null;
        String errMsg = null;

        // 18 is passed as the place kind to PlaceHelper for system board lookups here and in the
        // "all" and automatic paths.
        place = PlaceHelper.findPlace(name, PlaceHelper.INCLUDE_L1);

        // Checks run in order and only the first failure is reported: unknown name, empty slot, no
        // grid power, unidentified board, then domain checks for a board that is ready.
        if ( place == null )
            errMsg = Msg.getMessage("share.badBoard",  new Object[] {name});
        else if (!place.isPresent())
            errMsg = Msg.getMessage("CliFlashUpdate.noBoardSlot",  new Object[] {place});
        else if (!((HpuPlace) place).hasGridPower())
            errMsg = Msg.getMessage("share.noGridPower",  new Object[] {place});
        else if (place.getHpu() == null)
            errMsg = Msg.getMessage("CliFlashUpdate.unknownBoard", new Object[] {place});
        else if (((HpuPlace) place).isReady())
        {
            Domain domain = place.getHpu().getDomain();

            // The system board specified is part of Secure domain whose 
            // Key switch is in SECURE mode, then error
            if (domain != null)
            {
               if (isKeyswitchSecure(domain) )
               {
                 errMsg = Msg.getMessage("CliFlashUpdate.secureBoard", new Object[] { place, domain.getTag() });
               }
               else if (Keyswitch.isInProgress(domain))
               {
                 errMsg = Msg.getMessage("CliFlashUpdate.InKeyswitch", new Object[] {place.toString()});
               }
            }
        }

        // Check health of board
        if (errMsg == null) 
        {
            Hpu hpu = place.getHpu();
            int testStatus = hpu.getTestStatus();

            Object[] args = new Object[] {place};
            // Test status 1 and hpu state 4 both report the board as under test; states 7 and 8
            // report POST as active; state 1 means no power.
            switch (testStatus) {
            case TestStates.UNDER_TEST:    errMsg = Msg.getMessage("CliFlashUpdate.testBoard", args); break;
            case TestStates.FAILED_TEST:    errMsg = Msg.getMessage("CliFlashUpdate.failedBoard", args); break;
            default:   break;
            }

            if (errMsg == null) {
                switch (hpu.getState()) {
                case Hpu.OFF:     errMsg = Msg.getMessage("share.noPower", args); break;
                case Hpu.INTEST:     errMsg = Msg.getMessage("CliFlashUpdate.testBoard", args); break;
                case Hpu.DOMAIN_POST_ACTIVE:
                case Hpu.GLOBAL_POST_ACTIVE:     errMsg = Msg.getMessage("CliFlashUpdate.postActive", args); break;
                }
            }
        }

        // Print the error if any and return null
        // Fall through if the board is ok to update
        if (errMsg != null) {
            // lastNewline is true when checkBoard is repeated during flashing so the error stands
            // apart from earlier progress output.
            if (lastNewline) {
                println();
            }
            println(errMsg);
            place = null;
        }

        return place;
    }

    /**
     * Keeps the update list free of duplicates, so a board named twice, or named and also covered
     * by "all", is flashed once.
     */
    private void addToUpdateList(Vector upds, Place place) {
        if (upds.isEmpty() || !upds.contains(place))
              upds.addElement(place);
    }

    private boolean isImageAvailable(String url, String fileName) throws IOException
    {
        return FlashUpdate.isImageAvailable(FlashUpdate.getImageName(url, fileName));
    }

    /**
     * Copy the flash images of the first board to the other boards (-c option)
     *
     * @param upds a list of bbs
     * @return 0 for success, 21 for cancel, 6, 8 or 15 for failure
     */
    private int updateBoardsFromBoard(Vector upds) throws IOException {
        
        // We must have at least two BBs (one to copy from, one to copy to)
        if ( upds == null || upds.size() < 2 ) {
           return 6;
        }
        
        Enumeration e = upds.elements();
        String  source = null;
        String  []dest_brd =null;
        Place src_place = null;
        Place dest_place = null;
        Place [] dest_sys;
        Place [] src_sys;
        Vector dest_list = new Vector ();
        SbbcGroup [] src_allSbbcgroup, dest_allSbbcgroup;
        source  = e.nextElement().toString();
        dest_brd = new String [upds.size()-1];
        
        
        for(int i = 0; i<upds.size()-1; i++)
        {
          dest_brd[i] = e.nextElement().toString();
        }
        src_place = checkBoard(source, false);
        if ( src_place == null )
        {
           return 15;  // System board is not present
        }        

        src_sys = new Place[1];
        src_sys[0] = src_place;
        
        // Check boards to be updated
        for(int i = 0; i<dest_brd.length; i++)
        {
          // Names are compared as typed, case-insensitively, before lookup, so two different
          // spellings of the same board are not caught here.
          if(source.equalsIgnoreCase(dest_brd[i]))
          {
              println(Msg.getMessage("CliFlashUpdate.sameTarget"));
              return 8;
          }
          dest_place = checkBoard(dest_brd[i], false);
          if (dest_place == null)
          {
               return 8;
          }
          dest_list.addElement(dest_place);
        }
        
        dest_sys = new Place[dest_list.size()];
        for(int i=0; i< dest_sys.length; i++)
        {
            dest_sys[i] = (Place)dest_list.elementAt(i);
        }
        
        // Get the info of boards to be updated
        src_allSbbcgroup = getAllSbbcGroups(src_sys);
        dest_allSbbcgroup = getAllSbbcGroups(dest_sys);
        
        if ( (src_allSbbcgroup == null) || (dest_allSbbcgroup == null))
            return 8;
            
        // Run through the entire list
        for(int x=0; x< src_allSbbcgroup.length; x++)
        {
          FlashImage flash_file_image;

          // Read the image of the source flash
          flash_file_image = new FlashImage(src_allSbbcgroup[x].flash);

          // Check if the current image is compatible before doing flash update
          if (!proceedWithFlash(flash_file_image, false)) {
            return 21;
          }

          // If we already did this group, continue to the next one
          boolean dupFound = false;
          // Only the first source group of each prom type is used; later groups of the same type
          // on the source board are skipped.
          for (int y=0; y<x && !dupFound; y++) {
            if (isSameSafariGroup(src_allSbbcgroup[y], src_allSbbcgroup[x])) {
              dupFound = true;
            }
          }
          if (dupFound) {
            continue;
          }
            
          L1Hpu dest_hpu; 
          L1Hpu src_hpu = (L1Hpu) src_allSbbcgroup[x].getHpu();
          if (src_hpu == null)
            continue;

          boolean brd_lock = true;
          L1Hpu lastBoard = null;
          try {
              // Owner lock type 4 is held on the source while its image is copied and released in
              // finally, even when flashing throws.
              src_hpu.setOwnerLock(Hpu.FLASHUPDATE, true);              
              for(int y = 0; y< dest_allSbbcgroup.length; y++)
              {
                // If the destination proms are not of the same type as the source,
                // report them unless another source group has their type
                if (!isSameSafariGroup(src_allSbbcgroup[x], dest_allSbbcgroup[y]))
                {
                  dupFound = false;
                  for (int z=0; z<src_allSbbcgroup.length && !dupFound; z++) {
                    if (isSameSafariGroup(src_allSbbcgroup[z], dest_allSbbcgroup[y])) {
                      dupFound = true;
                    }
                  }
                  if (!dupFound) {
                    println(Msg.getMessage("CliFlashUpdate.incompatibleFlash", new Object[] { dest_allSbbcgroup[y].flash.toString(), src_allSbbcgroup[x].flash.toString()}));
                  }
                }
                else
                {
                    String dest_t;
                    dest_hpu = (L1Hpu) dest_allSbbcgroup[y].getHpu();
                    
                    if (dest_hpu != null)
                    {
                      try
                      {
                        dest_hpu.setOwnerLock(Hpu.FLASHUPDATE, true);    
                        // lastBoard remembers the last destination board checked, so a board with
                        // several proms of this type is checked and confirmed once; brd_lock
                        // carries that decision to its later proms.
                        if (lastBoard != dest_hpu)
                        {
                            if (checkBoard(dest_hpu.place.toString(), true) != null )
                            {
                                 brd_lock = proceedWithBrdFlash(flash_file_image, dest_hpu);                          
                            }
                            else
                            {
                                brd_lock =  false;
                            }
                            lastBoard = dest_hpu;                          
                        } 

                          if (brd_lock)
                          {
                             dest_t = Msg.getMessage("CliFlashUpdate.updateFlashImage", new Object[] { dest_allSbbcgroup[y].flash.toString(), src_allSbbcgroup[x].flash.toString()});
                             flashUpdateSys(dest_t, dest_allSbbcgroup[y].flash, flash_file_image, dest_allSbbcgroup[y].safariGroup);                          
                          }
                      }
                      finally
                      {
                        dest_hpu.setOwnerLock(Hpu.FLASHUPDATE, false);    
                      }
                    }            
                }
              }
          }
          finally
          {
              src_hpu.setOwnerLock(Hpu.FLASHUPDATE, false);
          }
            
          }
          return 0;
}
    
    
    /**
     * Flash update is to be done automatically from latest image present in the system board 
     *
     * @return 0 for success, -1 for an internal error, 8 if a flash header could not be read
     */
    
    private int updateBoardsAutomatically() throws IOException {
        FlashImage flash_file_image = null;
        SbbcGroup [] sbbc_group;
        SbbcGroup sbg;        
        L1Hpu hpu = null;
        // All present system boards are candidates; the newest image of each prom type becomes the
        // source for the others of that type.
        sbbc_group = getAllSbbcGroups(PlaceHelper.findPlaces(PlaceHelper.INCLUDE_L1, true));
        SbbcGroup [][] Total_Sbbc = null;

        if ( (sbbc_group == null) || (sbbc_group.length == 0))
            return 0;

        // Get all types of Proms separately and update the flash 
        SbbcGroup [] tmp_sbbc_group1 = getSameSbbcGroups(sbbc_group, 1);
        SbbcGroup [] tmp_sbbc_group2 = getSameSbbcGroups(sbbc_group, 2);
        SbbcGroup [] tmp_sbbc_group3 = getSameSbbcGroups(sbbc_group, 4);

        // Add to an array and upadte the flash         
        Total_Sbbc = new SbbcGroup [][] {tmp_sbbc_group1, tmp_sbbc_group2, tmp_sbbc_group3};
        
        for (int tmp_y =0; tmp_y < Total_Sbbc.length; tmp_y++)
        {
            if (Total_Sbbc[tmp_y] != null)
            {
                // Get all the Same (CPU or Pci or wci-io proms) type of sbbcGroups array and do update 
                sbbc_group = Total_Sbbc[tmp_y];     

                // Get the latest of same type of proms (CPU or Pci or wci-io) from all Boards
                sbg = getLatestImageGroup(sbbc_group);
                if (sbg == null)
                    return 8;
                flash_file_image = new FlashImage(sbg.flash);
            
            switch (sbg.flash.getSafariType()) {
                case 1:
                    println(Msg.getMessage("CliFlashUpdate.updateAllCpuFproms"));
                    break;
                case 2:
                    println(Msg.getMessage("CliFlashUpdate.updateAllPCIFproms"));
                    break;
                case 4:
                    println(Msg.getMessage("CliFlashUpdate.updateAllWciIoFproms"));
                    break;
                default:
                    // Unknown prom type
                    println(Msg.getMessage("CliFlashUpdate.internalError"));
                    return -1;
            }
                
            // Nothing to update if there is only one prom of this type
            if ( sbbc_group.length <= 1 )
            {
                println(Msg.getMessage("CliFlashUpdate.NoPromsToUpdate"));
            }
            // Check if current image is compatible with flash update
            else if (proceedWithFlash(flash_file_image, false))
            {
            boolean brd_lock = true;
            L1Hpu lastBoard = null;
            for (int y =0; y< sbbc_group.length; y++)
            {
                // The source group itself is skipped by identity, and targets already at the same
                // version are reported as skipped rather than rewritten.
                if(sbbc_group[y] != sbg)
                {
                    if (!isSrcAndDestBrdVersionsSame(sbg, sbbc_group[y]))
                    {
                        hpu =(L1Hpu) sbbc_group[y].getHpu();
                        if (hpu != null)
                        {
                          try
                          {
                            hpu.setOwnerLock(Hpu.FLASHUPDATE, true);
                            if (lastBoard != hpu)
                            {
                              if (checkBoard(hpu.place.toString(), true) != null )
                              {
                                  brd_lock = proceedWithBrdFlash(flash_file_image, hpu);					  
                              }
                              else
                              {
                                  brd_lock =  false;
                              }
                             lastBoard = hpu;
                            } 

                            if (brd_lock)  
                            {
                              String dest_t = Msg.getMessage("CliFlashUpdate.updateFlashImage", new Object [] { sbbc_group[y].flash.toString(), sbg.flash.toString()});
                              flashUpdateSys(dest_t, sbbc_group[y].flash, flash_file_image, sbbc_group[y].safariGroup);
                            } 
                           }
                           finally
                           {
                             hpu.setOwnerLock(Hpu.FLASHUPDATE, false);
                           }

                        }
                    }
                    else
                    {
                        println(Msg.getMessage("CliFlashUpdate.skipFlashImage",  new Object[] { sbbc_group[y].flash.toString(), sbg.flash.toString()}));
                    }

                }
            }
            }

          }
        }
            return 0;
    }
    

    private boolean updateFromUrl(Vector upds, String url, boolean compatible_version) throws IOException {
        FlashImage flash_file_image;
        SbbcGroup sbg; 
        SbbcGroup [] sbbc_group;
        SbbcGroup [] allSbbcGroup;
        L1Hpu hpu;
        
           // The place list is flattened into every prom group on the listed boards that still
           // pass checkBoard.
           Place[] places = new Place[upds.size()];
           upds.copyInto(places);
           allSbbcGroup = getAllSbbcGroups(places);
           
           if ( (allSbbcGroup == null) || (allSbbcGroup.length == 0))
           {
                return false;
           }
        
           // Separate the images in accordance with their types and update the flash proms
           SbbcGroup [] tmp_sbbc_group1 = getSameSbbcGroups(allSbbcGroup, 1);
           SbbcGroup [] tmp_sbbc_group2 = getSameSbbcGroups(allSbbcGroup, 2);
           SbbcGroup [] tmp_sbbc_group3 = getSameSbbcGroups(allSbbcGroup, 4);

            // Add to an array and upadte the flash
           SbbcGroup [][] Total_Sbbc = new SbbcGroup [][] {tmp_sbbc_group1, tmp_sbbc_group2, tmp_sbbc_group3};

           for (int tmp_y =0; tmp_y < Total_Sbbc.length; tmp_y++)
           {
               sbbc_group = Total_Sbbc[tmp_y];
               if (sbbc_group != null)
               {
                   // Get the image for this type of proms from the URL
                   flash_file_image = getFlashFileImage(url, Total_Sbbc[tmp_y][0]);
                   if ( flash_file_image != null)
                   {
                       // compatible_version is true when scapp is also being updated, and then an
                       // incompatible image needs no extra confirmation.
                       if (!proceedWithFlash(flash_file_image, compatible_version)) {
                         return false;
                       }
                    
                       // brd_lock starts false but is always set when a new board is seen, which
                       // happens for the first hpu processed.
                       boolean brd_lock = false;
                       String dest_t;
                       L1Hpu lastBoard = null;
                       for (int y = 0; y<sbbc_group.length; y++)
                       {
                         sbg = sbbc_group[y];
                         hpu = (L1Hpu) sbg.getHpu();
                         
                         if ( hpu != null ) {
                             try
                              {
                                hpu.setOwnerLock(Hpu.FLASHUPDATE, true);
                                if (lastBoard != hpu)
                                {
                                    if (checkBoard(hpu.place.toString(), true) != null )
                                    {
                                        brd_lock = proceedWithBrdFlash(flash_file_image, hpu);
                                    }
                                    else
                                    {
                                        brd_lock =  false;
                                    }
                                    lastBoard = hpu;
                                } 

                                if (brd_lock)
                                {           
                                    FlashUpdate.getImageName(url, sbg.safariGroup.getFlashImageName());
                                    dest_t = Msg.getMessage("CliFlashUpdate.flashing",  new Object[] {sbg.flash.toString()});
                                    println(); 
                                    flashUpdateSys(dest_t, sbg.flash, flash_file_image, sbg.safariGroup);
                                 // prepare() is only called when scapp is not being updated in the
                                 // same command.
                                 if (!compatible_version)
                                 {
                                    sbg.flash.prepare();
                                 }
                             }
                            } 
                            
                            catch (FailedHwException e) {
                               String msg = e.getMessage();
                               // The failure message includes the command name and an empty string
                               // when the exception carries no message; any failure stops the
                               // whole URL update.
                               println(Msg.getMessage("CliFlashUpdate.error", new Object[] {name, msg==null?"":msg}));
                               return false;
                            }
                            finally
                             {
                                hpu.setOwnerLock(Hpu.FLASHUPDATE, false);
                             }
                         }            
                        }
                     }
                  }
             }

        return true;
    }
    
    
    private FlashImage getFlashFileImage(String url, SbbcGroup sbbc_group) throws IOException {
        String flash_image_filename = null;
        String file = "";

        flash_image_filename = sbbc_group.safariGroup.getFlashImageName();
        file = FlashUpdate.getImageName(url, flash_image_filename);
        
        // not found
        if (file.equals(""))
            return null;
            
        return FlashUpdate.getImage(file, sbbc_group.flash.getSafariType(), true);
    }      
         
    private boolean isSameSafariGroup(SbbcGroup src, SbbcGroup dest)
    {
        if (src.flash.getSafariType() == dest.flash.getSafariType())
            return true;
        else
            return false;
    }

    /**
     * Counts only groups on boards that pass checkBoard, so the array in getAllSbbcGroups is sized
     * to exactly what it fills, as long as board state does not change between the two passes.
     */
    private int getSafariGroupCount(Place[] places) throws IOException {
        int sum = 0;
        for (int i = 0; i < places.length; i++)
        {
              Place place = places[i];
              if (place != null)
              {    
                  L1Hpu tmp_sources_hpu = (L1Hpu) place.getHpu();
                  
                  if (tmp_sources_hpu != null)
                  {
                    if (checkBoard(place.toString(), false) != null)    
                       sum = sum + tmp_sources_hpu.sbbcGroup.length;
                 }
              }
        }
        return sum;    
    }
    
    private SbbcGroup [] getAllSbbcGroups(Place[] places) throws IOException {        
        SbbcGroup [] allsbbcGroups;
        int index = 0;
        int size = getSafariGroupCount(places);
        
        // An empty result prints "no boards flashable" and returns null rather than an empty
        // array, so callers must check for null.
        if ( size == 0 )
        {
           println(Msg.getMessage("CliFlashUpdate.noBoardsFlashable"));
           return null;
        }
        
        allsbbcGroups = new SbbcGroup[size];
        
        for (int i = 0; i < places.length; i++)
        {
              Place place = places[i];
              if (place != null)
              {    
                  L1Hpu hpu = (L1Hpu) place.getHpu();
                  
                  if (hpu != null)
                  {
                    if (checkBoard(place.toString(), false) != null)
                     {
                     for (int j=0; j<hpu.sbbcGroup.length; j++)
                        {
                          allsbbcGroups[index++] = hpu.sbbcGroup[j];
                        }
                     }
                 }
              }
        }
        return allsbbcGroups;
    }

    private SbbcGroup [] getSameSbbcGroups(SbbcGroup [] allSbbcGroup, int safariTypeToCheck) {
        SbbcGroup []rc = null;
        Vector tmpSbbcGroups = new Vector();

        // Returns null, not an empty array, when no group has the requested type; callers skip
        // null entries.
        if ( allSbbcGroup.length == 0 )
            return null;

        // Get the same type of prom images in an array
        for (int i = 0; i < allSbbcGroup.length; i++)
        {
            if (allSbbcGroup[i].flash.getSafariType() == safariTypeToCheck)
                tmpSbbcGroups.addElement(allSbbcGroup[i]);
        }
        
        if (tmpSbbcGroups.isEmpty())
           return null;
        
        rc = new SbbcGroup[tmpSbbcGroups.size()];
        tmpSbbcGroups.copyInto(rc);
        return rc;
    }
    
    /**
     * Versions are compared field by field: major, minor, build, then the build timestamp down to
     * the minute. On a full tie fH1 is returned. For example 5.13.2 beats 5.12.9 at the minor
     * field.
     */
    private FlashHeader compareFlashImageHeaderVersions(FlashHeader fH1, FlashHeader fH2)
    {      
        if (fH1.getMajor() < fH2.getMajor())
            return fH2;
        else if (fH1.getMajor() > fH2.getMajor())
            return fH1;
        
        if (fH1.getMinor() < fH2.getMinor())
            return fH2;
        else if (fH1.getMinor() > fH2.getMinor())
            return fH1;
        
        if (fH1.getBuild() < fH2.getBuild())
            return fH2;
        else if (fH1.getBuild() > fH2.getBuild())
            return fH1;
        
        if (fH1.getYear() < fH2.getYear())
            return fH2;
        else if (fH1.getYear() > fH2.getYear())
            return fH1;
        
        if (fH1.getMonth() < fH2.getMonth())
            return fH2;
        else if (fH1.getMonth() > fH2.getMonth())
            return fH1;
        
        if (fH1.getDay() < fH2.getDay())
            return fH2;
        else if (fH1.getDay() > fH2.getDay())
            return fH1;
        
        if (fH1.getHour() < fH2.getHour())
            return fH2;
        else if (fH1.getHour() > fH2.getHour())
            return fH1;
        
        if (fH1.getMin() < fH2.getMin())
            return fH2;
        else if (fH1.getMin() > fH2.getMin())
            return fH1;    
        
        return fH1;
        
    }
    
    private SbbcGroup getLatestImageGroup(SbbcGroup [] allSbbcGroup) throws IOException {
        int count=0;
        FlashHeader curImageHdr=null;
        FlashHeader tmpHdr=null;
        int latest_index=0;
        
        FlashImage flash_file_image;
        Enumeration imageEnum;
            
        try
        {
          for (count =0; count<allSbbcGroup.length; count++)
          {
              flash_file_image = new FlashImage(allSbbcGroup[count].flash);
              imageEnum = flash_file_image.headers();

              if (imageEnum.hasMoreElements())
              {
                  curImageHdr = (FlashHeader) imageEnum.nextElement();
                  latest_index = count;
                  break;
              }
          }
          // If no group yielded a header, count equals allSbbcGroup.length and this loop does not
          // run, leaving latest_index at 0; the first group is then returned even though it has no
          // readable header.
          for (int i= count+1; i < allSbbcGroup.length; i++)
          {
              flash_file_image = new FlashImage(allSbbcGroup[i].flash);
              imageEnum = flash_file_image.headers();

              if (imageEnum.hasMoreElements())
              {
                  tmpHdr = (FlashHeader) imageEnum.nextElement();

                  // compareFlashImageHeaderVersions() returns fH1 on a full tie, so the identity
                  // test is true only when tmpHdr is strictly newer; among equal images the
                  // earliest group in the array stays the source.
                  if (tmpHdr == compareFlashImageHeaderVersions(curImageHdr, tmpHdr))
                  {
                    curImageHdr = tmpHdr;
                    latest_index = i;
                  }
              }        
          }
        }
        catch(FailedHwException e)
        {
            String msg = Msg.getMessage("FlashUpdate.programmingFailed");
       	    println(msg);
            return null;
        }    

        
        // When a FailedHwException aborts the scan, null is returned so that no image that was
        // not compared against every board is used.
        return allSbbcGroup[latest_index];
    }
    
    /**
     * Two groups count as the same version only if major, minor, build and timestamp all match; a
     * read failure counts as different, so the prom is rewritten.
     */
    private boolean isSrcAndDestBrdVersionsSame(SbbcGroup src, SbbcGroup dest) throws IOException {
        FlashImage flash_file_image_dest;
        FlashImage flash_file_image_src;
        Enumeration imageEnum2 = null;
        Enumeration imageEnum1 = null;
        FlashHeader srciHdr1 = null;
        FlashHeader destiHdr = null;
        boolean same_version = true;
    
        try
        {
            
            flash_file_image_src = new FlashImage(src.flash);
            imageEnum1 = flash_file_image_src.headers();
            flash_file_image_dest = new FlashImage(dest.flash);
            imageEnum2 = flash_file_image_dest.headers();
            
            // A prom with no headers leaves its header null, and is then treated as a different
            // version.
            if (imageEnum1.hasMoreElements())
               srciHdr1 = (FlashHeader) imageEnum1.nextElement();
            if (imageEnum2.hasMoreElements())
               destiHdr = (FlashHeader) imageEnum2.nextElement();

            if (srciHdr1 == null || destiHdr == null)
                  same_version = false;
            else if (srciHdr1.getMajor() != destiHdr.getMajor())
                  same_version = false;
            else if (srciHdr1.getMinor() != destiHdr.getMinor())
                  same_version = false;
            else if (srciHdr1.getBuild() != destiHdr.getBuild())
                  same_version = false;
            else if (srciHdr1.getYear() != destiHdr.getYear())
                  same_version = false;
            else if (srciHdr1.getMonth() != destiHdr.getMonth())
                  same_version = false;
            else if (srciHdr1.getDay() != destiHdr.getDay())
                  same_version = false;
            else if (srciHdr1.getHour() != destiHdr.getHour())
                  same_version = false;
            else if (srciHdr1.getMin() != destiHdr.getMin())
                  same_version = false;
        }
        catch(FailedHwException e)
        {
       	  String msg = Msg.getMessage("FlashUpdate.programmingFailed");
          println(msg);
          same_version = false;
        }
        
        return same_version;
    }
    
   /**
    * The image is checked for corruption first; SAME means the SC application accepts it, and
    * DIFFERENT shows both versions. A hardware read failure is also reported as DIFFERENT.
    */
   private int compareScAppAndFlashFileVersions(FlashImage flash_file_image)  throws IOException
   {
       try
       {
           // does not do any further processing if flash file is not suitable for Flash update
           if (!flash_file_image.isGoodImage())
           {
               return CORRUPT_IMAGE;
           }

          VersionSegment vSeg = new VersionSegment (flash_file_image);
          
          if (vSeg.isScAppCompatible())
              return SAME;
          else
          {
                  Object[] args2 = 
                  {
                          Integer.toString(Version.major), 
                          Integer.toString(Version.minor), 
                          Integer.toString(Version.build)
                  };

                  println();
                  println(Msg.getMessage("CliFlashUpdate.currentFirmwareVersion", args2));

                  println(Msg.getMessage("CliFlashUpdate.newFirmwareVersion",
                              new Object[]
                              {
                                  Integer.toString(vSeg.getMajor()),
                                  Integer.toString(vSeg.getMinor()),
                                  Integer.toString(vSeg.getBuild())
                              }));    

              return DIFFERENT;
          }
          
       }
        catch(FailedHwException e)
        {
       	  String msg = Msg.getMessage("FlashUpdate.programmingFailed");
          println(msg);
          return DIFFERENT;
        }
   }
   
   private boolean proceedWithFlash(FlashImage flash_file_image, boolean compatible_version) throws IOException
   {
       int compare_result;
       
       compare_result = compareScAppAndFlashFileVersions(flash_file_image);
       switch(compare_result)
       {
           case CORRUPT_IMAGE:
            println(Msg.getMessage("CliFlashUpdate.corruptedFile")); 
            return false;
           case DIFFERENT:     
           {
            // No confirmation is asked if the scapp is being updated as well
            if (!compatible_version)
            {
                println();
                println(Msg.getMessage("CliFlashUpdate.incompatibleUpgrade.0"));
                println(Msg.getMessage("CliFlashUpdate.incompatibleUpgrade.1"));
                
                // The prompt here ignores -y and -n, so an incompatible board image always needs
                // an interactive answer.
                if (!userIsSure(false, false, Msg.getMessage("CliFlashUpdate.incompatibleUpgrade.2"))) {
                    println(Msg.getMessage("CliFlashUpdate.upgradeCanceled"));
                    return false;
                }           
            }
	     
            break;
          }
       }
       
       return true;
   }
   
   private boolean proceedWithBrdFlash(FlashImage flash_file_image, L1Hpu hpu) throws IOException
   {
	VersionSegment vSeg = new VersionSegment (flash_file_image);
	// A board-specific incompatibility asks for confirmation on its own, independent of the SC
	// application check; declining skips only this board.
	if (!vSeg.isBrdCompatible(hpu))
        {
		Object[] brdArgs = new Object[] { Integer.toString(vSeg.getMajor()),
                Integer.toString(vSeg.getMinor()),
                Integer.toString(vSeg.getBuild()),
				hpu.place.toString()  };

		println();
		println(Msg.getMessage("CliFlashUpdate.incompatibleBrdUpgrade.0", brdArgs));
		println(Msg.getMessage("CliFlashUpdate.incompatibleBrdUpgrade.1"));
            
		if (!userIsSure(false, false, Msg.getMessage("CliFlashUpdate.incompatibleUpgrade.2"))) {
			println(Msg.getMessage("CliFlashUpdate.upgradeCanceled"));
			return false;
		}  
        }
	return true;
  }
   
   /**
     * Perform necessary  flash updates
     * Write protection is temporarily disabled on the Programmable Flash Device
     * during the Update process.
     * @param message Message to be printed to user
     * @param flashDev The flash device to be programmed
     * @param flash_file_image the image to program into the flash device
     * @param safariGroup the safari group of the flash device
     */
    private void flashUpdateSys(String message, SysBdFlash flashDev, FlashImage flash_file_image ,SafariGroup safariGroup) throws IOException
    {   
        println(message);
        // A pending ^C skips this prom only; the callers continue with the next one.
        if (aborted()) {
            println(Msg.getMessage("CliFlashUpdate.aborted"));
            return;
        }
  
            try {
                // Write protection is turned back on in finally even when programming fails;
                // CommExceptions are rethrown as IOExceptions.
                flashDev.setWriteProtect(false);
                // Clearing postTestList after a reflash drops the stored POST results for this
                // group.
                safariGroup.postTestList = null;
                 // Program the Flash
                FlashUpdate.programFlashprom(flashDev, flash_file_image);
            }  
            catch (CommException e) {
                throw new IOException(e.toString());
            }
            finally {
                try {
                    flashDev.setWriteProtect(true);
                } catch (CommException e) {
                    throw new IOException(e.toString());
                }
            }
        
    }
    
    /**
     * Check to see if user hit ^C
     *
     * Reads and removes outstanding ^C (0x03) from the input stream,
     * ignoring any other input, to see if user hit ^C.
     *
     * 
     * @return True if a currently outstanding ^C was encountered, false when no more characters are available
     * @throws IOException an I/O exception occurred
     */
    private boolean aborted() throws IOException {
        // Only characters already buffered are read, so this never blocks; input other than ^C is
        // discarded.
        while (shell.io.available() > 0) {
            int ch = shell.io.read();
            if (ch == -1) {
                throw new IOException();
            }
            else if (ch == AsciiConstants.CtrlC) {
                return true;
            }
        }
        return false;
    }  
    
    private boolean isDomainInKeyswitch () throws IOException
    {
        boolean rc = false;
        
        Enumeration domains = Domain.getDomains();
        // All domains are scanned instead of stopping at the first, so every domain still in
        // keyswitch is listed before the reboot notice.
        while (domains.hasMoreElements())
        {
            Domain domain = (Domain) domains.nextElement();
            if (Keyswitch.isInProgress(domain))
            {
                println(Msg.getMessage("CliFlashUpdate.domainInKeyswitch", new Object[] {domain.getTag()}));
                rc = true;
            }
        }
        
        if (rc)
             println(Msg.getMessage("CliFlashUpdate.requiredReboot"));
        
         return rc;
    }

}
