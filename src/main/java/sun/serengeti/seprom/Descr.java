// Descriptor of a FRU object (device, section, segment or packet) sent to remote FRU-ID
// clients; names the object by its handle.
package sun.serengeti.seprom;

import java.io.Serializable;

/**
 * Serializable because descriptors cross RMI to and from FRU-ID clients.
 */
public class Descr implements Serializable
{
    public final Integer handle;

    public Descr(Integer handle)
    {
        this.handle = handle;
    }
}
