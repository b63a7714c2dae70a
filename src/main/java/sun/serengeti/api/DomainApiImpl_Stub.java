/*
 * Client-side proxy for the DomainApi remote interface. Each interface method packs its arguments
 * into an Object array and passes them, with a cached reflective Method and a fixed long
 * identifier, to the shared RemoteRef. It then casts or unboxes the returned Object to the
 * declared type. The static initializer must succeed before any call, because it resolves all
 * fifty-one Method handles against DomainApi and fills the lazily cached Class fields through
 * loadClass. On every call, runtime exceptions, RemoteException and the method's own listed
 * checked exceptions reach the caller unchanged, and any other checked exception is wrapped in
 * UnexpectedException.
 */
package sun.serengeti.api;

import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.List;

import sun.serengeti.BlackList;
import sun.serengeti.CommException;
import sun.serengeti.Domain;
import sun.serengeti.FailedHwException;
import sun.serengeti.Hpu;
import sun.serengeti.HpuFailedException;
import sun.serengeti.I2cException;
import sun.serengeti.IllegalKeyException;
import sun.serengeti.InvalidOperationException;
import sun.serengeti.NcSliceInfo;
import sun.serengeti.ObjectNotFoundException;
import sun.serengeti.Place;
import sun.serengeti.Spd;
import sun.serengeti.environ.DataPoint;
import sun.serengeti.errors.ScappError;
import sun.serengeti.errors.SoftwareError;

/**
 * Implements Remote as well as DomainApi, so RMI can marshal the stub itself as a remote object.
 * The only per-instance state is the RemoteRef handed to the constructor.
 */
public final
class DomainApiImpl_Stub extends RemoteStub implements DomainApi, Remote {

/**
 * Stubs travel between JVMs by Java serialization. If a client and a server load copies of this
 * class with different values here, deserializing the stub fails with InvalidClassException. Keep
 * the value stable unless compatibility is meant to break.
 */
private static final long serialVersionUID = 2;

/**
 * There is one reflective handle per remote operation, numbered in the order the static
 * initializer assigns them, and each is written only there. Every method below passes its own
 * handle to RemoteRef.invoke, so pairing a method with the wrong field would send the call as a
 * different operation.
 */
private static Method $method_activateLinks_0;
private static Method $method_addBoard_1;
private static Method $method_attachBoard_2;
private static Method $method_clearBlackList_3;
private static Method $method_deleteBoard_4;
private static Method $method_detachBoard_5;
private static Method $method_findAllPlaces_6;
private static Method $method_findPlace_7;
private static Method $method_gatherLocalIoSlices_8;
private static Method $method_gatherLocalMemorySlices_9;
private static Method $method_gatherLocalPda_10;
private static Method $method_getBlackList_11;
private static Method $method_getBoardEnvironmentals_12;
private static Method $method_getBoardInfo_13;
private static Method $method_getCpciMaxSlots_14;
private static Method $method_getCpciSlotStatus_15;
private static Method $method_getDomainEnvironmentals_16;
private static Method $method_getHpus_17;
private static Method $method_getObpProperty_18;
private static Method $method_getPostMenu_19;
private static Method $method_getPostResults_20;
private static Method $method_getSPDs_21;
private static Method $method_getSpd_22;
private static Method $method_issuePostCommand_23;
private static Method $method_pdaClear_24;
private static Method $method_pdaUpdate_25;
private static Method $method_powerCtlBoard_26;
private static Method $method_powerCtlDomain_27;
private static Method $method_probeBoard_28;
private static Method $method_probeHpus_29;
private static Method $method_pruneHpus_30;
private static Method $method_setBlackList_31;
private static Method $method_setCpciSlotFaultLed_32;
private static Method $method_setCpciSlotPower_33;
private static Method $method_setCpciSlotReset_34;
private static Method $method_setObpProperty_35;
private static Method $method_setSsmMode_36;
private static Method $method_severNode_37;
private static Method $method_showBoards_38;
private static Method $method_slaveEnterObp_39;
private static Method $method_startCpu_40;
private static Method $method_stopCpu_41;
private static Method $method_testBoard_42;
private static Method $method_testBoards_43;
private static Method $method_testDomain_44;
private static Method $method_testGlobalDomain_45;
private static Method $method_updateAllEnvironmentals_46;
private static Method $method_updateDomainInclusion_47;
private static Method $method_updateEnvironmentals_48;
private static Method $method_updateRouteMap_49;
private static Method $method_updateStripeBits_50;

// lazily loaded classes used to look up the remote methods
static java.lang.Class domainApiClass;

/**
 * Cached String class, shared by every lookup whose signature has a String parameter. The first
 * lookup that needs it fills it, and later lookups reuse it.
 */
static java.lang.Class stringClass;

/**
 * Cached Hpu class; only the getBoardEnvironmentals lookup needs it.
 */
static java.lang.Class hpuClass;

/**
 * Cached Domain class, used by both the testBoard and testBoards lookups.
 */
static java.lang.Class domainClass;

/**
 * Cached int[] class, loaded by its binary name and used only by the testBoards lookup.
 */
static java.lang.Class intArrayClass;

/**
 * Cached NcSliceInfo[] class, used only by the updateDomainInclusion lookup.
 */
static java.lang.Class ncSliceInfoArrayClass;

static {
    // Each conditional calls loadClass only while its field is still null and otherwise reuses the
    // cached value. For example, the first line loads DomainApi and every later line takes the
    // stored reference. Primitive parameter types are written as int.class, boolean.class and
    // long.class, because Class.forName cannot load primitives by name.
    try {
	// Calling getMethod without a type array selects the zero-parameter activateLinks.
	$method_activateLinks_0 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("activateLinks");
	// getMethod matches the public method by exact name and by exact parameter list in order. If
	// the addBoard signature in DomainApi changes, this line throws NoSuchMethodException and the
	// whole stub fails to initialize.
	$method_addBoard_1 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("addBoard", new Class[]{int.class});
	$method_attachBoard_2 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("attachBoard", new Class[]{int.class, boolean.class});
	// The parameter order (String, int, int) must equal the interface's order. The same list, in
	// the same order, is what clearBlackList later packs into its argument array.
	$method_clearBlackList_3 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("clearBlackList", new Class[]{(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), int.class, int.class});
	$method_deleteBoard_4 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("deleteBoard", new Class[]{int.class});
	$method_detachBoard_5 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("detachBoard", new Class[]{int.class, boolean.class});
	$method_findAllPlaces_6 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("findAllPlaces");
	$method_findPlace_7 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("findPlace", new Class[]{(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), boolean.class});
	$method_gatherLocalIoSlices_8 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("gatherLocalIoSlices");
	$method_gatherLocalMemorySlices_9 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("gatherLocalMemorySlices");
	$method_gatherLocalPda_10 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("gatherLocalPda");
	$method_getBlackList_11 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("getBlackList", new Class[]{(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), int.class, int.class});
	$method_getBoardEnvironmentals_12 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("getBoardEnvironmentals", new Class[]{(hpuClass != null ? hpuClass : (hpuClass = loadClass("sun.serengeti.Hpu")))});
	$method_getBoardInfo_13 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("getBoardInfo", new Class[]{int.class, int.class, (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	$method_getCpciMaxSlots_14 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("getCpciMaxSlots", new Class[]{int.class, int.class});
	$method_getCpciSlotStatus_15 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("getCpciSlotStatus", new Class[]{int.class, int.class, int.class});
	$method_getDomainEnvironmentals_16 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("getDomainEnvironmentals");
	$method_getHpus_17 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("getHpus", new Class[]{(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	$method_getObpProperty_18 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("getObpProperty", new Class[]{(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	$method_getPostMenu_19 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("getPostMenu", new Class[]{int.class});
	$method_getPostResults_20 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("getPostResults", new Class[]{int.class});
	$method_getSPDs_21 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("getSPDs");
	$method_getSpd_22 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("getSpd", new Class[]{int.class});
	$method_issuePostCommand_23 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("issuePostCommand", new Class[]{int.class, int.class});
	$method_pdaClear_24 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("pdaClear", new Class[]{int.class});
	$method_pdaUpdate_25 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("pdaUpdate", new Class[]{int.class});
	$method_powerCtlBoard_26 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("powerCtlBoard", new Class[]{int.class, boolean.class, boolean.class});
	$method_powerCtlDomain_27 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("powerCtlDomain", new Class[]{boolean.class, boolean.class});
	$method_probeBoard_28 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("probeBoard", new Class[]{int.class});
	$method_probeHpus_29 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("probeHpus", new Class[]{int.class});
	$method_pruneHpus_30 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("pruneHpus", new Class[]{int.class});
	// The signature is seven ints followed by one boolean. A change to any position breaks the
	// lookup and makes setBlackList's argument array disagree with the method.
	$method_setBlackList_31 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("setBlackList", new Class[]{int.class, int.class, int.class, int.class, int.class, int.class, int.class, boolean.class});
	$method_setCpciSlotFaultLed_32 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("setCpciSlotFaultLed", new Class[]{int.class, int.class, int.class, int.class});
	$method_setCpciSlotPower_33 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("setCpciSlotPower", new Class[]{int.class, int.class, int.class, boolean.class});
	$method_setCpciSlotReset_34 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("setCpciSlotReset", new Class[]{int.class, int.class, int.class, int.class});
	// Both parameters read the same cached String class. By this point an earlier line has already
	// filled it, so neither operand calls loadClass.
	$method_setObpProperty_35 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("setObpProperty", new Class[]{(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
	$method_setSsmMode_36 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("setSsmMode", new Class[]{boolean.class});
	$method_severNode_37 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("severNode");
	$method_showBoards_38 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("showBoards", new Class[]{boolean.class});
	// The parameter type is long.class, so slaveEnterObp must box its argument as a Long, not an
	// Integer.
	$method_slaveEnterObp_39 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("slaveEnterObp", new Class[]{long.class});
	$method_startCpu_40 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("startCpu", new Class[]{int.class, long.class, long.class});
	$method_stopCpu_41 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("stopCpu", new Class[]{int.class});
	$method_testBoard_42 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("testBoard", new Class[]{int.class, int.class, (domainClass != null ? domainClass : (domainClass = loadClass("sun.serengeti.Domain")))});
	// "[I" is the binary class name that Class.forName accepts for int[]; a source-style name such
	// as "int[]" would not load.
	$method_testBoards_43 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("testBoards", new Class[]{(intArrayClass != null ? intArrayClass : (intArrayClass = loadClass("[I"))), int.class, (domainClass != null ? domainClass : (domainClass = loadClass("sun.serengeti.Domain")))});
	$method_testDomain_44 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("testDomain", new Class[]{int.class, int.class, int.class});
	$method_testGlobalDomain_45 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("testGlobalDomain", new Class[]{boolean.class});
	$method_updateAllEnvironmentals_46 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("updateAllEnvironmentals");
	// This is the binary name form for an array of NcSliceInfo: a leading "[L", the class name,
	// then a semicolon.
	$method_updateDomainInclusion_47 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("updateDomainInclusion", new Class[]{(ncSliceInfoArrayClass != null ? ncSliceInfoArrayClass : (ncSliceInfoArrayClass = loadClass("[Lsun.serengeti.NcSliceInfo;")))});
	$method_updateEnvironmentals_48 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("updateEnvironmentals");
	$method_updateRouteMap_49 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("updateRouteMap");
	$method_updateStripeBits_50 = (domainApiClass != null ? domainApiClass : (domainApiClass = loadClass("sun.serengeti.api.DomainApi"))).getMethod("updateStripeBits");
    } catch (NoSuchMethodException e) {
	// An Error thrown from a static initializer propagates as itself. The first use of the class
	// therefore sees this NoSuchMethodError, and every later use sees NoClassDefFoundError, so no
	// half-initialized stub is ever usable.
	throw new NoSuchMethodError("stub class initialization failed");
    }
}

/**
 * RemoteStub stores the reference in the inherited protected field ref, and every method below
 * sends its call through that field.
 */
public DomainApiImpl_Stub(RemoteRef ref) {
    super(ref);
}

/**
 * This operation takes no arguments and returns nothing, so null stands in for the parameter array
 * and the Object from invoke is discarded.
 */
public void activateLinks()
    throws RemoteException, ScappError
{
    try {
	// invoke blocks until the server replies. The fixed long is the hash invoke uses to name this
	// operation to the server, so it stays paired with the Method object passed beside it.
	ref.invoke(this, $method_activateLinks_0, null, -726621443997983632L);
    } catch (RuntimeException e) {
	// Unchecked exceptions, including those arriving from the server, pass through as they are.
	// Without this clause the Exception clause below would wrap them.
	throw e;
    } catch (RemoteException e) {
	// Communication failures and marshalling problems come back as RemoteException, which every
	// DomainApi method declares.
	throw e;
    } catch (Exception e) {
	// A checked exception that activateLinks does not list here is wrapped, so the method never
	// throws outside its throws clause.
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

/**
 * addBoard forwards one board argument; its listed IllegalKeyException gets its own rethrow clause
 * below.
 */
public void addBoard(int $param_int_1)
    throws RemoteException, IllegalKeyException, ScappError
{
    try {
	// Because invoke takes Object[], the int is boxed: addBoard(3) sends a one-element array
	// holding Integer 3.
	ref.invoke(this, $method_addBoard_1, new Object[] {new Integer($param_int_1)}, -974581891665407102L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (IllegalKeyException e) {
	// Rethrowing this declared exception unchanged lets callers catch it by its own type instead
	// of digging it out of an UnexpectedException.
	throw e;
    } catch (Exception e) {
	// When a checked exception is added to an interface method, it needs its own rethrow clause
	// before this one. Any checked Exception subclass that lacks a clause here, whatever the
	// throws list says, ends up wrapped.
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void attachBoard(int $param_int_1, boolean $param_boolean_2)
    throws InterruptedException, RemoteException, FailedHwException, HpuFailedException
{
    try {
	// attachBoard(5, true) sends {Integer 5, Boolean true}. The element order must match the (int,
	// boolean) parameter list resolved for this Method.
	ref.invoke(this, $method_attachBoard_2, new Object[] {new Integer($param_int_1), new Boolean($param_boolean_2)}, -7495736903366458357L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (InterruptedException e) {
	// An InterruptedException raised on the server side reaches the caller with its type kept.
	throw e;
    } catch (FailedHwException e) {
	// The two hardware failure types each have their own clause, so callers can tell them apart
	// after the remote call.
	throw e;
    } catch (HpuFailedException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

/**
 * Turns the checked ClassNotFoundException into NoClassDefFoundError and keeps its message. This
 * lets the static initializer use the method inside expressions without catching anything.
 */
static java.lang.Class loadClass(java.lang.String name) {
    try {
	// Class.forName uses the class loader that loaded this stub, so DomainApi and every parameter
	// class must be visible to that loader.
	return Class.forName(name);
    } catch (ClassNotFoundException e) {
	throw new NoClassDefFoundError(e.getMessage());
    }
}

public void clearBlackList(java.lang.String $param_String_1, int $param_int_2, int $param_int_3)
    throws RemoteException
{
    try {
	// The String needs no boxing and goes into the array unchanged; only the two ints become
	// Integer objects.
	ref.invoke(this, $method_clearBlackList_3, new Object[] {$param_String_1, new Integer($param_int_2), new Integer($param_int_3)}, 2137505981535637383L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void deleteBoard(int $param_int_1)
    throws RemoteException, IllegalKeyException, ScappError, SoftwareError
{
    try {
	// This forwards one int, exactly like addBoard; only the exception list differs.
	ref.invoke(this, $method_deleteBoard_4, new Object[] {new Integer($param_int_1)}, -4533290776305238131L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (IllegalKeyException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void detachBoard(int $param_int_1, boolean $param_boolean_2)
    throws InterruptedException, RemoteException, FailedHwException, HpuFailedException
{
    try {
	// Packs its arguments the same way as attachBoard, but is matched to the detachBoard Method
	// and its own hash.
	ref.invoke(this, $method_detachBoard_5, new Object[] {new Integer($param_int_1), new Boolean($param_boolean_2)}, 5803608490697266961L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (InterruptedException e) {
	throw e;
    } catch (FailedHwException e) {
	throw e;
    } catch (HpuFailedException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public Place[] findAllPlaces()
    throws RemoteException
{
    try {
	// With no arguments, invoke still returns the server's result as an Object.
	Object $result = ref.invoke(this, $method_findAllPlaces_6, null, -6018781403311303626L);
	// If the server sends something other than Place[], the cast throws ClassCastException inside
	// the try. The RuntimeException clause then passes it on without wrapping.
	return ((Place[]) $result);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public Place findPlace(java.lang.String $param_String_1, boolean $param_boolean_2)
    throws RemoteException
{
    try {
	// The String is sent unchanged and the boolean is boxed, in that order, to match (String,
	// boolean).
	Object $result = ref.invoke(this, $method_findPlace_7, new Object[] {$param_String_1, new Boolean($param_boolean_2)}, -3555692758737105010L);
	return ((Place) $result);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public NcSliceInfo gatherLocalIoSlices()
    throws RemoteException
{
    try {
	Object $result = ref.invoke(this, $method_gatherLocalIoSlices_8, null, 2285061678494262730L);
	// The result is a single NcSliceInfo object, not an array.
	return ((NcSliceInfo) $result);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public byte[] gatherLocalMemorySlices()
    throws IOException, RemoteException, CommException
{
    try {
	Object $result = ref.invoke(this, $method_gatherLocalMemorySlices_9, null, -85697717539712397L);
	// The result is cast straight to byte[], with no further decoding done here.
	return ((byte[]) $result);
    } catch (RuntimeException e) {
	// There is no separate RemoteException clause here. RemoteException is a subclass of
	// IOException, so the IOException clause below also passes it through unchanged.
	throw e;
    } catch (IOException e) {
	throw e;
    } catch (CommException e) {
	// CommException can sit after the IOException clause only because it is not an IOException
	// subclass; otherwise this clause would be unreachable and rejected.
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public int[][] gatherLocalPda()
    throws RemoteException
{
    try {
	Object $result = ref.invoke(this, $method_gatherLocalPda_10, null, 8787828169544160832L);
	// The two-level int array is returned as the server sent it; its row lengths are not checked
	// here.
	return ((int[][]) $result);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public BlackList getBlackList(java.lang.String $param_String_1, int $param_int_2, int $param_int_3)
    throws RemoteException
{
    try {
	// The String and the two boxed ints follow the (String, int, int) order used in the lookup.
	Object $result = ref.invoke(this, $method_getBlackList_11, new Object[] {$param_String_1, new Integer($param_int_2), new Integer($param_int_3)}, 4335001193927877495L);
	return ((BlackList) $result);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public DataPoint[] getBoardEnvironmentals(Hpu $param_Hpu_1)
    throws RemoteException
{
    try {
	// The Hpu argument is passed as an object, so it must be serializable or remote for RMI to
	// marshal it.
	Object $result = ref.invoke(this, $method_getBoardEnvironmentals_12, new Object[] {$param_Hpu_1}, -4072075333036028778L);
	return ((DataPoint[]) $result);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public java.lang.String[] getBoardInfo(int $param_int_1, int $param_int_2, java.lang.String $param_String_3)
    throws InterruptedException, RemoteException
{
    try {
	// The arguments mix two boxed ints and a trailing String, in the order of the resolved
	// signature.
	Object $result = ref.invoke(this, $method_getBoardInfo_13, new Object[] {new Integer($param_int_1), new Integer($param_int_2), $param_String_3}, -5737237082183405836L);
	return ((java.lang.String[]) $result);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (InterruptedException e) {
	// The declared InterruptedException is the only extra type passed through for this method.
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public int getCpciMaxSlots(int $param_int_1, int $param_int_2)
    throws RemoteException, FailedHwException, HpuFailedException
{
    try {
	Object $result = ref.invoke(this, $method_getCpciMaxSlots_14, new Object[] {new Integer($param_int_1), new Integer($param_int_2)}, 2220586969292526149L);
	// The int result arrives boxed and is unboxed here. A null result would throw
	// NullPointerException inside the try, and the RuntimeException clause would pass it on.
	return ((Integer) $result).intValue();
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (FailedHwException e) {
	throw e;
    } catch (HpuFailedException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public int getCpciSlotStatus(int $param_int_1, int $param_int_2, int $param_int_3)
    throws RemoteException, FailedHwException, I2cException
{
    try {
	Object $result = ref.invoke(this, $method_getCpciSlotStatus_15, new Object[] {new Integer($param_int_1), new Integer($param_int_2), new Integer($param_int_3)}, 5408373315839150795L);
	// Three boxed ints go out and a boxed Integer comes back, which is unboxed to the primitive
	// return value.
	return ((Integer) $result).intValue();
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (FailedHwException e) {
	// FailedHwException and I2cException each keep their type on the way back to the caller.
	throw e;
    } catch (I2cException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public DataPoint[] getDomainEnvironmentals()
    throws RemoteException
{
    try {
	// This takes no arguments; the DataPoint[] result is cast as received.
	Object $result = ref.invoke(this, $method_getDomainEnvironmentals_16, null, -8153872990151724671L);
	return ((DataPoint[]) $result);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public int[] getHpus(java.lang.String $param_String_1)
    throws RemoteException
{
    try {
	// The String filter is sent unchanged, and the result is cast to a primitive int array.
	Object $result = ref.invoke(this, $method_getHpus_17, new Object[] {$param_String_1}, -6821531936978234638L);
	return ((int[]) $result);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public java.lang.String getObpProperty(java.lang.String $param_String_1)
    throws RemoteException
{
    try {
	// A String is sent and a String comes back; a null reply is returned as null, since casting
	// null does not throw.
	Object $result = ref.invoke(this, $method_getObpProperty_18, new Object[] {$param_String_1}, 9208619049635200371L);
	return ((java.lang.String) $result);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public PostMenu getPostMenu(int $param_int_1)
    throws RemoteException
{
    try {
	// The result is cast to PostMenu, a type from this package that needs no import.
	Object $result = ref.invoke(this, $method_getPostMenu_19, new Object[] {new Integer($param_int_1)}, -8082636454498553138L);
	return ((PostMenu) $result);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public PostResult getPostResults(int $param_int_1)
    throws RemoteException
{
    try {
	// Although the method name is plural, the result is cast to a single PostResult object.
	Object $result = ref.invoke(this, $method_getPostResults_20, new Object[] {new Integer($param_int_1)}, 4840825875510599304L);
	return ((PostResult) $result);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public Spd[] getSPDs()
    throws RemoteException
{
    try {
	// This takes no arguments and returns the whole Spd array.
	Object $result = ref.invoke(this, $method_getSPDs_21, null, -5239359258518555077L);
	return ((Spd[]) $result);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public Spd getSpd(int $param_int_1)
    throws RemoteException
{
    try {
	// Sends one boxed int and casts the result to a single Spd.
	Object $result = ref.invoke(this, $method_getSpd_22, new Object[] {new Integer($param_int_1)}, 4489300747380185557L);
	return ((Spd) $result);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void issuePostCommand(int $param_int_1, int $param_int_2)
    throws RemoteException
{
    try {
	// Two boxed ints, in declared order; nothing is returned.
	ref.invoke(this, $method_issuePostCommand_23, new Object[] {new Integer($param_int_1), new Integer($param_int_2)}, 4403075337220287502L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void pdaClear(int $param_int_1)
    throws RemoteException, ObjectNotFoundException
{
    try {
	// ObjectNotFoundException is passed through by type, so callers can handle a lookup miss apart
	// from transport failures.
	ref.invoke(this, $method_pdaClear_24, new Object[] {new Integer($param_int_1)}, -4368324335735383349L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (ObjectNotFoundException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void pdaUpdate(int $param_int_1)
    throws RemoteException, ObjectNotFoundException
{
    try {
	// Packs its argument the same way as pdaClear, with its own Method and hash.
	ref.invoke(this, $method_pdaUpdate_25, new Object[] {new Integer($param_int_1)}, -2426168083542925399L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (ObjectNotFoundException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void powerCtlBoard(int $param_int_1, boolean $param_boolean_2, boolean $param_boolean_3)
    throws InterruptedException, RemoteException, CommException, IllegalKeyException, InvalidOperationException
{
    try {
	// This packs one Integer and two Booleans, and the two booleans must not be swapped.
	// powerCtlBoard(2, true, false) sends {Integer 2, Boolean true, Boolean false}.
	ref.invoke(this, $method_powerCtlBoard_26, new Object[] {new Integer($param_int_1), new Boolean($param_boolean_2), new Boolean($param_boolean_3)}, 5908046797968436330L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (InterruptedException e) {
	throw e;
    } catch (CommException e) {
	throw e;
    } catch (IllegalKeyException e) {
	// This is one of four declared checked types that powerCtlBoard passes through by name before
	// the Exception fallback.
	throw e;
    } catch (InvalidOperationException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void powerCtlDomain(boolean $param_boolean_1, boolean $param_boolean_2)
    throws InterruptedException, RemoteException
{
    try {
	// The two booleans are boxed in parameter order; only InterruptedException is added to the
	// pass-through list.
	ref.invoke(this, $method_powerCtlDomain_27, new Object[] {new Boolean($param_boolean_1), new Boolean($param_boolean_2)}, 6200195578403630727L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (InterruptedException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void probeBoard(int $param_int_1)
    throws RemoteException
{
    try {
	// Sends one boxed int; the void result is ignored.
	ref.invoke(this, $method_probeBoard_28, new Object[] {new Integer($param_int_1)}, 7062869323536140012L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void probeHpus(int $param_int_1)
    throws RemoteException
{
    try {
	// Packs its argument the same way as probeBoard, with its own Method and hash.
	ref.invoke(this, $method_probeHpus_29, new Object[] {new Integer($param_int_1)}, -6962458390431935269L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void pruneHpus(int $param_int_1)
    throws RemoteException
{
    try {
	// Again a single boxed int, and only runtime and remote exceptions are passed through
	// unchanged.
	ref.invoke(this, $method_pruneHpus_30, new Object[] {new Integer($param_int_1)}, 263389353954368977L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public java.lang.String setBlackList(int $param_int_1, int $param_int_2, int $param_int_3, int $param_int_4, int $param_int_5, int $param_int_6, int $param_int_7, boolean $param_boolean_8)
    throws RemoteException
{
    try {
	// All eight arguments are boxed in declared order, so the array length is always eight. For
	// example, setBlackList(1,2,3,4,5,6,7,false) sends seven Integers followed by Boolean false.
	// The reply is cast to String.
	Object $result = ref.invoke(this, $method_setBlackList_31, new Object[] {new Integer($param_int_1), new Integer($param_int_2), new Integer($param_int_3), new Integer($param_int_4), new Integer($param_int_5), new Integer($param_int_6), new Integer($param_int_7), new Boolean($param_boolean_8)}, 7028125442739790954L);
	return ((java.lang.String) $result);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void setCpciSlotFaultLed(int $param_int_1, int $param_int_2, int $param_int_3, int $param_int_4)
    throws RemoteException, FailedHwException, I2cException
{
    try {
	// Sends four boxed ints. Hardware and I2C failures keep their own types.
	ref.invoke(this, $method_setCpciSlotFaultLed_32, new Object[] {new Integer($param_int_1), new Integer($param_int_2), new Integer($param_int_3), new Integer($param_int_4)}, -4434475402900316461L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (FailedHwException e) {
	throw e;
    } catch (I2cException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void setCpciSlotPower(int $param_int_1, int $param_int_2, int $param_int_3, boolean $param_boolean_4)
    throws RemoteException, HpuFailedException
{
    try {
	// The fourth element is a Boolean, matching the trailing boolean in the setCpciSlotPower
	// signature.
	ref.invoke(this, $method_setCpciSlotPower_33, new Object[] {new Integer($param_int_1), new Integer($param_int_2), new Integer($param_int_3), new Boolean($param_boolean_4)}, 2626563024634564909L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (HpuFailedException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void setCpciSlotReset(int $param_int_1, int $param_int_2, int $param_int_3, int $param_int_4)
    throws RemoteException, FailedHwException, I2cException
{
    try {
	// Packs its arguments exactly like setCpciSlotFaultLed but is matched to setCpciSlotReset's
	// Method and hash.
	ref.invoke(this, $method_setCpciSlotReset_34, new Object[] {new Integer($param_int_1), new Integer($param_int_2), new Integer($param_int_3), new Integer($param_int_4)}, -6248355208355244304L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (FailedHwException e) {
	throw e;
    } catch (I2cException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void setObpProperty(java.lang.String $param_String_1, java.lang.String $param_String_2)
    throws RemoteException
{
    try {
	// Both Strings are sent unchanged, in the order of the (String, String) signature.
	ref.invoke(this, $method_setObpProperty_35, new Object[] {$param_String_1, $param_String_2}, 3354887872274024976L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void setSsmMode(boolean $param_boolean_1)
    throws InterruptedException, RemoteException
{
    try {
	// Sends one boxed boolean; InterruptedException comes back with its type kept.
	ref.invoke(this, $method_setSsmMode_36, new Object[] {new Boolean($param_boolean_1)}, 5568995151132658651L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (InterruptedException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void severNode()
    throws RemoteException
{
    try {
	// This takes no arguments and nothing is returned.
	ref.invoke(this, $method_severNode_37, null, -335925416298121406L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public List showBoards(boolean $param_boolean_1)
    throws RemoteException
{
    try {
	// The result is cast to a raw List, so the element type is not checked here. A wrong element
	// type would surface only later, when the caller casts elements.
	Object $result = ref.invoke(this, $method_showBoards_38, new Object[] {new Boolean($param_boolean_1)}, -656819102038603460L);
	return ((List) $result);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void slaveEnterObp(long $param_long_1)
    throws InterruptedException, RemoteException
{
    try {
	// The long is boxed as a Long, matching the long.class parameter resolved in the static
	// initializer.
	ref.invoke(this, $method_slaveEnterObp_39, new Object[] {new Long($param_long_1)}, 3370031783825208836L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (InterruptedException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public int startCpu(int $param_int_1, long $param_long_2, long $param_long_3)
    throws InterruptedException, RemoteException, FailedHwException
{
    try {
	// One Integer and two Longs are sent in order; the Integer reply is unboxed to the int return
	// value.
	Object $result = ref.invoke(this, $method_startCpu_40, new Object[] {new Integer($param_int_1), new Long($param_long_2), new Long($param_long_3)}, -2727011181414385546L);
	return ((Integer) $result).intValue();
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (InterruptedException e) {
	throw e;
    } catch (FailedHwException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public int stopCpu(int $param_int_1)
    throws InterruptedException, RemoteException, FailedHwException
{
    try {
	// Sends one boxed int and unboxes the Integer reply the same way as startCpu.
	Object $result = ref.invoke(this, $method_stopCpu_41, new Object[] {new Integer($param_int_1)}, 2707660324402098544L);
	return ((Integer) $result).intValue();
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (InterruptedException e) {
	throw e;
    } catch (FailedHwException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void testBoard(int $param_int_1, int $param_int_2, Domain $param_Domain_3)
    throws InterruptedException, RemoteException, CommException, HpuFailedException, IllegalKeyException, InvalidOperationException, ScappError
{
    try {
	// The Domain argument is marshalled as an object alongside the two boxed ints.
	ref.invoke(this, $method_testBoard_42, new Object[] {new Integer($param_int_1), new Integer($param_int_2), $param_Domain_3}, 8277159439408372349L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (InterruptedException e) {
	throw e;
    } catch (CommException e) {
	throw e;
    } catch (HpuFailedException e) {
	throw e;
    } catch (IllegalKeyException e) {
	throw e;
    } catch (InvalidOperationException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void testBoards(int[] $param_arrayOf_int_1, int $param_int_2, Domain $param_Domain_3)
    throws InterruptedException, RemoteException, CommException, HpuFailedException, IllegalKeyException, InvalidOperationException, ScappError
{
    try {
	// The int array stays a single element and is not spread. testBoards(new int[]{1,2}, 0, d)
	// therefore sends a three-element array: the int[] itself, Integer 0 and d.
	ref.invoke(this, $method_testBoards_43, new Object[] {$param_arrayOf_int_1, new Integer($param_int_2), $param_Domain_3}, -6562059588852093469L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (InterruptedException e) {
	throw e;
    } catch (CommException e) {
	throw e;
    } catch (HpuFailedException e) {
	throw e;
    } catch (IllegalKeyException e) {
	throw e;
    } catch (InvalidOperationException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void testDomain(int $param_int_1, int $param_int_2, int $param_int_3)
    throws InterruptedException, RemoteException
{
    try {
	// Three boxed ints in declared order; only InterruptedException joins the pass-through list.
	ref.invoke(this, $method_testDomain_44, new Object[] {new Integer($param_int_1), new Integer($param_int_2), new Integer($param_int_3)}, 4272312661067521303L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (InterruptedException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void testGlobalDomain(boolean $param_boolean_1)
    throws RemoteException
{
    try {
	// Sends one boxed boolean and ignores the void result.
	ref.invoke(this, $method_testGlobalDomain_45, new Object[] {new Boolean($param_boolean_1)}, -2841557899754940763L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void updateAllEnvironmentals()
    throws RemoteException, FailedHwException, HpuFailedException
{
    try {
	// This takes no arguments; the two hardware failure types are passed back to the caller by
	// type.
	ref.invoke(this, $method_updateAllEnvironmentals_46, null, 247749554085525092L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (FailedHwException e) {
	throw e;
    } catch (HpuFailedException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void updateDomainInclusion(NcSliceInfo[] $param_arrayOf_NcSliceInfo_1)
    throws RemoteException
{
    try {
	// As with testBoards, the whole NcSliceInfo array is one element of the parameter array.
	ref.invoke(this, $method_updateDomainInclusion_47, new Object[] {$param_arrayOf_NcSliceInfo_1}, -2816215166188181684L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void updateEnvironmentals()
    throws RemoteException, FailedHwException, HpuFailedException
{
    try {
	// Packs and handles exceptions the same way as updateAllEnvironmentals, but uses its own
	// Method and hash.
	ref.invoke(this, $method_updateEnvironmentals_48, null, 6796500998476665040L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (FailedHwException e) {
	throw e;
    } catch (HpuFailedException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void updateRouteMap()
    throws RemoteException
{
    try {
	// This takes no arguments and nothing is returned; only runtime and remote exceptions pass
	// through unchanged.
	ref.invoke(this, $method_updateRouteMap_49, null, -7268049867039497210L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

public void updateStripeBits()
    throws RemoteException
{
    try {
	// Same as updateRouteMap, except that the call is matched to the updateStripeBits Method and
	// its own hash.
	ref.invoke(this, $method_updateStripeBits_50, null, -5818185750624769250L);
    } catch (RuntimeException e) {
	throw e;
    } catch (RemoteException e) {
	throw e;
    } catch (Exception e) {
	throw new UnexpectedException("undeclared checked exception", e);
    }
}

}
