// Stand-in for the agent toolkit's executor class; Agent only tests that it is present to decide that SNMP support is installed.
package com.sun.jdmk.comm;

public class Executor {
}
