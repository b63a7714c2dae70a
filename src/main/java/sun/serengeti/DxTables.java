/*
 * Names each bit of the Dx registers read back for the Bulk Post Failure Bitmap so that a set bit
 * can be reported as a named signal. dxDecode holds one row per register, D0 through D14, so a
 * register number is its row index and a bit number is the element index within that row. Each
 * DecodeElement pairs one of the signal-name constants below with an index string, or with null
 * for the single-bit signals (parity and arPausedOut). Rows are not all the same length: D0–D3
 * have 9 entries, D4–D7 and D9–D12 have 16, D8 has 10, D13 has 12 and D14 has 5.
 */
package sun.serengeti;

// Lookup tables used for decoding the values read back from the Dx
// registers.  The Bulk Post Failure Bitmap is implemented by an array
// of arrays, where each one-dimensional array represents one Dx
// register, and each element names the signal behind one bit of it.

public class DxTables {

    /**
     * Ten values, each a single power of two covering bits 4 through 13. They are not in ascending
     * order (8192 sits fourth), so reordering or sorting the array changes the value returned for
     * a given index.
     */
    static int[] loopBackPortArray =
        {64, 128, 256, 8192, 16, 32, 512, 1024, 2048, 4096};

    // Used to create the key and translate from the Bulk Post Failure
    // Bitmap.
    final static String globalOrOutA = "Global_Oring_Out_A";
    /**
     * Names the 9 entries of row D1, indexes "0" to "8", the same layout D0 uses for globalOrOutA.
     */
    final static String globalOrOutB = "Global_Oring_Out_B";
    /**
     * Names the 9 entries of row D2, indexes "0" to "8".
     */
    final static String globalOrInA = "Global_Oring_In_A";
    /**
     * Names the 9 entries of row D3, indexes "0" to "8".
     */
    final static String globalOrInB = "Global_Oring_In_B";

    /**
     * P4_DATA is spread over three rows: indexes 0–15 in D4, 16–31 in D5, and 32–35 in elements
     * 5–8 of D8. For example, element 3 of D5 decodes to P4_DATA "19" (16 + 3), and element 5 of
     * D8 decodes to P4_DATA "32".
     */
    final static String p4Data = "P4_DATA";
    /**
     * Laid out like P4_DATA but one row pair later: indexes 0–15 in D6 and 16–31 in D7. Indexes
     * 32–35 sit in elements 0–3 of D8, ahead of the P4 entries in that row, so D8 lists P5 before
     * P4.
     */
    final static String p5Data = "P5_DATA";
    /**
     * Indexes 0–15 fill row D9, and indexes 16 and 17 are elements 9 and 10 of D13, giving 18 data
     * entries in all.
     */
    final static String p6Data = "P6_DATA";
    /**
     * Indexes 0–15 fill row D10, and indexes 16 and 17 are elements 6 and 7 of D13.
     */
    final static String p7Data = "P7_DATA";
    /**
     * Indexes 0–15 fill row D11, and indexes 16 and 17 are elements 3 and 4 of D13.
     */
    final static String p8Data = "P8_DATA";
    /**
     * Indexes 0–15 fill row D12, and indexes 16 and 17 are elements 0 and 1 of D13. D13 therefore
     * runs from P9 down to P6, each as two data entries followed by its parity entry.
     */
    final static String p9Data = "P9_DATA";

    /**
     * Parity names carry a null index because each appears once. P4_PARITY is the last element (9)
     * of D8.
     */
    final static String p4Parity = "P4_PARITY";
    /**
     * Element 4 of D8, between the P5 data entries and the P4 data entries.
     */
    final static String p5Parity = "P5_PARITY";
    /**
     * Element 11 of D13, the last entry of that row.
     */
    final static String p6Parity = "P6_PARITY";
    /**
     * Element 8 of D13, following P7_DATA "16" and "17".
     */
    final static String p7Parity = "P7_PARITY";
    /**
     * Element 5 of D13, following P8_DATA "16" and "17".
     */
    final static String p8Parity = "P8_PARITY";
    /**
     * Element 2 of D13, following P9_DATA "16" and "17".
     */
    final static String p9Parity = "P9_PARITY";

    /**
     * Names elements 1–4 of row D14, with indexes "0" to "3", so element n of D14 decodes to
     * LocalOrBOut index n − 1.
     */
    final static String localOrB = "LocalOrBOut";
    /**
     * Element 0 of D14, carried with a null index.
     */
    final static String arPausedOut = "arPausedOut";

    // Dx Lookup tables.  MUST Correspond to the "Bulk Post Failure
    // Bitmap Register" table of the CPU Processor Specifications.

    static DecodeElement [][] dxDecode =
    {
        // D0
        {
            new DecodeElement(globalOrOutA, "0"),
            new DecodeElement(globalOrOutA, "1"),
            new DecodeElement(globalOrOutA, "2"),
            new DecodeElement(globalOrOutA, "3"),
            new DecodeElement(globalOrOutA, "4"),
            new DecodeElement(globalOrOutA, "5"),
            new DecodeElement(globalOrOutA, "6"),
            new DecodeElement(globalOrOutA, "7"),
            new DecodeElement(globalOrOutA, "8"),
        },

        // D1
        {
            new DecodeElement(globalOrOutB, "0"),
            new DecodeElement(globalOrOutB, "1"),
            new DecodeElement(globalOrOutB, "2"),
            new DecodeElement(globalOrOutB, "3"),
            new DecodeElement(globalOrOutB, "4"),
            new DecodeElement(globalOrOutB, "5"),
            new DecodeElement(globalOrOutB, "6"),
            new DecodeElement(globalOrOutB, "7"),
            new DecodeElement(globalOrOutB, "8"),
        },

        // D2
        {
            new DecodeElement(globalOrInA, "0"),
            new DecodeElement(globalOrInA, "1"),
            new DecodeElement(globalOrInA, "2"),
            new DecodeElement(globalOrInA, "3"),
            new DecodeElement(globalOrInA, "4"),
            new DecodeElement(globalOrInA, "5"),
            new DecodeElement(globalOrInA, "6"),
            new DecodeElement(globalOrInA, "7"),
            new DecodeElement(globalOrInA, "8"),
        },

        // D3
        {
            new DecodeElement(globalOrInB, "0"),
            new DecodeElement(globalOrInB, "1"),
            new DecodeElement(globalOrInB, "2"),
            new DecodeElement(globalOrInB, "3"),
            new DecodeElement(globalOrInB, "4"),
            new DecodeElement(globalOrInB, "5"),
            new DecodeElement(globalOrInB, "6"),
            new DecodeElement(globalOrInB, "7"),
            new DecodeElement(globalOrInB, "8"),
        },

        // D4
        {
            new DecodeElement(p4Data, "0"),
            new DecodeElement(p4Data, "1"),
            new DecodeElement(p4Data, "2"),
            new DecodeElement(p4Data, "3"),
            new DecodeElement(p4Data, "4"),
            new DecodeElement(p4Data, "5"),
            new DecodeElement(p4Data, "6"),
            new DecodeElement(p4Data, "7"),
            new DecodeElement(p4Data, "8"),
            new DecodeElement(p4Data, "9"),
            new DecodeElement(p4Data, "10"),
            new DecodeElement(p4Data, "11"),
            new DecodeElement(p4Data, "12"),
            new DecodeElement(p4Data, "13"),
            new DecodeElement(p4Data, "14"),
            new DecodeElement(p4Data, "15"),
        },

        // D5
        {
            new DecodeElement(p4Data, "16"),
            new DecodeElement(p4Data, "17"),
            new DecodeElement(p4Data, "18"),
            new DecodeElement(p4Data, "19"),
            new DecodeElement(p4Data, "20"),
            new DecodeElement(p4Data, "21"),
            new DecodeElement(p4Data, "22"),
            new DecodeElement(p4Data, "23"),
            new DecodeElement(p4Data, "24"),
            new DecodeElement(p4Data, "25"),
            new DecodeElement(p4Data, "26"),
            new DecodeElement(p4Data, "27"),
            new DecodeElement(p4Data, "28"),
            new DecodeElement(p4Data, "29"),
            new DecodeElement(p4Data, "30"),
            new DecodeElement(p4Data, "31"),
        },

        // D6
        {
            new DecodeElement(p5Data, "0"),
            new DecodeElement(p5Data, "1"),
            new DecodeElement(p5Data, "2"),
            new DecodeElement(p5Data, "3"),
            new DecodeElement(p5Data, "4"),
            new DecodeElement(p5Data, "5"),
            new DecodeElement(p5Data, "6"),
            new DecodeElement(p5Data, "7"),
            new DecodeElement(p5Data, "8"),
            new DecodeElement(p5Data, "9"),
            new DecodeElement(p5Data, "10"),
            new DecodeElement(p5Data, "11"),
            new DecodeElement(p5Data, "12"),
            new DecodeElement(p5Data, "13"),
            new DecodeElement(p5Data, "14"),
            new DecodeElement(p5Data, "15"),
        },

        // D7
        {
            new DecodeElement(p5Data, "16"),
            new DecodeElement(p5Data, "17"),
            new DecodeElement(p5Data, "18"),
            new DecodeElement(p5Data, "19"),
            new DecodeElement(p5Data, "20"),
            new DecodeElement(p5Data, "21"),
            new DecodeElement(p5Data, "22"),
            new DecodeElement(p5Data, "23"),
            new DecodeElement(p5Data, "24"),
            new DecodeElement(p5Data, "25"),
            new DecodeElement(p5Data, "26"),
            new DecodeElement(p5Data, "27"),
            new DecodeElement(p5Data, "28"),
            new DecodeElement(p5Data, "29"),
            new DecodeElement(p5Data, "30"),
            new DecodeElement(p5Data, "31"),
        },

        // D8
        {
            new DecodeElement(p5Data, "32"),
            new DecodeElement(p5Data, "33"),
            new DecodeElement(p5Data, "34"),
            new DecodeElement(p5Data, "35"),
            new DecodeElement(p5Parity, null),
            new DecodeElement(p4Data, "32"),
            new DecodeElement(p4Data, "33"),
            new DecodeElement(p4Data, "34"),
            new DecodeElement(p4Data, "35"),
            new DecodeElement(p4Parity, null)
        },

        // D9
        {
            new DecodeElement(p6Data, "0"),
            new DecodeElement(p6Data, "1"),
            new DecodeElement(p6Data, "2"),
            new DecodeElement(p6Data, "3"),
            new DecodeElement(p6Data, "4"),
            new DecodeElement(p6Data, "5"),
            new DecodeElement(p6Data, "6"),
            new DecodeElement(p6Data, "7"),
            new DecodeElement(p6Data, "8"),
            new DecodeElement(p6Data, "9"),
            new DecodeElement(p6Data, "10"),
            new DecodeElement(p6Data, "11"),
            new DecodeElement(p6Data, "12"),
            new DecodeElement(p6Data, "13"),
            new DecodeElement(p6Data, "14"),
            new DecodeElement(p6Data, "15")
        },

        // D10
        {
            new DecodeElement(p7Data, "0"),
            new DecodeElement(p7Data, "1"),
            new DecodeElement(p7Data, "2"),
            new DecodeElement(p7Data, "3"),
            new DecodeElement(p7Data, "4"),
            new DecodeElement(p7Data, "5"),
            new DecodeElement(p7Data, "6"),
            new DecodeElement(p7Data, "7"),
            new DecodeElement(p7Data, "8"),
            new DecodeElement(p7Data, "9"),
            new DecodeElement(p7Data, "10"),
            new DecodeElement(p7Data, "11"),
            new DecodeElement(p7Data, "12"),
            new DecodeElement(p7Data, "13"),
            new DecodeElement(p7Data, "14"),
            new DecodeElement(p7Data, "15")
        },

        // D11
        {
            new DecodeElement(p8Data, "0"),
            new DecodeElement(p8Data, "1"),
            new DecodeElement(p8Data, "2"),
            new DecodeElement(p8Data, "3"),
            new DecodeElement(p8Data, "4"),
            new DecodeElement(p8Data, "5"),
            new DecodeElement(p8Data, "6"),
            new DecodeElement(p8Data, "7"),
            new DecodeElement(p8Data, "8"),
            new DecodeElement(p8Data, "9"),
            new DecodeElement(p8Data, "10"),
            new DecodeElement(p8Data, "11"),
            new DecodeElement(p8Data, "12"),
            new DecodeElement(p8Data, "13"),
            new DecodeElement(p8Data, "14"),
            new DecodeElement(p8Data, "15")
        },

        // D12
        {
            new DecodeElement(p9Data, "0"),
            new DecodeElement(p9Data, "1"),
            new DecodeElement(p9Data, "2"),
            new DecodeElement(p9Data, "3"),
            new DecodeElement(p9Data, "4"),
            new DecodeElement(p9Data, "5"),
            new DecodeElement(p9Data, "6"),
            new DecodeElement(p9Data, "7"),
            new DecodeElement(p9Data, "8"),
            new DecodeElement(p9Data, "9"),
            new DecodeElement(p9Data, "10"),
            new DecodeElement(p9Data, "11"),
            new DecodeElement(p9Data, "12"),
            new DecodeElement(p9Data, "13"),
            new DecodeElement(p9Data, "14"),
            new DecodeElement(p9Data, "15")
        },

        // D13
        {
            new DecodeElement(p9Data, "16"),
            new DecodeElement(p9Data, "17"),
            new DecodeElement(p9Parity, null),
            new DecodeElement(p8Data, "16"),
            new DecodeElement(p8Data, "17"),
            new DecodeElement(p8Parity, null),
            new DecodeElement(p7Data, "16"),
            new DecodeElement(p7Data, "17"),
            new DecodeElement(p7Parity, null),
            new DecodeElement(p6Data, "16"),
            new DecodeElement(p6Data, "17"),
            new DecodeElement(p6Parity, null)
        },

        // D14
        {
            new DecodeElement(arPausedOut, null),
            new DecodeElement(localOrB, "0"),
            new DecodeElement(localOrB, "1"),
            new DecodeElement(localOrB, "2"),
            new DecodeElement(localOrB, "3"),
        }
    };
}
