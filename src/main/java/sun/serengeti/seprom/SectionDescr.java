/*
 * Copies a section's header base, maximum length, protection flag and header version into final
 * fields under the given handle, so later section changes don't show.
 */
package sun.serengeti.seprom;

public class SectionDescr extends Descr
{
    public final int secnOffset;
    public final int secnLength;
    public final boolean secnProtected;
    public final int secnVersion;

    static final long serialVersionUID = -735024697225498141L;


    public SectionDescr(SepromSection section, Integer handle)
    {
        super(handle);
        this.secnOffset = section.getHeaderBase();
        this.secnLength = section.getMaxLength();
        this.secnProtected = section.getProtect();
        this.secnVersion = section.headerVersion;
    }
}
