package sun.serengeti.tree;

////////////////////////////////////////////////////////////////////
////
//// implementing this interface in a class allows the node to
//// tell you where it is in the tree, and the class will
//// in turn be able to tell you its ancestors etc...
////

public interface TreeUserObject
{
  /**
   * Stores the tree node that holds this user object.
   */
  public void setNode(TreeNode node);

  public TreeNode getNode();
}
