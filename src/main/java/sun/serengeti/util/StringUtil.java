package sun.serengeti.util;

/**
 * Utility class to provide some helpful overridables for java.lang.String
 * such as case insensitive comparisions.
 *
 * @see java.lang.String
 */
public class StringUtil
{
    private static final int HORIZONTAL_TAB = 9;

    /**
     * Case insensitive comparison between two strings.
     * It is null safe in that if both strings are null, then it will return true. If only one 
     * of the strings is null, then return false.
     *
     * @param first The first string to compare
     * @param second The second string to compare
     * @return boolean
     * @see java.lang.String
     */
    public static boolean equalsIgnoreCase(String first, String second) {
        // Identity also covers both being null.
        if (first == second) 
            return true;
        if (first == null || second == null)
            return false;
        return first.equalsIgnoreCase(second);
    }
    
    /**
     * Similar to equalsIgnoreCase, it is case insensitive and null safe. However, the two 
     * string arrays do not have to be in the same order to return true. If they are both 
     * null, true is returned. If one of them is null, the other is not then 
     * it returns false.
     *
     * @param a[] - first string array to compare
     * @param b[] - second string array to compare
     * @return boolean
     * @see java.lang.String
     */
    public static boolean contentEqualsIgnoreCase(String a[], String b[]) {
        // Each element must match some element of the other array and vice versa; counts are not
        // compared, so {"a","a","b"} equals {"A","B"}. Null elements match each other.
        if(a == b) 
            return true;
        if(a == null || b == null)
            return false;
        
        // We don't assume that they are in the same order, so before
        // we can safely say they're different, we assume that there
        // may be something in b that is not in a, and vice-versa.
        for(int i = 0;i < a.length;i++) 
        {
            int j;
            for(j = 0;j < b.length;j++)
            {
                if(equalsIgnoreCase(a[i], b[j]))
                    break;
            }
            // Reaching the end without a break means a[i] has no match in b.
            if(j == b.length) 
                return false;
        }
        
        for(int i = 0;i < b.length;i++) 
        {
            int j;
            for(j = 0;j < a.length; j++) 
            {
                if(equalsIgnoreCase(b[i], a[j])) 
                    break;
            }
            if(j == a.length) 
                return false;
        }

        return true;
    }

    /**
     * Strip non-printable chars out of a String,
     * converting Tabs to spaces up to the next multiple of 8 columns.
     *
     * @param str String to strip.
     * @exception NullPointerException.
     * @see java.lang.String
     */
    public static String stripNonPrintChars(String str) {
        StringBuffer wholeStr = new StringBuffer();
        int curLength = 0;
        char t[] = str.toCharArray();
        for(int i = 0; i < t.length; i++) {
            // A tab always emits at least one space, padding to the next multiple of 8; "ab\tc"
            // gives "ab", six spaces, then "c" at column 8.
            if (t[i] == HORIZONTAL_TAB) {
                do {
                    wholeStr.append(' ');
                    curLength++;
                } while(curLength % 8 != 0);
            } else {
                // Only printable ASCII survives; newlines and non-ASCII characters are dropped and
                // take no column.
                if (t[i] >= 32 && t[i] <= 126) {
                    wholeStr.append(t[i]);
                    curLength++;
                }
            }
        }
        return wholeStr.toString();
    }

    /**
     * <code>replace</code> <Code>String</code> Object .
     *
     * @param origStr - the string to perform the replacement on.
     * @param subStr - string to replace
     * @param replaceWithStr - The string to replace subStr with
     *
     * @return String that contains a replaced substring.
     */
    public static String replace(String origStr, String subStr, String replaceWithStr) {

        int lastOffset = 0, offset = 0;
        StringBuffer replacedStr = new StringBuffer();

        // Matches are found left to right without overlap: replace("aaa", "aa", "b") gives "ba".
        while(subStr.length() > 0 && (offset = origStr.indexOf(subStr, lastOffset)) >= 0) {
            replacedStr.append(origStr.substring(lastOffset, offset));
            replacedStr.append(replaceWithStr);
            // Searching resumes after the match, so inserted text is never rescanned.
            lastOffset = offset + subStr.length();
        }
        // The text after the last match is kept; with no match the whole string is copied.
        replacedStr.append(origStr.substring(lastOffset));

        return replacedStr.toString();
    }
}
