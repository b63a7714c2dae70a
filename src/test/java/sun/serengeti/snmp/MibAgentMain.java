// Test helper, not a test: builds the least chassis state SunScMib needs over the device stand-in, then serves the MIB with the SNMP adaptor on the UDP port given, until stdin closes.
package sun.serengeti.snmp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;

import com.sun.jdmk.comm.SnmpAdaptorServer;

import sun.serengeti.Chassis;
import sun.serengeti.IdProm;
import sun.serengeti.Nvci;
import sun.serengeti.NvciDefaults;
import sun.serengeti.Partition;
import sun.serengeti.PciComm;
import sun.serengeti.ScApp;
import sun.serengeti.ScEpld;
import sun.serengeti.ScSbbcAsic;
import sun.serengeti.SpChassis;
import sun.serengeti.tree.Hwdb;
import sun.serengeti.tree.TreeHelper;
import sun.serengeti.tree.TreeNode;
import sun.serengeti.vxworks.Clock;

public class MibAgentMain {

	public static final String READY = "MIB agent ready";

	public static void main(String[] args) throws Exception {
		// args[0] is required: the UDP port to serve on.
		int port = Integer.parseInt(args[0]);
		try {
			bootChassis();
		} catch (Throwable e) {
			// the firmware's own threads would keep this JVM alive
			e.printStackTrace();
			System.exit(1);
		}

		// What Agent.initialize() does, on the port given instead of 161.
		SnmpAdaptorServer adaptor = new SnmpAdaptorServer(false, port, InetAddress.getLoopbackAddress());
		// Code that reaches the adaptor through Agent finds this one.
		setStatic(Agent.class, "snmpAdaptorServer", adaptor);
		adaptor.setAgentSourceAddress(InetAddress.getLoopbackAddress());
		adaptor.usePduFactory(new ScPduFactory());
		adaptor.setTrapPort(new Integer(162));
		adaptor.setEnterpriseOid(SunScMib.ENTERPRISE_OID_STRING);
		SunScMib mib = new SunScMib();
		mib.init();
		mib.setSnmpAdaptor(adaptor);
		adaptor.start();

		// The test waits for this line. The flush gets it through the pipe after the adaptor has
		// started.
		System.out.println(READY);
		System.out.flush();
		// This blocks until stdin reaches its end, when the parent closes it.
		while (System.in.read() >= 0)
			;
		adaptor.stop();
		// exit, not return, because the firmware's threads would keep the JVM alive.
		System.exit(0);
	}

	/**
	 * The steps of ScApp.run that build the chassis and its domains (NVCI with its defaults, the
	 * SC's SBBC and tree node, the ID PROM, the chassis, the partitions), then the ID board, which
	 * the chassis table reads. No failover, no services, no console.
	 */
	private static void bootChassis() throws Exception {
		Class.forName("sun.serengeti.ScApp");	// its static init loads the device stand-in
		Clock.setTick(0);
		// NVCI must exist before its defaults are updated and the missing ones are added.
		new Nvci(ScApp.SC_NVCI_BASE);
		NvciDefaults.updateParams();
		NvciDefaults.addMissingParams();
		ScEpld epld = new ScEpld(new PciComm(staticInt(ScApp.class, "SC_EPLD_BASE"),
				staticInt(ScApp.class, "SC_EPLD_SIZE")));
		ScSbbcAsic sbbc = ScSbbcAsic.getInstance();
		sbbc.activateHardware(staticInt(ScApp.class, "SC_SBBC_BASE"), staticInt(ScApp.class, "SC_SBBC_SIZE"));
		// The clocks are calibrated only after the SBBC's hardware is active.
		epld.calibrateClocks();
		// These are private static members of ScApp and IdProm, hence the reflection.
		TreeNode scNode = (TreeNode) call(ScApp.class, "initialize", new Class[0], null);
		// ScApp.sc holds the node's user object, not the node itself.
		setStatic(ScApp.class, "sc", scNode.getUserObject());
		IdProm prom = (IdProm) call(IdProm.class, "buildIdProm", new Class[] {ScSbbcAsic.class}, sbbc);
		// ScApp picks the chassis class by platform type; the chassis data file describes 0x701.
		if (prom.getPlatformType() != 0x701)
			throw new IllegalStateException("platform type " + Integer.toHexString(prom.getPlatformType()));
		Chassis chassis = new SpChassis();
		Hwdb hwdb = new Hwdb(chassis);
		hwdb.add(scNode);
		// Partitions 0 and 1, each with its domains in the tree.
		for (int i = 0; i < 2; i++) {
			Partition partition = new Partition(i);
			partition.makeDomains(TreeHelper.add(hwdb, partition));
		}
		chassis.detectHpu(Chassis.ID0_PLACE);
	}

	private static int staticInt(Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(null);
	}

	private static void setStatic(Class c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Only static methods with no parameter or one parameter. For one parameter, arg is passed.
	 */
	private static Object call(Class c, String name, Class[] types, Object arg) throws Exception {
		Method m = c.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return types.length == 0 ? m.invoke(null) : m.invoke(null, arg);
	}
}
