/*
 * Evaluates one expression typed on the command line and prints the resulting object. The operands
 * are joined into a single string and handed to getObject. Number, boolean and null literals are
 * returned directly. Anything else is split by the inner StringParser into quoted strings and
 * method calls, evaluated left to right, with each call result becoming the target of the next
 * call. Names and dotted paths are turned into objects by resolveObject, and pickMethod chooses
 * among overloads. Debug tracing is controlled by a static flag shared by every instance.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import sun.serengeti.ObjectNotFoundException;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;

class CliPrint extends CliCmd {
	/**
	 * Shared by all instances; when true, debugPrint echoes each resolution step, including every
	 * token StringParser returns.
	 */
	protected static boolean debug = false;
	
	/**
	 * Returns the previous setting so a caller can restore it after a traced run.
	 */
	public static boolean setDebug(boolean d) {
		boolean prev = debug;
		debug = d;
		return prev;
	}
	
	/**
	 * Returns 0 after help, 7 on an unknown option and 8 when no expression follows the options;
	 * evaluation failures are reported through printStackTrace and still return 0.
	 */
	int invoke(String[] inArgs) throws IOException {
		int option;
		GetOpt go = new GetOpt("h?");
		while ((option = go.getOpt(inArgs)) != -1) {
			switch (option) {
				case 'h' :
				case '?' :
					help(true);
					return 0;
				default :
					usage();
					return 7;
			}
		}
		if (inArgs.length - go.optind < 1) {
                        println(Msg.getMessage("share.wrongArg"));
			usage();
			return 8;
		}
		try {
			// The shell splits the expression at spaces, so the operands are rejoined with single
			// spaces: operands Math.max(3, and 4) become Math.max(3, 4). The trailing space is
			// removed by the trim in getObject.
			StringBuffer sb = new StringBuffer();
			for (int i = go.optind; i < inArgs.length; i++) {
				sb.append(inArgs[i]);
				sb.append(' ');
			}
			/* print the object */
			printObject(getObject(sb.toString()));
			return 0;
		} catch (Throwable t) {
			printStackTrace(t);
		}
		return 0;
	}

	/**
	 * Returns null for the literal null, an unterminated quoted string or an array expression;
	 * method arguments are evaluated by calling this method recursively on each comma-separated
	 * piece.
	 */
	Object getObject(String s) throws Throwable {
		String openParens = "([\"" ;
		Object o = null;
		s = s.trim();
		/* Numbers are easy */
		debugPrint("Working with '" + s + "'");
		try {
			int suffixType = 0;
			// A trailing S, B or L selects the boxed type and is cut off before Long.decode, so
			// 0x10B gives Byte 16, 7L gives Long 7 and 42 gives Integer 42; values outside the
			// type wrap (300B gives Byte 44), and text Long.decode rejects falls through to the
			// checks below.
			switch (s.charAt(s.length() -1)) {
			case 'S' :
				suffixType = 2;
				break;
			case 'B' :
				suffixType = 1;
				break;
			case 'L' :
				suffixType = 3;
				break;
			default :
				/* Nothing */
			}
			Long l;
			if (suffixType > 0)
				l = Long.decode(s.substring(0, s.length() -1));
			else
				l = Long.decode(s);
			if (l != null) {
				if (suffixType == 1)
					return new Byte(l.byteValue());
				if (suffixType == 2)
					return new Short(l.shortValue());
				if (suffixType == 3)
					return l;
				return new Integer(l.intValue());
			}
		} catch (NumberFormatException nfe) {
			// ignore
		}

		/* Maybe it's true or false */
		if ("true".equals(s))
			return new Boolean(true);
		if ("false".equals(s))
			return new Boolean(false);
		if ("null".equals(s))
			return null;
		
		/* It's something else... it's time to pull out the big guns */
		StringParser parser = new StringParser(s, openParens, true);
		/* Match open parens with close parens */
		parser.setParens("([", ")]");
		// Set false after the first token; resolveObject only looks names up in the current
		// directory, and in fields of its user object, while this is true.
		boolean firstRound = true;

		// Each pass reads text up to the next open paren or quote, with parens inside it matched,
		// and the character that stopped it picks the action: a quote starts a string literal, ( a
		// method call, [ an array, and the end of input a plain name.
		while (parser.hasMoreTokens()) {
			// When the remaining text starts on a quote, retTokens makes the token the quote
			// itself and moves the parser past it.
			String thisS = parser.nextToken(true).trim(); 
			char delim;
			try {
				delim = parser.getDelimiter();
			} catch (StringIndexOutOfBoundsException e) {
				delim = '\0';
			}
			switch (delim) {
				// A token that began on the quote has already consumed it, so remaining text that
				// starts with another quote is an empty literal; otherwise the text up to the
				// closing quote is the string, and skip steps over that quote.
				case '"' : {
					try {
						parser.setDelimiters("\"");
						if (parser.getRemainingString().startsWith("\""))
							o = "";
						else
							o = parser.nextToken(false);	
						debugPrint("String s: '" + thisS + "'");
						debugPrint("Got String: '" + o + "'");
						parser.skip();
						break;
					} catch (Exception e) {
						/* We got an unterminated string */
						debugPrint("Unterminated String");
						// Reached when nextToken finds nothing after the opening quote; the whole
						// expression then evaluates to null.
						return null;
					} 
					/* Not reached */
				}

				case '(' : {
					// Steps over the ( that ended the name; the last dot in the name separates the
					// call target from the method name.
					parser.skip();
					/* It's a method call */
					String methodName = thisS;
					debugPrint("Resolving '" + methodName +
						    "' as a method");
					// With no dot and no current object, the call targets the user object at path
					// ./. A leading dot, as in the .length of abc().length(), calls on the
					// previous result. For Math.max, the text Math is resolved (normally to
					// java.lang.Math through the default packages) and max becomes the method
					// name.
					int dot = methodName.lastIndexOf('.');
					if (dot < 0 && o == null)
						o = resolveObject("./", o, firstRound);
					else {
						if (dot != 0)
							o = resolveObject(methodName.substring(0,
						         	dot), o, firstRound);
						methodName = methodName.substring(dot+1);
					}
					/* Do something about parens */
					parser.setDelimiters(")");
					// Parens are still matched, so nested calls such as abs(-4) stay inside fargs.
					// An empty list leaves the parser on ), which retTokens returns as the token
					// and consumes; otherwise skip steps over the closing ).
					String fargs = parser.nextToken(true);
					/* These pesky parens kill me! */
					if (fargs.equals(")"))
						fargs = "";
					else
						parser.skip();
				
					debugPrint("Fargs='" + fargs + "'");
					/* Figure out how many parens */
					StringParser sargs = 
					new StringParser(fargs, ",", false);
					sargs.setParens("([", ")]");
					// Commas inside nested parens or brackets do not split arguments: 3, abs(-4)
					// counts as 2, and an empty list counts as 0.
					int nargs = sargs.countTokens(true);
					debugPrint("Collecting " + nargs +
					    " arguments");
					Object args[] = new Object[nargs];
					for (int i = 0; i < nargs; i++) {
						args[i] = getObject(
						    sargs.nextToken(true));
						debugPrint("\tArg " + i +
						": '" + args[i] + "'");
					}
					debugPrint("Looking for method '" + 
						methodName + "' in '" + 
						o.toString() + "'");
					// For a Class target, its own methods (static ones included) are searched
					// first, then the methods of the target's runtime class, so Integer.getName()
					// falls back to java.lang.Class and gives java.lang.Integer.
					Method method = null;
					/* If Class, try static methods first */
					if (o instanceof Class)
						method = 
						    pickMethod(methodName, 
						    ((Class)o).getMethods(), 
						    args);
					/* If that didn't work, try instance */ 
					/* methods */
					if (method == null)
						method = 
						    pickMethod(methodName, 
						    o.getClass().getMethods(), 
						    args);
					/* We don't have a method... */
					if (method == null) {
						debugPrint("Could not find method '" +
						    methodName + "' taking " +
						    args.length + " arguments of type:");
						for (int i = 0; i < args.length; i++)
							if (args[i] != null)
								debugPrint("\t" + 
								    args[i].getClass().getName());
							else
								debugPrint("\t" + "null");
						throw new ObjectNotFoundException(
						    "Couldn't resolve method '" +
						    methodName + "'");
					}
					try {
						// Method.invoke ignores the receiver for a static method. A Number passed
						// for a narrower primitive, such as an Integer for a byte parameter,
						// passes pickMethod but fails here with IllegalArgumentException, which is
						// reported as ObjectNotFoundException.
						o = method.invoke(o, args);
						debugPrint("method returned " + o);
					} catch (InvocationTargetException ite) {
						// The called method's own exception is rethrown unwrapped, so invoke
						// prints its stack trace rather than the reflection wrapper.
						Throwable te = ite.getTargetException();
						debugPrint("Error invoking method: " + method);
						debugPrint("\t" + te); 
						throw te;
					} catch (Exception e) {
						debugPrint("Error invoking method: " + method);
						debugPrint("\t" + e);
						throw new ObjectNotFoundException(
						    "Error invoking method "
						    + method + ": " + e);
					}
					break;
				} /* case '(' */
				case '[' :
					/* It's an array */
					println("Arrays not supported...yet");
					return null;
				// The end of input gives delimiter \0 and lands here, so a trailing name such as
				// Integer.MAX_VALUE is resolved against the current result.
				default :
					/* If it's an end of string delimeter */
					/* just resolve the string in the */
					/* current context.  Otherwise fail. */
					if (parser.hasMoreTokens()) {
						debugPrint("I am here with: '" + delim +
						    "' and '" + thisS + "'");
						break;
					} else {
						return resolveObject(thisS, o, firstRound);
					}
				} /* end switch */
				/* Reset the openParens...in case we had */
				/* a " in the middle of several tokens */
				parser.setDelimiters(openParens); 
				firstRound = false;
			} /* end while */
		// Reached when the text ends right after a string literal or a method call, whose value is
		// the result.
		return o;
	}

	/**
	 * Resolution starts from prevObject. Text up to the first dot after the last slash is a tree
	 * path resolved through TreeHelper. Each following dot-separated name is then tried as a
	 * field, a static field, a node in the current directory, a class in sun.serengeti or
	 * java.lang, and finally a fully qualified class. A name that fails against a non-null object
	 * throws ObjectNotFoundException at once.
	 */
	Object resolveObject(String s, Object prevObject, 
			boolean firstRound) throws Exception {
		Object o = prevObject;
		String prevString = "";
		boolean didResolve = false;
		debugPrint("I got passed: '" + s + "' "
			+ firstRound + " " + prevObject);
		/* Trim off any leading . */
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) != '.') {
				// For ./ the dot moves to prevString and s becomes /, so the tree path resolved
				// below is ./ and s ends up empty.
				prevString += s.substring(0, i);
				s = s.substring(i);
				break;
			}
			
		/* Is the thing we are resolving in the HWDB? */
		int slash = s.lastIndexOf('/');
		if (slash >= 0) {
			/* Find the end of the string we */
			/* should recognize in the HWDB */
			/* All dots after the last slash can */
			/* be ignored */
			int dot = s.indexOf('.', slash);
			int nameEnd;
			if (dot < 0)
				nameEnd = s.length();
			else
				nameEnd = Math.max(dot, slash);
			prevString += s.substring(0, nameEnd);
		
			if (nameEnd + 1 > s.length()) 
				s = "";
			else	
				s = s.substring(nameEnd+1);
			try {
				debugPrint("Trying to resolve " + prevString +
					" in HWDB");
				// A resolved path clears firstRound, so the names after it are looked up only on
				// this node's user object.
				o = TreeHelper.resolvePath(prevString).getUserObject();
				prevString = "";
				didResolve = true;	
				firstRound = false;
			} catch (ObjectNotFoundException onf) {
				debugPrint("Unable to resolve " + prevString);
				throw onf;
			}
		}
			
		/* Try to resolve with respect to current object */
		debugPrint("prevString: '" + prevString + "'");
		debugPrint("in: '" + s + "'");
		StringTokenizer ds = 
		    new StringTokenizer(s, ".", true);
		// Dots come back as tokens and are appended to prevString. Example: in Integer.MAX_VALUE,
		// Integer resolves to java.lang.Integer from the default packages; MAX_VALUE then fails as
		// a field of the Class object but succeeds as a static field, giving 2147483647.
		while (ds.hasMoreTokens()) {
			String token = ds.nextToken();
			resolved: {
			/* Try as a Field of current object */
			/* XXX crude -- will fail for many */
			if (token.equals(".")) {
				prevString += token;
				break resolved;
			} 
			else if (o == null && !firstRound) {
				debugPrint("--> can't be field '" + prevString +
				"' s = '" +  token + "' of " + o);
			}
			else {
				Object fieldOwner;
				try {
					// On the first token, fields are looked up on the user object of the node
					// resolvePath gives for the empty path. If that lookup fails, fieldOwner is
					// null and getField below falls into the catch.
					fieldOwner = firstRound ? 
						TreeHelper.resolvePath("").getUserObject() :
					    	o;
				} catch (ObjectNotFoundException onf) {
					fieldOwner = null;
				}
				try {
					debugPrint("Trying to resolve " + token +
						" as a Field of " + fieldOwner);
					o = fieldOwner.getClass().getField(token).
					    get(fieldOwner);	
					prevString = "";
					didResolve = true;	
					break resolved;
				} catch (Exception e) {
					debugPrint("Not a Field");
					if (o instanceof Class) {
						try {
							debugPrint("Trying to resolve " + token +
								" as a static Field of " + o);
							o = ((Class)o).getField(token).get(null);
							prevString = "";
							didResolve = true;	
							break resolved;
						} catch (Exception e1) {
							debugPrint("Not a static Field");
						}
					}
				}
			}
			/* Try in the CWD */
			if (firstRound) {
				try {
					debugPrint("Trying to resolve " + token + 
						" in CWD");
					o = TreeHelper.resolvePath(token).getUserObject();
					prevString = "";
					didResolve = true;	
					break resolved;
				} catch (ObjectNotFoundException e) {
					debugPrint("Not in CWD");
				}
			}
			// Class lookups happen only while nothing has resolved and there is no current object.
			// Example: for java.util.Vector, java and java.util both fail, leaving prevString as
			// java.util., and then Class.forName finds java.util.Vector.
			if (!didResolve && o == null) { 
				/* Try in the default packages */
				String[] packages = {
				    "sun.serengeti.", "java.lang."};
				for (int i = 0; i < packages.length; i++) {	
					try {
						String c = prevString + token;
						debugPrint("Trying to resolve " + c +
							" in " + packages[i]);
						o = Class.forName(
									packages[i] + c);
						prevString = "";
						didResolve = true;	
						break;
					} catch (Exception e) {
						debugPrint("Not in " + packages[i]);
						continue;
					}
				}
				if (didResolve)
					break resolved;
			
				/* What if the dude used a package */
				/* specifier */
				try {
					String c = prevString + token;
					debugPrint("Trying to resolve " + c);
					o = Class.forName(c);
					prevString = "";
					didResolve = true;
				} catch (Exception e) {
					debugPrint("Not " + prevString + token);
				}
				if (didResolve) {
					break resolved;
				}
			}
			debugPrint("Unable to resolve " + token);
			// With no current object, an unresolved name is kept as a prefix for the next part;
			// with one, it is an error at once.
			prevString += token;
		
			if (o != null) {
				String errStr = "Could not resolve " + prevString 
				+ " with respect to " + o;
				debugPrint(errStr);
				throw new ObjectNotFoundException(errStr);
			}
			} /* end resolved */
			firstRound = false;
		} /* end while */
		debugPrint("didResolve=" + didResolve + " prevObject=" + o);
		if (!didResolve)
			throw new ObjectNotFoundException(
			"Could not resolve '" + s + "'");
		return o;
	}

	/**
	 * Returns the first method in ma with that name and argument count whose parameters accept
	 * args, or null. A parameter accepts an instance of its type, null for a reference type, a
	 * Boolean for boolean, and any Number for any other primitive. Since an Integer fits int, long
	 * and double alike, array order decides among such overloads.
	 */
	Method pickMethod(String methodName, Method[] ma, Object[] args) throws IOException {
		debugPrint("Picking method: " + methodName);
		for (int i = 0; i < ma.length; i++) {
			debugPrint("Examining method: " + ma[i]);
			if (ma[i].getName().equals(methodName)) {
				debugPrint("Matched name");
				Class pta[] = ma[i].getParameterTypes();
				if (pta.length != args.length)
					continue;
				debugPrint("Matched argument count");
				boolean found = true;
				for (int x = 0; x < pta.length; x++) {
					// The Boolean test is needed because isInstance is false for primitive classes
					// such as boolean.class.
					if (!pta[x].isInstance(args[x]) &&
					    (pta[x] == boolean.class ?
					    !(args[x] instanceof Boolean) :
					    !(pta[x].isPrimitive() &&
					    args[x] instanceof Number) &&
					    !(args[x] == null && 
					    !pta[x].isPrimitive()))) {
						found = false;
						break;
					}
				}
				if (found) { 
					debugPrint("Matched argument types");
					return ma[i];
				}
			}
		}
		return null;
	}
	/**
	 * Output errors are ignored, so tracing cannot make an evaluation fail.
	 */
	private void debugPrint(String s) {
		if (debug)
			try {
				println(s);
			} catch (IOException e) {return;}
	}
	
	/**
	 * Tokenizes like StringTokenizer, but can keep text inside matching parens within one token
	 * and records which delimiter ended each token. With retTokens false, delimiters before a
	 * token are skipped; with it true, a token that starts on a delimiter is that single
	 * character, consumed. As an inner class it uses the command's debugPrint and print.
	 */
	class StringParser implements Enumeration {
		protected int currentPosition;
		protected int maxPosition;
		protected String str;
		protected String delimiters;
		protected boolean retTokens;
		/**
		 * Characters of openParens and closeParens pair by position, so ( closes with ) and [ with
		 * ].
		 */
		protected String openParens = "";
		protected String closeParens = "";
		/**
		 * Openers not yet closed within the current token; while it is non-empty, delimiters count
		 * as part of the token.
		 */
		protected StringBuffer stack = new StringBuffer();
		/**
		 * The character that ended the last token, or \0 when the token ran to maxPosition.
		 */
		protected char lastDelimiter;

		StringParser(String str, String delimiters, boolean retTokens) {
		    setString(str);
		    this.delimiters = delimiters;
		    this.retTokens = retTokens;
		}

		StringParser(String str, String delimiters) {
		    this(str, delimiters, false);
		}

		StringParser(String str) {
		    this(str, " \t\n\r", false);
		}

		private void skipDelimiters() {
		    if (!retTokens)
			while ((currentPosition < maxPosition) && 
			       (delimiters.indexOf(str.charAt(currentPosition)) >= 0))
			    currentPosition++;
		}

		boolean hasMoreTokens() {
		    skipDelimiters();
		    return (currentPosition < maxPosition);
		}

		String nextToken() {
		    return nextToken(false);
		}
		/**
		 * Throws NoSuchElementException when no characters remain, and, with matchParens,
		 * IllegalArgumentException on a closer that does not match the last opener. Example: with
		 * a comma delimiter and the ( [ pairs, f(1,2),3 gives f(1,2) and then 3.
		 */
		String nextToken(boolean matchParens) {
		    debugPrint("nextToken called with matchParens = " + matchParens);
		    skipDelimiters();

		    if (currentPosition >= maxPosition)
			throw new NoSuchElementException();
		    
		    int start = currentPosition;
		    stack.setLength(0);
		    while ((currentPosition < maxPosition) && 
			   (delimiters.indexOf(str.charAt(currentPosition)) < 0 || stack.length() > 0)) {
			/* Should we keep track of stack state? */
			if (matchParens) {
			    char c = str.charAt(currentPosition);
			    if (openParens.indexOf(c) >= 0)
				stack.append(c);
			    else if (closeParens.indexOf(c) >= 0) {
				/* Assert this */
				int stackSize = stack.length();
				if (stackSize < 1 || 
				    closeParens.indexOf(c) != 
				    openParens.indexOf(stack.charAt(stackSize - 1)))
				    throw new IllegalArgumentException("unmatched parens");
				/* Pop */
				stack.setLength(stackSize - 1);
			    }
			}
			    
			currentPosition++;
		    }
		    // The stopping character is recorded before the step below may consume it.
		    if (currentPosition < maxPosition) 
			lastDelimiter = str.charAt(currentPosition);
		    else
			lastDelimiter = '\0';
		    /* I do this next line for two reasons.  */
		    /* May as well skip their delimiter, plus */
		    /* notice that the next thing we will do */
		    /* is try to skip delimiters */
		    if (retTokens && (start == currentPosition) && 
			(delimiters.indexOf(str.charAt(currentPosition)) >= 0))
			currentPosition++;
		    debugPrint("returning token: '" + str.substring(start, currentPosition) + "'" +
				" len: " + stack.length());
		    return str.substring(start, currentPosition);
		}

		String nextToken(String delimiters) throws IOException {
		    this.delimiters = delimiters;

		    return nextToken();
		}

		public boolean hasMoreElements() {
		    return hasMoreTokens();
		}

		public Object nextElement() {
		    return nextToken();
		}
		
		int countTokens() {
			return countTokens(false);
		}
		/**
		 * Walks the rest of the string the way nextToken does, but ignores a closer without a
		 * matching opener instead of throwing, then restores currentPosition.
		 */
		int countTokens(boolean matchParens) {
		    int count = 0;
		    /* Remember where we are, counting must not consume tokens */
		    int saved = currentPosition;
		    while (currentPosition < maxPosition) {
			skipDelimiters();
			if (currentPosition >= maxPosition)
			    break;
			int start = currentPosition;
			stack.setLength(0);
			while ((currentPosition < maxPosition) && 
			       (delimiters.indexOf(str.charAt(currentPosition)) < 0 ||
				stack.length() > 0)) {
				if (matchParens) {
				    char c = str.charAt(currentPosition);
				    if (openParens.indexOf(c) >= 0)
					stack.append(c);
				    else if (closeParens.indexOf(c) >= 0) {
					int stackSize = stack.length();
					if (stackSize >= 1 && 
					    closeParens.indexOf(c) == 
					    openParens.indexOf(stack.charAt(stackSize - 1)))
					    /* Pop */
					    stack.setLength(stackSize - 1);
				    }
				}
				currentPosition++;
			}
			if (retTokens && (start == currentPosition) && 
			    (delimiters.indexOf(str.charAt(currentPosition)) >= 0))
			    currentPosition++;
			count++;
		    }
		    currentPosition = saved;

		    return count;
		}

		void setString(String str) {
		    currentPosition = 0;
		    this.str = str;
		    maxPosition = str.length();
		}

		String 
		getString() {
		    return str;
		}

		String 
		getRemainingString() {
		    return str.substring(currentPosition, maxPosition);                
		}

		void setCurrentPosition(int currentPosition) {
		    this.currentPosition = currentPosition;
		}

		int 
		getCurrentPosition() {
		    return currentPosition;
		}

		/**
		 * Steps over one character, such as a closing quote or paren; does nothing at the end.
		 */
		void 
		skip() {
		    if (currentPosition < maxPosition)
			currentPosition++;
		}

		void setMaxPosition(int maxPosition) {
		    this.maxPosition = maxPosition;
		}

		int 
		getMaxPosition() {
		    return maxPosition;
		}

		void setReturnTokens(boolean retTokens) {
		    this.retTokens = retTokens;
		}

		boolean 
		getReturnTokens() {
		    return retTokens;
		}

		void setDelimiters(String delimiters) {
			this.delimiters = delimiters;
		}
		String 
		getDelimiters() {
		    return delimiters;
		}
		void setParens(String openParens, String closeParens) {
		    this.openParens = openParens;
		    this.closeParens = closeParens;
		}
		String 
		getOpenParens() {
		    return openParens;
		}
		String 
		getCloseParens() {
		    return closeParens;
		}

		char
		getDelimiter() {
		    return lastDelimiter;
		}

		/**
		 * Prints the prefix and the whole string, then a caret after prefix length plus
		 * currentPosition spaces, under the current character.
		 */
		void printError(String prefix) throws IOException {
		    System.out.println(prefix + str);
		    for (int i = 0; 
			 i < currentPosition + prefix.length(); i++) 
			print(" ");
		    println("^");
		}
// End of StringParser

	    }
}
