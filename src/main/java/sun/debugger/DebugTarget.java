/*
 * Debuggable target that is also its own address space, adding threads and a symbol table.
 * setSymbols keeps the same Symbol objects in two orders: by name for exact lookups, and by
 * address for finding the symbol that covers an address. Lookups made before setSymbols throw
 * SymbolNotFound.
 */
package sun.debugger;

import java.util.Enumeration;

public abstract class DebugTarget extends AddressSpace {
    public abstract DebugThread getThread(String name);
    public abstract Enumeration threadList();
    
    private Symbol[] byName;
    private Symbol[] byAddress;

    protected void setSymbols(Symbol[] symbols) {
	byName = symbols;
	// The caller's array becomes byName and is sorted in place; byAddress gets its own array so
	// the second sort does not reorder the first.
	byAddress = symbols.clone();

	// do shellsort
	for (int gap = byName.length / 2; gap > 0; gap /= 2) {
	    for (int i = gap; i < byName.length; i++) {
		// Gap-spaced insertion sort that swaps backward until the pair is in order; gaps halve, so
		// 10 symbols use gaps 5, 2, 1.
		for (int j = i - gap; j >= 0; j -= gap) {
		    if (byName[j].name.compareTo(byName[j + gap].name) > 0) {
			Symbol t = byName[j];
			byName[j] = byName[j + gap];
			byName[j + gap] = t;
		    } else {
			break;
		    }
		}
	    }
	}
	for (int gap = byAddress.length / 2; gap > 0; gap /= 2) {
	    for (int i = gap; i < byAddress.length; i++) {
		for (int j = i - gap; j >= 0; j -= gap) {
		    if (byAddress[j].address > byAddress[j + gap].address) {
			Symbol t = byAddress[j];
			byAddress[j] = byAddress[j + gap];
			byAddress[j + gap] = t;
		    } else {
			break;
		    }
		}
	    }
	}
    }

    public Symbol getSymbolByAddress(long address)
      throws TargetException
    {
	if (byAddress == null) {
	    throw new SymbolNotFound("no symbol table");
	}

	// do binary search for address
	int min = 0;
	int max = byAddress.length;
	// Upper-bound search: min ends at the first symbol starting above address, e.g. starts 100,
	// 200, 200, 300 with address 250 give min 3.
	while (min < max) {
	    int mid = (min + max) / 2;
	    long ma = byAddress[mid].address;
	    if (address < ma) {
		max = mid;
	    } else {
		min = mid + 1;
	    }
	}

	Symbol zeroSize = null;
	// Checks each symbol sharing the start of byAddress[min - 1]. It returns one whose extent
	// covers address, else falls back to one of unknown size. When min is 0 nothing is checked.
	for (int j = min - 1; j >= 0; j--) {
	    if (byAddress[j].address != byAddress[min - 1].address) {
		break;
	    }
	    if (byAddress[j].extent == 0) {
		zeroSize = byAddress[j];
	    } else if (address >= byAddress[j].address
	      && address < byAddress[j].address + byAddress[j].extent) {
		return byAddress[j];
	    }
	}
	if (zeroSize != null) {
	    return zeroSize;
	} else {
	    throw new SymbolNotFound(address);
	}
    }

    public Symbol getSymbolByName(String name)
      throws TargetException
    {
	if (byName == null) {
	    throw new SymbolNotFound("no symbol table");
	}

	// do binary search for name
	int min = 0;
	int max = byName.length;
	while (min < max) {
	    int mid = (min + max) / 2;
	    int c = name.compareTo(byName[mid].name);
	    if (c < 0) {
		max = mid;
	    } else if (c > 0) {
		min = mid + 1;
	    } else {
		return byName[mid];
	    }
	}

	throw new SymbolNotFound(name);
    }

    public Symbol indexSymbolByName(int i) {
	if (i >= 0 && i < byName.length) {
	    return byName[i];
	} else {
	    return null;
	}
    }

    public Symbol indexSymbolByAddress(int i) {
	if (i >= 0 && i < byAddress.length) {
	    return byAddress[i];
	} else {
	    return null;
	}
    }
}
