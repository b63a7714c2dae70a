package sun.serengeti.api;

import java.io.Serializable;

/**
 * Class that describes a post result.
 *
 */
public class PostResult implements Serializable {

  /** Construct an empty result */
  public PostResult () {
  }

}
