package sun.serengeti;

/**
 * Objects that supply their own replacement text through replaceThis().
 */
public interface FieldReplacable {
   /** returns the text to replace this object */
   String replaceThis();
}
