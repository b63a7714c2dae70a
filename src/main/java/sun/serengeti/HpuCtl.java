/*
 * Board control steps; prepare, checkBoard and probe may throw HpuFailedException.
 */
package sun.serengeti;

public interface HpuCtl {

    void fillHpuCtl();

    void prepare() throws HpuFailedException;

    void checkBoard() throws HpuFailedException;

    void probe() throws HpuFailedException;

}
