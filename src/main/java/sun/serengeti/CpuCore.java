/*
 * Holds one core of a CPU ASIC, with its instance number, its owning CpuAsic and an optional tree
 * node.
 */
package sun.serengeti;

import sun.serengeti.tree.TreeName;
import sun.serengeti.tree.TreeNode;

//
// One core of a CPU ASIC.

public class CpuCore implements TreeName {
  private CpuAsic asic;
  private int instance;
  private TreeNode node;

  CpuCore( CpuAsic cpuAsic, int coreInstance) { asic = cpuAsic; instance = coreInstance; }

  public CpuAsic getAsic() { return asic; }
  public int getInstance() { return instance; }
  public TreeNode getNode() { return node; }
  public void setNode(TreeNode treeNode) { node = treeNode; }

  public String toTreeName() { return toTreeName(true); }
  /**
   * shortform is ignored. The name is always "cpucore" plus the instance, for example "cpucore1".
   */
  public String toTreeName(boolean shortform) {
    return "cpucore"+instance;
  }
}
