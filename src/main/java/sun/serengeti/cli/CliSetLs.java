package sun.serengeti.cli;

import java.io.IOException;

/**
 * The CliSetLs class implements the CLI setls command.
 */
class CliSetLs extends CliComponent {

	/**
	 * This method is called by the command driver to execute the
	 * command.
	 */
	int invoke(String[] args) throws IOException {
		GetOpt opt = new GetOpt("l:s:h?");
		int c;
		// new_args holds the converted state command in slot [0] and the level in slot [1], in the
		// order CliComponent.invoke reads them.
		String new_args[] = new String[2];
		boolean validState = false;
		boolean validLevel = false;

		// This flag is inherited and is set before delegating to super.invoke.
		invokedFromSetLs = true;
		name = "setls";	// a previous run left the internal command name here

		while ((c = opt.getOpt(args)) != -1) {
			switch (c) {
			case 'l':
				// A repeated -l or -s is rejected, as is an -s value other than enable or disable,
				// ignoring case.
				if (validLevel) {
					usage();
					return 7;
				}
				new_args[1] = opt.optarg;
				validLevel = true;
				break;
			case 's':
				if (validState || !isValidStatus(opt.optarg)) {
					usage();
					return 7;
				}
				new_args[0] = convertStatus(opt.optarg);
				// name is switched to the internal command name because the parent's behaviour and
				// messages depend on it.
				name = new_args[0]; // Reset name to the internal command
				                    // in parent class
				validState = true;
				break;
			case 'h':
			case '?':
				help(true);
				return 0;
			default:
				usage();
				return 7;
			}
		}

		// Both -s and -l are required before delegating.
		if (!validState || !validLevel) {
			usage();
			return 7;
		}

		return super.invoke(new_args);
	}

	private boolean isValidStatus(String status) {
		if (status == null) {
			return false;
		}
		if ((!status.equalsIgnoreCase("enable"))
				&& (!status.equalsIgnoreCase("disable"))) {
			return false;
		}
		return true;
	}

	/**
	 * Converts status read from the command line to that which can be processed
	 * by CliComponent class
	 * 
	 * @return "enablecomponent" if the input is "enable" "disablecomponent" if
	 *         the input is "disable"
	 */
	private String convertStatus(String status) {
		if (status.equalsIgnoreCase("enable")) {
			return "enablecomponent";
		} else {
			return "disablecomponent";
		}
	}

}
