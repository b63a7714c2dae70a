/*
 * Evaluates each argument with parseExpr and prints it next to its value in hex. Where the target
 * knows a symbol at or below the value, it also prints the value as that symbol plus a hex offset.
 * At least one expression is required.
 */
package sun.serengeti.cli;

import java.io.IOException;

import sun.debugger.Symbol;
import sun.debugger.TargetException;
import sun.serengeti.lpostdb.DebugSession;
import sun.serengeti.lpostdb.LpostTarget;
import sun.serengeti.text.Msg;

/**
 * Evaluate and print value of expressions.
 * A diagnostic tool for the CAT and LPOST developers.
 *
 **/
class DbgEval extends DbgCmd {

    int invoke(String[] args) throws IOException {
        LpostTarget target = DebugSession.getInstance().getTarget();
	int optchar;

	GetOpt go = new GetOpt("h?");
	if ((optchar = go.getOpt(args)) != -1) {
	    switch (optchar) {
	    case 'h':
	    case '?':
		help(true);
		return Constants.RETURN_STATUS_OK;
	    default:
		usage();
		return Constants.RETURN_STATUS_INVALID_OPTION;
	    }
	}

	if (go.optind == args.length) {
	    println(Msg.getMessage("share.args"));
	    usage();
	    return Constants.RETURN_STATUS_INVALID_ARGUMENT;
	}

	for (int i = go.optind; i < args.length; i++) {
    	    try {
		long val = parseExpr(args[i]);
		print(args[i] + " : ");
	
	    	try {
		    Symbol sym = target.getSymbolByAddress(val);
		    // An exact hit prints only the symbol. Otherwise the offset is shown: a symbol at
		    // 0x1000 with value 0x1010 prints "name+10 = 1010".
		    if (sym.address == val) {
		       println(sym.name + " = " + Long.toString(val, 16));
		    } else {
	       	       println(sym.name + "+" + Long.toString(
					   val - sym.address, 16) + 
				   " = " + Long.toString(val, 16));
		    }
		} catch (TargetException te) {
	    	    // When no symbol is found, the plain hex value is printed. Long.toString prints a
	    	    // negative value with a leading minus sign.
	    	    println(Long.toString(val, 16));
		}
            } catch (ExprSyntaxError e) {
	    	println(" parse error : " + e.getMessage());
    	    }
	}
	return Constants.RETURN_STATUS_OK;
    }
}
