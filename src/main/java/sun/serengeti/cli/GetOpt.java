/*
 * Parses single-letter options from an argument array in the manner of Unix getopt. Letters listed
 * in the option string are accepted, and a letter followed by ':' takes a value, either attached
 * to it (-lvalue) or as the next argument. The current argument's characters and the position
 * inside them are kept between calls, so grouped flags such as -rw come back one letter per call.
 * Callers loop until EOF and then read optind as the index of the first operand.
 */
package sun.serengeti.cli;

import sun.serengeti.StdIO;
import sun.serengeti.text.Msg;

class GetOpt {
    /** return code for an invalid option */
    static final int   INVALID_GETOPT_OPTION = 256;

     /** return code when all options have been processed */
    static final int   EOF = -1;

    /** option string */
    private char[]  opts;
    /**
     * Holds the characters of the argument being scanned, or null when the next call should start
     * a new argument. index is the position within curr of the next letter.
     */
    private char[]  curr;
    private int     index;

    String  optarg;
    int     optind;
    int     optopt;
    boolean opterr;

    /**
     * startIndex is the first argument examined. The one-argument constructor passes 1, so s[0] is
     * never read as an option.
     */
    GetOpt(String optstr, int startIndex)   {
        opts    = optstr.toCharArray();
        curr    = null;
        index   = 0;
        optind  = startIndex;
        opterr  = true;
        optarg  = null;
    }

    GetOpt( String optstr )     {
        this(optstr, 1);
    }

    /**
     * gets next option for the purpose of command line parsing
     *
     * An option argument may be attached to the option letter
     * (e.g. "-lvalue") or given as the following argument
     * (e.g. "-l value").
     *
     * @param  s the array of command line arguments
     * @return int  the getopt-defined value of the option
     */
    int getOpt(String [] s) {
        char    c;

        int i;

        int charsUsed = 0;

        if(curr == null) {
            if(optind >= s.length) {
                return EOF;
            }

            // A lone - or -- ends option parsing and is consumed here, so it is not left behind as
            // an operand.
            if(s[optind].equals("-") ||
                    s[optind].equals("--")) {
                // special switches
                optind++;
                return EOF;
            }

            curr    = s[optind].toCharArray();

            // The first argument that does not begin with '-' ends parsing and stays at optind as
            // the first operand.
            if(curr[0] != '-') {
                return EOF;
            }

            index  = 1;

        }
        c   = curr[index++];

        // ':' is never accepted as an option letter, even though it appears in the option string
        // as a marker.
        if( ( c != ':' ) && (i = strchr(opts, c)) != -1) {
            if( (opts.length  > (i + 1)) &&
                    ((opts[i + 1] == ':')) ) {
                // Any letters left after the option form its value, so "-l0" gives optarg "0".
                if(index < curr.length) {
                    optarg = new String(
                            curr, index,
                            curr.length - index);

                    optind++;
                    curr    = null;
                } else {
                    // Otherwise the next argument is taken as the value, even when it starts with
                    // '-', so "-l -x" gives optarg "-x".
                    optind++;
                    if(optind >= s.length) {
                        if(opterr && (opts[0] != ':')) {
                            Character     ch  =
                                    new Character(c);

                            StdIO.println(
                                    Msg.getMessage(
                                            "GetOpt.optionRequired",
                                            new Object[]
                                            { ch.toString() } ));
                        }
                        optarg  = null;
                        curr    = null;
                        // A ':' at the start of the option string suppresses the message and makes
                        // a missing value return ':' instead of INVALID_GETOPT_OPTION.
                        return (opts[0] == ':') ? ':' :
                                INVALID_GETOPT_OPTION;
                    }
                    optarg  = s[optind++];
                    curr    = null;
                }
            } else {
                // no argument required
                if(index >= curr.length) {
                    optind++;
                    curr    = null;
                }
                optarg  = null;
            }

            return c;
        }

        if(opterr && (opts[0] != ':')) {
            Character     ch  = new Character(c);
            StdIO.println(
                    Msg.getMessage(
                            "GetOpt.illegalOption",
                            new Object[] { ch.toString()} ));
        }


        // An unknown letter still moves on to the next argument when it was the last letter in its
        // group, so the caller can keep parsing.
        if(index >= curr.length) {
            optind++;
            curr    = null;
        }

        return  INVALID_GETOPT_OPTION;
    }

    private int strchr(char[] str, char c)  {
        for(int i = 0; i < str.length; i++) {
            if(str[i] == c) {
                return  i;
            }
        }

        return  -1;
    }
}
