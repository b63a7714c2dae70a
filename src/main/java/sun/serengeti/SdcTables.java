/*
 * Holds the signal names for positions p4 through p9 as string constants and arranges them into
 * sdcDecode, a table of DecodeElement rows. Each element pairs one of these names with either null
 * or an index string. Every row refers to the constants rather than to literals, so each name is
 * spelled in only one place. The p4 and p5 positions get three rows each (data, target, target
 * id), while p6 through p9 get two each (data, target).
 */
package sun.serengeti;

/**
 * Only static members are declared, so the class is used through its fields. It still has Java's
 * default public constructor, so nothing prevents creating an instance.
 */
public class SdcTables
{
/**
 * Compile-time constant strings like these are copied into any class that references them.
 * Changing a value therefore means recompiling the code that uses it, not just this class. Being
 * package-private, the constants are visible only within sun.serengeti. The p4 set has eleven
 * names, and they match the p5 set one for one.
 */
static final String p4DTarg = "P4_DTARG";
static final String p4DStat = "P4_DSTAT";
static final String p4DTransId = "P4_DTRANS_ID";
static final String p4DataParity = "P4_DATA_PARITY";
static final String p4DataArbReqOut = "P4_DATA_ARB_REQ_OUT";
static final String p4DataArbReqIn = "P4_DATA_ARB_REQ_IN";
static final String p4TTransId = "P4_TTRANS_ID";
static final String p4TargParity = "P4_TARG_PARITY";
static final String p4TargArbReqOut = "P4_TARG_ARB_REQ_OUT";
static final String p4TargArbReqIn = "P4_TARG_ARB_REQ_IN";
static final String p4TargId = "P4_TARG_ID";
/**
 * The p5 names are the p4 names with only the prefix changed. The p5 rows of sdcDecode use them in
 * exactly the same layout as the p4 rows use the p4 names.
 */
static final String p5DTarg = "P5_DTARG";
static final String p5DStat = "P5_DSTAT";
static final String p5DTransId = "P5_DTRANS_ID";
static final String p5DataParity = "P5_DATA_PARITY";
static final String p5DataArbReqOut = "P5_DATA_ARB_REQ_OUT";
static final String p5DataArbReqIn = "P5_DATA_ARB_REQ_IN";
static final String p5TTransId = "P5_TTRANS_ID";
static final String p5TargParity = "P5_TARG_PARITY";
static final String p5TargArbReqOut = "P5_TARG_ARB_REQ_OUT";
static final String p5TargArbReqIn = "P5_TARG_ARB_REQ_IN";
static final String p5TargId = "P5_TARG_ID";
/**
 * From p6 on, the naming differs. There is a DATA_ID_VALID signal, and DATA_ID_BUS and TARG_ID_BUS
 * replace the transaction id, status, DTARG and TARG_ID names used by p4 and p5. That gives nine
 * names per position instead of eleven.
 */
static final String p6DataIdBus = "P6_DATA_ID_BUS";
static final String p6DataIdValid = "P6_DATA_ID_VALID";
static final String p6DataParity = "P6_DATA_PARITY";
static final String p6DataArbReqOut = "P6_DATA_ARB_REQ_OUT";
static final String p6DataArbReqIn = "P6_DATA_ARB_REQ_IN";
static final String p6TargIdBus = "P6_TARG_ID_BUS";
static final String p6TargParity = "P6_TARG_PARITY";
static final String p6TargArbReqOut = "P6_TARG_ARB_REQ_OUT";
static final String p6TargArbReqIn = "P6_TARG_ARB_REQ_IN";
/**
 * p7 repeats the p6 set with the prefix changed, and sdcDecode uses it in the same two-row layout.
 */
static final String p7DataIdBus = "P7_DATA_ID_BUS";
static final String p7DataIdValid = "P7_DATA_ID_VALID";
static final String p7DataParity = "P7_DATA_PARITY";
static final String p7DataArbReqOut = "P7_DATA_ARB_REQ_OUT";
static final String p7DataArbReqIn = "P7_DATA_ARB_REQ_IN";
static final String p7TargIdBus = "P7_TARG_ID_BUS";
static final String p7TargParity = "P7_TARG_PARITY";
static final String p7TargArbReqOut = "P7_TARG_ARB_REQ_OUT";
static final String p7TargArbReqIn = "P7_TARG_ARB_REQ_IN";
/**
 * p8 follows the same nine-name pattern as p6 and p7, feeding the eleventh and twelfth rows of
 * sdcDecode.
 */
static final String p8DataIdBus = "P8_DATA_ID_BUS";
static final String p8DataIdValid = "P8_DATA_ID_VALID";
static final String p8DataParity = "P8_DATA_PARITY";
static final String p8DataArbReqOut = "P8_DATA_ARB_REQ_OUT";
static final String p8DataArbReqIn = "P8_DATA_ARB_REQ_IN";
static final String p8TargIdBus = "P8_TARG_ID_BUS";
static final String p8TargParity = "P8_TARG_PARITY";
static final String p8TargArbReqOut = "P8_TARG_ARB_REQ_OUT";
static final String p8TargArbReqIn = "P8_TARG_ARB_REQ_IN";
/**
 * p9 is the last set and supplies the final two rows of sdcDecode, its data row and its target
 * row.
 */
static final String p9DataIdBus = "P9_DATA_ID_BUS";
static final String p9DataIdValid = "P9_DATA_ID_VALID";
static final String p9DataParity = "P9_DATA_PARITY";
static final String p9DataArbReqOut = "P9_DATA_ARB_REQ_OUT";
static final String p9DataArbReqIn = "P9_DATA_ARB_REQ_IN";
static final String p9TargIdBus = "P9_TARG_ID_BUS";
static final String p9TargParity = "P9_TARG_PARITY";
static final String p9TargArbReqOut = "P9_TARG_ARB_REQ_OUT";
static final String p9TargArbReqIn = "P9_TARG_ARB_REQ_IN";

/**
 * Rows run p4 data, p4 target, p4 target id, then the same three rows for p5, then a data row and
 * a target row for each of p6, p7, p8 and p9, fourteen rows in all. The rows are ragged: the p4
 * and p5 data rows hold 15 entries, the target rows 12, the target id rows 9, and the p6 to p9
 * data rows 10. Null marks a name that appears once in its row. An index string marks one of
 * several entries sharing a name, counting up from "0" to "8", or to "5" for the data id bus.
 * Reordering rows or entries changes what sits at each row and column.
 */
static DecodeElement[][] sdcDecode = {
	{
	new DecodeElement(p4DataArbReqIn, null),
	new DecodeElement(p4DataArbReqOut, null),
	new DecodeElement(p4DataParity, null),
	new DecodeElement(p4DTransId, "0"),
	new DecodeElement(p4DTransId, "1"),
	new DecodeElement(p4DTransId, "2"),
	new DecodeElement(p4DTransId, "3"),
	new DecodeElement(p4DTransId, "4"),
	new DecodeElement(p4DTransId, "5"),
	new DecodeElement(p4DTransId, "6"),
	new DecodeElement(p4DTransId, "7"),
	new DecodeElement(p4DTransId, "8"),
	new DecodeElement(p4DStat, "0"),
	new DecodeElement(p4DStat, "1"),
	new DecodeElement(p4DTarg, null)
	},
	{
	new DecodeElement(p4TargArbReqIn, null),
	new DecodeElement(p4TargArbReqOut, null),
	new DecodeElement(p4TargParity, null),
	new DecodeElement(p4TTransId, "0"),
	new DecodeElement(p4TTransId, "1"),
	new DecodeElement(p4TTransId, "2"),
	new DecodeElement(p4TTransId, "3"),
	new DecodeElement(p4TTransId, "4"),
	new DecodeElement(p4TTransId, "5"),
	new DecodeElement(p4TTransId, "6"),
	new DecodeElement(p4TTransId, "7"),
	new DecodeElement(p4TTransId, "8")
	},
	{
	new DecodeElement(p4TargId, "0"),
	new DecodeElement(p4TargId, "1"),
	new DecodeElement(p4TargId, "2"),
	new DecodeElement(p4TargId, "3"),
	new DecodeElement(p4TargId, "4"),
	new DecodeElement(p4TargId, "5"),
	new DecodeElement(p4TargId, "6"),
	new DecodeElement(p4TargId, "7"),
	new DecodeElement(p4TargId, "8")
	},
	{
	new DecodeElement(p5DataArbReqIn, null),
	new DecodeElement(p5DataArbReqOut, null),
	new DecodeElement(p5DataParity, null),
	new DecodeElement(p5DTransId, "0"),
	new DecodeElement(p5DTransId, "1"),
	new DecodeElement(p5DTransId, "2"),
	new DecodeElement(p5DTransId, "3"),
	new DecodeElement(p5DTransId, "4"),
	new DecodeElement(p5DTransId, "5"),
	new DecodeElement(p5DTransId, "6"),
	new DecodeElement(p5DTransId, "7"),
	new DecodeElement(p5DTransId, "8"),
	new DecodeElement(p5DStat, "0"),
	new DecodeElement(p5DStat, "1"),
	new DecodeElement(p5DTarg, null)
	},
	{
	new DecodeElement(p5TargArbReqIn, null),
	new DecodeElement(p5TargArbReqOut, null),
	new DecodeElement(p5TargParity, null),
	new DecodeElement(p5TTransId, "0"),
	new DecodeElement(p5TTransId, "1"),
	new DecodeElement(p5TTransId, "2"),
	new DecodeElement(p5TTransId, "3"),
	new DecodeElement(p5TTransId, "4"),
	new DecodeElement(p5TTransId, "5"),
	new DecodeElement(p5TTransId, "6"),
	new DecodeElement(p5TTransId, "7"),
	new DecodeElement(p5TTransId, "8")
	},
	{
	new DecodeElement(p5TargId, "0"),
	new DecodeElement(p5TargId, "1"),
	new DecodeElement(p5TargId, "2"),
	new DecodeElement(p5TargId, "3"),
	new DecodeElement(p5TargId, "4"),
	new DecodeElement(p5TargId, "5"),
	new DecodeElement(p5TargId, "6"),
	new DecodeElement(p5TargId, "7"),
	new DecodeElement(p5TargId, "8")
	},
	{
	new DecodeElement(p6DataArbReqIn, null),
	new DecodeElement(p6DataArbReqOut, null),
	new DecodeElement(p6DataParity, null),
	new DecodeElement(p6DataIdValid, null),
	new DecodeElement(p6DataIdBus, "0"),
	new DecodeElement(p6DataIdBus, "1"),
	new DecodeElement(p6DataIdBus, "2"),
	new DecodeElement(p6DataIdBus, "3"),
	new DecodeElement(p6DataIdBus, "4"),
	new DecodeElement(p6DataIdBus, "5")
	},
	{
	new DecodeElement(p6TargArbReqIn, null),
	new DecodeElement(p6TargArbReqOut, null),
	new DecodeElement(p6TargParity, null),
	new DecodeElement(p6TargIdBus, "0"),
	new DecodeElement(p6TargIdBus, "1"),
	new DecodeElement(p6TargIdBus, "2"),
	new DecodeElement(p6TargIdBus, "3"),
	new DecodeElement(p6TargIdBus, "4"),
	new DecodeElement(p6TargIdBus, "5"),
	new DecodeElement(p6TargIdBus, "6"),
	new DecodeElement(p6TargIdBus, "7"),
	new DecodeElement(p6TargIdBus, "8")
	},
	{
	new DecodeElement(p7DataArbReqIn, null),
	new DecodeElement(p7DataArbReqOut, null),
	new DecodeElement(p7DataParity, null),
	new DecodeElement(p7DataIdValid, null),
	new DecodeElement(p7DataIdBus, "0"),
	new DecodeElement(p7DataIdBus, "1"),
	new DecodeElement(p7DataIdBus, "2"),
	new DecodeElement(p7DataIdBus, "3"),
	new DecodeElement(p7DataIdBus, "4"),
	new DecodeElement(p7DataIdBus, "5")
	},
	{
	new DecodeElement(p7TargArbReqIn, null),
	new DecodeElement(p7TargArbReqOut, null),
	new DecodeElement(p7TargParity, null),
	new DecodeElement(p7TargIdBus, "0"),
	new DecodeElement(p7TargIdBus, "1"),
	new DecodeElement(p7TargIdBus, "2"),
	new DecodeElement(p7TargIdBus, "3"),
	new DecodeElement(p7TargIdBus, "4"),
	new DecodeElement(p7TargIdBus, "5"),
	new DecodeElement(p7TargIdBus, "6"),
	new DecodeElement(p7TargIdBus, "7"),
	new DecodeElement(p7TargIdBus, "8")
	},
	{
	new DecodeElement(p8DataArbReqIn, null),
	new DecodeElement(p8DataArbReqOut, null),
	new DecodeElement(p8DataParity, null),
	new DecodeElement(p8DataIdValid, null),
	new DecodeElement(p8DataIdBus, "0"),
	new DecodeElement(p8DataIdBus, "1"),
	new DecodeElement(p8DataIdBus, "2"),
	new DecodeElement(p8DataIdBus, "3"),
	new DecodeElement(p8DataIdBus, "4"),
	new DecodeElement(p8DataIdBus, "5")
	},
	{
	new DecodeElement(p8TargArbReqIn, null),
	new DecodeElement(p8TargArbReqOut, null),
	new DecodeElement(p8TargParity, null),
	new DecodeElement(p8TargIdBus, "0"),
	new DecodeElement(p8TargIdBus, "1"),
	new DecodeElement(p8TargIdBus, "2"),
	new DecodeElement(p8TargIdBus, "3"),
	new DecodeElement(p8TargIdBus, "4"),
	new DecodeElement(p8TargIdBus, "5"),
	new DecodeElement(p8TargIdBus, "6"),
	new DecodeElement(p8TargIdBus, "7"),
	new DecodeElement(p8TargIdBus, "8")
	},
	{
	new DecodeElement(p9DataArbReqIn, null),
	new DecodeElement(p9DataArbReqOut, null),
	new DecodeElement(p9DataParity, null),
	new DecodeElement(p9DataIdValid, null),
	new DecodeElement(p9DataIdBus, "0"),
	new DecodeElement(p9DataIdBus, "1"),
	new DecodeElement(p9DataIdBus, "2"),
	new DecodeElement(p9DataIdBus, "3"),
	new DecodeElement(p9DataIdBus, "4"),
	new DecodeElement(p9DataIdBus, "5")
	},
	{
	new DecodeElement(p9TargArbReqIn, null),
	new DecodeElement(p9TargArbReqOut, null),
	new DecodeElement(p9TargParity, null),
	new DecodeElement(p9TargIdBus, "0"),
	new DecodeElement(p9TargIdBus, "1"),
	new DecodeElement(p9TargIdBus, "2"),
	new DecodeElement(p9TargIdBus, "3"),
	new DecodeElement(p9TargIdBus, "4"),
	new DecodeElement(p9TargIdBus, "5"),
	new DecodeElement(p9TargIdBus, "6"),
	new DecodeElement(p9TargIdBus, "7"),
	new DecodeElement(p9TargIdBus, "8")
	}
	};
}
