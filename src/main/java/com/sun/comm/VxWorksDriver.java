package com.sun.comm;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.comm.CommDriver;
import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;

/**
 * Registers every port name the native registry reports, but getCommPort opens only serial ports.
 */
public class VxWorksDriver implements CommDriver {

  /**
   * Initialize the driver.  We use this method to register our
   * com ports with the CommPortIdentifier class.
   */
  public void initialize() {
    Vector names;

    /*
     * The ports are registered with this object as their CommDriver.
     */

    names = new Vector();

    // The native call fills the vector with port names. An empty result registers no serial ports.
    readRegistrySerial(names);

    for (Enumeration selector = names.elements() ;
        selector.hasMoreElements() ; ) {
        CommPortIdentifier.addPortName( (String)selector.nextElement(),          
            CommPortIdentifier.PORT_SERIAL, this );
    }

    // A fresh vector keeps the serial names from being registered a second time as parallel ports.
    names = new Vector();

    readRegistryParallel(names);
        
    for (Enumeration selector = names.elements() ;
        selector.hasMoreElements() ; ) {
        CommPortIdentifier.addPortName( (String)selector.nextElement(),
                     CommPortIdentifier.PORT_PARALLEL, this ); 
    }
  }

  /*
   * Get a CommPort object corresponding to the name.
   * Only serial ports are opened; any other type yields null.
   * @param name The name of an I/O address or other identifier that
   * this driver should open.
   * @param type The general type CommPortIdentifier.PORT_SERIAL or PORT_PARALLEL.
   */
  public CommPort getCommPort(String name, int type) {
    CommPort commPort = null;
 
    try {
      switch (type) {
       case CommPortIdentifier.PORT_SERIAL:
	  commPort = new VxWorksSerial(name) ;
	  break ;
      default:
        break;
      }

    } catch (IOException e) {
      // An open failure, such as an unknown or busy name, is reported to the caller as null rather
      // than as an exception.
      commPort = null;
    }

    return commPort ;
    
  }

  private static native void readRegistrySerial(Vector v);
  private static native void readRegistryParallel(Vector v);
}
