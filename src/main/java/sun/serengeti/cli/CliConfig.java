/*
 * Implements the "dumpconfig" and "restoreconfig" commands, which save two memory regions (NVCI
 * and TOD) to a pair of files named after this host and later load them back. A dump asks native
 * code to write each region, encrypted with an MD5-derived key unless -t is given. A restore
 * fetches both files through a URLConnection and checks each file's CRC32 trailer. It then decides
 * from the file lengths whether the files are encrypted, decrypts and checks a magic number, and
 * writes both regions back. Finally it resets the password and reboots. invoke holds a read permit
 * on every domain for the whole command, and restore also holds the reboot write permit.
 */
package sun.serengeti.cli;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import sun.net.www.ParseUtil;
import sun.serengeti.CommException;
import sun.serengeti.Domain;
import sun.serengeti.Keyswitch;
import sun.serengeti.Network;
import sun.serengeti.NetworkConfig;
import sun.serengeti.Nvci;
import sun.serengeti.Reboot;
import sun.serengeti.ScApp;
import sun.serengeti.TodSram;
import sun.serengeti.Util;
import sun.serengeti.Version;
import sun.serengeti.console.InputOutput;
import sun.serengeti.text.Msg;
import sun.serengeti.util.ArrayUtil;

/**
 * Which command runs is decided by name; the return codes seen here are 0 done, 2 declined, 6
 * wrong argument count, 7 bad option, 12 bad URL or data, 14 failure, 16 network error and 17
 * domain not in the needed keyswitch state.
 */
class CliConfig extends CliCmd
{
    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////   Dump/Restore Configuration   ////////////////////////
    ////////////////////////////////////////////////////////////////////////////////

    static final String FTP_USER = "ftp";
    static final String EXTENSION_NVCI = ".nvci";
    static final String EXTENSION_TOD = ".tod";
    /**
     * Each plain dump must start with this int or restore rejects it.
     */
    public static final int MAGIC = 352590192;
    /**
     * Block length and per-block padding used by calculateEncryptSize to predict an encrypted
     * file's length.
     */
    private static final int ENC_MAXLEN = 1024;
    private static final int ENC_PAD = 4;
    
    /**
     * baseAddr and baseLen give the region to write; versionMajor is the packed version word built
     * in dumpConfig. passwd is empty when encrypt is 0. A false return aborts the dump.
     */
    static native boolean dumpNativeConfig(String hostname, String filename, String username, String password,
            byte[] passwd, int baseAddr, int baseLen, int versionMajor, int encrypt);

    /**
     * Returns plainLen bytes of plaintext, or null when decryption fails, which restoreConfig
     * reports as code 14.
     */
    static native byte[] decryptNativeConfig(byte[] cipher, int cipherLen, int plainLen, byte[] passwd);

    
    /**
     * Runs "dumpconfig" or "restoreconfig" while holding a read permit on every domain.
     */
    int invoke(String[] arg) throws IOException
    {
        int rc = 1;

        // Hold a read permit on every domain while the command runs.
        Vector<Domain> gotDomains = new Vector<Domain>(4);
        // A domain is added only after its permit is granted, so if the loop is interrupted midway
        // the finally block drops exactly the permits that were taken.
        try {
            Enumeration enu = Domain.getDomains();
            while (enu.hasMoreElements()) {
                Domain domain = (Domain) enu.nextElement();
                domain.getReadPermit();
                gotDomains.add(domain);
            }
            if (name.equals("dumpconfig"))
                rc = dumpConfig(arg);
            else if (name.equals("restoreconfig"))
                rc = restoreConfig(arg);
            else
                rc = 3;  // unknown command -- should not occur
        }
        catch (InterruptedException e) {
            println(Msg.getMessage("share.interrupted"));
            rc = 14;
        }
        finally {
            // Runs on every exit path, including an IOException thrown by the command itself.
            for (int idx = 0;  idx < gotDomains.size();  idx++) {
                Domain domain = gotDomains.get(idx);
                if (domain != null)
                    domain.dropReadPermit();
            }
        }
        return rc;
    }
    
    private int dumpConfig(String[] arg) throws IOException
    {
        int encrypt = 1;
        String url = null;
        GetOpt opt =  new GetOpt("f:th?");
        int ch;
        while ((ch = opt.getOpt(arg)) != -1) {
            switch (ch) {
            case '?':
            case 'h': help(true);   return 0;
            case 'f': url = opt.optarg; break;
	    case 't': encrypt = 0; break;
            default : usage();      return 7;
            }
        }
        // Exactly one URL is expected, either from -f or as the single trailing argument.
        int optionsLeft = arg.length - opt.optind;
        if (optionsLeft == 1 && url == null) 
            url = arg[opt.optind];
        else if (optionsLeft == 0 && url == null) {
            println(Msg.getMessage("share.arg"));
            usage();
            return 6;  // missing option
        }
        else if ((optionsLeft > 1 && encrypt == 1) || (optionsLeft == 1 && url != null)) {
            println(Msg.getMessage("share.manyArg"));
            usage();
            return 6;  // extra trailing arg
        }
        
        // Don't allow dumping of configuration when any domain is transitioning.
        boolean inTransition = false;
        Enumeration enu = Domain.getDomains();
        // The loop does not stop at the first hit, so every transitional domain is listed before
        // the command gives up.
        while (enu.hasMoreElements()) {
            Domain domain = (Domain) enu.nextElement();
            int pos = Keyswitch.getPos(domain);
            if (Keyswitch.positionIsTransitional(pos)) {
                println(Msg.getMessage("CliConfig.key", new Object[] {domain, Keyswitch.get(domain)}));
                inTransition = true;
            }
        }
        if (inTransition) {
            println(Msg.getMessage("CliConfig.domainInTransition"));
            return 17; // "can't continue: keyswitch transition"
        }
        
        NetworkConfig config;
        try {
            config = Network.getInstance().getConfig();
        }
        catch (InterruptedException e) {
            println(Msg.getMessage("CliBox.netError"));
            return 16;
        }
        catch (CommException e) {
            println(Msg.getMessage("CliBox.netError"));
            return 16;
        }
           
        String hostname = config.getHostname();
        
        // Both files share the hostname as their base name and differ only in the .nvci or .tod
        // suffix; a null URL ends the command with code 12.
        URL url_nvci = getUrl(url, hostname + EXTENSION_NVCI, false);
        if (url_nvci == null)
            return 12;

        URL url_tod = getUrl(url, hostname + EXTENSION_TOD, false);
        if (url_tod == null)
            return 12;

        // Credentials and the server host come from the NVCI URL and are reused for the TOD
        // upload.
        String username = getUser(url_nvci, hostname);
        String password = getPassword(url_nvci, hostname);
        // server to send the dump to
        String ftpHostname = url_nvci.getHost();
        // file path on the server
        String filename = fixUrlPath(url_nvci.getFile());
        if (ftpHostname == null || filename == null || username == null || password == null) {
            println(Msg.getMessage("share.badUrl", new Object[] {url_nvci}));
            return 12;
        }

        // Low byte of the VxWorks interface rev goes into the high byte of the version word.
        int versionMajor = Util.getVxWorksInterfaceRev() & 0xff;
        // Version word: (rev << 24) | (major << 20) | (minor << 12) | build
        int versionMinor = Version.major & 0xf;
        int versionBuild = Version.minor & 0xff;
        int versionBugfix = Version.build & 0xfff;
        // Example: interface rev 3 with Version.major 2, Version.minor 5 and Version.build 17
        // gives 0x03000000 | 0x200000 | 0x5000 | 0x11 = 0x03205011.
        versionMajor = (versionMajor << 24) | (versionMinor << 20) | (versionBuild << 12) | versionBugfix;

        // 0x80000 bytes = 512 KiB of NVCI.
        int nvciSize = 0x80000;
        byte[] passwd = new byte[0];    // by default not setting password

        if (encrypt == 1) // get encryption password if needed
        {
            passwd = getPasswdKey(true);
            if (passwd==null) 
                return 14;
        }
        
        // NVCI is written first; if it fails, no TOD dump is attempted.
        if (!dumpNativeConfig(ftpHostname, filename, username, password, passwd, 0x37100000, nvciSize, versionMajor, encrypt)) {
            println(Msg.getMessage("CliConfig.failed.dump.nvci"));
            println(Msg.getMessage("CliConfig.no.tod"));
            println(Msg.getMessage("CliConfig.failed.dump"));
            return 14;
        }
        println(Msg.getMessage("CliConfig.created", new Object[] {url_nvci}));

        // TOD region length is 0x1fc0 = 8128 bytes.
        int todSize = 0x1fc0;
        filename = fixUrlPath(url_tod.getFile());
        // The host and credentials were already checked above, so only the new TOD file name can
        // fail here.
        if (ftpHostname == null || filename == null || username == null || password == null) {
            println(Msg.getMessage("share.badUrl", new Object[] {url_tod}));
            return 12;
        }
        if (!dumpNativeConfig(ftpHostname, filename, username, password, passwd, 0x37000000, todSize, versionMajor, encrypt)) {
            println(Msg.getMessage("CliConfig.failed.dump.tod"));
            println(Msg.getMessage("CliConfig.failed.dump"));
            return 14;
        }
        println(Msg.getMessage("CliConfig.created", new Object[] {url_tod}));
        
        return 0;
    }

    private int restoreConfig(String[] arg) throws IOException
    {
        boolean answeredY = false;
        boolean answeredN = false;
        String url = null;
        GetOpt opt =  new GetOpt("f:h?ny");
        int ch;
        while ((ch = opt.getOpt(arg)) != -1) {
            switch (ch) {
            case '?':
            case 'h': help(true);   return 0;
            case 'f': url = opt.optarg; break;
            case 'n': answeredN = true;    break;
            case 'y': answeredY = true;    break;
            default : usage();      return 7;
            }
        }
        // Same rule as dumpconfig: one URL, given by -f or as the only trailing argument.
        int optionsLeft = arg.length - opt.optind;
        if (optionsLeft == 1 && url == null) 
            url = arg[opt.optind];
        else if (optionsLeft == 0 && url == null) {
            println(Msg.getMessage("share.arg"));
            usage();
            return 6;  // missing option
        }
        else if (optionsLeft > 1 || (optionsLeft == 1 && url != null)) {
            println(Msg.getMessage("share.manyArg"));
            usage();
            return 6;  // extra trailing arg
        } 

        // A false result has already printed every domain's keyswitch position.
        if (!isDomainPositionOff())   // only restore config if all are switched off
            return 17; // "can't continue: keyswitch transition"

        // force confirmation
        println();
        println(Msg.getMessage("CliConfig.warn.passwd"));
        println(Msg.getMessage("CliConfig.warn.reboot"));
        println(Msg.getMessage("CliConfig.warn.date"));
        println();
        // If the user declines, the command returns 2 before anything is fetched or written.
        if (!userIsSure(answeredY, answeredN, Msg.getMessage("CliConfig.sure")))
            return 2;
        println();
        
        NetworkConfig config;
        try {
            config = Network.getInstance().getConfig();
        }
        catch (InterruptedException e) {
            println(Msg.getMessage("CliBox.netError"));
            return 16;
        }
        catch (CommException e) {
            println(Msg.getMessage("CliBox.netError"));
            return 16;
        }
            
        String hostname = config.getHostname();
        
        URL url_nvci = getUrl(url, hostname + EXTENSION_NVCI, true);
        if (url_nvci == null)
            return 12;

        URL url_tod = getUrl(url, hostname + EXTENSION_TOD, true);
        if (url_tod == null)
            return 12;

        try {
            // The write permit is held through the restore and the reboot, and the finally block
            // drops it.
            Reboot.getWritePermit();

            // get the dump
            int nvciSize = calculateEncryptSize(0x80000);
            int todSize = calculateEncryptSize(0x1fc0);
            int versionLen = 12;       // length of the version header

            println(Msg.getMessage("share.retrieving", new Object[] {url_nvci}));
            // getData returns null or an array of exactly the encrypted length or the plain length
            // plus header (524300 for NVCI, 8140 for TOD).
            byte[] data = getData(nvciSize, url_nvci, 0x80000 + versionLen);

            if (data==null) {
                println(Msg.getMessage("CliConfig.invalidNvciData"));
                println(Msg.getMessage("CliConfig.failed.invalid.data"));
                return 12;
            }

            println(Msg.getMessage("share.retrieving", new Object[] {url_tod}));
            byte[] tod = getData(todSize, url_tod, 0x1fc0 + versionLen);
            
            if (tod == null) {
                println(Msg.getMessage("CliConfig.invalidNvciData"));
                println(Msg.getMessage("CliConfig.failed.invalid.data"));
                return 12;
            }
            
            byte[] passwd = null;
            // Example: lengths 526352 and 8176 mean both files are encrypted, and the key is asked
            // for once without a retype check.
            if (data.length == nvciSize && tod.length == todSize) {	// nvci.dat and tod.dat are encrypted
              if ((passwd = getPasswdKey(false))==null) {	// so get password
                return 14;
              }
            }
	    else if ((data.length == nvciSize && tod.length == 0x1fc0 + versionLen) || 
	             (tod.length == todSize  && data.length == 0x80000 + versionLen)) {
	      // only one of the two files is encrypted
              println(Msg.getMessage("CliConfig.invalidNvciData"));
              println(Msg.getMessage("CliConfig.failed.invalid.data"));
              return 12;
            }

            // Past the checks above, the only case left with passwd null is both files at their
            // plain lengths.
            byte[] plain_nvci = null;
            byte[] plain_tod = null;

            if (passwd != null) {	 // attempt to decrypt
              // The plaintext length passed in includes the 12-byte header, so the result can pass
              // the length check below.
              plain_nvci = decryptNativeConfig(data, nvciSize, 0x80000 + versionLen, passwd);  
              if (plain_nvci==null) {
                println(Msg.getMessage("CliConfig.failed.decrypt"));
                return 14;
              }
              plain_tod = decryptNativeConfig(tod, todSize, 0x1fc0 + versionLen, passwd);
              if (plain_tod==null) {
                println(Msg.getMessage("CliConfig.failed.decrypt"));
                return 14;
              }
            } else {
              plain_nvci = data;     // data was not encrypted
              plain_tod = tod;
            }  
       
            // only a dump with the version header is accepted
            int flag =0;
            int nvci_offset = 0, tod_offset = 0;

            // The plain layout is an 8-byte header starting with the magic, then 0x80000 data
            // bytes, then the 4-byte CRC: 8 + 524288 + 4 = 524300.
            if (plain_nvci.length == 0x80000 + versionLen) {
                nvci_offset = 8;        // nvci dump starts at offset 8
                flag = 1;
            }

            int magic = 0;
            if (flag == 1) {
                magic = ArrayUtil.makeInt(plain_nvci, 0);  // nvci magic# should be at the start
            }
            // With any other length, magic stays 0, which never equals MAGIC, so the dump is
            // rejected.
            if (magic != MAGIC) {
                println(Msg.getMessage("CliConfig.invalidNvciData"));
                println(Msg.getMessage("CliConfig.failed.invalid.data"));
                return 12;
            }

            // plain tod size, used for the restore below
            todSize = 0x1fc0;
            flag = 0;
            
            // Same layout for TOD: 8 + 8128 + 4 = 8140 bytes.
            if (plain_tod.length == todSize + versionLen) {
                tod_offset = 8;     // whether encrypted or not, data starts at offset 8
                flag = 1;
            }

            magic = 0;
            if (flag == 1) {
                magic = ArrayUtil.makeInt(plain_tod,0);  // tod magic# should be at the start
            }
            if (magic != MAGIC) {
                println(Msg.getMessage("CliConfig.invalidTodData"));
                println(Msg.getMessage("CliConfig.failed.invalid.data"));
                return 12;
            }
            // A failed region restore is only reported; the TOD restore, password reset and reboot
            // still follow.
            if (Nvci.getInstance().restore(0x80000, nvci_offset, plain_nvci))  // restore nvci
                println(Msg.getMessage("CliConfig.restored.nvci"));
            else
                println(Msg.getMessage("CliConfig.failed.restore.nvci"));

            if (((TodSram) TodSram.getInstance()).restore(todSize, tod_offset, plain_tod))  // restore tod
                println(Msg.getMessage("CliConfig.restored.tod"));
            else
                println(Msg.getMessage("CliConfig.failed.restore.tod"));
            
            // Set factory default password.  Loop until you don't get an error.
            ScApp.resetSystemState();
            // setPassword is called again until it returns true, so the user cannot leave without
            // setting a password.
            while (!Password.setPassword(null, shell.io, true)) { }

            println();
            println(Msg.getMessage("CliConfig.rebooting"));
            println(Msg.getMessage("CliConfig.warn.date"));
            println();
            println(Msg.getMessage("share.connectionsClosed"));
            // Flushed before the reboot so the messages reach the console.
            myShell().io.flush();
            
            Reboot.reboot();
            return 0;
        }
        catch (InterruptedException e) {
            // an interrupted restore still returns 0
        }
        finally {
            Reboot.dropWritePermit();
        }
        return 0;
    }

    /**
     * Downloads a whole file, then accepts it only if its length is size or maxSize and its
     * trailing CRC32 matches; in every other case, including I/O errors, it returns null.
     */
    private byte[] getData(int size, URL url, int maxSize) {
        byte[] data = null;
        int totalRead=0;
        int currentRead=0;
        Checksum checksum = null;
        // The buffer is sized to the encrypted length, which is larger than the plain length plus
        // header for both regions (526352 > 524300 and 8176 > 8140).
        byte[] buf = new byte[size];
        try {
            URLConnection urlConnection = url.openConnection(); 
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            currentRead = inputStream.read(buf);
            
            // Reading stops at end of stream (-1) or once the buffer is full, because a
            // zero-length read returns 0.
            while (currentRead > 0) {
                totalRead+=currentRead;
                currentRead = inputStream.read(buf, totalRead, buf.length-totalRead);
            }

            if ((totalRead==size) || (totalRead==maxSize)) {
              // check integrity of data
	      println(Msg.getMessage("CliConfig.verify"));
              long checksum_val = 0;
              long checksum_int = 0;
              // generate checksum of the data
              if (checksum==null) {
                checksum = new CRC32();
              } else {
                checksum.reset();
              }

              // The last 4 bytes of the file hold the CRC32 of all the bytes before them.
              checksum.update(buf,0,(totalRead-4));   // minus 4 bytes to not include embedded checksum
              checksum_val = checksum.getValue();

              // Masked to an unsigned value so it can be compared with the long from getValue,
              // which lies in 0 to 2^32-1.
              checksum_int = (ArrayUtil.makeInt(buf, totalRead-4) & 0xffffffffL);

              if (checksum_val == checksum_int) {
                // Returned as a copy trimmed to the bytes actually read.
                data = new byte[totalRead];
                System.arraycopy(buf, 0, data, 0, totalRead);
              }

            }

            inputStream.close();
        }
        catch (MalformedURLException e) {
            // Connection and read errors are printed to standard output, and null is returned.
            System.out.println(e.toString());
        }
        catch (FileNotFoundException e) {
            System.out.println(e.toString());
        }
        catch (IOException e) {
            System.out.println(e.toString());
        }
        return data;
    }
    
    private static String getUser(URL url, String hostname)
    {
        // Takes the part of the user info before the first colon; "admin:pw1" and "admin" both
        // give "admin", and no user info gives "ftp".
        String ui = url.getUserInfo();
        String un = FTP_USER;  // default user
        if (ui != null) {
            // drill into the user info for username and password
            int idx = ui.indexOf(':');
            un = (idx < 0) ? ui : ui.substring(0, idx++);
            String pw = (idx < 0) ? "" : ui.substring(idx);
        }
        return un;
    }

    private static String getPassword(URL url, String hostname)
    {
        // With "admin:pw1" the result is "pw1", and "admin:" gives an empty string; without a
        // colon or without user info, the hostname is the password.
        String ui = url.getUserInfo();
        String un = FTP_USER;  // default user
        String pw = hostname;  // default password
        if (ui != null) {
            // drill into the user info for username and password
            int idx = ui.indexOf(':');
            un = (idx < 0) ? ui : ui.substring(0, idx++);
            pw = (idx < 0) ? pw : ui.substring(idx);
        }
        return pw;
    }

    /**
     * Example: "/dumps/a%20b.nvci" becomes "dumps/a b.nvci"; only one leading slash is removed,
     * and null passes through.
     */
    private static String fixUrlPath(String urlFile) 
    {
        if ( urlFile != null ) {

          // delete leading slash from url file component
          if (urlFile.startsWith("/"))
            urlFile = urlFile.substring(1); 

          // restore special characters from url components - escaped  
          urlFile = ParseUtil.decode(urlFile);
        }
        return urlFile;
    }

    /**
     * Returns at the first domain whose key is not OFF, after printing the state of every domain.
     */
    private boolean isDomainPositionOff() throws IOException
    {
        Enumeration enu = Domain.getDomains();
        while (enu.hasMoreElements()) {
            Domain domain = (Domain) enu.nextElement();
            int pos = Keyswitch.getPos(domain);
            if (pos != Keyswitch.OFF) {
                displayDomainState();
                return false;
            }
        }
        return true;
    }
    
    private void displayDomainState() throws IOException
    {
        Enumeration enu = Domain.getDomains();
        println();
        println(Msg.getMessage("CliSetDefaults.platform"));
        println();
        while (enu.hasMoreElements()) {
            Domain domain = (Domain) enu.nextElement();
            println(Msg.getMessage("CliSetDefaults.key", new Object[] {domain, Keyswitch.get(domain)}));
        }
        println();
    }
    
    /**
     * Reads a password from the console and returns its MD5 digest as the key. It returns null
     * when the retyped password differs (only with verify) or when MD5 is unavailable.
     */
    private byte[] getPasswdKey(boolean verify) throws IOException {
        byte[] passwd = null;
	InputOutput io = myShell().io;
	io.write(Msg.getMessage("Password.input").getBytes());
	io.flush();
	String newPassword = Password.readFromBuffer(io);
	println();
	if (verify) {
	    io.write(Msg.getMessage("Password.verify").getBytes());
	    io.flush();
	    String retypedPassword = Password.readFromBuffer(io);
	    println();
	    if (!newPassword.equals(retypedPassword)) {
		println();
		println(Msg.getMessage("CliConfig.password.nomatch"));
	        return(null);	
	    }
	} 
	try { 
	    // The digest is always 16 bytes long, whatever the password's length; the password is
	    // turned into bytes with the platform default charset.
	    MessageDigest md = MessageDigest.getInstance("MD5");
	    passwd = md.digest(newPassword.getBytes());
	} catch(NoSuchAlgorithmException nsae) {
            println(Msg.getMessage("CliConfig.failed.MD5"));
        }
	return(passwd);
    }   

    /**
     * Predicts an encrypted file's length: 4 pad bytes for each started 1024-byte block, plus 16
     * bytes for sizes above 1024. Example: 1000 gives 1004 and 1024 gives 1028.
     */
    private int calculateEncryptSize(int size) {
	int newSize;
	int blockSize = 0;
	int remainder = size;
	if (remainder <=ENC_MAXLEN) {
	  newSize = size + ENC_PAD;
	} else {
          // 4 extra bytes per started 1024-byte block
          while (remainder >= ENC_MAXLEN) {
    	      blockSize++;
	      remainder-=ENC_MAXLEN;
  	  }
  	  newSize = size + blockSize*ENC_PAD;
	  if (remainder > 0) {
	      newSize +=ENC_PAD;
	  }
  	  // This 16-byte addition applies only in the multi-block branch; for 2048 the result is 2048
  	  // + 8 + 16 = 2072.
  	  newSize +=16;
        }
	return(newSize);
    }


}
