package sun.serengeti.mailbox;

import java.io.IOException;

import sun.serengeti.Chassis;
import sun.serengeti.Domain;
import sun.serengeti.L1Hpu;
import sun.serengeti.SramException;
import sun.serengeti.WciCpciIoSafariGroup;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.records.data.SoftErrorData;
import sun.serengeti.text.Msg;

/**
 * This object contains the data fields which pertain to a
 * WCI set SEPROM message that are received from the domain processor.
 */

public class WciSetSepromMessage {

    private static final int ECCERR = 1;

    private Domain domain;
    public boolean debug = true;

    public WciSetSepromMessage(Domain domain) {
        this.domain = domain;  // associated domain
    }

    /**
     * Process a WciSetSepromMessage.
     *
     */

    public void processMessage(MailboxMessage mailboxMessage) throws IOException {
        // The field order is fixed: AID, then type, then the type-specific payload; reads must
        // follow it.
        MailboxDataInputStream in = mailboxMessage.getMailboxDataInputStream();

        int aid, dataInfoType;
        WciSetSepromData data;
        L1Hpu boardFru = null;

        aid = in.readInt();             // AID is first field in message

        // data type is second field, the rest depends on the type
        dataInfoType = in.readInt();    // event type

        switch (dataInfoType) {
        case ECCERR:
            // obtain the L1Hpu corresponding to the AID
            boardFru = findBoardFru(aid);
            // If no powered WCI board matches the AID, the payload is left unread and only a
            // warning is logged.
            if (boardFru != null)   // Find L1Hpu successfully
                data = new WciEccErrorData(in, boardFru);
            else {
                data = null;
                Chassis.logWarningSC(Msg.getMessage("WciSetSepromMessage.unknownBoardFru",
                               new Object[] {new String("0x"+Integer.toHexString(aid))}));
            }
            break;
        default:
            data =  null;
            Chassis.logWarningSC(Msg.getMessage("WciSetSepromMessage.invalidType", new Object[] { new Integer(dataInfoType) }));
            break;
        }

        // Write the record to the target FRU and the board
        if (data != null) {
            // The record goes to the target FRU first and then to the board; a missing target is
            // logged but does not stop the board update.
            SoftErrorData seRec = data.processMessage();
            if (seRec != null) {
                SepromOps target = data.getTargetFru();
                if (target != null) {
                    target.updateSoftErrorRec(seRec);
                } else {
                    Chassis.logErrorSC(Msg.getMessage("WciSetSepromMessage.invalidTarget"));
                }

                if (boardFru != null) {
                    boardFru.updateSoftErrorRec(seRec);
                }
            }
        } else {
            Chassis.logWarningSC(Msg.getMessage("WciSetSepromMessage.cannotProcess"));
        }

        return;
    }

    /**
     * Find the L1Hpu boardFru which matches the aid
     */
    private L1Hpu findBoardFru(int aid)
    {
        L1Hpu[] boardList  = domain.getBoardArray();
        WciCpciIoSafariGroup wciSafGroup;

        for(int ii=0; ii < boardList.length; ii++ )
        {
            // Only powered WCI boards are queried, and an SRAM read failure skips that board
            // rather than aborting the search.
            if (boardList[ii].isWciBoard() && boardList[ii].hasPower()) {
                wciSafGroup = (WciCpciIoSafariGroup) boardList[ii].sbbcGroup[0].safariGroup;

                try {
                    if (wciSafGroup.getWci().getAid() == aid)
                        return(boardList[ii]);
                } catch (SramException e) {
                    Chassis.logErrorSC(e.getMessage());
                }
            }
        }

        return(null);
    } // findBoardFru()
}
