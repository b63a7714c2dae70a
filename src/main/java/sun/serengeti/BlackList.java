/*
 * Keeps named lists of strings in NvciHelper storage, per Domain when dkey is given and global
 * when it is null, and lets callers add to, remove from or search a list. putElements reads the
 * saved array for the key, builds a new one with addTo or removeFrom, and stores it back under the
 * same key. exist reports whether any given string is already saved. When the counting in
 * removeFrom or addTo finds nothing left to keep, they return a one-element array holding a single
 * space.
 */
package sun.serengeti;

public class BlackList {
     public static void putElements(String[] elements, String key, boolean isRemove, Domain dkey)
     {
          // Null elements or key leave storage untouched.
          if(elements == null || key == null) {
              return;
          }

          String[] saved =null;

          if (dkey != null) {
              saved = NvciHelper.getStringArray(dkey, key);
          } else {
              saved = NvciHelper.getStringArray(key);
          }

          String[] result = null;

          if (isRemove) {
              result = removeFrom(elements, saved);
          } else {
              result = addTo(elements, saved);
          }

          if (dkey != null) {
              NvciHelper.putObject(dkey, key, result);
          } else {
              NvciHelper.putObject(key, result);
          }

   }

   public static boolean exist(String[] elements, String key, Domain dkey)
   {
          if(elements == null || key == null) {
               return false;
          }
 
          String[] saved = null;
 
          if (dkey != null) {
              saved = NvciHelper.getStringArray(dkey, key);
          } else {
              saved = NvciHelper.getStringArray(key);
          }

          if (saved == null) {
              return false;
          }

          for  (int i = 0; i < elements.length; i++) {
              for (int k = 0; k < saved.length; k++) {
                   // Null saved entries are skipped; a null in elements never matches, since
                   // equals(null) is false.
                   if(saved[k] != null) {
                       if (saved[k].equals(elements[i])) {
                           return true;
                       }
                   }
              }
          }

          return false;
   }



   private static String[] removeFrom(String[] elements, String[] saved)
   {
           String[] empty = {" "};

           if (saved == null) {
              return empty;
           }

           if (elements == null) {
              return saved;
           }

           // The saved array is cloned so that removals null out entries of the copy.
           String[] temp = saved.clone();

           for(int i = 0; i < elements.length; i++) {
               for ( int k = 0; k < temp.length; k++) {
                    if (temp[k] != null) {
                         if (temp[k].equals(elements[i])) {
                             temp[k] = null;
                         }
                    }
               }
           }

           int counter = 0;

           for ( int i = 0; i < temp.length; i++) {
                // Removed, null and blank entries are all counted and dropped; saved {"a","b"," "}
                // minus {"b"} leaves {"a"}.
                if ((temp[i] == null) || (temp[i].trim().length() == 0)) {
                     counter++;
                }
           }

           if (temp.length  == counter) {
               return empty;
           }

           String[] kept = new String[temp.length - counter];

           int k = 0;

           for ( int i = 0; i < temp.length; i++) {
                if ((temp[i] != null) && (temp[i].trim().length() > 0)) {
                     kept[k] = temp[i];
                     k++;
                }
           }

           return kept;
   }


   private static String[] addTo(String[] elements, String[] saved)
   {
           String[] empty = {" "};

           if (elements == null && saved == null) {
              return empty;
           }

           if (elements == null) {
              return saved;
           }

           // With no saved list, elements is stored as given, blanks and duplicates included.
           if (saved == null) {
              return elements;
           }

           /*
            * Count the entries that are blank or already saved,
            * to size the merged array.
           */

           int counter = 0;

           // Elements already saved are nulled in the caller's array, so that array is changed;
           // counter also counts null and blank elements.
           for ( int j = 0; j < elements.length; j++) {
                 if ((elements[j] != null)  && elements[j].trim().length() != 0) {
                      for ( int k = 0; k < saved.length; k++) {
                           if(saved[k] != null && (saved[k].equals(elements[j]))) {
                                  elements[j] = null;
                                  counter++;
                                  break;
                            }
                       }
                 } else {
                        counter++;
                 }
           }

           // Blank saved entries, such as an earlier single-space placeholder, are counted and
           // left out of the merge.
           for ( int i = 0; i < saved.length; i++) {
                 if ((saved[i] == null) || (saved[i].trim().length() == 0))
                      counter++;
           }

           // Duplicates inside elements are kept: saved {" "} plus {"x","x"} gives counter 1 and
           // size 2, producing {"x","x"}.
           if (elements.length + saved.length - counter == 0) {
                return empty;
           }

           String[] adjusted =
           new String[elements.length + saved.length - counter];

           int k = 0;

           // Saved entries come first, then the new ones, each in its original order.
           for (int i = 0; i < saved.length; i++) {
                 if (saved[i] != null &&  saved[i].trim().length() > 0) {
                      adjusted[k] = saved[i];
                      k++;
                 }
           }

           for (int j = 0; j < elements.length; j++) {
                 if (elements[j] != null  && elements[j].trim().length() > 0) {
                      adjusted[k] = elements[j];
                      k++;
                 }
           }

           return adjusted;
   }
}
