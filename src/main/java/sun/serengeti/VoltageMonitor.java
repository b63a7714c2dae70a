/*
 * Voltage monitor that reads an output voltage, either for a given channel or by default.
 */
package sun.serengeti;

public interface VoltageMonitor extends Power {
 
    public int  getOutputVoltage(int voltage) throws HpuFailedException;
    public int  getOutputVoltage() throws HpuFailedException;
    
}
