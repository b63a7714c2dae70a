package sun.serengeti;

/**
   LockStep handles the lockstepped domains functionality.
*/


/** Utilities to manipulate the lockstep attribute
 */
public class LockStep 
{
  private static String KEY = "lockstep-enabled";

  public static final int LOCKSTEP_01 = 0;
  public static final int LOCKSTEP_23 = 1;

  /**
   * Returns true only when the pod's lockstep-enabled list holds id. An absent property counts as
   * not enabled, and nothing is created here.
   */
  public static boolean isEnabled(int id, String pod) {
    String[] strList = null;
    int[] list = null;

    int[] list2 = NvciHelper.getIntArray(pod + "." + KEY);
    if ( list2 != null ){
      list = new int[list2.length + 1];
      for( int i = 0; i < list2.length; i++ ) {
        list[i] = list2[i];
        if ( list2[i] == id )
            return true;
      }
    } 
    //should we check if the propery exists and if not
    //then create it?
    return false;
  }

  /**
   * Any mode other than "off" adds the id when a list exists. A new list is only created when mode
   * is exactly "on", and that check is case sensitive, unlike the "off" check.
   */
  public static void setMode(int id, String pod, String mode) {
    String[] strList = null;
    int[] list = null;
    Nvci nvci = Nvci.getInstance();
    pod += ".";    

    int[] list2 = NvciHelper.getIntArray(pod + KEY);
    if ( list2 != null ){
      StdIO.println("Found boardlist in NVCI, length " + list2.length);
      if ( mode.toLowerCase().equals("off")){
        //Remove this ID from boardlist
        
        int index = 0;
        list = new int[list2.length];

        int i;
        for (i = 0; i < list2.length; i++){
          if ( list2[i] != id ) { //if not our int -> add to new list
            list[index++] = list2[i];
          }
        }

        // The index is smaller than i only when id was found. If id was not in the list, nothing
        // is written back to nvci.
        if (index != i) { //if number of entries in new list is not equal      
                          //to entries in old list
          if ( index == 0 ) {
            //The resulting list is empty
            nvci.remove(pod+KEY);
            return;
          }
          int[] tmplist = new int[index];
          System.arraycopy(list,0,tmplist,0,index);
          nvci.put(pod + KEY, tmplist);
        }      
      } else {
        //it was not null, meaning there was a list
        //Add the ID to the boardlist if it doesn't already exist.
        list = new int[list2.length+1];
      
        int i = 0;
        // A duplicate id returns before put, so the stored list keeps each id at most once.
        for (i=0; i < list2.length; i++){
          list[i] = list2[i];
          if ( list2[i] == id ) {
            return; //it was found, return
          }
        }
        list[i] = id; //not found, add at the end
        nvci.put(pod + KEY, list);
      }
    } else {
      //It was not found in nvci, if it should be on, create a new list
      if( mode.equals("on")){
        StdIO.println("No boardlist found in NVCI, creating new list");
        list = new int[1];
        list[0] = id;
        nvci.put(pod + KEY, list);
      }

    }
  }
  

}
