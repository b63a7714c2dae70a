package sun.serengeti;

/*
 * classes implementing this interface may be sorted via 
 * the method SortedVector.addInSortedOrderUniquely()
 * which will call its object's compare() method.
 */

public interface Sortable
{
	/* < 0 if this object is less than obj
	 * = 0 if this object is equal to obj.
	 * > 0 if this object is greater than obj. */
	int compare(Object obj);
}
