package sun.serengeti;

/**
 * Similar to Format, but won't truncate on size.
 */
public class FormatNoTrunc {

    /* actual pad routine that figures out
       what type of padding is going to be done */
    public static String pad(int size, char pad, String data) {
	boolean padLeft = true;
	int len;


	if (size > 0) {
	    padLeft = true;
	}
	else if (size < 0) {
	    padLeft = false;
	    size = -size;
	}
	else { /* size == 0 */
	    return "";
	}

	len = data.length();
	StringBuffer sb = new StringBuffer(size);

	if (padLeft) { /* pad to the left of the data */

	    int j;
	    for(j=0; (j+len) < size; j++) {
		sb.append(pad);
	    }
	    /* did we run over? */
	    if (len > size) {
		/* yup, reduce the amount so that it fits */
		sb.append(data.substring(0, size));
	    }
	    else { /* nope no need to do any padding of the data */
		sb.append(data);
	    }
	}
	else { /* pad to the right of the data */
	    /* did we run over? */
	    if (len > size) {
		/* yup, reduce the amount so that it fits */
		sb.append(data.substring(len - size, len));
	    }
	    else { /* nope no need to do any padding of the data */
		sb.append(data);
	    }

	    int j;
	    for(j=0; (j+len) < size; j++) {
		sb.append(pad);
	    }
	}
	return sb.toString();
    }

    /**
     * Returns data unchanged when it is at least |size| long, so no truncation happens on this
     * path. For example, fill(3,' ',"12345") gives "12345". Calling pad directly can still
     * truncate.
     */
    public static String fill(int size, char pad, String data) {
	int len = size < 0 ? -size : size;
	return (len <= data.length()) ? data : pad(size, pad, data);
    }
    /* pad primatives -- these are the fundamental functions that all else is
       built on. */
    public static String pad(int size, int data) {
	return fill(size, ' ', Integer.toString(data));
    }

    public static String pad(int size, long data) {
	return fill(size, ' ', Long.toString(data));
    }

    /**
     * convenience functions for hex output, padded with '0's.
     */
    public static String padx(int data) {
	return fill(8, '0', Integer.toHexString(data)); // assumes 8 digits, 0 fill 
    }

    public static String padx(long data) {
	return fill(16, '0', Long.toHexString(data)); // assumes 16 digits, 0 fill 
    }

    public static String padx(int size, int data) {
        if (size > 0) {
            // Keeps only the low size hex digits, for size 1 to 8. For example, size 2 with 0x1ab
            // gives "ab".
            data = data & (0xffffffff >>> (8 - size)*4);
        }
	return fill(size, '0', Integer.toHexString(data));
    }

    public static String padx(int size, long data) {
        if (size > 0) {
	    data = data & (0xffffffffffffffffL >>> (16 - size)*4);
	}
	return fill(size, '0', Long.toHexString(data));
    }
  /* the string version is the generic version, the others are convenience
     functions */
    public static String pad(int size, String data) {
	return fill(size, ' ', data);
    }

  /**
    Centers value in a field of size characters; a value that does not fit
    is returned unchanged.
  */
    public static String center(int size, char pad, String value) {
    
      /* are we way too big? */
	if (value.length() >= size) {
	    return value;
	}
	
	int left = (value.length() + size)/2;
	StringBuffer sb = new StringBuffer();
	sb.append(pad(left, pad, value));
	sb.append(pad(size - left, pad, ""));
	
	return sb.toString();
    }
    
    public static String center(int size, String value) {
	return center(size, ' ', value);
    }
    
    public static String padf(int size, int data, int decimalPlaces) {
      int divisor = 1;
      
      /* figure out the divisor we need for the number  (i.e. 2 == 100) */
      if (decimalPlaces == 2) {
	  /* cheat it's that simple */
	  divisor = 100;
      } else {
	  /* have to do some serious math here */
	  for(int loop = 0; loop < decimalPlaces; loop++) {
	      divisor = divisor * 10;
	  }
      }
      /* now we build up the number */
      StringBuffer sb2 = new StringBuffer();
      /* First integer portion */
      String sign = "";
      // The sign is stripped first so the integer and fraction parts are non-negative. For
      // example, -1234 at 2 places gives "-12.34" and -5 gives "-0.05".
      if (data < 0) {
	  data = - data;
	  sign = "-";
      }
      sb2.append(sign);
      sb2.append(Integer.toString(data/divisor));
      /* append the decimal portion */
      sb2.append(".");
      /* append our fractional number */
      sb2.append(fill(decimalPlaces, '0', Integer.toString(data % divisor)));
      return fill(size, ' ', sb2.toString());
    }

    public static String padf(int data, int decimalPlaces) {
      // Size 0 never pads, so the number is returned at its natural width.
      return padf(0, data, decimalPlaces);
    }
}
