/*
 * Formats a single number or string into a printf-like pattern, and prints a MAC address as
 * colon-separated octets. The pattern is copied character by character, and each '%' specifier is
 * replaced by the formatted value. printChar, printShort and printInt widen their argument to long
 * and defer to printLong. A '.' right after '%' makes the finished text get a ',' before every
 * third character, counted from the end.
 */
package sun.serengeti;

public class SpFmtPrint {
        
    /**
     * A char widens without sign, while short and int keep their sign, so a negative value prints
     * with a leading '-' in any base.
     */
    public static  String printChar(String str, char x){
        return printLong(str, (long)x);
	}
    public static  String printShort(String str, short x){
        return printLong(str, (long)x);
	}
    public static  String printInt(String str, int x){        
        return printLong(str, (long)x);
	}
    public static  String printLong(String str, long x){
        int width = 0;
        int base = 10;
        int padder = ' ';
		int spacer = 0;
		String output = "";
		boolean ljust = false;
		boolean isupper = false;
		StringBuffer buffer = new StringBuffer();
		
		int i = 0;
		while( i < str.length() ) {
			char currentchar = str.charAt(i);
						
			if (currentchar != '%') {
				buffer.append( currentchar );
				i++;
				continue;
			}
			// A doubled "%%" emits one literal '%' and consumes both characters.
			i++;
			if( i < str.length() && str.charAt(i) == '%') {
				buffer.append(currentchar);
				i++;
				continue;				
			}
			// The '.' only sets a flag; the grouping is applied to the whole output after the
			// loop, so literal text in the pattern is grouped as well.
			if( str.charAt(i)=='.' ) {
				i++;
				spacer++;
			}
				
			
			currentchar = str.charAt( i );
			if( currentchar=='-') {
				i++;
				ljust = true;
			}
			  
			// For "%08x" with 255, padder becomes '0', width becomes 8, base becomes 16 and "ff"
			// is padded to "000000ff".
			if( i < str.length() && str.charAt( i ) == '0' ) {
				padder = '0';
				i++;
			}
			
			// Each digit is folded into width by subtracting the code of '0'; the loop stops on
			// the first non-digit, which is then the conversion letter.
			for( int j = i ; j < str.length(); j++) {
				currentchar = str.charAt( j );
				if (!Character.isDigit( currentchar )) {
						break;
				}
				width = (width * 10) + (int)currentchar - 0x30;
				i++;
			}
			
			if( i < str.length() ) {       
                switch( currentchar ) {
                		        
                    case 'x':
                        base = 16;
                        break;
                    case 'd':
                        base = 10;
                        break;
                    case 'o':
                        base = 8;
                        break;
                    case 'b':
                        base = 2;
                        break;
                    case 'X':
                        base = 16;
                        isupper = true;
                        break;

                        
		        }
		        i++;
		    }
		    
		    String tmpstr = Long.toString(x, base);
		    			
			// Padding is only added when the text is shorter than the width, and never truncates,
			// so "%-5d" with 42 gives "42" followed by three spaces.
			if( width != 0 && width > tmpstr.length() ) {
				int diff = width - tmpstr.length();
				while(diff-- > 0) {
					if( ljust == true )
						tmpstr = tmpstr + " ";
					else
						tmpstr = ((char)padder) + tmpstr;
				}			
			}
				
		    // Uppercasing runs after padding, which affects only the hex letters, since the pad
		    // characters are spaces or '0'.
		    if( isupper == true )
		        tmpstr = tmpstr.toUpperCase();
		        
			buffer.append( tmpstr );
		}
		
		// Insert a ',' after every three characters, counted from the end.
		if (spacer != 0) {
			String tmp = buffer.toString();

			int end = tmp.length()-1;
			char currentchar;
			int len = 0;

			// Characters are prepended from the end, and before each one whose count from the end
			// is a nonzero multiple of three, a ',' is prepended: "1234567" becomes "1,234,567".
			while(end >= 0) {
				currentchar = tmp.charAt(end);
							
				if( len != 0 && len% 3 == 0 )
					output = ',' + output;
					
				output = currentchar + output;
				len++;
				end--;
			}
			return output;		
		}

        return buffer.toString(); 		     

	}

    public static String printString(String str, String x){
        int width = 0;
        int base = 10;
        int padder = ' ';
		int spacer = 0;
		String output = "";
		boolean ljust = false;
		boolean isupper = false;
		StringBuffer buffer = new StringBuffer();
		
		int i = 0;
		while( i < str.length() ) {
			char currentchar = str.charAt(i);

			if (currentchar != '%') {
				buffer.append( currentchar );
				i++;
				continue;
			}
						
			i++;
			if( i < str.length() && str.charAt(i) == '%') {
				buffer.append(currentchar);				
				i++;
				continue;
			}
			if( str.charAt(i)=='.' ) {
				i++;
				spacer++;
			}
				
			
			currentchar = str.charAt( i );
			if( currentchar=='-') {
				i++;
				ljust = true;
			}
			  
			if( i < str.length() && str.charAt( i ) == '0' ) {
				padder = '0';
				i++;
			}
			
			for( int j = i ; j < str.length(); j++) {
				currentchar = str.charAt( j );
				if (!Character.isDigit( currentchar ))
						break;
				width = (width * 10) + (int)currentchar - 0x30;
				i++;
			}
								    
		    // The string is inserted as it is, and only width, '-' and '0' affect it.
		    String tmpstr = x;
		    			
			if( width != 0 && width > tmpstr.length() ) {
				int diff = width - tmpstr.length();
				while(diff-- > 0) {
					if( ljust == true )
						tmpstr = tmpstr + " ";
					else
						tmpstr = ((char)padder) + tmpstr;
				}			
			}
				
		    if( isupper == true )
		        tmpstr = tmpstr.toUpperCase();
		        
			buffer.append( tmpstr );
			i++;     
		}

		// Insert a ',' after every three characters, counted from the end.
		if (spacer != 0) {
			String tmp = buffer.toString();

			int end = tmp.length()-1;
			char currentchar;
			int len = 0;

			while(end >= 0) {
				currentchar = tmp.charAt(end);
							
				if( len != 0 && len% 3 == 0 )
					output = ',' + output;
					
				output = currentchar + output;
				len++;
				end--;
			}
			return output;		
		}

        return buffer.toString(); 		     

	}

   /*
     * Method to print MacAddres in the Following Format ("XX:XX:XX:XX:XX:XX").
     * There is no Format String specified here.
     */  
    public static String printMacAddr(long macAddress) {
		
		int octet;
		String octetString = null;
        String macString = null;

		// The loop runs at least six times, so short addresses get leading "00" octets, and it
		// keeps going while bits remain; the unsigned shift ends it after at most eight.
		for (octet = 0; (macAddress !=0) || (octet < 6) ; octet++) {
            /* Adding 2 padding to Addresses less than 0x10 */
			octetString = Format.padx(2, (int) (macAddress & 0xFF));
			macAddress = macAddress >>> 8;
			// Each new octet comes from the next higher byte and is put in front, so
			// 0x010203040506 prints as "01:02:03:04:05:06".
			if(macString == null)
                macString =  octetString;
            else
                macString = octetString + ":" + macString;
        }

		return macString;
	}

}
