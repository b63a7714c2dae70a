/*
 * Runs Device0919d's setup, then overwrites featuresMask with 0xF000000FFL, which sets bits 0-7
 * and 32-35.
 */
package sun.serengeti.register;

public class Device3919d extends Device0919d {

    public void registerSetup() {

        super.registerSetup();

        featuresMask = 0xF000000FFL;
    }
}
