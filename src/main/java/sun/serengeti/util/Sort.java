package sun.serengeti.util;

import sun.serengeti.StdIO;

/**
 * Sort strings with quicksort algorithm.
 */

public class Sort {

    /**
     * Sort the specified String Array
     * @param arrayToSort String array to be sorted.
     */
    public static void Qsort(String[] arrayToSort) {
	// An empty array gives right = -1 and returns at once; a null array throws
	// NullPointerException.
	QsortHelper(arrayToSort, 0, arrayToSort.length - 1);
    }

    /**
     * Sort the specified int Array
     * @param arrayToSort int array to be sorted.
     */
    public static void Qsort(int[] arrayToSort) {
	QsortHelper(arrayToSort, 0, arrayToSort.length - 1);
    }

    /*
     * Private helper methods.
     */

    private static void QsortHelper(String[] arrayToSort, int left, int right) {
	int i, last;

	if (left >= right) return;
	// Assumes arrayToSort is not null!
	String pivot = arrayToSort[left];
	last = right;
	// Elements greater than the pivot are swapped to the tail, leaving [left, last] <= pivot. For
	// example {3,5,1}: 5 swaps with 1, last becomes 1, and the pivot then swaps to give {1,3,5}.
	for(i = left; i <= last ;) {
	    // compareTo is case-sensitive, and a null element throws NullPointerException.
	    if(arrayToSort[i].compareTo(pivot) > 0) {
		String temp = arrayToSort[last];
		arrayToSort[last--] = arrayToSort[i];
		arrayToSort[i] = temp;
	    } else {
		i++;
	    }
	}
	if (last < 0) last = 0;
	// The pivot moves into slot last, its final position.
	arrayToSort[left] = arrayToSort[last];
	arrayToSort[last] = pivot;

	// the pivot at index last is already in its final place
	QsortHelper(arrayToSort, left, last-1);
	QsortHelper(arrayToSort, last+1, right);
    }

    private static void QsortHelper(int[] arrayToSort, int left, int right) {
	int i, last;

	if (left >= right) return;

	int pivot = arrayToSort[left];
	last = right;
	for(i = left; i <= last ;) {
	    if(arrayToSort[i] > pivot) {
		int temp = arrayToSort[last];
		arrayToSort[last--] = arrayToSort[i];
		arrayToSort[i] = temp;
	    } else {
		i++;
	    }
	}
	if (last < 0) last = 0;
	arrayToSort[left] = arrayToSort[last];
	arrayToSort[last] = pivot;

	// the pivot at index last is already in its final place
	QsortHelper(arrayToSort, left, last-1);
	QsortHelper(arrayToSort, last+1, right);
    }

    /**
     * Main method used for test purposes.
     */
    public static void main(String[] argv) {
	Qsort(argv);
	for(int i = 0; i < argv.length; i++) {
	    StdIO.println(argv[i]);
	}
    }

}
