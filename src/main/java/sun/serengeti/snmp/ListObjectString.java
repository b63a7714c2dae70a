/*
 * Keeps an ordered list of strings without duplicates and edits it through text commands. The list
 * is filled from a whitespace-separated string, an array or an existing Vector. setOperation then
 * changes it, and it is read back as an array, a space-joined string or the Vector itself.
 * toVector returns the same Vector the object holds, and the Vector constructor adopts the
 * caller's Vector, so changes through either side are shared.
 */
package sun.serengeti.snmp;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class ListObjectString {

   private Vector listObject = new Vector();

   private static final String ADD = "add";
   private static final String REPLACE = "rep";
   private static final String CLEAR = "clr";
   private static final String REMOVE = "rem";

   private static final String DUPLICATE_EXCEPTION_TEXT =
      "duplicate entries are not allowed";


   public ListObjectString(String list)
      throws IllegalArgumentException {
      newList(list);
   }

   public ListObjectString(String[] list)
      throws IllegalArgumentException {
      // A null array leaves the list empty; any repeated element aborts construction.
      if (list == null)
         return;

      for (int index = 0; index < list.length; index++) {
         if (listObject.contains(list[index])) {
            throw new IllegalArgumentException(DUPLICATE_EXCEPTION_TEXT);
         } else {
            listObject.addElement(list[index]);
         }
      }
   }


   public ListObjectString(Vector vector) {
      if (vector != null) {
         // The given Vector is kept as it is, without the duplicate check the other constructors
         // apply; a null Vector leaves the initial empty list.
         listObject = vector;
      }
   }


   public String[] getStringArray() {

      // An empty list yields a one-element array holding a single space rather than an empty
      // array.
      if (listObject.size() == 0)
         return new String[] {" "};

      String result[];
      result = new String[listObject.size()];
      for (int index = 0; index < result.length; index++) {
         result[index] = (String) listObject.elementAt(index);
      }
      return result;
   }

   public String toString() {
      if (listObject.size() == 0)
         return "";

      StringBuffer result = new StringBuffer();
      for (Enumeration enumeration = listObject.elements();
         enumeration.hasMoreElements(); ) {
         result.append(enumeration.nextElement());
         // Each element is followed by a space, so a and b give "a b " with a trailing space.
         result.append(" ");
      }

      return result.toString();
   }

   public Vector toVector() {
      return listObject;
   }

   public void setOperation(String operation)
      throws IllegalArgumentException {

      int colonIndex = operation.indexOf(':');
      if (colonIndex == -1) {
         throw new IllegalArgumentException("invalid format, missing colon: " +
            operation);
      }
      // Only the first colon splits, so "add:a:b" adds "a:b". Commands are matched
      // case-sensitively, and the text after the colon in a clr command is ignored.
      String command = operation.substring(0, colonIndex);
      String data = operation.substring(colonIndex + 1);


      if (command.equals(ADD)) {
         if (listObject.contains(data)) {
            throw new IllegalArgumentException(DUPLICATE_EXCEPTION_TEXT);
         } else {
            listObject.addElement(data);
         }
         return;
      } else if (command.equals(REPLACE)) {
         newList(data);
         return;
      } else if (command.equals(CLEAR)) {
         listObject.removeAllElements();
         return;
      } else if (command.equals(REMOVE)) {
         if (!listObject.removeElement(data)) {
            throw new IllegalArgumentException("no such element: " + data);
         }
         return;
      }

      throw new IllegalArgumentException("invalid command: " + command);
   }


   public void newList(String list)
      throws IllegalArgumentException {
      // The old list is replaced before parsing, so a null string leaves the list empty, and a
      // duplicate token throws after the tokens before it were added.
      listObject = new Vector();
      if (list == null)
         return;

      StringTokenizer tok = new StringTokenizer(list);

      while (tok.hasMoreTokens()) {
         String temp = tok.nextToken();
         if (listObject.contains(temp)) {
            throw new IllegalArgumentException(DUPLICATE_EXCEPTION_TEXT);
         } else {
            listObject.addElement(temp);
         }
      }

   }


}
