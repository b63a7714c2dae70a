/*
 * Describes a record by its handle and the tag taken from that record when the descriptor is
 * built.
 */
package sun.serengeti.seprom;

import sun.serengeti.seprom.records.SepromRecord;

public class PacketDescr extends Descr
{
    public final long tag;

    static final long serialVersionUID = -7404356092464876977L;


    public PacketDescr(SepromRecord packet, Integer handle)
    {
        super(handle);
        this.tag = packet.tag();
    }
}
