/*
 * Converts one board's environmental readings from EnvironmentalDB into an array, and returns null
 * when the database returns no data.
 */
package sun.serengeti.api;

import java.util.Vector;

import sun.serengeti.Hpu;
import sun.serengeti.environ.DataPoint;
import sun.serengeti.environ.EnvironmentalDB;

/** Get environmentals for one board */
class GetBoardEnvironmentals {
    static DataPoint[] invoke( Hpu hpu ) {
        Vector v = EnvironmentalDB.outputHpu( hpu );
        if (v == null)
            return null;
        else
            return (DataPoint[]) v.toArray(new DataPoint[0]);
    }
}
