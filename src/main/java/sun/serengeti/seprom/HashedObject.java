/*
 * Holds one handle-table entry: the registered object and its parent.
 */
package sun.serengeti.seprom;

public class HashedObject
{
    public HandleOps userObj;
    public HandleOps parent;

    HashedObject(HandleOps userObj, HandleOps parent)
    {
        this.userObj = userObj;
        this.parent = parent;
    }
}
