/*
 * Saves, lists, shows, removes and replays named command scripts kept in NVCI under the key
 * "system-demo-" plus the name. Each of -c, -e, -l and -r performs its action and returns -13 at
 * once. Otherwise a single argument names a demo, and each of its lines is echoed after the shell
 * prompt and passed to the shell's parser in turn.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import sun.serengeti.Nvci;
import sun.serengeti.NvciHelper;
import sun.serengeti.text.Msg;

class CliDemo extends CliCmd {

    CliDemo() {
    }

    // Dispatch to the appropriate command.
    int invoke(String [] argv)
      throws IOException
    {
        GetOpt go = new GetOpt("c:e:lr:");
        int optchar;
        while ((optchar = go.getOpt(argv)) != -1) {

            // Only the first of these options is acted on, because each case returns; option
            // characters outside c, e, l and r match no case and are passed over.
            switch(optchar) {

            case 'c':
                createDemo(go.optarg);
                return -13;

            case 'e':
                examineDemo(go.optarg);
                return -13;

            case 'l':
                listDemos();
                return -13;

            case 'r':
                removeDemo(go.optarg);
                return -13;
            }
        }

        if (argv.length - go.optind != 1) {
            println("syntax error, one argument expected");
            return -13;
        }

        String cmd = argv[go.optind];
        executeDemo(cmd);
        return 0;
    }

    /**
     * Reads the named demo from NVCI
     * @return array of commands making up the demo
     */
    private String [] getDemo(String demo)
      throws IOException
    {
        String text = NvciHelper.getString(demo);
        if (text == null) {
            println("Demo " + demo + " not defined.");
            return null;
        }

        // Lines are split on the characters of Msg.eol; StringTokenizer skips delimiters that
        // follow one another, so empty lines disappear.
        StringTokenizer toke = new StringTokenizer(text, Msg.eol);
        int tcount = toke.countTokens();
        String [] lines = new String[tcount];
        for (int ii = 0; ii < tcount; ii++)
            lines[ii] = toke.nextToken();

        return lines;
    }

    private void createDemo(String demo)
      throws IOException
    {
        StringBuffer sb = new StringBuffer();
        println("Enter demo commands; type \"end\" when finished:");
        // Reads lines until "end" or "done" (in any case) or "."; the end line itself is not
        // stored, and each stored line ends with '\n'.
        for (;;) {
            String line = readLine();
            if (line.equalsIgnoreCase("end")
                || line.equalsIgnoreCase("done")
                || line.equals("."))
                break;
            sb.append(line);
            sb.append('\n');
        }
        print("Saving demo...");
        Nvci nv = Nvci.getInstance();
        // Saving under an existing name replaces that demo.
        nv.put("system-demo-" + demo, sb.toString());
        println("done.");
    }

    private void examineDemo(String demo)
      throws IOException
    {
        String [] cmds = getDemo("system-demo-" + demo);

        if (cmds == null)
            return;

        for (int ii = 0; ii < cmds.length; ii++)
            println(cmds[ii]);
    }

    private void listDemos()
      throws IOException
    {
        Nvci nv = Nvci.getInstance();
        for (Enumeration e = nv.keys(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            // Keys are printed with their "system-demo-" prefix.
            if (key.startsWith("system-demo-")) {
                println(key);
            }
        }
    }

    private void removeDemo(String demo)
    {
        Nvci nv = Nvci.getInstance();
        nv.remove("system-demo-" + demo);
    }

    private void executeDemo(String demo)
      throws IOException
    {
        String [] argv = getDemo("system-demo-" + demo);
        SpShell sh = myShell();
        // getDemo has already reported a missing demo.
        if(argv == null)
            return;
        for (int ii = 0; ii < argv.length; ii++) {
            println(sh.getPrompt() + argv[ii]);
            // Each line runs through the shell parser as if typed at the prompt.
            sh.parse(argv[ii]);
        }
    }
}
