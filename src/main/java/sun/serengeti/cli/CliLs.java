/*
 * Implements an ls-style listing of nodes in the tree navigated by TreeHelper.resolvePath. invoke
 * parses -l and -R with GetOpt and then calls listDir for each path operand, or for . when there
 * is none. The short format prints child names in padded columns, five per line, adds a trailing
 * slash to nodes that have children, and with -R recurses into non-leaf children. The long format
 * prints the node's user object as a Java-like class declaration built by reflection, with helpers
 * that append type names, modifiers and indentation to a shared StringBuffer.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;

import sun.serengeti.Format;
import sun.serengeti.ObjectNotFoundException;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;

class CliLs extends CliCmd {

    /**
     * Column width and column count for the short listing: 5 columns of 16 characters make 80.
     */
    static final int  FIELD_WIDTH     = 16;
    static final int  FIELD_COUNT     = 5;

    int invoke(String theArgs[]) throws IOException {

        boolean               lflag = false;
        boolean               Rflag = false;
        boolean               more  = false;   // print directory headers
        boolean               found = false;
        int                   opt;
	GetOpt                go  = new GetOpt("lR");

        // Any option other than l or R makes the command return -13 before anything is listed.
        while ((opt = go.getOpt(theArgs)) != -1) {
            switch (opt) {
                case 'l':
                    lflag = true;
                    break;
                case 'R':
                    Rflag = more = true;
                    break;
                default:
                    return -13;
            }
        }

        // more is never cleared, so headers appear for every operand when there are two or more,
        // or when -R is set; a single operand without -R gets no header.
        for (int i = go.optind; i < theArgs.length; i++) {
            if (i < theArgs.length - 1 || Rflag) {
                more = true;
            }
            listDir(theArgs[i], lflag, Rflag, more);
            found = true;
        }

        if (!found) {
            listDir(".", lflag, Rflag, more);
        }

        return 0;
    }

    /**
     * Resolves path and prints its listing; a path that cannot be resolved prints an error and
     * lists nothing. Recursion passes showHeader unchanged, and it is always true when Rflag is
     * set.
     */
    private void listDir(String path, boolean lflag,
                         boolean Rflag, boolean showHeader)
        throws IOException {

        TreeNode curr = null;
    
        try {
            curr = TreeHelper.resolvePath(path);
        } catch (ObjectNotFoundException e) {
            println("Invalid directory: " + path);
            return;
        }

        if (showHeader) {
            println(path + ":");
        }

        // nfields counts from 1, so the post-increment test ends a row after every FIELD_COUNT-th
        // printed name: names 5, 10 and so on each close a row.
        int nfields  = 1;
        if (!lflag) {
            // short format
            //
            for (Enumeration e = curr.children();
                 e.hasMoreElements(); ) {
                TreeNode      node = (TreeNode)e.nextElement();
                String         str = node.getUserString();
                // Children with an empty user string are neither printed nor counted.
                if (str.length() > 0) {      // valid ?
                    if (node.getChildCount() != 0) {
                        str = str.concat("/");
                    }
                    print(Format.pad(-FIELD_WIDTH, str));
                    if (nfields++ % FIELD_COUNT == 0) {
                        println();
                    }
                }
            }
            // nfields-1 is the number of names printed. If it is not a multiple of 5, the last row
            // is still open and is ended here: 7 names give 7 % 5 = 2 and get a newline, while 10
            // names or 0 names add nothing.
            if ((nfields - 1) % FIELD_COUNT != 0) {
                println();
            }

            // Child paths are built by appending the child's user string to path with a slash, so
            // a non-leaf child with an empty string is visited as path/.
            if (Rflag && !curr.isLeaf()) {
                println();

                for (Enumeration e = curr.children();
                    e.hasMoreElements();) {
                    TreeNode node = (TreeNode) e.nextElement();
                    if (!node.isLeaf()) {
                        String str = node.getUserString();
                        listDir(path + "/" + str,
                            lflag, Rflag, showHeader);
                    }
                }
            }
        } else {
            // long format
            //
            printClass(curr.getUserObject(),(showHeader ? 1 : 0));
        }

        // With -R, separation comes from the blank line printed before recursing, so none is added
        // here.
        if (showHeader && !Rflag) {
            println();
        }
    }

    /**
     * Builds each line in buf, clearing it before reuse, and prints the class header, then the
     * fields, constructors and methods declared by object's runtime class, then a closing brace.
     * Inherited members are not shown. Type names are cut to the part after the last dot by
     * getLastPart, so java.lang.String prints as String.
     */
    private  void printClass(Object object, int indentLevel) throws IOException {
    
   
        StringBuffer buf   = new StringBuffer();
        Class clazz               = object.getClass();
    
        buf.setLength(0);
        doIndent(buf,indentLevel);
    
        // print modifiers
        //
        int modifiers = clazz.getModifiers();
        getModifierString(buf,modifiers);
    
        boolean isInterface = Modifier.isInterface(modifiers);
        // Interfaces get no keyword here because Modifier.toString already includes interface
        // among an interface's modifier words.
        if (!isInterface) {
            buf.append("class ");
        } 
        getTypeName(buf,clazz);
        buf.append(" ");

        // print extends
        //
        Class clazzextends = clazz.getSuperclass();
        // Object is left out as a superclass, as source code would; interfaces, primitives and
        // Object itself have a null superclass.
        if (clazzextends != null && 
            clazzextends != Object.class) {
            buf.append("extends ");
            getTypeName(buf,clazzextends);
            buf.append(" ");
        }
    
        // print implements 
        //
        Class [] implementClasses = clazz.getInterfaces();
        if (implementClasses.length > 0) {
            // An interface lists its superinterfaces after extends, and a class lists its
            // interfaces after implements.
            if (isInterface) {
                buf.append("extends ");
            } else {
                buf.append("implements ");
            }
            getClassArrayString(buf, implementClasses);
            buf.append(" ");
        } 
    
        // start body 
        //
        buf.append("{");
        println(buf.toString());
        buf.setLength(0);
    
        // print declared fields
        //
   
        doIndent(buf,indentLevel+1);
        buf.append("//Declared Fields"); println(buf.toString());
        buf.setLength(0);
    
        Field   declaredFields[] = clazz.getDeclaredFields();
        for (int i = 0; i < declaredFields.length; i++) {
            buf.setLength(0);   
            doIndent(buf,indentLevel+1);
            getModifierString(buf,declaredFields[i].getModifiers());
            getTypeName(buf,declaredFields[i].getType());
            buf.append(" ");
            getLastPart(buf,declaredFields[i].getName());
            buf.append(";");
            println(buf.toString());
        }
        println();
    
        // print declared constructors
        //
        buf.setLength(0);   
        doIndent(buf,indentLevel+1);
        buf.append("//Declared Constructors"); println(buf.toString());
    
        Constructor   declaredConstructors[] = clazz.getDeclaredConstructors();
        for (int i = 0; i < declaredConstructors.length; i++) {
            buf.setLength(0);   
            doIndent(buf,indentLevel+1);
            getModifierString(buf,declaredConstructors[i].getModifiers());
            // Constructors are named with the class's own short name, not the name reflection
            // reports.
            getTypeName(buf,clazz);
            buf.append("(");
            getClassArrayString(buf,declaredConstructors[i].getParameterTypes());
            buf.append(")");
            Class [] exceptionClasses = declaredConstructors[i].getExceptionTypes();
            // The throws keyword is added only when there are exceptions; the next call appends
            // nothing for an empty array.
            if (exceptionClasses.length > 0) {
                buf.append(" throws ");
            }
            getClassArrayString(buf,exceptionClasses);
            buf.append(";");
    
            println(buf.toString()); 
        }
        println();
    
        // print declared methods
        //
        buf.setLength(0);   
        doIndent(buf,indentLevel+1);
        buf.append("//Declared Methods"); println(buf.toString());
    
        Method   declaredMethods[] = clazz.getDeclaredMethods();
        for (int i = 0; i < declaredMethods.length; i++) {
            buf.setLength(0);   
            doIndent(buf,indentLevel+1);
            getModifierString(buf,declaredMethods[i].getModifiers());
            getTypeName(buf,declaredMethods[i].getReturnType());
            buf.append(" ");
            getLastPart(buf,declaredMethods[i].getName());
            buf.append("(");
            getClassArrayString(buf,declaredMethods[i].getParameterTypes());
            buf.append(")");
            Class [] exceptionClasses = declaredMethods[i].getExceptionTypes();
            if (exceptionClasses.length > 0) {
                buf.append(" throws ");
            }
            getClassArrayString(buf,exceptionClasses);
            buf.append(";");
    
            println(buf.toString()); 
        }
    
        // end body 
        //
        buf.setLength(0);
        doIndent(buf,indentLevel);
        buf.append("}");
        println(buf.toString());
    }
    
    /**
     * Array types are unwrapped to their element type and then given one [] per dimension, so a
     * two-dimensional String array prints as String[][]. Other types print their class name after
     * the last dot. Any Throwable during the array walk falls back to that plain name.
     */
    private void getTypeName(StringBuffer buf, Class clazz) {
        try {
            if (clazz.isArray()) {
                Class T = clazz;
                int arrayDimension = 0; 
                while (T.isArray()) {
                    arrayDimension += 1;
                    T = T.getComponentType();
                }
                getLastPart(buf,T.getName());
                for (int j = 0; j < arrayDimension; j++) {
                    buf.append("[]");
                }
                return;
            }
        } catch (Throwable t) { }
        getLastPart(buf,clazz.getName());
        return;
    }
    
    private void getModifierString(StringBuffer buf, int theModifiers) {
        // Zero modifiers add nothing, so no stray leading space appears.
        if (theModifiers == 0) return;
        buf.append(Modifier.toString(theModifiers));
        buf.append(" ");
    }
    
    /**
     * Appends the text after the last dot, and appends names with no dot, or a dot at index 0,
     * whole. Nested classes keep the $ joiner: a.b.Outer$Inner gives Outer$Inner.
     */
    private void getLastPart(StringBuffer buf, String name) {
        int lastDot = name.lastIndexOf('.');
        if (lastDot <= 0 || lastDot >= name.length()) {
            buf.append(name);
        } else {
            buf.append(name.substring(lastDot+1));
        }
    }
    
    private void getClassArrayString(StringBuffer buf, Class [] clazzs) {
        for (int i = 0; i < clazzs.length; i++) {
            if (i != 0) {
                buf.append(", ");
            }
            getTypeName(buf, clazzs[i]);
        }
    }
    
    /**
     * Indents 4 spaces per level, written as tabs of width 8 plus leftover spaces: level 1 gives 4
     * spaces, level 2 one tab, and level 3 one tab and 4 spaces.
     */
    private void doIndent(StringBuffer buf, int indentLevel) {
        final int INDENT_STEP = 4;
        final int TAB_STOP = 8;
        int numberOfSpaces = indentLevel*INDENT_STEP;
        for (int i = 0; i < numberOfSpaces/TAB_STOP; i++) {
            buf.append("\t");
        }
        for (int i = 0; i < numberOfSpaces%TAB_STOP; i++) {
            buf.append(" ");
        }
    }
}
