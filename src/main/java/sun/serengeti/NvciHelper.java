/*
 * Gives typed read and write access to the shared Nvci key-value store. Every getter fetches the
 * raw value through getObject and returns it only when it has the requested runtime type,
 * otherwise null; getBooleanIfPresent returns Boolean.FALSE instead. The Domain overloads build
 * the key as the domain tag, a dot, then the attribute name, so one attribute under two domains
 * names two different entries. The primitive put overloads box the value before storing it.
 */
package sun.serengeti;

public class NvciHelper {
  
  /**
   * Returns null when no Nvci instance exists, so every typed getter yields null (or FALSE) until
   * the store is available.
   */
  private static Object getObject(String attr) {
    Nvci nvci = Nvci.getInstance();
    if (nvci == null)
      return null;
    else
      return nvci.get(attr);
  }

  /**
   * With a domain tag "sc" and attribute "ip" the key becomes "sc.ip".
   */
  private static Object getObject(Domain domain, String attr) {
    return getObject(domain.getTag() +"."+ attr);
  }

  /**
   * A value stored under attr with another type, such as a byte[], gives null here, the same as an
   * absent entry, so callers cannot tell the two apart.
   */
  public static String getString(String attr) {
    Object obj = getObject(attr);
    if (obj instanceof String)
      return (String) obj;
    else
      return null;
  }

  public static String getString(Domain domain, String attr) {
    Object obj = getObject(domain, attr);
    if (obj instanceof String)
      return (String) obj;
    else
      return null;
  }

  public static byte[] getByteArray(String attr) {
    Object obj = getObject(attr);
    if (obj instanceof byte[])
      return (byte[]) obj;
    else
      return null;
  }

  public static byte[] getByteArray(Domain domain, String attr) {
    Object obj = getObject(domain, attr);
    if (obj instanceof byte[])
      return (byte[]) obj;
    else
      return null;
  }

  public static int[] getIntArray(String attr) {
    Object obj = getObject(attr);
    if (obj instanceof int[])
      return (int[]) obj;
    else
      return null;
  }

  public static int[] getIntArray(Domain domain, String attr) {
    Object obj = getObject(domain, attr);
    if (obj instanceof int[])
      return (int[]) obj;
    else
      return null;
  }

  public static long[] getLongArray(String attr) {
    Object obj = getObject(attr);
    if (obj instanceof long[])
      return (long[]) obj;
    else
      return null;
  }

  public static long[] getLongArray(Domain domain, String attr) {
    Object obj = getObject(domain, attr);
    if (obj instanceof long[])
      return (long[]) obj;
    else
      return null;
  }

  public static Boolean getBoolean(String attr) {
    Object obj = getObject(attr);
    if (obj instanceof Boolean)
      return (Boolean) obj;
    else
      return null;
  }

  public static Boolean getBoolean(Domain domain, String attr) {
    Object obj = getObject(domain, attr);
    if (obj instanceof Boolean)
      return (Boolean) obj;
    else
      return null;
  }

  /**
   * Unlike getBoolean, a missing, mistyped or unavailable entry reads as false, so the result can
   * be tested without a null check.
   */
  public static Boolean getBooleanIfPresent(String attr) {
    Object obj = getObject(attr);
    if (obj instanceof Boolean)
      return (Boolean) obj;
    else
      return Boolean.FALSE;
  }

  public static String[] getStringArray(String attr) {
    Object obj = getObject(attr);
    if (obj instanceof String[])
      return (String[]) obj;
    else
      return null;
  }

  public static String[] getStringArray(Domain domain, String attr) {
    Object obj = getObject(domain, attr);
    if (obj instanceof String[])
      return (String[]) obj;
    else
      return null;
  }

  public static void putObject(String attr, Object value) throws IllegalArgumentException {
    Nvci.getInstance().put(attr, value);
  }

  /**
   * Uses the same tag-dot-attribute key as the Domain getters, so a value written here is read
   * back by getString(domain, attr) and its siblings.
   */
  public static void putObject(Domain domain, String attr, Object value)  throws IllegalArgumentException{
    putObject(domain.getTag() +"."+ attr, value);
  }

  /**
   * Boxed to Boolean, so getBoolean and getBooleanIfPresent can read it back.
   */
  public static void putObject(String attr, boolean value)  throws IllegalArgumentException{
    putObject(attr, new Boolean(value));
  }

  public static void putObject(Domain domain, String attr, boolean value) throws IllegalArgumentException {
    putObject(domain, attr, new Boolean(value));
  }


  /**
   * Stored as an Integer, a type none of the typed getters in this class matches, so getString or
   * getIntArray on this key return null.
   */
  public static void putObject(String attr, int value) throws IllegalArgumentException{
    putObject(attr, new Integer(value));
  }

  public static void putObject(Domain domain, String attr, int value)  throws IllegalArgumentException{
    putObject(domain, attr, new Integer(value));
  }

}
