package sun.serengeti;

/*
 * Interfaces -
 *
 * Classes notified of board arrivals or departures should
 * implement this interface.
 */

public interface BoardArrivalDeparture
{
    /**
     * Called when the board brd is added.
     */
    public void arrived(L1Hpu brd);
    /**
     * Called when the board brd leaves.
     */
    public void departed(L1Hpu brd);
}
