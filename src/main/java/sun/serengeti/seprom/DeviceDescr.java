// Descriptor of a device node in the FRU tree: handle, short name, class, slot, whether it has
// children, and label.
package sun.serengeti.seprom;

public class DeviceDescr extends Descr
{
    public final String name;
    public final int devClass;
    public final int slot;
    /**
     * An int, not a boolean. Callers test it as the server fills it in.
     */
    public final int hasChildren;
    public final String label;

    /**
     * All fields are final, so a changed device needs a new descriptor.
     */
    public DeviceDescr(Integer handle, String name, int devClass, int slot,
                       int hasChildren, String label)
    {
        super(handle);
        this.name = name;
        this.devClass = devClass;
        this.slot = slot;
        this.hasChildren = hasChildren;
        this.label = label;
    }
}
