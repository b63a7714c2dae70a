/*
 * Prints 32 debug-session registers as a table of 8 rows by 4 columns, once only -h or -? and no
 * operands are found. Column c of row r shows register r + 8c, read through the session instance.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.serengeti.SpFmtPrint;
import sun.serengeti.lpostdb.DebugSession;
import sun.serengeti.text.Msg;

class DbgRegisters extends DbgCmd
{
    DbgRegisters(){
    }

    int invoke(String[] args) throws IOException{

        DebugSession dbgSession = DebugSession.getInstance();
        final String myOpts = "h?";
        String header = " ";
        GetOpt opt = new GetOpt(myOpts);
        int o;
        while((o = opt.getOpt(args))!=-1) {
            switch(o){
                case 'h':
                case '?':
                    help(true);
                        return 0;

                default:
                    usage();
                    return 7;
            }
        }

        if(args.length != opt.optind){
            println(Msg.getMessage("share.noArg"));
            usage();
            return 8;
        }

        int regNum = 0;
        int numReg = 32;

        // Print Register Names
        int i = regNum;
        // i takes 0, 8, 16 and 24, so the header names the first register of each column.
        while(i<numReg-1){
            String s1 = DebugSession.getRegisterName(i);
            header= header+SpFmtPrint.printString(" %-16s",s1);
            i = i+8;
        }
        println(header);

        // Print Rigister values
        for(i=0 ; i<8 ; i++){ // 8 = number of rows
            String p=""+i;
            int j=i;
            // j runs i, i+8, i+16 and i+24; row 3 reads registers 3, 11, 19 and 27, each as 16 hex
            // digits after the row number.
            while(j<i+31){
                String  r= SpFmtPrint.printLong("%016x",
                                             dbgSession.readRegister(regNum+j));
                p=p+" "+r;//Extra space
                j= j+8;
            }
            println(p);
        }

        return 0;
    }
}
