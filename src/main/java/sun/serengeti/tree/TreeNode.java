package sun.serengeti.tree;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import sun.serengeti.seprom.HandleOps;

/**
 * A node of a tree whose nodes are also filed, on construction, in a database keyed by the class
 * of their user object. Structure changes and database access synchronize on theLock.
 */
public class TreeNode extends HandleOps implements Cloneable, Serializable {

    // The Enumeration to return if there are no children.

    public static final Enumeration EMPTY_ENUMERATION = new Enumeration() {
	// Holds no state, so one shared instance serves every childless node.
	public boolean hasMoreElements() { return false; }
	public Object  nextElement()     { throw new NoSuchElementException("No more elements"); }
    };


    /* ============================================================================= */

    // MANAGE THE TREE "DATABASE"


    // The Hashtable by class of "all" TreeNodes in the tree.

    private static Hashtable treeDB = new Hashtable();


    // A Vector of the class keys in the Hashtable.

    private static Vector treeDBkeys	= new Vector();


    // The global rendezvous point for all protected access to this class.

    protected static Object theLock	= new Object();


    /* ============================================================================= */

    // USER string/object

    // Each TreeNode is constructed with a baseline user data object. The userObject must be non-null
    // so that a tree structure may index objects by class.

    protected 	TreeNode parent;
    protected	Vector	 children;
    protected	Object   userObject;
    protected	String   userString;


    /* ============================================================================= */

    // CONSTRUCTOR

    // Once constructed, the two-way link to the user data object is NOT broken by using
    // the clone method (see below).

    public TreeNode(Object userObject) {

	// The requirement for a non-null user object is to ensure that
	// data may be entered into a tree database by "type" using the class
	// of the user data instance.

	if (userObject == null) {
	    throw new IllegalArgumentException("userObject is null");
	}

	// userObject stays non-null until the node is deleted, when remove or removeFromParent clears
	// it.
	this.userObject = userObject;
	this.userString = TreeHelper.objectToName(userObject);


	// Keep track of this (new) TreeNode in a tree/DB hashtable indexed by class.

	// Make sure we don't interfere with anyone else touching the same tree/DB.

	Class 	utype = userObject.getClass();
	Vector	rows  = null;

	synchronized (theLock) {

	    // Set for get or create.

	    rows = (Vector) treeDB.get(utype);

	    if (rows == null) {
		// A class is added to treeDBkeys only when its row is first created. Rows are never
		// dropped, so treeDBkeys always lists every key of treeDB, in first-registration order.
		treeDBkeys.addElement(utype);
		rows = new Vector();
	    }

	    // Append a row to the vector and hash it.

	    rows.addElement(this);
	    // Registration uses the exact runtime class, so a subclass instance gets its own row,
	    // separate from its superclass.
	    treeDB.put(utype, rows);

	}; // synchronized
    }


    /* ============================================================================= */

    // Insert a child at the specified index.
    // Detach it from another parentNode (if required).
    // Make sure things are consistant from both ends of the link.

    private void insert(TreeNode newChild, int childIndex) {

	// Argument must be a node.

	if (newChild == null) {
	    throw new IllegalArgumentException("new child is null");
	}


	// New child can't be an ancestor.

	if (isNodeAncestor(newChild)) {
	    // isNodeAncestor includes this node, so a node cannot be inserted under itself or under
	    // one of its own descendants.
	    throw new IllegalArgumentException("new child is an ancestor");
	}


	// De-couple the new child node from it's old parent if required.

	TreeNode oldParent = newChild.parent;

	synchronized (theLock) {

	    // Invalidate any cached path information.

	    TreeHelper.invalidateCache();


	    // Allow only one parent at a time.

	    if (oldParent != null) {
		// moving=true keeps newChild's database entry and user object; only the old link is
		// dropped. If oldParent is this node, the list shrinks first, so childIndex refers to the
		// shortened list.
		oldParent.remove(oldParent.getIndex(newChild), true);
	    }

	    // Create the actual link.

	    newChild.setParent(this);

	    if (this.children == null) {
		// A null child list means a leaf. It is created only on the first insert.
		this.children = new Vector(4, 4);
	    }

	    // childIndex must be 0..size; Vector throws otherwise, after the parent link has already
	    // been set.
	    this.children.insertElementAt(newChild, childIndex);

	}; // synchronized
    }


    /* ============================================================================= */

    // Remove one child node and break it's pointers to the tree structure. Unless the
    // child is only being moved, delete it's user data and remove it from the tree
    // database by class.

    private void remove(int childIndex, boolean moving) {
	TreeNode child	= getChildAt(childIndex);
	children.removeElementAt(childIndex);
	child.setParent(null);

	// removeFromDB must run before userObject is cleared, because it finds the row by the user
	// object's class.
	if (!moving) {
	    removeFromDB(child);
	    child.userObject = null;
	}
    }


    /* ============================================================================= */

    // Set the parent of this node.

    private void setParent(TreeNode newParent) {
	parent = newParent;
    }


    /* ============================================================================= */

    // Returns this node's parent, or null if this node has no parent.

    public TreeNode getParent() {
	return parent;
    }


    /* ============================================================================= */

    // Returns the child at the specified index in this node's "virtual" child array.
    // Throws ArrayIndexOutOfBoundsExcpetion if this node has no children.

    public TreeNode getChildAt(int childIndex) {
	if (children == null) {
	    throw new ArrayIndexOutOfBoundsException("node has no children");
	}

	return (TreeNode) children.elementAt(childIndex);
    }


    /* ============================================================================= */

    // Returns the number of children in the "virtual" child array.

    public int getChildCount() {
	if (children == null) {
	    return 0;
	} else {
	    return children.size();
	}
    }


    /* ============================================================================= */

    // Returns the index of the specified child in this node's "virtual" child array.
    // This method performs a linear search and is O(n) where n is the number of children.

    protected int getIndex(TreeNode aChild) {
	if (aChild == null) {
	    throw new IllegalArgumentException("argument is null");
	}

	// Membership is judged by the child's parent link, not by searching the list.
	if (!isNodeChild(aChild)) {
	    return -1;

	} else {
	    return children.indexOf(aChild);
	}
    }


    /* ============================================================================= */

    // Returns the children of this TreeNode. The returned Enumeration will
    // be empty if this node has no children.

    public Enumeration children() {
	if (children == null) {
	    return EMPTY_ENUMERATION;
	}

	return children.elements();
    }


    /* ============================================================================= */

    // An override by user class/tool to set a user supplied "string" node name.

    protected void setUserString(String userString) {
	this.userString = userString;
    }


    /* ============================================================================= */

    // Return the user data object associated with this tree node.

    public Object getUserObject() {
	return userObject;
    }


    /* ============================================================================= */

    // Retrieve a "printable" name associated with the user data object.

    public String getUserString() {
	return userString;
    }


    /* ============================================================================= */

    /** Removes this node and its whole subtree from the tree and from the
     * tree database. This method does nothing if this node
     * is a root of the tree.
     */

    public void removeFromParent() {
	TreeNode par = getParent();

	if (par == null) {
	    return;
	} else {


	    // Kill off the links and remove our TreeNode from the DB.

	    synchronized (theLock) {

		Enumeration children = breadthFirstEnumeration();
		// Skips this node, which par.remove below handles.
		children.nextElement();		// "breadthFirst" includes subject ("this")
		while (children.hasMoreElements()) {
		    TreeNode child = (TreeNode) children.nextElement();
		    // Deregister before nulling userObject; removeFromDB needs it to find the class row.
		    removeFromDB(child);
		    child.parent 	= null;
		    child.userObject 	= null;
		}

		// Must come before par.remove, which rejects a child that still has children. par.remove
		// then deregisters this node and clears its own user object.
		this.children = null;

		par.remove(this);
	    }
	}
    }


    /* ============================================================================= */

    // Remove a child without children of its own from this node, deregistering it
    // from the tree database and dropping its user data.

    public void remove(TreeNode child) {

	// Verify the integrity of the arguments and relationships.

	if (child == null) {
	    throw new IllegalArgumentException("argument is null");
	}

	// Only leaves may be deleted here; removeFromParent is the way to drop a whole subtree.
	if (child.children != null && child.children.size() > 0) {
	    throw new IllegalArgumentException("a child has children");
	}

	if (!isNodeChild(child)) {
	    throw new IllegalArgumentException("argument is not a child");
	}


	// Must have obtained the node lock.

	synchronized (theLock) {

	    // Invalidate any cached path information.

	    TreeHelper.invalidateCache();

	    // moving=false: the child leaves the database and loses its user object.
	    remove(getIndex(child), false);

	}; // synchronized
    }


    /* ============================================================================= */

    // Add a node to this, removing first from another parent if necessary.
    // Just wade on in and let the insert worry about user objects, indexing, etc.

    public void add(TreeNode newChild) {

	// A node that has a parent cannot take a child that has (sub)children.

	if (parent != null && newChild.getChildCount() != 0) {
	    throw new IllegalArgumentException("cannot add subtree");
	}

	// If the new child already belongs to this node, insert first detaches it,
	// which shortens the child list by one.

	if (newChild != null && newChild.getParent() == this) {
	    // The count is taken before detaching. With 3 children including newChild, insert first
	    // shrinks the list to 2, so index 2 appends at the end.
	    this.insert(newChild, getChildCount() - 1);
	} else {
	    this.insert(newChild, getChildCount());
	}
    }


    /* ============================================================================= */

    // Change the parent of this node, removing first from the old parent if necessary.
    // Necessary (or not) to insure that both ends of link point at each other.

    public void changeParent(TreeNode newParent) {

	if (newParent == null) {
	    throw new IllegalArgumentException("new parent is null");
	}

	// Already attached here; re-inserting would only move it to the end.
	if (parent == newParent) {
	    return;
	}

	newParent.insert(this, newParent.getChildCount());
    }


    /* ============================================================================= */

    // Return all instances of the given class in the tree DB.

    protected Vector getInstancesOfClass(Class ofClass) {
	return getInstancesOfClass(ofClass, null);
    }


    /* ============================================================================= */

    // Return all instances that are members of the given (super)class.
    // Use the tree DB managed by class and select only those underneath
    // the current TreeNode.

    protected Vector getInstancesOfClass(Class rootClass, TreePrune pruner) {

	Vector selectedRows = new Vector();

	synchronized (theLock) {
	    int classVectorCount = treeDBkeys.size();

	    for (int idx = 0; idx < classVectorCount; idx++) {
	        Class 	rowClass = (Class) treeDBkeys.elementAt(idx);

		// Matches rows of rootClass and of every subclass or implementing class.
		if (rootClass.isAssignableFrom(rowClass)) {

	   	    Vector subVector = (Vector) treeDB.get(rowClass);

	  	    if (subVector != null) {

	  		// Only collect subclass instances under this node.

	                Enumeration instances = subVector.elements();
	  		while (instances.hasMoreElements()) {
			    TreeNode node = (TreeNode) instances.nextElement();
			    // Descendant includes this node itself.
			    if (isNodeDescendant(node)) {

  				// Only collect elements from a user provided good-guys list
	  			// if so desired. Otherwise accept all.

	  			if (pruner != null) {
	  			    if (pruner.keep(node.userObject)) {
	  			        selectedRows.addElement(node.userObject);
	  			    }

	  			} else {
	  			    selectedRows.addElement(node.userObject);
	  			}
			    }
		        }
		    }
		}; // class compare
	    }; // class loop
	}; // sync

	return selectedRows;
    }


    /* ============================================================================= */

    // Returns true if and only if anode is in the path from the root to this node,
    // inclusive of this node.

    private boolean isNodeAncestor(TreeNode anode) {
	if (anode == null) {
	    return false;
	}

	TreeNode ancestor = this;

	// The walk starts at this node, so a node counts as its own ancestor.
	do {
	    if (ancestor == anode) {
		return true;
	    }
	} while ((ancestor = ancestor.parent) != null);

	return false;
    }

    private boolean isNodeDescendant(TreeNode anode) {
	if (anode == null) {
	    return false;
	}

	// True when anode lies in this node's subtree, including this node.
	return anode.isNodeAncestor(this);
    }


    /* ============================================================================= */

    // Walk upward from this node (inclusive) to the first node whose user object
    // is an instance of the given class.

    public TreeNode getAncestor(Class aClass) {

	TreeNode aNode = this;		// Starting point at the very least.

	synchronized (theLock) {

	    while (aNode != null) {

	        // isInstance is false for a null user object, so deleted nodes are never returned.
	        if (aClass.isInstance(aNode.userObject)) {
	                return aNode;
	        }

	        aNode = aNode.parent;
	    }

	    return null;

	} // sync
    }


    /* ============================================================================= */

    // When necessary, determine the "distance" of this node from the root,
    // by traversing the parent links through to the first node which has a null parent.
    // A single node found with null parent is a "true" root.

    public int getLevel() {
	int level = 0;
	TreeNode nextNode = this;

	synchronized (theLock) {

	while (nextNode != null) {
	    nextNode = nextNode.parent;
	    level++;
	}

	// The loop counts this node plus each ancestor. A root gives 1 - 1 = 0; a grandchild of the
	// root gives 3 - 1 = 2.
	return (--level);

	} // sync
    }


    /* ============================================================================= */

    // Returns the path from the root to this node, inclusive.
    // Note: returns an array of size >= 1.

    public TreeNode[] getPath() {
	synchronized (theLock) {

	return getPathToRoot(this, 0);

	} // sync
    }


    /* ============================================================================= */

    // Recursively builds the path; depth counts the nodes already visited
    // below aNode and fixes their positions in the array.

    private TreeNode[] getPathToRoot(TreeNode aNode, int depth) {
	TreeNode[] retNodes;

	// This node is the end of the recursion.

	if (aNode == null) {
	    // Null only if first called with a null node; getPath always passes this, so its result
	    // has at least one element.
	    if (depth == 0) {
		return null;
	    } else {
		retNodes = new TreeNode[depth];
	    }

	} else {
	    depth++;
	    retNodes = getPathToRoot(aNode.parent, depth);
	    // For a node at level 2 the array has length 3. The node goes at 3 - 1 = 2, its parent at
	    // 1, and the root at 3 - 3 = 0.
	    retNodes[retNodes.length - depth] = aNode;
	}

	return retNodes;
    }


    /* ============================================================================= */

    /*
     * Returns the user objects along the path from the root
     * to this node, where this node's user object is the last element.
     */

    public Object[] getUserObjectPath() {

	synchronized (theLock) {

	TreeNode[] path = getPath();

	Object[] userPath = new Object [path.length];

	for (int idx = 0; idx < path.length; idx++) {
	    // Entries may be null for nodes whose user object was cleared.
	    userPath[idx] = path[idx].getUserObject();
	}

	return userPath;

	} // sync
    }


    /* ============================================================================= */

    /** Returns the root of the tree. */

    public TreeNode getRoot() {
	TreeNode ancestor 	= this;
	TreeNode previous	= null;

	synchronized (theLock) {

	    do {
		previous = ancestor;
		ancestor = ancestor.parent;
	    } while (ancestor != null);

	    // Note: a node that has been detached from its tree is its own root.

	    return previous;

        } // sync
    }


    /* ============================================================================= */

    /** Returns true if this node has no parent. */

    public boolean isRoot() {
	return (parent == null);
    }


    /* ============================================================================= */

    // Used only by "this" class.

    protected Enumeration postorderEnumeration() {
	return new PostorderEnumeration(this);
    }


    /* ============================================================================= */

    final class PostorderEnumeration implements Enumeration {
	protected TreeNode   root;
	protected Enumeration children;
	protected Enumeration subtree;

	public PostorderEnumeration(TreeNode node) {
	    super();
	    root     = node;
	    children = root.children();
	    subtree  = EMPTY_ENUMERATION;
	}

	public boolean hasMoreElements() {
	    // Stays true until the root itself has been returned, so the root always comes last.
	    return root != null;
	}

	public Object nextElement() {
	    Object retval;

	    if (subtree.hasMoreElements()) {
		retval = subtree.nextElement();

	    } else if (children.hasMoreElements()) {
		// Each child's subtree is returned completely before the next child is started.
		subtree = new PostorderEnumeration((TreeNode) children.nextElement());
		retval = subtree.nextElement();

	    } else {
		retval = root;
		root = null;
	    }

	    return retval;
	}

    }; // class


    /* ============================================================================= */

    // Used only by "this" class.

    protected Enumeration breadthFirstEnumeration() {
	return new BreadthFirstEnumeration(this);
    }


    /* ============================================================================= */

    final class BreadthFirstEnumeration implements Enumeration {
	protected Queue queue;

	public BreadthFirstEnumeration(TreeNode rootNode) {
	    super();
	    Vector wrapper = new Vector(1);
	    wrapper.addElement(rootNode);

	    queue = new Queue();
	    queue.enqueue(wrapper.elements());
	}

	public boolean hasMoreElements() {
	    // The front enumeration is never exhausted: spent ones are dequeued in nextElement and
	    // empty child lists are never enqueued.
	    return (!queue.isEmpty() &&
		((Enumeration)queue.firstObject()).hasMoreElements());
	}

	public Object nextElement() {
	    Enumeration current = (Enumeration)queue.firstObject();
	    TreeNode node = (TreeNode)current.nextElement();
	    Enumeration children = node.children();

	    if (!current.hasMoreElements()) {
		// Dequeue before enqueueing this node's children, so its remaining siblings still come
		// before them.
		queue.dequeue();
	    }

	    if (children.hasMoreElements()) {
		queue.enqueue(children);
	    }

	    return node;
	}

	final class Queue {
	    QNode head; // null if empty
	    QNode tail;

	    final class QNode {
		public Object object;
		public QNode next;

		public QNode(Object object, QNode next) {
		    this.object = object;
		    this.next = next;
		}
	    }

	    public void enqueue(Object anObject) {
		if (head == null) {
		    head = tail = new QNode(anObject, null);
		} else {
		    tail.next = new QNode(anObject, null);
		    tail = tail.next;
		}
	    }

	    public Object dequeue() {
		if (head == null) {
		    throw new NoSuchElementException("No more elements");
		}

		Object retval = head.object;
		QNode oldHead = head;
		head = head.next;

		if (head == null) {
		    tail = null;
		} else {
		    // Unlink the old head so it holds no reference into the queue.
		    oldHead.next = null;
		}

		return retval;
	    }

	    public Object firstObject() {
		if (head == null) {
		    throw new NoSuchElementException("No more elements");
		}

		return head.object;
	    }

	    public boolean isEmpty() {
		return head == null;
	    }

	}; // Queue

    }; // class BreadthFirstEnumeration


    /* ============================================================================= */

    // Return this node's string representation by sending
    // "toString" to the user object.

    public String toString() {
	if (userObject == null) {
	    // After deletion the user object is cleared, so a deleted node prints as null.
	    return null;
	}

	return userObject.toString();
    }


    /* ============================================================================= */

    /** Returns an enumeration of the user objects of this node and its descendants
     * that are instances of the given class.
     */

    public Enumeration objectTypeEnumeration(Class oclass) {
	return getInstancesOfClass(oclass).elements();
    }


    /* ============================================================================= */

    /** Returns an enumeration of the descendants of this node having
     * the same object type as the argument user data object.
     */

    public Enumeration objectTypeEnumeration(Object object) {
	// A null object throws NullPointerException here. Subclass instances are matched too.
	return objectTypeEnumeration(object.getClass());
    }


    /* ============================================================================= */

    // Return the tree node holding exactly this user object, or null if none.
    // Only the database row of the object's own class is searched. Throws if
    // the object is held by more than one node.

    public TreeNode findNode(Object object) {

	if (object == null) {
	    throw new IllegalArgumentException("userObject is null");
	}

	Class oclass 	= object.getClass();	         // java.lang.Class instance

	// The database is searched as a whole, not just under this node. A missing row means the class
	// was never registered; a row emptied by removals remains, so null is returned instead.
	Vector dbrow = (Vector) treeDB.get(oclass);

	if (dbrow == null) {
	    throw new IllegalArgumentException("DB vector is null");
	}

    	TreeNode node = null;

	synchronized (dbrow) {
	    int numEntries = dbrow.size();

	    int idx;
	    for (idx = 0; idx < numEntries; idx++) {
	        TreeNode checkNode = (TreeNode) dbrow.elementAt(idx);
	        // Compared by identity, not equals.
	        if (checkNode.userObject == object) {
	            if (node != null) {
	        	throw new IllegalArgumentException("userObject is not unique");
	            }
		    node = checkNode;
	        }
	    }
	}

	return node;

    }


    /* ============================================================================= */

    // Return true if and only if "aNode" is a child of this node.
    // Like isNodeAncestor but only checks if immediate parent.

    private boolean isNodeChild(TreeNode aNode) {
	boolean retval;

	if (aNode == null) {
	    retval = false;
	} else {
	    if (getChildCount() == 0) {
		retval = false;
	    } else {
		// Checks only the parent link of aNode.
		retval = (aNode.parent == this);
	    }
	}

	return retval;
    }


    /* ============================================================================= */

    /**
     * Returns true if this tree node is a leaf (end node).
     */

    public boolean isLeaf() {
	return (getChildCount() == 0);
    }


    /* ============================================================================= */

    // Return a shallow copy detached from the tree: no parent and no children.
    // The copy keeps the same user data object.

    public Object	clone() {
	Object obj = null;

	try {
	    // The copy is never entered in the tree database, so findNode and getInstancesOfClass do
	    // not see it, and removeFromDB throws for it.
	    TreeNode node = (TreeNode) super.clone();

	    node.children = null;
	    node.parent   = null;

	    return node;

	} catch (CloneNotSupportedException e) {

	    // Cannot happen, this class is Cloneable.

	    throw new InternalError(e.toString());
	}
    }


    /* ============================================================================= */

    // Remove a single node from the tree database.

    private static void removeFromDB(TreeNode node) {

	if (node == null) {
	    throw new IllegalArgumentException("node is null");
	}

	if (node.userObject == null) {
	    throw new IllegalArgumentException("userObject is null");
	}

	Class oclass 	= node.userObject.getClass();	         // java.lang.Class instance

	Vector dbrow = (Vector) treeDB.get(oclass);

	if (dbrow == null) {
	    throw new IllegalArgumentException("DB vector is null");
	}

    	// Throws for nodes not in the database, including clones.
    	if (!dbrow.removeElement(node)) {
	    throw new IllegalArgumentException("node not found in DB");
	}

	// An emptied row is kept, so the class stays in treeDBkeys.
	treeDB.put(oclass, dbrow);
    }


}; // class TreeNode
