package sun.serengeti.text;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import sun.serengeti.StdIO;

/**
 * Message utilities.<BR>
 * Messages are retrieved from a message bundle by key.
 *
 */

public class Msg {
    /**
     * String for end-of-line.
     */
    public static final String		eol	= System.getProperty(
						    "line.separator", "\r\n");

    /**
     * The bundles load when the class initializes; a missing properties file throws
     * MissingResourceException during initialization, so no method of this class can be used.
     */
    protected static ResourceBundle	msgBundle
	= PropertyResourceBundle.getBundle("sun/serengeti/text/Messages");

    protected static ResourceBundle	helpMsgBundle
	= PropertyResourceBundle.getBundle("sun/serengeti/text/HelpMessages");

    /**
     * Gets a keyed message from the message bundle.
     * @param	key		The key to the message.
     * @return			The message retrieved, or a default message
     *				if not found.
     */
    public static String
    get(String key) {
	return	(getMessage(key));
    }

    /**
     * Gets a keyed message from the message bundle.
     * @param	key		The key to the message.
     * @return			The message retrieved, or a default message
     *				if not found.
     */
    public static String
    getMessage(String key) {
	String	msg;

	try {
	    msg	= msgBundle.getString(key);
	} catch (MissingResourceException e) {
	    // Returns a placeholder message and not null, so callers can always print the result.
	    msg	= missingResource(key);
	}

	return	(msg);
    }

    /**
     * Gets a keyed message from the message bundle and formats it.
     * @param	key		The key to the message.
     * @param	objects		Objects to be formatted into the message.
     * @return			The message retrieved, formatted with the
     *				provided objects.
     */
    public static String
    get(String key, Object[] objects) {
	return(getMessage(key, objects));
    }

    /**
     * Gets a keyed message from the message bundle and formats it.
     * @param	key		The key to the message.
     * @param	objects		Objects to be formatted into the message.
     * @return			The message retrieved, formatted with the
     *				provided objects.
     */
    public static String
    getMessage(String key, Object[] objects) {
	String	msg;

	try {
	    // MessageFormat treats single quotes and braces specially, so bundle text must escape
	    // them; a malformed pattern raises IllegalArgumentException, caught below.
	    msg = MessageFormat.format(msgBundle.getString(key), objects);
	} catch (MissingResourceException e) {
	    msg	= missingResource(key);
	} catch (IllegalArgumentException e) {
	    msg = errorResource(key);
	}

	return (msg);
    }

    /**
     * Returns a default message for missing resources.
     * @param	key		The key to the message.
     * @return			The default message.
     */
    private static String
    missingResource(String key) {
	try {
	    // The fallback text itself comes from the bundle; if that key is absent as well, a fixed
	    // English string is printed and returned so the lookup never fails.
	    return (MessageFormat.format(msgBundle.getString(
					    "Msg.missingResource"),
					    new Object[] { key } ));
	} catch (MissingResourceException e) {
	    String s = "Missing resources: \"Msg.missingResource\" " +
						"and \"" + key + "\"";

	    StdIO.println(s);

	    return(s);
	}
    }

    /**
     * Returns a default message for format errors.
     * @param	key		The key to the message.
     * @return			The default message.
     */
    private static String
    errorResource(String key) {
	try {
	    // Same two-level fallback as missingResource, but for format errors.
	    return (MessageFormat.format(msgBundle.getString(
					    "Msg.errorResource"),
					    new Object[] { key } ));
	} catch (MissingResourceException e) {
	    String s = "Missing resources: \"Msg.errorResource\" " +
						"and \"" + key + "\"";

	    StdIO.println(s);

	    return(s);
	}
    }

    /**
     * Gets a keyed help message from the help message bundle.
     * @param	key		The key to the help message.
     * @return			The help message retrieved. null if not found.
     */
    public static String
    getHelpMessage(String key) {
	String	msg;

	try {
	    // Unlike getMessage, a missing help key returns null, so callers must check for it.
	    msg	= helpMsgBundle.getString(key);
	} catch (MissingResourceException e) {
	    msg	= null;
	} catch (IllegalArgumentException e) {
	    // A plain getString call does no formatting, so this branch is not taken by the formatting
	    // error handled in getMessage.
	    msg = errorResource(key);
	}

	return	(msg);
    }
}
