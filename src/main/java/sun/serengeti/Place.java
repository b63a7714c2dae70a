package sun.serengeti;

import java.io.Serializable;

import sun.serengeti.seprom.SepromOps;

/**
 * Place is an interface to capture place-like attributes.
 *
 * The interface captures: system controllers, system fans, 
 * power supplies, system boards, port numbers, max, etc.
 */
public interface Place extends Serializable {

    /**
     * Provide a toString() method for every class 
     * carrying this interface.
     */
    String toString();

    /**
     * Equality method for every class 
     * carrying this interface.
     */
    boolean equals(Place p);
    
    /**
     * Placed here, each getter is a per-place attribute used by PlaceHelper for lookups and
     * filtering.
     */
    String getLabel();
    int getI2cBus();
    int getFruClass();
    int getSlot();
    boolean hasSepromPower();
    boolean isPresent();
    Hpu getHpu();
    SepromOps getFru();
    
    /**
     * Permits come in pairs: each get must be matched by the corresponding drop.
     */
    void getWritePermit() throws java.lang.InterruptedException;
    void dropWritePermit();
    void getReadPermit() throws java.lang.InterruptedException;
    void dropReadPermit();
}
