package sun.serengeti.cli;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import sun.serengeti.Domain;
import sun.serengeti.Nvci;
import sun.serengeti.NvciDefaults;
import sun.serengeti.NvciHelper;
import sun.serengeti.StdIO;
import sun.serengeti.console.InputOutput;
import sun.serengeti.text.Msg;

public class Password {
    static {
        // nullPasswd is the 16-byte MD5 digest of an empty input and stands for "no password". If
        // MD5 is unavailable, it is a zero-length array instead.
        try {
	    nullPasswd = MessageDigest.getInstance(
			    "MD5").digest(new String().getBytes());
	} catch ( NoSuchAlgorithmException e ) {
	    nullPasswd = new byte[0];
        }
    }


    /**
     * Clear the SC platform password.
     */
    public static void main(String args[]) {
        new Nvci(923795456);
        NvciDefaults.addMissingParams();
        System.out.println("Clearing SC Platform password...");
        // Storing the empty-input digest makes validatePassword accept the platform shell without
        // a prompt.
        NvciHelper.putObject("sc-password", nullPasswd);
        System.out.println("Done. Reboot System Controller.");
    }

    /**
     * Loads ScApp when Password is initialised. A missing class surfaces as NoClassDefFoundError.
     */
    private static final Class scAppClassRef = ((Password.scAppClass != null) ? Password.scAppClass :
	(Password.scAppClass = classForName("sun.serengeti.ScApp")));

    /**
     * This declaration has no initializer, so the value set by the static block above is kept.
     * Static initializers run in textual order, so an initializer here would overwrite it.
     */
    private static byte nullPasswd[];

    static Class classForName(java.lang.String name)
    {
	try {
	    return Class.forName(name);
	} catch ( ClassNotFoundException e ) {
	    // The checked exception is turned into an Error so that it can escape a static field
	    // initializer.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    static Class scAppClass;

    /**
     * Check the stored password against the password the user
     * enters.  If there is no password stored, or the stored one is
     * corrupted, it is reset to the empty password and true is returned.
     * If an incorrect password is entered, false is returned.
     *
     * @param	domain		the domain whose password is to be checked
     * @param	io 		the I/O object for console input/output.
     *
     */
    public static boolean validatePassword(Domain domain, 
		InputOutput io) throws IOException {

	byte storedPwd[];

	// retrieve the stored password
	storedPwd = getPassword(domain); 

        // if the stored password is null set it to null password
	// and retrieve it        
        if (storedPwd == null) {
	    setPassword(domain, nullPasswd);
	    storedPwd = nullPasswd;
	} else if (storedPwd.length != 16) { // invalid password length
	    io.write((Msg.eol + "Removing corrupted password from shell. " +
		      "Password security is not enforced." +
		      Msg.eol).getBytes());
	    io.flush();
	    setPassword(domain, nullPasswd);
	    storedPwd = nullPasswd;
	}
	
        // compare the stored password with a NULL password
	if (comparePasswords(nullPasswd, storedPwd)) {
	    return true;
	}
	
	// Store the user's input
        io.write("Enter Password: ".getBytes());
        io.flush();
      
	String userInput = readFromBuffer(io);
	byte userPwdBytes[];

        try {
	    userPwdBytes = MessageDigest.getInstance("MD5").digest(
		userInput.getBytes());
	} catch ( NoSuchAlgorithmException e ) {
	    userPwdBytes = new byte[0];
        }

	if (! comparePasswords(userPwdBytes, storedPwd)) {
	    return false;
	}
	
        return true;
    }


    /**
     * Prompt the user for a new password twice, compute its MD5 checksum
     * and store it.  If a non-empty password is already stored, the
     * current password is asked for first.
     *
     * @param	domain		the domain whose password is to be set
     * @param	io 		the I/O object for console input/output.
     */
    static boolean setPassword(Domain domain, InputOutput io) 
	throws IOException {
	return setPassword(domain, io, false);
    }

    /**
     * @param skipCurrent	if true, the current password is not checked
     */
    static boolean setPassword(Domain domain, InputOutput io, 
	boolean skipCurrent) throws IOException {
	
	byte storedPwd[] = null;
	
	// retrieve the stored password
	if (! skipCurrent) {
	    storedPwd = getPassword(domain);
	}

	// if there is no stored password, treat it as nullPasswd.
	// If a non-empty password is stored, prompt for the 
	// current password before setting a new password.
	if (storedPwd == null) { 
	    storedPwd = nullPasswd;
	} else if (! comparePasswords(nullPasswd, storedPwd)) {
	    // Prompts here go to StdIO, while input is read from io.
	    StdIO.print("Enter current password: ");
	    StdIO.flush();
	    String userInput = readFromBuffer(io);
	    byte userPwdBytes[];

	    try {
		userPwdBytes = MessageDigest.getInstance(
			"MD5").digest(userInput.getBytes());
	    } catch ( NoSuchAlgorithmException e ) {
		userPwdBytes = new byte[0];
	    }

	    if (! comparePasswords(userPwdBytes, storedPwd)) {
		StdIO.println(Msg.eol + "Invalid password.");
		StdIO.flush();
		return false;
	    } 
	    StdIO.println(); 
	    StdIO.flush();
	}

	String newFirstPwd, newSecondPwd;
	StdIO.print("Enter new password: ");
	StdIO.flush();
        newFirstPwd = readFromBuffer(io);
	StdIO.print(Msg.eol + "Enter new password again: ");
	StdIO.flush();
        newSecondPwd = readFromBuffer(io);
        StdIO.println("");
        // The two entries are compared as plain text before hashing. On a mismatch nothing is
        // stored.
        if ( ! newFirstPwd.equals(newSecondPwd) ) {
            StdIO.println("Passwords do not match, try again.");
            return false;
        }

	try {
	    setPassword(domain, MessageDigest.getInstance(
			"MD5").digest(newFirstPwd.getBytes()));
	} catch ( NoSuchAlgorithmException e ) {
	    return false; // this should never happen
	}

        return true;
    }


    /**
     * Compare two passwords.  If they differ in size return false, since
     * they are different.  Otherwise every byte is examined, and true
     * is returned only if all bytes match.
     *
     */
    private static boolean comparePasswords(byte pwd1[], byte pwd2[]) {

	return MessageDigest.isEqual(pwd1, pwd2);
    }

  
    /**
     * Reads one line from io without echoing it. CR or LF ends the line, backspace removes the
     * last character, Ctrl-U clears the whole buffer, and end of input throws IOException.
     */
    public static String readFromBuffer(InputOutput io) throws IOException {

        final int BUFFSIZE = 100;
        char userInput[] = new char[BUFFSIZE];
        int ix = 0;
	int inputChar;

        for ( ; ; ) {
            if ((inputChar = io.read()) == -1) {
                throw new IOException();
            }
            switch ( (char)inputChar ) {
            case '\b':
                // ix never exceeds BUFFSIZE, so after the decrement the index is always in range.
                if ( ix > 0 && --ix < BUFFSIZE ) {
                    // clear from the buffer
                    userInput[ix] = '\0';
                }
                break;
            case '\n': 
	    case '\r':
                return String.copyValueOf(userInput, 0, ix);
            case '\025': // NAK (Ctrl-U)
                // flush the buffer
                ix = 0;
                for ( int i=0; i < BUFFSIZE; ++i ) {
                    userInput[i] = '\0';
                }
                break;
            default:
                // Characters beyond 100 are dropped silently. Typing 120 characters keeps the
                // first 100.
                if ( ix < BUFFSIZE ) {
                    userInput[ix++] = (char)inputChar;
                }
                break;
            }
        }
    }
    
    
    /**
     * A null domain selects the platform password, stored in NVCI under "sc-password". Otherwise
     * the domain's own password is used.
     */
    private static byte[] getPassword(Domain domain) {
        return domain == null ? 
            NvciHelper.getByteArray("sc-password") :
               domain.getPassword();
    }
    
    private static void setPassword(Domain domain, byte passwd[]) {
        if ( domain == null ) {
            NvciHelper.putObject("sc-password", passwd);
        } else {
            domain.setPassword(passwd);
        }
    }
}
