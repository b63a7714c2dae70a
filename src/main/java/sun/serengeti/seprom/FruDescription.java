/*
 * Maps FRU type codes from FruTypes to display text: getDefaultShortname gives a short label,
 * getDescr a full name, and getAbbreviateDescription shortens CPU board descriptions by dropping
 * the word Board. The first two are independent switches over the same codes, so a new type code
 * needs a case in each. Codes absent from a switch fall back to an empty short name or an Unknown
 * description.
 */
package sun.serengeti.seprom;

import sun.serengeti.Format;

public class FruDescription implements FruTypes
{
    /**
     * Starts from an empty string and has no default branch, so a code with no case here, such as
     * LW8_FAN_TRAY, LW8_PCI_BOARD or LW8_SCC, returns an empty short name, the same as the codes
     * mapped to empty explicitly.
     */
    public static String getDefaultShortname(int type) {
        String shortname = "";

        switch (type) {
        case SC_BOARD:
        case SP_SC_BOARD:                   shortname = "SSC"; break;

        case CPU_BOARD_V1:
        case CPU_BOARD_V2:
        case CPU_BOARD_V3:
        case LW8_CPU_BOARD:                 shortname = "CPU"; break;

        // ZULU_BOARD sits in the CPU code family (0x02xx) but gets its own short name rather than
        // CPU.
        case ZULU_BOARD:                    shortname = "GPX"; break;

        case L2_REPEATER_BOARD:
        case SP_L2_REPEATER_BOARD:          shortname = "RP"; break;

        case DC_IO_FAN_TRAY:
        case DC_CPU_FAN_TRAY:
        case ME_FAN_TRAY:
        case MD_IO_FAN_TRAY:
        case MD_CPU_FAN_TRAY:
        case MD_TOP_FAN_TRAY:
        case MD_BOT_FAN_TRAY:
        case SP_FAN_TRAY:                   shortname = "FAN"; break;

        case RACK_FAN_TRAY:                 shortname = "RACKFAN"; break;

        case PCI_BOARD:                     shortname = "PCIB"; break;
        case CPCI_BOARD:
        case SP_CPCI_BOARD:                 shortname = "CPCB"; break;
        // The Fire Link variants share the CPCB short name with the plain CPCI boards; only
        // getDescr tells them apart.
        case WCI_CPCI_BOARD:
        case WCI_SP_CPCI_BOARD:             shortname = "CPCB"; break;

        case XMITS_PCI_BOARD:               shortname = "PCI+"; break;

        case A123_MODULE:
        case A138_MODULE:
        case A145_MODULE:
        case A152_MODULE:
        case A153_MODULE:
        case A145E_MODULE:
        case A184_MODULE:
        case A185_MODULE:                   shortname = "PS";   break;


        // TOP_CAP gets an empty short name like UNKNOWN below, so callers cannot tell it from an
        // unmapped code by short name alone.
        case TOP_CAP:                       shortname = "";     break;
        case AC_SEQUENCER:                  shortname = "AC";   break;

        case ECACHE_2_MB:
        case ECACHE_4_MB:
        case ECACHE_8_MB:                   shortname = "ECACHE"; break;

        case DRAM_128_MB:
        case DRAM_256_MB:
        case DRAM_512_MB:
        case DRAM_1024_MB:
        case DRAM_2048_MB:                  shortname = "DIMM"; break;

        // Every centerplane code, including the REP chassis variants, and the replacement ID board
        // share the ID short name.
        case SP_CHASSIS:
        case DC_CHASSIS:
        case ME_CHASSIS:
        case MD_CHASSIS:
        case SP_REP_CHASSIS:
        case DC_REP_CHASSIS:
        case ME_REP_CHASSIS:
        case MD_REP_CHASSIS:
        case ID_REPLACEMENT:                shortname = "ID"; break;

        case UNKNOWN:
        case LW8_PDB:
        case LW8_BASEPLANE:
        case LW8_INDICATOR_BD:
        case LW8_MEDIA_BAY:
        case PAROLI_CPU:                    shortname = "";     break;

        case PAROLI_IO_ONE:
        case PAROLI_IO_TWO:                 shortname = "PAROLI"; break;

        }

        return shortname;
    }

    /**
     * Starts from Unknown; codes without a case hit the default branch, which appends the code
     * formatted by Format.padx after a 0x prefix, so an unmapped code still shows which value it
     * was.
     */
    public static String getDescr(int type) {
        String name = "Unknown";

        switch (type) {
        case UNKNOWN:               name = "Unknown";                          break;

        case SC_BOARD:              name = "System Controller Board";          break;
        case SP_SC_BOARD:           name = "System Controller Board (F3800)";  break;

        case CPU_BOARD_V1:          name = "CPU Board";                        break;
        case ZULU_BOARD:            name = "Zulu Board";                       break;
        case CPU_BOARD_V2:          name = "CPU Board V2";                     break;
        case CPU_BOARD_V3:          name = "CPU Board V3";                     break;
        case LW8_CPU_BOARD:         name = "CPU Board (Sun Fire V1280, Netra 1280)"; break;

        case L2_REPEATER_BOARD:     name = "Repeater Board";                   break;
        case SP_L2_REPEATER_BOARD:  name = "Repeater Board (F3800)";           break;

        case DC_IO_FAN_TRAY:        name = "Fan Tray (F6800, I/O)";            break;
        case DC_CPU_FAN_TRAY:       name = "Fan Tray (F6800, CPU)";            break;
        case RACK_FAN_TRAY:         name = "Fan Tray (Rack)";                  break;
        case ME_FAN_TRAY:           name = "Fan Tray (F4810)";                 break;
        case MD_IO_FAN_TRAY:        name = "Fan Tray (F4800, I/O)";            break;
        case MD_CPU_FAN_TRAY:       name = "Fan Tray (F4800, CPU)";            break;
        case MD_TOP_FAN_TRAY:       name = "Fan Tray (F4800, Top I/O)";        break;
        case SP_FAN_TRAY:           name = "Fan Tray (F3800)";                 break;
        case MD_BOT_FAN_TRAY:       name = "Fan Tray (F4800, Bottom I/O)";     break;

        case PCI_BOARD:             name = "PCI I/O Board";                     break;
        case CPCI_BOARD:            name = "CPCI I/O Board";                    break;
        case SP_CPCI_BOARD:         name = "CPCI I/O Board (F3800)";            break;
        case WCI_CPCI_BOARD:        name = "Fire Link/CPCI I/O Board";          break;
        case WCI_SP_CPCI_BOARD:     name = "Fire Link/CPCI I/O Board (F3800)";  break;
        case XMITS_PCI_BOARD:       name = "PCI+ I/O Board";                    break;

        case A123_MODULE:           name = "A123 Power Supply";                 break;
        case A138_MODULE:           name = "A138 Power Supply";                 break;
        case A145_MODULE:           name = "A145 Power Supply";                 break;
        case A152_MODULE:           name = "A152 Power Supply";                 break;
        case A153_MODULE:           name = "A153 Power Supply";                 break;
        case A145E_MODULE:          name = "A145E Power Supply";                break;
        case A184_MODULE:           name = "A184 Power Supply";                 break;
        case A185_MODULE:           name = "A185 Power Supply";                 break;

        case SP_CHASSIS:            name = "Sun Fire 3800 Centerplane";         break;
        case DC_CHASSIS:            name = "Sun Fire 6800 Centerplane";         break;
        case ME_CHASSIS:            name = "Sun Fire 4810 Centerplane";         break;
        case MD_CHASSIS:            name = "Sun Fire 4800 Centerplane";         break;
        // The REP chassis codes reuse the centerplane names of their non-REP counterparts, so the
        // description alone does not separate them.
        case SP_REP_CHASSIS:        name = "Sun Fire 3800 Centerplane";         break;
        case DC_REP_CHASSIS:        name = "Sun Fire 6800 Centerplane";         break;
        case ME_REP_CHASSIS:        name = "Sun Fire 4810 Centerplane";         break;
        case MD_REP_CHASSIS:        name = "Sun Fire 4800 Centerplane";         break;
        case ID_REPLACEMENT:        name = "Sun Fire Replacement ID Board";     break;

        // TOP_CAP and PAROLI_CPU are listed explicitly and so get a plain Unknown, without the
        // code suffix the default branch would add.
        case TOP_CAP:               name = "Unknown";                           break;
        case AC_SEQUENCER:          name = "AC Sequencer";                      break;

        case ECACHE_2_MB:           name = "2MB Ecache module";                 break;
        case ECACHE_4_MB:           name = "4MB Ecache module";                 break;
        case ECACHE_8_MB:           name = "8MB Ecache module";                 break;

        case DRAM_128_MB:           name = "128MB DRAM module";                 break;
        case DRAM_256_MB:           name = "256MB DRAM module";                 break;
        case DRAM_512_MB:           name = "512MB DRAM module";                 break;
        case DRAM_1024_MB:          name = "1GB DRAM module";                   break;
        case DRAM_2048_MB:          name = "2GB DRAM module";                   break;

        case PAROLI_CPU:            name = "Unknown";                                   break;
        case PAROLI_IO_ONE:         name = "Paroli Module (Single Link)";               break;
        case PAROLI_IO_TWO:         name = "Paroli Module (Dual Link)";                 break;

        default:                    name = "Unknown - 0x" + Format.padx(4, type);       break;
        }
        
        return name;
    }

    /**
     * Only descriptions containing CPU Board change: the first occurrence of " Board" (six
     * characters) is cut out, so "CPU Board V2" becomes "CPU V2" and "CPU Board" becomes "CPU";
     * anything else, such as "Zulu Board", is returned as given. description must be non-null,
     * since indexOf is called on it.
     */
    static public String getAbbreviateDescription(String description)
    {
	if (description.indexOf("CPU Board") >= 0) {
	    int idx = description.indexOf(" Board");
	    // An idx of 0, text starting with " Board", leaves the description unchanged; the length
	    // check chooses between keeping the text after Board and cutting at Board when nothing
	    // follows it.
	    if (idx > 0) {
		if (description.length() > idx+6)
		    return description.substring(0, idx) + description.substring(idx+6);
		else
		    return description.substring(0, idx);
	    }
	}
	
	return description;
    }
}
