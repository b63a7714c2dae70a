/*
 * Implements a command for viewing and editing the Nvci key/value store returned by
 * Nvci.getInstance. With no operand, it prints every key in sorted order, optionally filtered by
 * -g (substring) or -D (prefix). With only a key, it prints that key's value. With a key followed
 * by values, it stores a value typed by -s, -b, -i, -L, -B or -S, defaulting to the values joined
 * into one string. The -c, -l, -r and -d options act at once and return without reading operands.
 * printPair formats every value it shows together with its type name.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import sun.serengeti.Format;
import sun.serengeti.Nvci;
import sun.serengeti.util.Sort;

class CliNvci extends CliCmd {

    /**
     * Returns 0 only for help and after a successful store; every other path, including errors,
     * returns -13.
     */
    int invoke(String[] args) throws IOException {
        int ch;
        // 1 string, 2 bytes, 3 ints, 4 boolean, 5 string array, 6 longs
        int inputType = 0;
        // Counts type options; more than one is rejected, even when the same option is repeated.
        // For example, "-i -i" gives a count of 2.
        int valCount = 0;
        String regexp = null;
        Nvci nvci = Nvci.getInstance();

        GetOpt go = new GetOpt("h?BD:bcd:g:iLlr:sS");
        while ((ch = go.getOpt(args)) != -1) {
            switch (ch) {
                case 'B':
                    inputType = 4;
                    valCount++;
                    break;

                case 'b':
                    inputType = 2;
                    valCount++;
                    break;

                case 'c':
                    println("Clearing NVCI");
                    nvci.clear();
                    // -c clears the store and returns at once, so any later options and operands
                    // are ignored.
                    return -13;

                case 'D':
                    // The "^" marks a prefix search; dumpHash strips it and then uses startsWith.
                    // Because -D and -g both assign regexp, whichever comes later wins.
                    regexp = "^" + go.optarg;
                    break;

                case 'd':
                    try {
                        // The level is parsed with Integer.parseInt, so it must be decimal. A bad
                        // value only prints a message and still returns -13.
                        int level = Integer.parseInt(go.optarg);
                        println("setting debug level to " + level);
                        nvci.setDebugLevel(level);
                    } catch (NumberFormatException e) {
                        println("invalid debug level: "+go.optarg);
                    }
                    return -13;

                case 'g':
                    regexp = go.optarg;
                    break;

                case 'i':
                    inputType = 3;
                    valCount++;
                    break;

                case 'L':
                    inputType = 6;
                    valCount++;
                    break;

                case 'l':
                    println("Reloading NVCI");
                    nvci.load();
                    return -13;

                case 'r':
                    nvci.remove(go.optarg);
                    return -13;

                case 's':
                    inputType = 1;
                    valCount++;
                    break;

                case 'S':
                    inputType = 5;
                    valCount++;
                    break;

                case 'h':
                case '?':
                    help(true);
                    return 0;

                default:
                    return -13;
            }
        }

        if (valCount > 1) {
            println("syntax error, multiple types specified");
            return -13;
        }

        // entry indexes the first operand, which is the key; any values follow it.
        int entry = go.optind;

        if (entry >= args.length)  {
            dumpHash(nvci, regexp);
            return -13;
        }

        String key = args[entry++];
        Object value;

        // A key with no values is a lookup; printPair reports a missing key as having no data.
        if (entry >= args.length)  {
            // retrieve
            value = nvci.get(key);
            printPair(key, value);
            return -13;
        }

        // inputType holds the last type option seen; 0, meaning none was given, falls to the
        // string case.
        switch (inputType) {
            case 4:
                value = collectBoolean(args, entry);
                break;

            case 3:
                try {
                    value = collectInts(args, entry);
                } catch (NumberSyntaxError e) {
                    println(e.getMessage());
                    return -13;
                }
                break;

            case 2:
                try {
                    value = collectBytes(args, entry);
                } catch (NumberSyntaxError e) {
                    println(e.getMessage());
                    return -13;
                }
                break;

            case 6:
                try {
                    value = collectLongs(args, entry);
                } catch (NumberSyntaxError e) {
                    println(e.getMessage());
                    return -13;
                }
                break;

            case 1:
                value = collectString(args, entry);
                break;

            case 5:
                value = collectStringArray(args, entry);
                break;

            default:
                value = collectString(args, entry);
                break;
        }

        // store the key/value pair
        nvci.put(key, value);

        return 0;
    }

    private long[] collectLongs(String[] args, int start) throws NumberSyntaxError {
        // Each collect method makes one element per remaining argument. A parse error propagates
        // to invoke, which prints it and returns -13 without storing anything.
        long[] longs = new long[args.length - start];
        for (int i = start; i < args.length; i++) {
            longs[i - start] = parseLong(args[i]);
        }
        return longs;
    }

    private int[] collectInts(String[] args, int start) throws NumberSyntaxError {
        int[] ints = new int[args.length - start];
        for (int i = start; i < args.length; i++) {
            ints[i - start] = parseInt(args[i]);
        }
        return ints;
    }

    private byte[] collectBytes(String[] args, int start) throws NumberSyntaxError {
        byte[] bytes = new byte[args.length - start];
        for (int i = start; i < args.length; i++) {
            // Each argument is parsed with 16 passed to parseInt and masked to its low 8 bits; for
            // example, a result of 0x1ff is stored as 0xff.
            bytes[i - start] = (byte) (parseInt(args[i], 16) & 0xff);
        }
        return bytes;
    }

    private String collectString(String[] args, int start) {
        // Joins the remaining arguments with single spaces; for example, "a" and "b c" become "a b
        // c".
        StringBuffer sb = new StringBuffer();
        for (int i = start; i < args.length; i++) {
            if (i != start)
                sb.append(" ");
            sb.append(args[i]);
        }
        return sb.toString();
    }

    private String[] collectStringArray(String[] args, int start) {
        String[] strings = new String[args.length - start];
        for (int i = start; i < args.length; i++) {
            strings[i - start] = args[i];
        }
        return strings;
    }

    private Boolean collectBoolean(String[] args, int start) throws IOException {
        // Only the first value is used, and a warning is printed if there are more. The Boolean is
        // the result of matches("true", value).
        if ((args.length - start) > 1) {
            println("warning: only using first of multiple values");
        }
        return new Boolean(matches("true", args[start]));
    }

    private void dumpHash(Nvci nvci, String regexp) throws IOException {
        Enumeration keysEnum = nvci.keys();

        // Get all the keys into a String[]
        Vector b = new Vector();

        boolean anchored = false;
        boolean match = true;

        // A leading "^" from -D turns on prefix matching and is removed before comparing.
        if (regexp != null && regexp.charAt(0) == '^') {
            anchored = true;
            regexp = regexp.substring(1);
        }

        while (keysEnum.hasMoreElements()) {
             b.addElement((String)keysEnum.nextElement());
        }
        // The keys are copied into an array and sorted with Sort.Qsort before filtering, so
        // matches print in sorted order.
        b.trimToSize();                             // We won't be adding more.
        String[] names = new String[b.size()];
        b.copyInto(names);
        Sort.Qsort(names);

        for (int i = 0; i < names.length; i++) {
            String key = names[i];

            // match starts true and is recomputed only when a filter exists, so with no filter
            // every key prints.
            if (regexp != null) {
                if (anchored)
                    match = key.startsWith(regexp);
                else
                    match = (key.indexOf(regexp) >= 0);
            }

            if (match) {
                printPair(key, nvci.get(key));
            }
        }
    }

    private void printPair(Object key, Object value) throws IOException {
        int i;
        StringBuffer sb;
        String type;
        int elem;
        String className = key.toString();
        Class classObj;

        // Prints "key=value (type)". The type is the class name with "java.lang." removed, and
        // arrays show their component type plus "[]"; for example, a String[] shows as "String[]"
        // and an int[] as "int[]".
        if (value == null) {
            println(className + ": no data in NVCI");
        } else {
            classObj = value.getClass();
            if (classObj.isArray()) {
                type = classObj.getComponentType().getName() + "[]";
            } else {
                type = classObj.getName();
            }
            if (type.startsWith("java.lang."))
                type = type.substring(10);

            String stringValue;
            if (value instanceof byte[]) {
                sb = new StringBuffer();
                sb.append("{");
                byte[] bArray = (byte[])value;
                for (i = 0; i < bArray.length; i++) {
                    // Masking gives the unsigned value, so (byte)-1 is formatted as 255 rather
                    // than -1.
                    elem = (int)bArray[i] & 0xFF;  // fix signed char thing
                    sb.append(Format.padx(2, elem));
                    if (i < bArray.length - 1) {
                        sb.append(", ");
                    }
                }
                sb.append("}");
                stringValue = sb.toString();
            } else if (value instanceof int[]) {
                sb = new StringBuffer();
                sb.append("{");
                int[] iArray = (int[])value;
                for (i = 0; i < iArray.length; i++) {
                    // int, long and String arrays print as a brace-enclosed list separated by
                    // commas; numbers go through Format.padx.
                    sb.append(Format.padx(iArray[i]));
                    if (i < iArray.length - 1) {
                        sb.append(", ");
                    }
                }
                sb.append("}");
                stringValue = sb.toString();
            } else if (value instanceof long[]) {
                sb = new StringBuffer();
                sb.append("{");
                long[] lArray = (long[])value;
                for (i = 0; i < lArray.length; i++) {
                    sb.append(Format.padx(lArray[i]));
                    if (i < lArray.length - 1) {
                        sb.append(", ");
                    }
                }
                sb.append("}");
                stringValue = sb.toString();
            } else if (value instanceof String[]) {
                sb = new StringBuffer();
                sb.append("{");
                String[] sArray = (String[])value;
                for (i = 0; i < sArray.length; i++) {
                    sb.append(sArray[i]);
                    if (i < sArray.length - 1) {
                        sb.append(", ");
                    }
                }
                sb.append("}");
                stringValue = sb.toString();
            } else {
                // Any other value, such as a String or Boolean, prints through its own toString.
                stringValue = value.toString();
            }

            println(className + "=" + stringValue + " (" + type + ")");
        }
    }
}
