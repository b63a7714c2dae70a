/*
 * Represents one hardware or domain event as a location, an event type, an event code and optional
 * Long extra values, and renders it as a log line. Each constructor overload fills exactly one of
 * the domain, hpu or place fields and throws IllegalArgumentException when that location is null.
 * The three-argument overloads pass a null extra array. toString writes the location first, then a
 * label chosen by eventType, and adds code-specific text only when the location field tested by
 * that branch is set. It always ends with the raw type, code and extra values.
 */
package sun.serengeti;

public class SysEvent
{
    /**
     * Event types 1 through 15 name the kind of event; toString switches on eventType against
     * these and the SNMP alert types, and any other value prints as an unknown event.
     */
    public static final int EVENT_HPUCLISTATE                           = 1;

    public static final int EVENT_HPUSTATE                              = 2;

    public static final int EVENT_HPUTESTSTATE                          = 3;

    public static final int EVENT_FAN                                   = 4;

    public static final int EVENT_PSU                                   = 5;

    public static final int EVENT_CPCI                                  = 6;

    public static final int EVENT_ENV                                   = 7;

    public static final int EVENT_DOMAIN                                = 8;

    public static final int EVENT_HOTPLUG                               = 9;

    public static final int EVENT_ACL                                   = 10;

    public static final int EVENT_FRAME                                 = 11;

    public static final int EVENT_SC_ALIVE                              = 12;

    public static final int EVENT_LINK_UP                               = 13;

    /*
     * Special-case event for Paroli HP slots.
     */
    public static final int EVENT_PAROLI_HOTPLUG                        = 14;

    /*
     * Special-case event for Clearing Bad Segment List.
     */
    public static final int EVENT_CLEAR_BAD_SEGMENT                     = 15;

    /* 
     * SNMP alert events
     */
    public static final int EVENT_SNMP_SLOT_ASSIGNMENT_CHANGED          = 2002;

    public static final int EVENT_SNMP_ACL_CHANGED                      = 2003;

    public static final int EVENT_SNMP_BOARD_POWER_CHANGED              = 2004;

    public static final int EVENT_SNMP_TEMP                             = 2005;


    /* Event locations */
    public Hpu              hpu;

    /**
     * After construction exactly one of hpu, domain and place is non-null; the fields are public,
     * so if more are set later, toString uses the first set one in the order domain, hpu, place.
     */
    public Domain           domain;

    public Place            place;

    /* Event parameters */

    public int              eventType;

    /**
     * The meaning of eventCode depends on eventType: for EVENT_PSU 0 is Off and 1 is On, for
     * EVENT_HOTPLUG 16 is removal and 17 insertion, and for EVENT_DOMAIN it holds one of the
     * Domain event constants.
     */
    public int              eventCode;

    /* Set if there is any other extra data in the event */

    public Long[]           extra;

    /* Event codes */

    public static final int ECODE_GENERIC                               = 0;

    /**
     * Builds a domain-located event; the extraData array is kept by reference, so later changes to
     * its elements show up in toString.
     */
    public SysEvent(Domain domain, int eventType, int eventCode,
            Long[] extraData) {
        if (domain == null)
            throw new IllegalArgumentException();
        
        this.domain = domain;
        this.eventType = eventType;
        this.eventCode = eventCode;
        this.extra = extraData;
    }

    /**
     * Delegates with a null extra array, so the toString suffix holds only the type and code, for
     * example " (8,3)" for type 8 and code 3.
     */
    public SysEvent(Domain domain, int eventType, int eventCode) {
        this(domain, eventType, eventCode, null);
    }

    /**
     * Builds an HPU-located event; most type-specific detail in toString, such as PSU and sensor
     * codes, is printed only for events made through the Hpu constructors.
     */
    public SysEvent(Hpu hpu, int eventType, int eventCode, Long[] extraData) {
        if (hpu == null)
            throw new IllegalArgumentException();
        
        this.hpu = hpu;
        this.eventType = eventType;
        this.eventCode = eventCode;
        this.extra = extraData;
    }

    public SysEvent(Hpu hpu, int eventType, int eventCode) {
        this(hpu, eventType, eventCode, null);
    }


    /**
     * Builds a place-located event, the location that EVENT_HOTPLUG and the slot-assignment SNMP
     * event need to print a label.
     */
    public SysEvent(Place place, int eventType, int eventCode, Long[] extraData) {
        if (place == null)
            throw new IllegalArgumentException();
        
        this.place = place;
        this.eventType = eventType;
        this.eventCode = eventCode;
        this.extra = extraData;
    }

    public SysEvent(Place place, int eventType, int eventCode) {
        this(place, eventType, eventCode, null);
    }


    /**
     * Example: new SysEvent(hpu, EVENT_PSU, 1) gives the HPU slot string followed by ", power
     * state, On (5,1)"; the same event built with a place prints the place and ", power state
     * (5,1)", because the code text needs hpu.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (domain != null) {
            sb.append("domainEvent in domain: ").append(domain.getTag());
        } else if (hpu != null) {
            sb.append(hpu.getSlotString());
        } else if (place != null) {
            sb.append(place);
        } else {
            sb.append("Unknown location");
        }
        // Branches that print code text test the location field that text depends on; EVENT_DOMAIN
        // is the exception and decodes its code whatever the location.
        switch (eventType) {
            case EVENT_HPUCLISTATE:
                sb.append(", HPU CLI state");
                if (hpu != null) {
                    sb.append(", ").append(hpu.getCliStateString(eventCode));
                }
                break;
            case EVENT_HPUSTATE:
                sb.append(", HPU state");
                if (hpu != null) {
                    sb.append(", ").append(Hpu.getStateString(eventCode));
                }
                break;
            case EVENT_HPUTESTSTATE:
                sb.append(", HPU test state");
                if (hpu != null) {}
                break;
            case EVENT_FAN:
                sb.append(", fan speed");
                if (hpu != null) {
                    sb.append(", ").append(FanCsr.getFanSpeedString(eventCode));
                }
                break;
            case EVENT_PSU:
                sb.append(", power state");
                if (hpu != null) {
                    // Codes other than 0 and 1 print as Unknown rather than being rejected.
                    switch (eventCode) {
                        case 0:
                            sb.append(", Off");
                            break;
                        case 1:
                            sb.append(", On");
                            break;
                        default:
                            sb.append(", Unknown");
                            break;
                    }
                }
                break;
            case EVENT_CPCI:
                sb.append(", hot swap status");
                if (hpu != null) {
                    // The slot is shown only when the event carries extra data.
                    if (extra != null) {
                        sb.append(", CPCI slot ").append(extra[0]);
                    }
                    // ", event " is written even when extra is null, in which case the event name
                    // is left out and the text ends there; a non-null extra must hold at least one
                    // element because extra[0] is read as the slot.
                    sb.append(", event ");
                    if (extra != null) {
                        sb.append(CpciIoSafariGroup.getEventString(eventCode));
                    }
                }
                break;
            case EVENT_ENV:
                sb.append(", sensor status");
                if (hpu != null) {
                    // Sensor codes 1 to 5 map to specific states; any other code falls back to the
                    // generic word environmental.
                    switch (eventCode) {
                        case 1:
                            sb.append(", outside acceptable limits");
                            break;
                        case 2:
                            sb.append(", within acceptable limits");
                            break;
                        case 3:
                            sb.append(", shutdown");
                            break;
                        case 4:
                            sb.append(", fan failure");
                            break;
                        case 5:
                            sb.append(", fan OK");
                            break;
                        default:
                            sb.append(", environmental");
                            break;
                    }
                }
                break;
            case EVENT_DOMAIN:
                sb.append(", domain status");
                // There is no default branch: a code that matches none of the Domain constants
                // adds nothing after "domain status".
                switch (eventCode) {
                    case Domain.EVENT_KEYSWITCH:
                        sb.append(", keyswitch");
                        break;
                    case Domain.EVENT_PASSWORD:
                        sb.append(", password");
                        break;
                    case Domain.EVENT_TRAPHOST:
                        sb.append(", traphost");
                        break;
                    case Domain.EVENT_LOGHOST:
                        sb.append(", loghost");
                        break;
                    case Domain.EVENT_WATCHDOG:
                        sb.append(", watchdog");
                        break;
                }
                break;
            case EVENT_HOTPLUG:
                sb.append(", hotplug status");
                if (place != null) {
                    sb.append(", ").append(place.getLabel());
                    // Only codes 16 and 17 are decoded; other codes leave just the place label.
                    switch (eventCode) {
                        case 16:
                            sb.append(", module removed");
                            break;
                        case 17:
                            sb.append(", module inserted");
                            break;
                    }
                }
                break;
            case EVENT_ACL:
                sb.append(", ACL status");
                if (hpu != null) {
                }
                break;
            case EVENT_FRAME:
                sb.append(", frame status");
                if (hpu != null) {
                }
                break;
            case EVENT_SC_ALIVE:
                sb.append(", sc_alive status");
                if (hpu != null) {
                }
                break;
            case EVENT_PAROLI_HOTPLUG:
                sb.append(", paroli hotplug status");
                // Needs both the HPU and its place; extra[0] is read without a null check, so an
                // HPU event of this type must carry at least one extra value.
                if (hpu != null && hpu.place != null) {
                    sb.append(", ").append(hpu.place.getLabel())
                            .append(" slot ").append(extra[0]);
                    switch (eventCode) {
                        case 16:
                            sb.append(", module removed");
                            break;
                        case 17:
                            sb.append(", module inserted");
                            break;
                    }
                }
                break;

            /* Events to check for SNMP alert generation */
            case EVENT_SNMP_SLOT_ASSIGNMENT_CHANGED:
                sb.append(",  slot assignment changed");
                if (place != null) {
                    sb.append(", ").append(place.getLabel());
                }
                break;
            case EVENT_SNMP_ACL_CHANGED:
                sb.append(",  ACL changed");
                if (domain != null) {
                    sb.append(", ").append(domain.getTag());
                }
                break;
            case EVENT_SNMP_BOARD_POWER_CHANGED:
                sb.append(",  Board Power changed");
                if (hpu != null) {
                    // hpu.place is appended through its string form, so a missing place prints as
                    // null.
                    sb.append(", ").append(hpu.place);
                }
                break;
            case EVENT_SNMP_TEMP:
                sb.append(",  temperature change");
                if (hpu != null) {
                    sb.append(", ").append(hpu.place);
                }
                break;
            // Any type outside the constants above still gets the numeric suffix, so the raw
            // values stay visible.
            default:
                sb.append(", unknown event");
                break;
        }
        // The suffix is always written: type and code in decimal, then each extra value in hex,
        // e.g. type 6, code 2 and extra {3, 16} give " (6,2,0x3,0x10)"; every element of extra
        // must be non-null because longValue is called on it.
        sb.append(" (").append(eventType).append(",").append(eventCode);
        if (extra != null) {
            for (int i = 0; i < extra.length; i++) {
                sb.append(",0x").append(Long.toHexString(extra[i].longValue()));
            }
        }
        sb.append(")");
        return (sb.toString());
    }
}
