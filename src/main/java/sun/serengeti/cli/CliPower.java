/*
 * Handles the poweron and poweroff commands. invoke parses the options and sorts each operand into
 * separate lists: power supplies, grid numbers, fans, boards and grid boards. A request for the
 * other system controller is acted on at once. The lists are then passed to powerList in a fixed
 * order, and it calls powerHpu for each entry. powerHpu calls powerAttempt, which dispatches on
 * the TYPE_ constant and turns hardware exceptions into status codes. Only powerHpu may prompt for
 * a forced retry after a failed power-off.
 */
package sun.serengeti.cli;

import java.io.IOException;
import java.util.Vector;

import sun.serengeti.Chassis;
import sun.serengeti.CommException;
import sun.serengeti.Domain;
import sun.serengeti.FailedHwException;
import sun.serengeti.FanCsr;
import sun.serengeti.FanHpu;
import sun.serengeti.GlobalApi;
import sun.serengeti.HpuFailedException;
import sun.serengeti.HpuPlace;
import sun.serengeti.IllegalKeyException;
import sun.serengeti.IllegalParameterException;
import sun.serengeti.InvalidOperationException;
import sun.serengeti.Place;
import sun.serengeti.PlaceHelper;
import sun.serengeti.PsHpu;
import sun.serengeti.RepeaterHpu;
import sun.serengeti.ScHpu;
import sun.serengeti.ScSbbcAsic;
import sun.serengeti.failover.FailoverThread;
import sun.serengeti.power.PowerCtl48VPs;
import sun.serengeti.power.PowerCtlGrid;
import sun.serengeti.power.PowerManager;
import sun.serengeti.seprom.FruTypes;
import sun.serengeti.text.Msg;
import sun.serengeti.tree.TreeHelper;

/**
 * implements commands `poweron` and `poweroff`
 */
class CliPower extends CliCmd {


	/**
	 * Returns 3 for an unknown command name, 7 for a bad option, 6 when no operand follows the
	 * options and 16 when the local SC slot cannot be read. Otherwise it returns the per-operand
	 * status codes, combined through getRs.
	 */
	int
	invoke(String args[]) throws IOException
	{
		Domain d = myDomain();
		int result = 0;
		boolean isPowerOn;
		boolean isYesOpt = false;
		boolean isNoOpt = false;
		int op;
		GetOpt opt;

		// Only poweroff accepts -n and -y, which control the force prompt in powerHpu.
		if (name.equals("poweron")) {
			isPowerOn = true;
			opt = new GetOpt("h?");
		} else if (name.equals("poweroff")) {
			isPowerOn = false;
			opt = new GetOpt("h?ny");
		} else return 3;

		for (;;) {
			op = opt.getOpt(args);
			if (op == -1) break;
			if (op == 'h' || op == '?') {
				help(true);
				return 0;
			} else  if (op == 'n') {
				isNoOpt = true;
			} else if (op == 'y') {
				isYesOpt = true;
			} else {
				usage();
				return 7;
			}
		}

		// opt.optind is the index of the first operand after the options, so at least one operand
		// is required.
		if (args.length - opt.optind < 1) {
			println(Msg.getMessage("share.noHpus"));
			usage();
			return 6;
		}

		// grid_list holds Integer grid numbers, while the other lists hold Places. Each list is
		// checked with contains before adding, so an operand named twice is powered once.
		Vector<Integer> grid_list = new Vector<Integer>();
		Vector<Place> grid_brd_list = new Vector<Place>();
		Vector<Place> brd_list = new Vector<Place>();
                Vector<Place> fan_list = new Vector<Place>();
		Vector<Place> ps_list = new Vector<Place>();
		// The local slot id decides which of SSC0 and SSC1 names the other controller. With slot
		// 0, only SSC1 is handled by the branch below.
		int scSlotId = -1;
		try {
		    scSlotId = ScSbbcAsic.getInstance().getScSlotId();
		} catch (CommException ce) {
			println(Msg.get("CliShowSc.commException"));
			return 16;
		}

		for (int i = opt.optind; i < args.length; i += 1) {
			String arg = args[i];

			// poweron/poweroff SCx

			if ((scSlotId == 0 && matches("SSC1", arg)) ||
			    (scSlotId == 1 && matches("SSC0", arg))) {

				HpuPlace scPlace;
				boolean isPresent = true;

				try {
					scPlace = (HpuPlace) Chassis.OTHERSC_PLACE;
					// A presence bit that is clear under the mask counts as present. If the read
					// throws CommException, isPresent keeps its initial true.
					isPresent = (ScSbbcAsic.getInstance().getPresence() &
					     scPlace.getPresenceMask()) == 0;
				} catch (CommException e) {
					// treated as present
				}
				String notSelfScName = (scSlotId == 0? "SSC1": "SSC0");

				Object[] objArray = new Object[1];
				objArray[0] = notSelfScName;
				if (!isPresent) {
					println(Msg.get("CliPower.notPresent", objArray));
					result = getRs(result, 21);
					continue;
				}

				// Powering on the other SC only releases it from reset, and only if the failover
				// brain reports that it can boot safely. Otherwise the status is 13.
				if (isPowerOn) {
					if (ScHpu.getOtherPower() == true) {
						println(Msg.getMessage("CliPower.alreadyOn",
							objArray));
					} else if (FailoverThread.getInstance().
					  getBrain().canOtherBootSafely() == true) {
						ScHpu.unResetOtherSc();
						println(Msg.get("CliPower.poweredOn", objArray));
					} else {
						println(Msg.get("FailoverBrain.downRevSC0"));
						result = getRs(result, 13); // not safe to power on
					}
				}
				else {
					// resetOtherSc returns null on success, or else a reason string, which is
					// printed before status 13 is set.
					String rsString = ScHpu.resetOtherSc(true);
					if (rsString == null) {
						println(Msg.get("share.poweredOff", objArray));
					} else {
						println(rsString);
						println(Msg.get("CliPower.notSafeSC", objArray));
						result = getRs(result, 13); // not safe to power off
					}
				}

				continue;
			}


			// 'all' boards?
			if (matches("all", arg)) {
				// When 'all' comes with other operands, only a message is printed. The break below
				// stops the operand scan, so operands after 'all' are ignored, while those already
				// collected stay in their lists.
				if (args.length - opt.optind != 1) {
					println(Msg.getMessage("CliPower.allArgs"));
				}
				// The platform shell collects every power supply, L2 board and L1 board. A domain
				// shell gets only the L1 boards of its domain that have grid power, and each board
				// without grid power adds status 13.
				if (isPlatformShell()) {
					// get everything available
					Place[] psList = PlaceHelper.findPlaces(
						PlaceHelper.INCLUDE_PS, true);
					for (int j = 0; j < psList.length; j += 1) {
						ps_list.addElement(psList[j]);
					}

					// For poweron, the only fans added are those that have power but report
					// SPEED_OFF. A fan with no HPU, or one whose read throws FailedHwException, is
					// skipped without a message.
					if (isPowerOn) {
						// power on only
						// powered fans that are stopped
						Place[] fanList = PlaceHelper.findPlaces(
							PlaceHelper.INCLUDE_FAN, true);
						for (int j = 0; j < fanList.length; j += 1) {
							FanHpu fan =
							    (FanHpu) fanList[j].getHpu();
							if (fan == null) continue;
							try {
							    if (!fan.hasPower()) continue;
							    if (fan.getFanSpeed() == FanCsr.SPEED_OFF) {
								fan_list.addElement(fanList[j]);
							    }
							} catch (FailedHwException hwfe) {
							}
						}
					}

					Place[] boardList = PlaceHelper.findPlaces(
						PlaceHelper.INCLUDE_L2, true);
					for (int j = 0; j < boardList.length; j += 1) {
						brd_list.addElement(boardList[j]);
					}

					Place[] gridList = PlaceHelper.findPlaces(
						PlaceHelper.INCLUDE_L1, true);
					for (int j = 0; j < gridList.length; j += 1) {
						grid_brd_list.addElement(gridList[j]);
					}
				} else {
					// get 'all' grid boards in the domain
					Place[] gridList = PlaceHelper.findPlaces(
						PlaceHelper.INCLUDE_L1, true, d);

					for (int j = 0; j < gridList.length; j += 1) {
						Place brd = gridList[j];

						if (((HpuPlace) brd).hasGridPower()) {
							grid_brd_list.addElement(brd);
						} else {
							println(Msg.getMessage(
							    "CliPower.noGridPower",
							    new Object[]{brd}));
							result = getRs(result, 13);
						}
					}
				}
				break;
			}

			// a grid?
			if (matches(arg, "grid", "grid".length())) {
				// parseGrid returns -1 for any malformed or out-of-range name, giving status 21. A
				// valid grid from a non-platform shell gives status 5.
				int grid = parseGrid(arg);
				if (grid == -1) {
					// bad grid
					println(Msg.getMessage("share.badGrid",
					    new Object[]{arg}));

					result = getRs(result, 21);
				} else if (isPlatformShell()) {
					// The Integer wrappers compare by value, so "grid1" given twice is stored
					// once.
					if (!grid_list.contains(new Integer (grid)))
						grid_list.addElement(new Integer (grid));
				} else {
					// not platform acl
					println(Msg.getMessage("CliPower.noControlGrid",
					    new Object[]{arg}));
					result = getRs(result, 5); // no privilege
				}
				continue;
			}

			// a fan?
			if (matches(arg, "FT", "FT".length())) {
				Place fan = parseFan(arg);
				if (fan == null) {
					// bad fan
					println(Msg.getMessage("share.badFan",
					    new Object[]{arg}));
					result = getRs(result, 21);
				} else if (isPlatformShell()) {
					if (fan.isPresent()) {
					    if (!fan_list.contains(fan))
						fan_list.addElement(fan);
					} else  {
						println(Msg.getMessage(
						    "CliPower.notPresent",
						    new Object[]{fan}));
						result = getRs(result, 21);
					}
				} else {
					println(Msg.getMessage(
					    "CliPower.noControlFan",
					    new Object[]{fan}));
					result = getRs(result, 5); // no privilege
				}
				continue;
			}

			// a power supply?
			if (matches(arg, "PS", "PS".length())) {
				Place ps = parsePs(arg);
				if (ps == null) {
					// bad ps
					println(Msg.getMessage("share.badPs",
					    new Object[]{arg}));
					result = getRs(result, 21);
				} else if (isPlatformShell()) {
					if (ps.isPresent()) {
						if (!ps_list.contains(ps))
						    ps_list.addElement(ps);
					} else  { // nonpresent
						println(Msg.getMessage(
						    "CliPower.notPresent",
						    new Object[]{ps}));
						result = getRs(result, 21);
					}
				} else {
					// not platform acl
					println(Msg.getMessage("CliPower.noControlPs",
					    new Object[]{ps}));
					result = getRs(result, 5); // no privilege
				}
				continue;
			}

			// must be a board
			Place brd = parseBoard(arg);
			if (brd == null) {
				// not a board; is it some other known hpu?

				Place hpuPlace = parseHpu(arg);
				if (hpuPlace != null) {
					println(Msg.getMessage("CliPower.noControl",
					    new Object[]{hpuPlace}));
					result = getRs(result, 5); // no privilege
				} else {
					println(Msg.getMessage("share.badHpu",
					    new Object[]{arg}));
					result = getRs(result, 21);
				}
			} else if ((brd.hasSepromPower()) ||
				   (checkPowerGrid(brd, ps_list))) {
			    // is a board that is switchless or whose grid will power it

				if (brd.isPresent()) {
					// A shell that is neither platform nor domain, or a domain shell naming a
					// board assigned to another domain, only gets a message; the status is not
					// changed.
					if (!isPlatformShell() && !isDomainShell()) {
						println(Msg.getMessage(
						    "CliPower.notDomain",
						    new Object[]{brd}));
					} else if (!isPlatformShell() && Domain.isAssignedTo(
						brd.getSlot()) != d)  {
						println(Msg.getMessage(
						    "CliPower.notDomain",
						    new Object[]{brd}));
					} else {
					    // Boards of FRU class 3 go to brd_list and all others to grid_brd_list, so
					    // the two groups are powered at different points in the sequence below.
					    if (brd.getFruClass() == 3) {
						if (!brd_list.contains(brd))
						    brd_list.addElement(brd);
					    } else {
						if (!grid_brd_list.contains(brd))
						    grid_brd_list.addElement(brd);
					    }
					}
				} else {
					println(Msg.getMessage("CliPower.notPresent",
					    new Object[]{brd}));
					result = getRs(result, 21); // nonpresent
				}
			} else { // can not power on this board without grid in list
				// This rejection prints a message but leaves result unchanged.
				println(Msg.getMessage(
					"CliPower.noGridPower",
					    new Object[]{brd}));
			}
		}

                /*
		 * Power on order: power supplies, grids, fans, boards,
		 * and grid boards.
		 *
		 * Power off order is the reverse: grid boards, boards,
		 * fans, power supplies, and grids.
		 *
		 * The status code of each step is combined with the
		 * prior status code through getRs.
		 */
		if (isPowerOn) {
		    result = getRs(result,
			powerList(isPowerOn, isYesOpt, isNoOpt,
			    TYPE_PS, ps_list));
		    result = getRs(result,
			powerList(isPowerOn, isYesOpt, isNoOpt,
			    TYPE_GRID, grid_list));
		    result = getRs(result,
			powerList(isPowerOn, isYesOpt, isNoOpt,
			    TYPE_FAN, fan_list));
		    result = getRs(result,
			powerList(isPowerOn, isYesOpt, isNoOpt,
			    TYPE_BRD, brd_list));
		    result = getRs(result,
			powerList(isPowerOn, isYesOpt, isNoOpt,
			    TYPE_BRD, grid_brd_list));
		} else {
		    result = getRs(result,
			powerList(isPowerOn, isYesOpt, isNoOpt,
			    TYPE_BRD, grid_brd_list));
		    result = getRs(result,
			powerList(isPowerOn, isYesOpt, isNoOpt,
			    TYPE_BRD, brd_list));
		    result = getRs(result,
			powerList(isPowerOn, isYesOpt, isNoOpt,
			    TYPE_FAN, fan_list));
		    result = getRs(result,
			powerList(isPowerOn, isYesOpt, isNoOpt,
			    TYPE_PS, ps_list));
		    result = getRs(result,
			powerList(isPowerOn, isYesOpt, isNoOpt,
			    TYPE_GRID, grid_list));
		}
		return result;
	}

	/**
	 * Accepts only "grid" followed by exactly one character that parses as a number from 0 to
	 * Chassis.maxGrid(). For example, "grid1" gives 1 if maxGrid is at least 1, "grid12" fails the
	 * length test and "gridx" fails the parse; each failure returns -1. An argument not starting
	 * with "grid" also yields -1 through the initial retval.
	 */
	private int
	parseGrid(String arg)
	{
		int retval = -1;
		if (matches(arg, "grid", "grid".length())) {
			// 'grid' must be followed by a single character
			if (arg.length() != "grid".length() + 1)
				return -1;

			// is it a valid grid number?
			try {
				retval = Integer.parseInt(
					arg.substring("grid".length()));
			} catch (NumberFormatException nfe) {
				return -1;
			}
			Chassis instance = Chassis.getInstance();
			if (retval < 0 || retval > instance.maxGrid()) {
				return -1;
			}
		}
		return retval;
	}

	private Place
	parsePs(String s) {
		return PlaceHelper.findPlace(s, PlaceHelper.INCLUDE_PS);
	}

	private Place
	parseFan(String s) {
		return PlaceHelper.findPlace(s, PlaceHelper.INCLUDE_FAN);
	}
    
	private Place
	parseBoard(String s) {
		return PlaceHelper.findPlace(s, 22);
	}

	private Place
	parseHpu(String s) {
		return PlaceHelper.findPlace(s);
	}

	/**
	 * Ignores the status from each powerHpu call and returns -13 whatever happens. After a
	 * non-empty fan list, FanHpu.checkAllFans runs once, after every fan has been set.
	 */
	private int
	powerList(boolean isPowerOn, boolean isYesOpt, boolean isNoOpt,
	    int fruClass, Vector list)
	    throws IOException
	{
	    int i;

	    for (i = 0; i < list.size(); i += 1) {
		powerHpu(isPowerOn, isYesOpt, isNoOpt,
						fruClass, list.get(i));
	    }
	    if (fruClass == TYPE_FAN && list.size() > 0) {
		FanHpu.checkAllFans();
	    }
	    return -13; // not a valid value as result
	}

	/**
	 * The first attempt forces only when -y is given without -n. A result of 0, 1 or 17, or any
	 * poweron, ends the handling. Any other poweroff failure, for example 14 when a fan is still
	 * needed for cooling, leads to a forceOff prompt. If userIsSure agrees, the attempt is
	 * repeated with force set, and its result is discarded.
	 */
	private int
	powerHpu(boolean isPowerOn, boolean isYesOpt, boolean isNoOpt,
	    int fruClass, Object fru)
	    throws IOException
	{
	    int reason;
	    boolean isForceOpt = isYesOpt && !isNoOpt;

	    reason = powerAttempt(fruClass, fru, isPowerOn, isForceOpt);

	    if (reason == 0 ||
	        reason == 1 ||
	        reason == 17 ||
	        isPowerOn) {
		return -13; // not a valid value as result
	    }
	    {
		// Grid entries are Integers, so the prompt label becomes, for example, "GRID0". Other
		// entries use the Place's toString.
		String s = (fruClass == TYPE_GRID) ? ("GRID" + fru) :
		    ((Place) fru).toString();
		Object[] objArray = new Object[1];
		objArray[0] = s;
		String query = Msg.getMessage("CliPower.forceOff", objArray);
		isForceOpt = true;
		if (userIsSure(isYesOpt, isNoOpt, query))
			powerAttempt(fruClass, fru, isPowerOn, isForceOpt);
	    }
	    return -13; // not a valid value as result
	}

	private int
	powerAttempt(int fruClass, Object fru, boolean isPowerOn, boolean isForceOpt)
	    throws IOException
	{
	    // Returns 0 for success or when nothing needed doing, 1 for an illegal operation, 13 when
	    // the change was rejected, 14 when the operation was refused, 16 for a device error, 17
	    // for a key problem and 2 when interrupted.
	    int ssmNodeId = getSsmNodeId(myDomain());
	    Place brd = null;
	    int grid = -1;

	    try {
		switch (fruClass) {
		    case TYPE_GRID:
			grid = ((Integer) fru).intValue();
			PowerCtlGrid.invoke(grid, isPowerOn, isForceOpt);
			break;
		    case TYPE_FAN:
			brd = (Place) fru;
			// These checks run before any hardware access. A missing fan or one without grid power
			// returns 1, which powerHpu treats as final, while a place with no FanHpu returns 14.
			if (!brd.isPresent()) {
				println(Msg.getMessage("CliPower.notPresent",
					new Object [] {brd}));
				return 1;
			} else if (!((HpuPlace) brd).hasGridPower()) {
				println(Msg.getMessage("CliPower.noGridPower",
					new Object [] {brd}));
				return 1;
			} else if ((FanHpu) brd.getHpu() == null) {
				println(Msg.getMessage("share.badFan",
					new Object [] {brd}));
				return 14;
			}
			int fanspeed =
			    GlobalApi.getFanSpeed(brd.getSlot(), ssmNodeId);
			if (isPowerOn) {
				if (fanspeed != FanCsr.SPEED_OFF) {
					println(Msg.getMessage("CliPower.alreadyOn",
						new Object [] {brd}));
					return 0;
				}
			} else {
				if (fanspeed == FanCsr.SPEED_OFF) {
					println(Msg.getMessage(
						"CliPower.alreadyOff",
					new Object [] {brd}));
					return 0;
				}
				// fanturnon is false here, so the cooling check always tests SPEED_OFF. A forced
				// request skips the check.
				boolean fanturnon = false;
				if (!isForceOpt &&
				    !verifyFanCooling(brd.getSlot(),
				    fanturnon ? FanCsr.SPEED_LOW : FanCsr.SPEED_OFF)) {
					println(Msg.getMessage(
						"CliPower.needCooling",
						new Object [] {brd}));
					return 14;
				}
			}

			// Powering on a fan sets it to SPEED_LOW, and powering off sets it to SPEED_OFF.
			fanspeed = isPowerOn ? FanCsr.SPEED_LOW : FanCsr.SPEED_OFF;
			GlobalApi.setFanSpeed(brd.getSlot(), fanspeed, ssmNodeId);
			break;
		    case TYPE_PS:
		    {
			brd = (Place) fru;
			PsHpu ps = (PsHpu) brd.getHpu();
			// A supply with no HPU is reported as lacking AC power and counts as done (0), so no
			// force prompt follows.
			if (ps == null) {
			    println(Msg.getMessage("CliPower.noAcPower",
				new Object [] {brd }));
			    return 0;
			} else if (isPowerOn && ps.getPower()) {
			    println(Msg.getMessage("CliPower.alreadyOn",
				new Object [] {brd }));
			    return 0;
			} else if (!isPowerOn && !ps.getPower()) {
			    println(Msg.getMessage("CliPower.alreadyOff",
				new Object [] {brd }));
			    return 0;
			}
			PowerCtl48VPs.invoke(brd.getSlot(), isPowerOn, isForceOpt);
			// The supply state is read again after the request. If it still differs from the
			// requested state, status 13 is returned and the success message is skipped.
			if (ps.getPower() != isPowerOn) {
			    println(Msg.getMessage("CliPower.failed2",
				new Object [] {brd.toString(), name}));
			    return 13; // op rejected
			}
			break;
		    }
		    case TYPE_BRD:
			brd = (Place) fru;
			GlobalApi.powerCtlBoard(brd.getSlot(), isPowerOn, isForceOpt,
			    ssmNodeId);
			break;
		}
		// For a grid, brd is still null, so the label uses the grid number, for example "grid2".
		String s = (fruClass == TYPE_GRID)? ("grid" + grid): brd.toString();
		Object[] objArray = new Object[1];
		objArray[0] = s;
		if (isPowerOn)
		    println(Msg.getMessage("CliPower.poweredOn", objArray));
		else
		    println(Msg.getMessage("share.poweredOff", objArray));
	    } catch (IllegalParameterException ipe) {
		// A grid operation leaves brd null. If PowerCtlGrid throws this exception, only
		// the exception message is printed.
		Object [] objArray = {brd};
		if (brd == null) {
		    println(ipe.getMessage());
		} else if (!brd.isPresent()) {
		    println(Msg.getMessage("share.noBoardSlot", objArray));
		} else if (!((HpuPlace)brd).hasGridPower()) {
		    println(Msg.getMessage("share.noGridPower", objArray));
		} else if (brd.getHpu() == null) {
		    println(Msg.getMessage("share.unknownBoard", objArray));
		}

		return 1; // illegal operation
	    } catch (InvalidOperationException ioe) {
		// The message is printed first and the reason then mapped: power needed or flash update in
		// progress gives 1, keyswitch gives 17, a no-op gives 0, any other grid failure gives 1,
		// and everything else gives 14. Only 14 lets powerHpu offer a forced poweroff.
		if (ioe.getReason() == InvalidOperationException.EXR_COMPONENT_NOT_FOUND) {
		    println(Msg.getMessage("share.badComponent",
			new Object [] { brd }));
		} else
		    println(ioe);

		if (ioe.getReason() == InvalidOperationException.EXR_POWERONOFF_POWERNEEDED) {
		    return 1; // illegal operation
		}
		if (ioe.getReason() == InvalidOperationException.EXR_POWERONOFF_KEYSWITCH) {
		    return 17;
		}
		if (ioe.getReason() == InvalidOperationException.EXR_FLASHUPDATE_IN_PROGRESS) {
		    return 1; // illegal operation
		}
		if (ioe.isNop()) {
		    return 0;
		}
		if (grid >= 0)
		    return 1; // illegal operation
		return 14;
	    } catch (IllegalKeyException ike) {
		println(ike.getMessage());
		return 17;
	    } catch (InterruptedException ie) {
		println(Msg.getMessage("CliPower.interrupted",
		    new Object[]{brd, name}));
		return 2; // exec error
	    } catch (CommException ce) {
		// Communication, HPU and hardware failures each print their message and a generic failure
		// line, and return 16.
		println(ce.getMessage());
		println(Msg.getMessage("CliPower.failed", new Object[]{brd, name}));
		return 16; // device error
	    } catch (HpuFailedException hpuFail) {
		println(hpuFail.getMessage());
		println(Msg.getMessage("CliPower.failed", new Object[]{brd, name}));
		return 16; // device error
	    } catch (FailedHwException fhwe) {
		println(fhwe.getMessage());
		println(Msg.getMessage("CliPower.failed", new Object[]{brd, name}));
		return 16; // device error
	    }
	    return 0;
	}

	/**
	 * checks whether the fan in the given slot may be set to the
	 * given speed.
	 */

	private boolean
	verifyFanCooling(int slot, int pkt_fan_speed)
	{
		// while in Fan Recovery Mode no fan may be set to
		// speed 0 (off) or speed 1

		if (FanHpu.isInRecoveryMode()) {
			// In fan recovery mode, both the off and the low speed are refused for any fan.
			if ((pkt_fan_speed == FanCsr.SPEED_OFF) ||
			    (pkt_fan_speed == FanCsr.SPEED_LOW)) {
				return false;
			}
		}

		// Because && binds tighter than ||, turning a fan off is allowed in two cases. The first
		// is when no repeater reports power and the chassis type is not SP_CHASSIS. The second is
		// when slot is not -1 and FanHpu.checkFanCooling(slot) agrees. An
		// ArrayIndexOutOfBoundsException from a repeater refuses the change.
		if (pkt_fan_speed == FanCsr.SPEED_OFF) {
			RepeaterHpu[] repeaters = (RepeaterHpu[]) TreeHelper.getTypeArray("RepeaterHpu");
			boolean hasPowerOn = false;
			for (int i = 0; i < repeaters.length; i++) {
				try {
					if (repeaters[i].getPower()) {
						hasPowerOn = true;
						break;
					}
				} catch (ArrayIndexOutOfBoundsException ae) {
					return false;
				}
			}
			// If no repeater is powered on, the compute
			// boards are assumed to be off and the fan
			// may be turned off.
			Chassis instance = Chassis.getInstance();
			if (!hasPowerOn  && instance.type != FruTypes.SP_CHASSIS ||
				slot != -1 && FanHpu.checkFanCooling(slot)) {
				return true;
			}
			return false;
		}
		// Outside recovery mode, any speed other than off is accepted without further checks.
		return true;
	}

	/**
	 * Returns true when some non-null place in ps_list has the same PowerManager grid index as
	 * place. A null place or an empty list gives false.
	 */
	public static boolean
	checkPowerGrid(Place place, Vector ps_list)
	{
		boolean retVal;
		retVal = false;

		if (place == null) return retVal;

		int index = PowerManager.getGridIndex(place);

		for (int i = 0; i < ps_list.size(); i++) {
		    Place component = (Place) ps_list.get(i);
		    if (component == null) continue;

		    if (index == PowerManager.getGridIndex(component)) {
			retVal = true;
			break;
		    }
		}

		return retVal;
	}

	// CONSTS

	private static final int NOT_FOUND = -1;
	/**
	 * These values select the branch in powerAttempt and the handling in powerList and powerHpu;
	 * TYPE_GRID entries are Integers, and the other types are Places.
	 */
	private static final int TYPE_GRID = 0;
	private static final int TYPE_PS = 1;
	private static final int TYPE_FAN = 2;
	private static final int TYPE_BRD = 3;
}
