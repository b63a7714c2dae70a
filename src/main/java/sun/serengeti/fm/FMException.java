/*
 * A checked exception that carries an integer category code, chosen from the constants below,
 * alongside its message; callers read the code back through getType.
 */
package sun.serengeti.fm;

public class FMException extends Exception {
    public static final int FME_TYPE_RCMD_EXEC       = 11;
    public static final int FME_TYPE_RCMD_READ       = 12;
    public static final int FME_TYPE_RCMD_CLOSE      = 13;
    public static final int FME_TYPE_PPP             = 21;
    public static final int FME_TYPE_BAD_DATA        = 41;
    public static final int FME_TYPE_BAD_PROTOCOL    = 42;
    public static final int FME_TYPE_OTHER           = 90;

    private int type;
    
    public FMException(int type){
        this.type = type;
    }
    
    public FMException(int type, String msg){
        super(msg);
        this.type = type;
    }
    
    public FMException(int type, String msg, Exception ex){
        // The texts are joined, so msg "read" with ex message "timeout" gives "read:: timeout"; ex
        // must not be null.
        super(msg + ":: " + ex.getMessage());
        this.type = type;
    }
    
    public int getType(){return type;}
}
