/*
 * Prints the hardware tree held by Hwdb. With no filter argument it walks every node and prints an
 * indented outline. With a class as the second argument it prints only the paths of nodes whose
 * user object is of that class or a subclass; given a third argument, it instead runs "print
 * <path>.<argument>" through the shell for each match. walkTree recurses depth first through every
 * child in either form.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.Asic;
import sun.serengeti.Hpu;
import sun.serengeti.tree.Hwdb;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;

class CliTree extends CliCmd {

    int invoke(String argv[]) throws IOException {

        Hwdb instance = Hwdb.getInstance();

        Class type = null;
        String command = null;

        int c;
        GetOpt go;

        go = new GetOpt("h?");
        if ((c = go.getOpt(argv)) != -1) {

            switch (c) {

                case 'h':
                case '?':
                    help(true);
                    return 0;

                default:
                    usage();
                    return 7;
            }

            // not reached
        }

        // argv[1] is the filter: -f means java.lang.Object, so every node matches. Any other name
        // is tried as given and then with the sun.serengeti. prefix, and an unknown class returns
        // 8.
        if (argv.length > 1) {
            String arg = argv[1];
            try {
                if (arg.equals("-f")) {
                    type = Class.forName("java.lang.Object");
                } else {
                    type = Class.forName(arg);
                }
            } catch (ClassNotFoundException e) {
                try {
                    type = Class.forName("sun.serengeti." + arg);
                } catch (ClassNotFoundException x) {
                    return 8;
                }
            }

            if (argv.length > 2) {
                command = argv[2];
            }
        }

        walkTree(instance, 0, type, command);

        return 0;
    }

    private void walkTree(TreeNode parent, int depth, Class type,
            String command) throws IOException {

        int numChildren = parent.getChildCount();
        for (int i = 0; i < numChildren; i++) {

            Object tmp;
            String str;
            Class ct;

            TreeNode child = parent.getChildAt(i);
            tmp = child.getUserObject();
            str = child.getUserString();
            ct = tmp.getClass();

            if (type != null) {

                if (type == ct || type.isAssignableFrom(ct)) {

                    String path = TreeHelper.getPathString(child.getPath());

                    if (command != null) {

                        // For a match at path p with command x, the shell parses "print p.x",
                        // which is echoed after ": ".
                        String cmd = "print " + path + "." + command;
                        println(": " + cmd);
                        myShell().parse(cmd);

                    } else {
                        println(path);
                    }
                }

                // Children are searched whether or not the parent matched, so nested matches are
                // found too.
                walkTree(child, depth + 1, type, command);

            } else {

                // Nodes without a user string are labelled with their object's class name.
                if (str == null || str.length() == 0) {
                    str = ct.getName();
                }

                // Each level of depth adds four spaces of indent.
                for (int j = 0; j < depth; j++) {
                    print("    ");
                }

                print(str);
                if (tmp instanceof Hpu) {
                    Hpu hpu = (Hpu)tmp;
                    println(" (slot=" + hpu.slot + ")");

                } else if (tmp instanceof Asic) {
                    Asic asic = (Asic)tmp;
                    println(" (instance=" + asic.instance + ")");

                } else {
                    println();
                }

                walkTree(child, depth + 1, type, command);
            }
        }
    }
}
