package sun.serengeti;

import java.util.StringTokenizer;

/*
 * Helper class for setting common NVCI Wci variables
 *
 */

public class WciNvciHelper {

    // read the appropriate NVRAM variable - "wc-member" is the only Boolean NVRAM variable
    public static boolean getWcMember(String base){
        
        // Returns false when the variable is unset, so a fresh base reads as not a member.
        Boolean member = NvciHelper.getBoolean(base + "wc-member");
        return (member != null) ? member.booleanValue() : false;
    }
        
    /**
     * member is the value stored as the wc-member flag; true marks the base a member.
     */
    public static void setWcMember(String base, boolean member)
    {
        NvciHelper.putObject(base + "wc-member", member);
    }

    // wci-features (int[1])
    public static int getWciFeatures(Domain domain)
    {
        // Any missing value, wrong length or non-positive feature word yields 0, so callers never
        // see an exception here.
        int[] nvInt = NvciHelper.getIntArray(domain, "wci-features");

        // if unset -- nvInt == null -- or nvInt doesn't look like what we expect
        //   it's better to return 0 than to throw or return null!
        if (nvInt != null && nvInt.length == 1 && nvInt[0] > 0)
            return nvInt[0];
        else
            return 0;
    }

    // master-node-id (int[1]) is the wc node that is the master, -1 if unset
    public static int getMasterNodeId(String base) throws InvalidNvciValueException {

        String key = base + "master-node-id";
        int[] nvInt = NvciHelper.getIntArray(key);

        // An unset id is written back as -1, so later reads find a stored value instead of logging
        // again.
        if (nvInt == null) {
            Chassis.logErrorSC("WciNvciHelper.getMasterNodeId: \nmaster-node-id " +
                               "previously unset, setting to -1");
            setMasterNodeId(base, -1);
            return -1;
        }

        if (nvInt.length != 1) {
            throw new InvalidNvciValueException(key, "WciNvciHelper.getMasterNodeId: " + key + 
                                                     " isn't an int[1] array");
        }

        // Accepts -1 (unset) and node ids 0 to 15; 16 and above, or below -1, throw.
        if (nvInt[0] < -1 || nvInt[0] >= 16) {
            throw new InvalidNvciValueException(key, "WciNvciHelper.getMasterNodeId: " + key + 
                                                     " isn't in the range 0 to " + 15);
        }

        return nvInt[0];
    }

    public static void setMasterNodeId(String base, int nodeid)
    {
        String key = base + "master-node-id";
        int[] value = new int[1];
        value[0] = nodeid;
        NvciHelper.putObject(key, value);
    }	

    // wc-domains (String) is a space-delimited list of domain tags
    // for example "sys_wc0_wci sys_wc1_wci sys_wc2_wci sys_wc3_wci"
    public static String[] getWcDomains(String base) throws InvalidNvciValueException
    {
        String key = base + "wc-domains";
        String stringDomains = NvciHelper.getString(key);

        // An unset list throws, but an empty or all-space string yields a zero-length array.
        if (stringDomains == null) {
            throw new InvalidNvciValueException(key, "WciNvciHelper.getWcDomains: " + key + 
                                                     " isn't space-delimited domain tags");
        }

        // parse the string into an array of strings
        StringTokenizer tokz = new StringTokenizer(stringDomains);
        // Tokens are split on whitespace, so "a  b" gives two tags, not three.
        int ntokens = tokz.countTokens();
        String[] returnTokens = new String[ntokens];

        for(int i = 0; i < returnTokens.length; i++) {
            String token = tokz.nextToken();
            returnTokens[i] = token;
        }
	
        return returnTokens;
    }


    /**
     * Stores the tags joined by single spaces, the form getWcDomains splits again.
     */
    public static void setWcDomains(String base, String[] domainTags)
    {
        String key = base + "wc-domains";
        // Initial capacity is only a hint; the buffer grows as tags are appended.
        StringBuffer sb = new StringBuffer(2 * domainTags.length);
        // With no tags an empty string is stored, and trimming the trailing space below would
        // otherwise go to length -1.
        if(domainTags.length == 0){
            NvciHelper.putObject(key, sb.toString());
            return;
        }
	
        // append each word followed by a space
        for(int i = 0; i < domainTags.length; i++){
            sb.append(domainTags[i]);
            sb.append(' ');
        }
	
        // shorten string length by one to get rid of final ' '
        sb.setLength(sb.length() - 1);
        NvciHelper.putObject(key, sb.toString());
    }

    // wc-ip-addrs (int[]) is IP addresses for private network
    public static int[] getWcIpAddrs(String base) throws InvalidNvciValueException 
    {
        String key = base + "wc-ip-addrs";
        int[] nvInt = NvciHelper.getIntArray(key);

        // if they're invalid, throw an exception
        if (nvInt == null) {
            throw new InvalidNvciValueException(key, "WciNvciHelper.getWcIpAddrs: " + key + 
                                                     " isn't an array of (String) ip addresses");
        }

        return nvInt;
    }

    // wci-striping-level (String) is the striping level of the wci links
    public static int getWcStripingLevel(String base) throws InvalidNvciValueException
    {
        String key = base + "wci-striping-level";
        String nvString = NvciHelper.getString(key);

        // if they're invalid, throw an exception
        if (nvString == null) {
            throw new InvalidNvciValueException(key, "WciNvciHelper.getWcStripingLevel: " + key + 
                                                    " isn't a String");
        }

        // A stored string that isn't a decimal number throws NumberFormatException, not
        // InvalidNvciValueException.
        return Integer.parseInt(nvString);
    }

    // link-striping-level (String) is the striping level of each link group
    public static int getLinkStripingLevel(String base) throws InvalidNvciValueException
    {
        String key = base + "link-striping-level";
        String nvString = NvciHelper.getString(key);

        // if they're invalid, throw an exception
        if (nvString == null) {
            throw new InvalidNvciValueException(key, "WciNvciHelper.getLinkStripingLevel: " + key + 
                                                    " isn't a String");
        }

        return Integer.parseInt(nvString);
    }
    
    public static void setWcIpAddrs(String base, int[] value)
    {
        NvciHelper.putObject(base + "wc-ip-addrs", value);
    }	
    
    // ssm-wcis (int[]) is list of WCI nodes that have ssm cards plugged into them
    public static int[] getSsmWcis(Domain domain) throws InvalidNvciValueException
    {
        int[] wcis = NvciHelper.getIntArray(domain, "ssm-wcis");

        // Unlike the other getters, an unset list returns null rather than throwing.
        if (wcis == null)
            return null;

        return wcis;
    }

    public static void setSsmWcis(Domain domain, int[] wcis)
    {
        NvciHelper.putObject(domain, "ssm-wcis", wcis);
    }

    public static String getDisabledLinks() throws InvalidNvciValueException
    {
        // This key has no base prefix, so one value is shared by every caller.
        String vals = NvciHelper.getString("disabled-links");
        if (vals == null) {
            throw new InvalidNvciValueException("disabled-links", 
                                                "WciNvciHelper.getDisabledLinks: disabled-links aren't set");
        }
        return vals;
    }
    
    public static void setDisabledLinks(String value)
    {
        NvciHelper.putObject("disabled-links", value);
    }

    // wc-node-ids (int[]) is list of wci ids for wciagent domains (wc or sc)
    // to talk to to make up our fabric
    public static int[] getWcNodeIds(String base) throws InvalidNvciValueException
    {
        String key = base + "wc-node-ids";
        int[] nvInt = NvciHelper.getIntArray(key);

        // if they're invalid, throw an exception
        if (nvInt == null) {
            throw new InvalidNvciValueException(key, "WciNvciHelper.getWcNodeIds: " + key + 
                                                     " isn't an int array of node ids");
        }

        return nvInt;
    }

    public static void setWcNodeIds(String base, int[] value)
    {
        NvciHelper.putObject(base + "wc-node-ids", value);
    }

    // ssm-node-id (int[1]) is the wci nodeid for the ssm toi if we have one
    // otherwise it is 0 for none
    public static int getSsmNodeId(String base)
    {
        int[] nvInt = NvciHelper.getIntArray(base + "ssm-node-id");

        // if the value is unset we want to return 0 not -1!
        if (nvInt !=null && nvInt.length == 1 && nvInt[0] > 0 && nvInt[0] < 16)
            return nvInt[0];
        else
            return 0;
    }

    public static void setSsmNodeId(String base, int id)
    {
        String key = base + "ssm-node-id";
        int[] value = new int[1];
        value[0] = id;
        NvciHelper.putObject(key, value);
    }

    /**
     * Return the field specified in kind as a WCI route map.  Valid kinds
     * are 1 (route map), 2 (failover route map) and 3 (secondary failover
     * route map).  One starts with the tag of the domain 
     * and the list of kinds apply relative to that domain.
     * 
     * @param tag domain of partition whose NVRAM to examine
     * @param kind field specifier; a field in the WCI route map
     *
     * @return null if given an invalid kind
     */

    public static WciRouteMap getWcRouteMap(String tag, int kind) {
        // Kinds 1, 2 and 3 each select a different NVRAM key under the same tag prefix.
        String fieldsBeingStored = null;
        switch (kind) {
        case 1:
            fieldsBeingStored = tag + "wc-route-map";
            break;
        case 2:
            fieldsBeingStored = tag + "wc-fo-route-map";
            break;
        case 3:
            fieldsBeingStored = tag + "wc-sec-fo-route-map";
            break;
        default:
            return null;
        }

        int[] flat = NvciHelper.getIntArray(fieldsBeingStored);
        if (flat != null) 
            return new WciRouteMap(flat);
        else
            return null;
    }

    /**
     * Return the route map as a WCI route map from the fabric with domain
     * named tag.
     * 
     * @param tag domain of partition whose NVRAM to examine
     *
     * @return null if don't have route map 
     */
    public static WciRouteMap getWcRouteMap(String tag) {
        Nvci nvVarsTable = Nvci.getInstance();
        String fieldBeingQueried = tag + "wc-route-map";

        // Reads the Nvci table directly; a stored value that isn't an int[] throws
        // ClassCastException.
        Object objectVal = nvVarsTable.get(fieldBeingQueried);
        if (objectVal != null) {
            int[] flat = (int []) objectVal;
            return new WciRouteMap(flat);
        }
        else
            return null;
    }

    /**
     * Set the route map for the fabric with domain named tag.

     * @param tag domain of partition whose NVRAM to change
     * @param route int[0] holds the number of nodes, followed by the
     *    flattened route map rows.
     */
    public static void setWcRouteMap(String tag, int[] route) {
        String fieldBeingStored = tag + "wc-route-map";
        NvciHelper.putObject(fieldBeingStored, route);
    }

    /**
     * Set the route map for the fabric with domain named tag.

     * @param tag domain of partition whose NVRAM to change
     * @param map new route map to set to
     */
    public static void setWcRouteMap(String tag, WciRouteMap map) {
        String fieldBeingStored = tag + "wc-route-map";
        // a null route map results in 0 entries in the nvram
        NvciHelper.putObject(fieldBeingStored, ((map == null) ? new int[0] : map.get1DMapData()));
    }

    // fm-node-id (long[1]); -1 if unset
    public static long getFmNodeId(Domain domain)
    {
        // Any value other than a single long reads as -1.
        long nvLong[] = NvciHelper.getLongArray(domain, "fm-node-id");

        // if unset, return invalid fm-node-id
        return ((nvLong != null && nvLong.length == 1) ? nvLong[0] : -1);
    }

    // only return true (changes to worry about) if needed to change the id
    public static boolean setFmNodeId(Domain domain, long id)
    {
        boolean changed_id = false;
        long[] value = new long[1];
        value[0] = id;

        // only worry if we had to set the id
        if (getFmNodeId(domain) != id) {
            NvciHelper.putObject(domain, "fm-node-id", value);
            changed_id = true;
        }

        return changed_id;
    }

   
}   // WciNvciHelper
