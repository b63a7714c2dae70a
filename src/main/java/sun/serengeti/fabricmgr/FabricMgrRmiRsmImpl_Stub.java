/*
 * Client-side RMI proxy for a remote fabric manager object that exposes the ScRsmIntf and
 * ScBaseIntf operations. A static initializer first resolves one reflective Method per remote
 * operation from those two interfaces, loading each parameter type at most once through loadClass.
 * Each public method then packs its arguments into an Object array, boxing primitives, and hands
 * them with its Method and a fixed long key to the RemoteRef held by RemoteStub. It unboxes or
 * casts the reply and lets RuntimeException, RemoteException and FabricManagerException through
 * unchanged, wrapping any other checked exception in UnexpectedException.
 */
package sun.serengeti.fabricmgr;

import com.sun.wildcat.common.DiscoveryLink;
import com.sun.wildcat.common.ScBaseIntf;
import com.sun.wildcat.common.ScRsmIntf;
import com.sun.wildcat.common.SecurityCredential;
import com.sun.wildcat.common.WciInventory;

import java.rmi.RemoteException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Final, with no state of its own beyond the inherited RemoteRef, so every call goes to the remote
 * object that ref names. The interface list is what lets callers hold the proxy as either
 * ScRsmIntf or ScBaseIntf.
 */
public final class FabricMgrRmiRsmImpl_Stub
    extends RemoteStub
    implements ScRsmIntf, ScBaseIntf, java.rmi.Remote
{
    /**
     * Fixes the serialized form of the proxy, which RemoteStub makes Serializable; a different
     * value breaks deserializing proxies written with this one.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Every $method field is set once in the static block and is read-only afterwards; the numeric
     * suffix ties each field to exactly one overload and one invoke call below, so adding an
     * operation means a new field, a new lookup and a new key together.
     */
    private static java.lang.reflect.Method $method_getAvailableNCslices_0;
    
    private static java.lang.reflect.Method $method_getDebug_1;
    
    private static java.lang.reflect.Method $method_getDiscoveryData_2;
    
    /**
     * The getDiscoveryData overloads need four separate fields because getMethod picks by
     * parameter types: (credential, name), plus int[], the array pair, and the array pair plus
     * int[][].
     */
    private static java.lang.reflect.Method $method_getDiscoveryData_3;
    
    private static java.lang.reflect.Method $method_getDiscoveryData_4;
    
    private static java.lang.reflect.Method $method_getDiscoveryData_5;
    
    private static java.lang.reflect.Method $method_getFmNodeId_6;
    
    private static java.lang.reflect.Method $method_getInventory_7;
    
    private static java.lang.reflect.Method $method_getNid_8;
    
    private static java.lang.reflect.Method $method_getRsmLinks_9;
    
    private static java.lang.reflect.Method $method_getUniqueId_10;
    
    /**
     * isDiscoveryDone has the same four overloads as getDiscoveryData and startDiscovery, each
     * resolved to its own Method.
     */
    private static java.lang.reflect.Method $method_isDiscoveryDone_11;
    
    private static java.lang.reflect.Method $method_isDiscoveryDone_12;
    
    private static java.lang.reflect.Method $method_isDiscoveryDone_13;
    
    private static java.lang.reflect.Method $method_isDiscoveryDone_14;
    
    private static java.lang.reflect.Method $method_setDebug_15;
    
    private static java.lang.reflect.Method $method_setFmNodeId_16;
    
    private static java.lang.reflect.Method $method_setLeds_17;
    
    private static java.lang.reflect.Method $method_startDiscovery_18;
    
    private static java.lang.reflect.Method $method_startDiscovery_19;
    
    private static java.lang.reflect.Method $method_startDiscovery_20;
    
    private static java.lang.reflect.Method $method_startDiscovery_21;
    
    private static java.lang.reflect.Method $method_stopDiscovery_22;
    
    private static java.lang.reflect.Method $method_stopDiscovery_23;
    
    private static java.lang.reflect.Method $method_stopDiscovery_24;
    
    private static java.lang.reflect.Method $method_stopDiscovery_25;
    
    /**
     * Class caches filled lazily inside the static block: each ternary loads the type only while
     * the field is still null, so with a two-parameter lookup repeated 26 times each type goes
     * through Class.forName once.
     */
    static java.lang.Class scRsmIntfClass;
    static java.lang.Class securityCredentialClass;
    static java.lang.Class stringClass;
    static java.lang.Class scBaseIntfClass;
    /**
     * Holds the class of int[], loaded from the descriptor "[I"; intArrayArrayClass below holds
     * int[][] from "[[I".
     */
    static java.lang.Class intArrayClass;
    /**
     * Holds SecurityCredential[] from the "[L...;" descriptor that Class.forName accepts for array
     * types; stringArrayClass does the same for String[].
     */
    static java.lang.Class securityCredentialArrayClass;
    static java.lang.Class stringArrayClass;
    static java.lang.Class intArrayArrayClass;
    
    static {
        // Runs before the constructor or any method can be used, so every Method field is non-null
        // by the time invoke is reached.
        try {
            // Resolves against ScRsmIntf rather than ScBaseIntf, since getAvailableNCslices is
            // looked up on that interface; getRsmLinks below is the other lookup on it.
            $method_getAvailableNCslices_0 = (((scRsmIntfClass != null) ? scRsmIntfClass : (scRsmIntfClass = loadClass("com.sun.wildcat.common.ScRsmIntf"))).getMethod("getAvailableNCslices", new java.lang.Class[] {((securityCredentialClass != null) ? securityCredentialClass : (securityCredentialClass = loadClass("com.sun.wildcat.common.SecurityCredential"))), ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))}));
            // An empty parameter array finds the no-argument getDebug; its invoke call later
            // passes null instead of an argument array.
            $method_getDebug_1 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("getDebug", new java.lang.Class[] {}));
            $method_getDiscoveryData_2 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("getDiscoveryData", new java.lang.Class[] {((securityCredentialClass != null) ? securityCredentialClass : (securityCredentialClass = loadClass("com.sun.wildcat.common.SecurityCredential"))), ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))}));
            $method_getDiscoveryData_3 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("getDiscoveryData", new java.lang.Class[] {((securityCredentialClass != null) ? securityCredentialClass : (securityCredentialClass = loadClass("com.sun.wildcat.common.SecurityCredential"))), ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((intArrayClass != null) ? intArrayClass : (intArrayClass = loadClass("[I")))}));
            // The array overload is told apart from the single one only by these array class
            // objects; asking for String instead of String[] would find the other method or none.
            $method_getDiscoveryData_4 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("getDiscoveryData", new java.lang.Class[] {((securityCredentialArrayClass != null) ? securityCredentialArrayClass : (securityCredentialArrayClass = loadClass("[Lcom.sun.wildcat.common.SecurityCredential;"))), ((stringArrayClass != null) ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")))}));
            $method_getDiscoveryData_5 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("getDiscoveryData", new java.lang.Class[] {((securityCredentialArrayClass != null) ? securityCredentialArrayClass : (securityCredentialArrayClass = loadClass("[Lcom.sun.wildcat.common.SecurityCredential;"))), ((stringArrayClass != null) ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;"))), ((intArrayArrayClass != null) ? intArrayArrayClass : (intArrayArrayClass = loadClass("[[I")))}));
            $method_getFmNodeId_6 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("getFmNodeId", new java.lang.Class[] {((securityCredentialClass != null) ? securityCredentialClass : (securityCredentialClass = loadClass("com.sun.wildcat.common.SecurityCredential"))), ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))}));
            $method_getInventory_7 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("getInventory", new java.lang.Class[] {((securityCredentialClass != null) ? securityCredentialClass : (securityCredentialClass = loadClass("com.sun.wildcat.common.SecurityCredential"))), ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))}));
            $method_getNid_8 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("getNid", new java.lang.Class[] {((securityCredentialClass != null) ? securityCredentialClass : (securityCredentialClass = loadClass("com.sun.wildcat.common.SecurityCredential"))), ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))}));
            $method_getRsmLinks_9 = (((scRsmIntfClass != null) ? scRsmIntfClass : (scRsmIntfClass = loadClass("com.sun.wildcat.common.ScRsmIntf"))).getMethod("getRsmLinks", new java.lang.Class[] {((securityCredentialClass != null) ? securityCredentialClass : (securityCredentialClass = loadClass("com.sun.wildcat.common.SecurityCredential"))), ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))}));
            $method_getUniqueId_10 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("getUniqueId", new java.lang.Class[] {((securityCredentialClass != null) ? securityCredentialClass : (securityCredentialClass = loadClass("com.sun.wildcat.common.SecurityCredential"))), ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))}));
            $method_isDiscoveryDone_11 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("isDiscoveryDone", new java.lang.Class[] {((securityCredentialClass != null) ? securityCredentialClass : (securityCredentialClass = loadClass("com.sun.wildcat.common.SecurityCredential"))), ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))}));
            $method_isDiscoveryDone_12 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("isDiscoveryDone", new java.lang.Class[] {((securityCredentialClass != null) ? securityCredentialClass : (securityCredentialClass = loadClass("com.sun.wildcat.common.SecurityCredential"))), ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((intArrayClass != null) ? intArrayClass : (intArrayClass = loadClass("[I")))}));
            $method_isDiscoveryDone_13 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("isDiscoveryDone", new java.lang.Class[] {((securityCredentialArrayClass != null) ? securityCredentialArrayClass : (securityCredentialArrayClass = loadClass("[Lcom.sun.wildcat.common.SecurityCredential;"))), ((stringArrayClass != null) ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")))}));
            $method_isDiscoveryDone_14 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("isDiscoveryDone", new java.lang.Class[] {((securityCredentialArrayClass != null) ? securityCredentialArrayClass : (securityCredentialArrayClass = loadClass("[Lcom.sun.wildcat.common.SecurityCredential;"))), ((stringArrayClass != null) ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;"))), ((intArrayArrayClass != null) ? intArrayArrayClass : (intArrayArrayClass = loadClass("[[I")))}));
            // Boolean.TYPE is the primitive boolean class, so this matches setDebug(boolean) and
            // not a setDebug(Boolean).
            $method_setDebug_15 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("setDebug", new java.lang.Class[] {java.lang.Boolean.TYPE}));
            // Long.TYPE selects the primitive long third parameter; the call in setFmNodeId boxes
            // its argument to match.
            $method_setFmNodeId_16 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("setFmNodeId", new java.lang.Class[] {((securityCredentialClass != null) ? securityCredentialClass : (securityCredentialClass = loadClass("com.sun.wildcat.common.SecurityCredential"))), ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), java.lang.Long.TYPE}));
            // Three Integer.TYPE entries match the three int parameters of setLeds in order.
            $method_setLeds_17 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("setLeds", new java.lang.Class[] {((securityCredentialClass != null) ? securityCredentialClass : (securityCredentialClass = loadClass("com.sun.wildcat.common.SecurityCredential"))), ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE}));
            $method_startDiscovery_18 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("startDiscovery", new java.lang.Class[] {((securityCredentialClass != null) ? securityCredentialClass : (securityCredentialClass = loadClass("com.sun.wildcat.common.SecurityCredential"))), ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))}));
            $method_startDiscovery_19 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("startDiscovery", new java.lang.Class[] {((securityCredentialClass != null) ? securityCredentialClass : (securityCredentialClass = loadClass("com.sun.wildcat.common.SecurityCredential"))), ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((intArrayClass != null) ? intArrayClass : (intArrayClass = loadClass("[I")))}));
            $method_startDiscovery_20 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("startDiscovery", new java.lang.Class[] {((securityCredentialArrayClass != null) ? securityCredentialArrayClass : (securityCredentialArrayClass = loadClass("[Lcom.sun.wildcat.common.SecurityCredential;"))), ((stringArrayClass != null) ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")))}));
            $method_startDiscovery_21 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("startDiscovery", new java.lang.Class[] {((securityCredentialArrayClass != null) ? securityCredentialArrayClass : (securityCredentialArrayClass = loadClass("[Lcom.sun.wildcat.common.SecurityCredential;"))), ((stringArrayClass != null) ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;"))), ((intArrayArrayClass != null) ? intArrayArrayClass : (intArrayArrayClass = loadClass("[[I")))}));
            $method_stopDiscovery_22 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("stopDiscovery", new java.lang.Class[] {((securityCredentialClass != null) ? securityCredentialClass : (securityCredentialClass = loadClass("com.sun.wildcat.common.SecurityCredential"))), ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")))}));
            $method_stopDiscovery_23 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("stopDiscovery", new java.lang.Class[] {((securityCredentialClass != null) ? securityCredentialClass : (securityCredentialClass = loadClass("com.sun.wildcat.common.SecurityCredential"))), ((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String"))), ((intArrayClass != null) ? intArrayClass : (intArrayClass = loadClass("[I")))}));
            $method_stopDiscovery_24 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("stopDiscovery", new java.lang.Class[] {((securityCredentialArrayClass != null) ? securityCredentialArrayClass : (securityCredentialArrayClass = loadClass("[Lcom.sun.wildcat.common.SecurityCredential;"))), ((stringArrayClass != null) ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")))}));
            $method_stopDiscovery_25 = (((scBaseIntfClass != null) ? scBaseIntfClass : (scBaseIntfClass = loadClass("com.sun.wildcat.common.ScBaseIntf"))).getMethod("stopDiscovery", new java.lang.Class[] {((securityCredentialArrayClass != null) ? securityCredentialArrayClass : (securityCredentialArrayClass = loadClass("[Lcom.sun.wildcat.common.SecurityCredential;"))), ((stringArrayClass != null) ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;"))), ((intArrayArrayClass != null) ? intArrayArrayClass : (intArrayArrayClass = loadClass("[[I")))}));
        } catch (NoSuchMethodException e) {
            // A missing method turns into an Error thrown from class initialization, so the class
            // fails to initialize and no proxy can be created or used.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
    
    /**
     * The RemoteRef passed here is kept by RemoteStub as the inherited ref field that every
     * operation below calls invoke on.
     */
    public FabricMgrRmiRsmImpl_Stub(RemoteRef ref) {
        super(ref);
    }
    
    /**
     * Used only while the static block runs, to turn a class name or array descriptor into a
     * Class.
     */
    static java.lang.Class loadClass(java.lang.String className) {
        try {
            // Class.forName also accepts the array descriptors such as "[I" and "[[I" used above.
            return (java.lang.Class.forName(className));
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException is rethrown as an unchecked Error keeping only
            // its message, so it can escape the static initializer.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Sends the credential and name to the remote getAvailableNCslices and expects a BitSet back.
     */
    public java.util.BitSet getAvailableNCslices(SecurityCredential credential, java.lang.String name)
        throws com.sun.wildcat.common.FabricManagerException, RemoteException
    {
        try {
            // The long argument is the fixed key passed to RemoteRef.invoke together with the
            // Method to identify this operation to the remote side; it must match what that side
            // expects for this signature.
            Object $result = ref.invoke(this, $method_getAvailableNCslices_0, new java.lang.Object[] {credential, name}, 3388352822802536120L);
            // The cast is unchecked at compile time; a reply of another type throws
            // ClassCastException, which as a RuntimeException leaves through the first catch
            // unchanged.
            return ((java.util.BitSet) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            // Only checked exceptions not in the throws clause reach here, and they are wrapped so
            // the method still throws only what it declares.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Has no credential or name parameter, so the call carries no argument array.
     */
    public boolean getDebug()
        throws RemoteException
    {
        try {
            // Passing null as the argument array is the no-argument form of invoke.
            Object $result = ref.invoke(this, $method_getDebug_1, null, 3617638570196925746L);
            // The boolean reply arrives boxed; if the reply were null, booleanValue would throw
            // NullPointerException, which leaves through the RuntimeException catch.
            return ((java.lang.Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Single-target form: one credential and one name give one DiscoveryLink array.
     */
    public DiscoveryLink[] getDiscoveryData(SecurityCredential credential, java.lang.String name)
        throws RemoteException, com.sun.wildcat.common.FabricManagerException
    {
        try {
            // Both arguments are passed as given, including nulls; the proxy does no checking of
            // its own.
            Object $result = ref.invoke(this, $method_getDiscoveryData_2, new java.lang.Object[] {credential, name}, -7096462933682502288L);
            return ((DiscoveryLink[]) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Adds an int[] of ids to the single-target request; the array is handed to invoke unchanged.
     */
    public DiscoveryLink[] getDiscoveryData(SecurityCredential credential, java.lang.String name, int[] ids)
        throws RemoteException, com.sun.wildcat.common.FabricManagerException
    {
        try {
            Object $result = ref.invoke(this, $method_getDiscoveryData_3, new java.lang.Object[] {credential, name, ids}, 6539972977652376440L);
            return ((DiscoveryLink[]) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Batch form: the credential and name arrays go out in one remote call, and the reply is a
     * two-level array rather than a single one.
     */
    public DiscoveryLink[][] getDiscoveryData(SecurityCredential[] credentials, java.lang.String[] names)
        throws RemoteException, com.sun.wildcat.common.FabricManagerException
    {
        try {
            // The proxy does not compare the lengths of credentials and names before sending them.
            Object $result = ref.invoke(this, $method_getDiscoveryData_4, new java.lang.Object[] {credentials, names}, -1366671206652842390L);
            return ((DiscoveryLink[][]) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Batch form with an int[][] of ids; all three arrays are passed as given.
     */
    public DiscoveryLink[][] getDiscoveryData(SecurityCredential[] credentials, java.lang.String[] names, int[][] ids)
        throws RemoteException, com.sun.wildcat.common.FabricManagerException
    {
        try {
            // Reply is cast to DiscoveryLink[][], matching the return type of both batch
            // overloads.
            Object $result = ref.invoke(this, $method_getDiscoveryData_5, new java.lang.Object[] {credentials, names, ids}, 1770857803026374738L);
            return ((DiscoveryLink[][]) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Returns a primitive long, so the boxed reply has to be unwrapped.
     */
    public long getFmNodeId(SecurityCredential credential, java.lang.String name)
        throws RemoteException, com.sun.wildcat.common.FabricManagerException
    {
        try {
            Object $result = ref.invoke(this, $method_getFmNodeId_6, new java.lang.Object[] {credential, name}, 8500213015371184464L);
            // Casting to Long then calling longValue unboxes the reply; a reply of another wrapper
            // type throws ClassCastException.
            return ((java.lang.Long) $result).longValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Fetches a single WciInventory object for the given credential and name.
     */
    public WciInventory getInventory(SecurityCredential credential, java.lang.String name)
        throws RemoteException, com.sun.wildcat.common.FabricManagerException
    {
        try {
            Object $result = ref.invoke(this, $method_getInventory_7, new java.lang.Object[] {credential, name}, -1032262885001894900L);
            return ((WciInventory) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Returns the primitive int reply of the remote getNid.
     */
    public int getNid(SecurityCredential credential, java.lang.String name)
        throws RemoteException, com.sun.wildcat.common.FabricManagerException
    {
        try {
            Object $result = ref.invoke(this, $method_getNid_8, new java.lang.Object[] {credential, name}, 2496743530783712830L);
            // The reply must be an Integer; the cast and intValue unwrap it.
            return ((java.lang.Integer) $result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Same argument pair as getDiscoveryData's first form but resolved against ScRsmIntf, with its
     * own Method and key.
     */
    public DiscoveryLink[] getRsmLinks(SecurityCredential credential, java.lang.String name)
        throws com.sun.wildcat.common.FabricManagerException, RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getRsmLinks_9, new java.lang.Object[] {credential, name}, -5731370692070575976L);
            return ((DiscoveryLink[]) $result);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Returns the primitive long reply of the remote getUniqueId, unwrapped as in getFmNodeId.
     */
    public long getUniqueId(SecurityCredential credential, java.lang.String name)
        throws RemoteException, com.sun.wildcat.common.FabricManagerException
    {
        try {
            Object $result = ref.invoke(this, $method_getUniqueId_10, new java.lang.Object[] {credential, name}, -2774598324245889865L);
            return ((java.lang.Long) $result).longValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Returns a boolean status for a single credential and name.
     */
    public boolean isDiscoveryDone(SecurityCredential credential, java.lang.String name)
        throws RemoteException, com.sun.wildcat.common.FabricManagerException
    {
        try {
            Object $result = ref.invoke(this, $method_isDiscoveryDone_11, new java.lang.Object[] {credential, name}, -6769541226408065757L);
            return ((java.lang.Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Single-target status check narrowed by an int[] of ids.
     */
    public boolean isDiscoveryDone(SecurityCredential credential, java.lang.String name, int[] ids)
        throws RemoteException, com.sun.wildcat.common.FabricManagerException
    {
        try {
            Object $result = ref.invoke(this, $method_isDiscoveryDone_12, new java.lang.Object[] {credential, name, ids}, -4805753282028715185L);
            return ((java.lang.Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Batch status check; unlike the batch getDiscoveryData it returns one boolean for all the
     * arrays together.
     */
    public boolean isDiscoveryDone(SecurityCredential[] credentials, java.lang.String[] names)
        throws RemoteException, com.sun.wildcat.common.FabricManagerException
    {
        try {
            Object $result = ref.invoke(this, $method_isDiscoveryDone_13, new java.lang.Object[] {credentials, names}, -6734685051746784374L);
            // A single Boolean is expected back even though several names were sent.
            return ((java.lang.Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Batch status check with an int[][] of ids, again returning one boolean.
     */
    public boolean isDiscoveryDone(SecurityCredential[] credentials, java.lang.String[] names, int[][] ids)
        throws RemoteException, com.sun.wildcat.common.FabricManagerException
    {
        try {
            Object $result = ref.invoke(this, $method_isDiscoveryDone_14, new java.lang.Object[] {credentials, names, ids}, -1166938549465126932L);
            return ((java.lang.Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Declares only RemoteException, matching getDebug; the two operations have no credential
     * argument.
     */
    public void setDebug(boolean debug)
        throws RemoteException
    {
        try {
            // The primitive flag is boxed because invoke takes an Object array; the void result of
            // invoke is ignored.
            ref.invoke(this, $method_setDebug_15, new java.lang.Object[] {new java.lang.Boolean(debug)}, -3195502464907809318L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Sends a new node id for the given credential and name; returns nothing.
     */
    public void setFmNodeId(SecurityCredential credential, java.lang.String name, long fmNodeId)
        throws RemoteException, com.sun.wildcat.common.FabricManagerException
    {
        try {
            // The long is boxed as a Long so it matches the Long.TYPE parameter resolved in the
            // static block.
            ref.invoke(this, $method_setFmNodeId_16, new java.lang.Object[] {credential, name, new java.lang.Long(fmNodeId)}, -6639267490188601755L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Sends three int values after the credential and name, in the order the caller gives them.
     */
    public void setLeds(SecurityCredential credential, java.lang.String name, int value1, int value2, int value3)
        throws RemoteException, com.sun.wildcat.common.FabricManagerException
    {
        try {
            // Each int is boxed separately; the order in the array must match the three
            // Integer.TYPE entries of the lookup.
            ref.invoke(this, $method_setLeds_17, new java.lang.Object[] {credential, name, new java.lang.Integer(value1), new java.lang.Integer(value2), new java.lang.Integer(value3)}, 3572791330805621121L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Single-target form of startDiscovery; any reply from invoke is discarded since the method is
     * void.
     */
    public void startDiscovery(SecurityCredential credential, java.lang.String name)
        throws RemoteException, com.sun.wildcat.common.FabricManagerException
    {
        try {
            ref.invoke(this, $method_startDiscovery_18, new java.lang.Object[] {credential, name}, -4758729329712250217L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Single-target startDiscovery with an int[] of ids passed unchanged.
     */
    public void startDiscovery(SecurityCredential credential, java.lang.String name, int[] ids)
        throws RemoteException, com.sun.wildcat.common.FabricManagerException
    {
        try {
            ref.invoke(this, $method_startDiscovery_19, new java.lang.Object[] {credential, name, ids}, -6894715222795417143L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Batch startDiscovery sending both arrays in one remote call.
     */
    public void startDiscovery(SecurityCredential[] credentials, java.lang.String[] names)
        throws RemoteException, com.sun.wildcat.common.FabricManagerException
    {
        try {
            ref.invoke(this, $method_startDiscovery_20, new java.lang.Object[] {credentials, names}, -1762010468059452471L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Batch startDiscovery with an int[][] of ids, the last of the four overloads.
     */
    public void startDiscovery(SecurityCredential[] credentials, java.lang.String[] names, int[][] ids)
        throws RemoteException, com.sun.wildcat.common.FabricManagerException
    {
        try {
            ref.invoke(this, $method_startDiscovery_21, new java.lang.Object[] {credentials, names, ids}, 8787381554852321337L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Single-target stopDiscovery; mirrors startDiscovery with its own Method and key.
     */
    public void stopDiscovery(SecurityCredential credential, java.lang.String name)
        throws RemoteException, com.sun.wildcat.common.FabricManagerException
    {
        try {
            ref.invoke(this, $method_stopDiscovery_22, new java.lang.Object[] {credential, name}, -7649635674337655982L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Single-target stopDiscovery narrowed by an int[] of ids.
     */
    public void stopDiscovery(SecurityCredential credential, java.lang.String name, int[] ids)
        throws RemoteException, com.sun.wildcat.common.FabricManagerException
    {
        try {
            ref.invoke(this, $method_stopDiscovery_23, new java.lang.Object[] {credential, name, ids}, -8300636704012292527L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Batch stopDiscovery sending the credential and name arrays in one remote call.
     */
    public void stopDiscovery(SecurityCredential[] credentials, java.lang.String[] names)
        throws RemoteException, com.sun.wildcat.common.FabricManagerException
    {
        try {
            ref.invoke(this, $method_stopDiscovery_24, new java.lang.Object[] {credentials, names}, -772589231262045505L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Batch stopDiscovery with an int[][] of ids; like every method here it rethrows the three
     * declared kinds and wraps any other checked exception.
     */
    public void stopDiscovery(SecurityCredential[] credentials, java.lang.String[] names, int[][] ids)
        throws RemoteException, com.sun.wildcat.common.FabricManagerException
    {
        try {
            ref.invoke(this, $method_stopDiscovery_25, new java.lang.Object[] {credentials, names, ids}, 2526612990329214748L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (com.sun.wildcat.common.FabricManagerException e) {
            throw e;
        }  catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
}
