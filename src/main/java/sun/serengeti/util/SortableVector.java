package sun.serengeti.util;

import java.util.Vector;

import sun.serengeti.Sortable;

public class SortableVector extends Vector {
    /**
     * Constructs an empty vector with the specified initial capacity and with
     * its capacity increment equal to zero.
     *
     * @param   initialCapacity   the initial capacity of the vector.
     */
    public SortableVector(int initialCapacity) {
        super(initialCapacity);
    }
    
    /**
     * Constructs an empty vector so that its internal data array
     * has size <tt>10</tt> and its standard capacity increment is
     * zero. This constructor calls the <tt>Vector(int)</tt>
     * constructor with arguments <tt>10</tt> and <tt>0</tt>
     * (respectively).
     */
    public SortableVector() {
        super();
    }
    
    /**
     * Sorts the elements the vector based on their 'natural'
     * ordering.
     */
    //implements the QuickSort algorithm
    final public synchronized void sort() {
        // Fewer than two elements are already sorted, and this keeps hi from becoming -1.
        if (elementCount < 2) return;
        quicksort(0, elementCount - 1);
    }
    
    private void quicksort(int lo, int hi) {
        if (lo >= hi)
            return;
        
        // The last element is the pivot; elements that are not Sortable throw ClassCastException.
        Sortable pivot = (Sortable)elementData[hi];
        int i=lo, j=hi-1;
        
        // Elements equal to the pivot may end up on either side.
        while (i <= j) {
            while(i<= j && ((Sortable)elementData[i]).compare(pivot) <= 0) ++i;
            while(j>= i && ((Sortable)elementData[j]).compare(pivot) >= 0) --j;
            if(i<j) swap(i,j);
        }
        // When the loop ends, i is the first index not <= pivot (or hi itself), so this places the
        // pivot in its final slot.
        swap(i,hi);
        quicksort(lo,i-1);
        quicksort(i+1,hi);
    }
    
    //swaps the element at index1 with the element at index2 in the vector
    private void swap(int i, int j){
        Object temp = elementData[i];
        elementData[i] = elementData[j];
        elementData[j] = temp;
    }

}
