package sun.serengeti;

public final class WciField
{
   public final String name;  //name of the field


   public final int startIndex;          //start index of the field. 

   public final int endIndex;          //end index of the field

   public final int length;      //length of the field

   public long mask;            //mask value used for this Field; from the Start and end index;

   public long value;           //value of this Field;

   public WciField(String fieldname, int start, int end)
       {
        name = fieldname;
        startIndex = start;
        endIndex = end;
        // Bits start..end inclusive; for example start 4 and end 7 give length 4 and mask 0xF0.
        length = end - start + 1;
        /** create the mask now - use the number of bits to specify mask */
        mask = 0;
        // A length of 64 or more wraps the mask; a negative length leaves the mask at 0.
        for (int i = 0; i < length; i++)
        {
           mask = (mask << 1) + 1;
        }
        mask = (mask << startIndex );

       }

       public WciField(String fieldname, int start, int end, long val )
       { // use the Constructor above to initialize the parameters
           this(fieldname, start, end);
           value = val;
       }

       public void setField(long val)
       {
           // The extracted value is stored as this field's value.
           value = extractField(val);
       }

       public long getField()
       {
         return (value);
       }
       
       public long extractField(long val)
       {
         // Unsigned shift so a field reaching bit 63 is not sign-extended.
         return( (val & mask) >>> startIndex);
       }
       
}
