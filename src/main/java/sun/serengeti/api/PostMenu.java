package sun.serengeti.api;

import java.io.Serializable;

/**
 * Class that describes a list of menu options for POST results.
 *
 */
public class PostMenu implements Serializable {

    /** Construct an empty menu */
    public PostMenu () {
    }

}
