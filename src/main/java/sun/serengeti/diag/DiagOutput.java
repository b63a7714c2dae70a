/*
 * Holds the fields of one diagnosis log message and formats them into text through Msg templates.
 * The package sets the fields after construction, and getMessage reads them along with the chassis
 * description, the system serial and the version numbers.
 */
package sun.serengeti.diag;

import java.util.Date;

import sun.serengeti.Chassis;
import sun.serengeti.Format;
import sun.serengeti.IdProm;
import sun.serengeti.Version;
import sun.serengeti.text.Msg;

//
// Class:
//	DiagOutput
//
//
// Description:
//
//	Contains the string output for one diagnosis log message.
//
public class DiagOutput
{
	private static final String spacesA= Format.pad(5," ");
	private static final String spacesB= Format.pad(24," ");
	
	private final static int MAX_FRUS = 14;

	protected Date date;
	protected int  indictmentCount;
	protected String initiator;
	protected String domainId;
	protected String part;
	protected String errorAsic;
	protected String errorString;
	protected String errorCode;
	
	protected String pn[] = new String[MAX_FRUS];
	protected String sn[] = new String[MAX_FRUS];
	protected String fru[] = new String[MAX_FRUS];

	/**
	 * The defaults mean no indictment count yet (-1), an unknown domain ("?") and no FRU entries.
	 */
	DiagOutput()
	{
		date = null;
		indictmentCount = -1;
		initiator = null;
		domainId = "?";
		part = null;
		errorAsic = null;
		errorString = null;
		errorCode = null;
		
		for (int i = 0; i < MAX_FRUS; i++) {
			pn[i] = null;
			sn[i] = null;
			fru[i] = null;
		}
	}

	/**
	 * Builds the header line, the identity line, the date line, the FRU lines and the action line,
	 * in that order. date must be set first, because its toString is called. indictmentCount must
	 * not exceed 14, the size of the FRU arrays.
	 */
	public String getMessage()
	{
		StringBuffer output = new StringBuffer ();
		Object params[];
		output.append(Msg.get("DiagOutput.LogLine0",
			new Object[] { Chassis.getInstance().getShortDescription() }));
		// The part and error detail is appended only when at least one FRU is indicted.
		if (indictmentCount > 0)
		  output.append(Msg.get("DiagOutput.LogLine0a",
			new Object[] { part,errorAsic,errorString,errorCode }));
		output.append(Msg.eol);
		IdProm idProm = IdProm.getIdProm();
		Character cMinor = new Character ('1');
		params = new Object[] { idProm.getSysSerial(), domainId,
		  cMinor.toString(), initiator, Long.toString(Version.minor),Long.toString(Version.build) };
		output.append(spacesA+Msg.get("DiagOutput.LogLine1",params)+Msg.eol);

		params = new Object[] 
		{
			date.toString()
		};
		output.append(spacesA+Msg.get("DiagOutput.LogLine2",params)+Msg.eol);

		params = new Object[] 
		{
			Integer.toString(indictmentCount)
		};
		output.append(spacesA+Msg.get("DiagOutput.LogLine3",params));

		// The first FRU follows "; " on the count line, and each later FRU goes on its own line,
		// indented 24 spaces. Any count other than 0 takes this branch, so the default of -1 adds
		// no FRU lines at all.
		if (indictmentCount != 0) {
			for (int i = 0; i < indictmentCount; i++) {
				if (i == 0) {
					output.append("; ");
				} else {
					output.append(spacesB);
				}
				Object params2[] = new Object[] { pn[i], sn[i], fru[i] };
				String line3a = Msg.get("DiagOutput.LogLine3a", params2);
				output.append(line3a+Msg.eol);
			}
		} else {
			// A count of exactly 0 prints one entry with blank part and serial numbers and the
			// "unresolved" text as the FRU.
			Object params4[] = { " ", " ", Msg.get("DiagOutput.unresolved") };
			output.append("; "+Msg.get("DiagOutput.LogLine3a",params4)+Msg.eol);
		}
		output.append(spacesA+Msg.get("DiagOutput.LogLine4",
			new Object[] { Msg.get("DiagOutput.Action0") })+Msg.eol);
		return output.toString();
	}
}
