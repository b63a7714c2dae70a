/*
 * Shows memory as instructions. display reads count 4-byte words starting at the inherited address
 * and puts each word's label before its native disassembly, one line per word. nextBlock and
 * previousBlock move by the same span, so count 16 moves 64 bytes.
 */
package sun.serengeti.cli;

import sun.debugger.AddressSpace;
import sun.debugger.TargetException;
import sun.serengeti.text.Msg;

/**
 *  A MemoryFormatter to help display memory as instructions.
 */

class InstructionFormatter extends MemoryFormatter {
  InstructionFormatter(AddressSpace space,
		      long address, int count) {
    super(space, address, count);
  }

  String display() throws TargetException {
    StringBuffer out = new StringBuffer();

    for (int offset = 0; offset < count; offset++) {
      int instr = space.readInt(address + 4 * offset);
      String label = getLabel(address + 4 * offset);
      String asm = disassemble(instr, address + 4 * offset);
      out.append(label).append(asm).append(Msg.eol);
    }
    return out.toString();
  }

  void nextBlock() {
    address += count * 4;
  }

  void previousBlock() {
    address -= count * 4;
  }

  /**
   * Being static synchronized, calls from all threads and instances run one at a time.
   */
  private static synchronized native String disassemble( int instruction, long pc );

}
