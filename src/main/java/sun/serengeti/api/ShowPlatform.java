package sun.serengeti.api;

import java.util.List;
import java.util.Vector;

import sun.serengeti.Domain;
import sun.serengeti.tree.TreeHelper;

/**
 * This is used to service the 'showplatform' command.
 */
public class ShowPlatform
{
    /**
     * Returns one entry per non-null domain found in the tree; the list is empty if there are
     * none.
     */
    public static List invoke()
    {
        Vector domainData = new Vector();

        // go through the tree and get the domain data of each domain
        Object domains[] = TreeHelper.getTypeArray ( "Domain" );

        for ( int i = 0; i < domains.length; i++ )
        {
            Domain domain = (Domain)domains[i];
            if ( domain != null )
                domainData.addElement ( domain.getDomainData() );
        }
        return domainData;
    }


    /**
     * Returns a list of at most one element; an unknown name yields an empty list rather than
     * null.
     */
    public static List invoke ( String domainName )
    {
        Vector domainData = new Vector();

        Domain domain = Domain.getDomain(domainName);

        if ( domain != null )
            domainData.addElement(domain.getDomainData());

        return domainData;
    }


}
