// Unbounded first-in first-out queue of objects. put never blocks and poll returns null when empty;
// callers that wait for an item wait and notify on the queue itself.
package sun.serengeti.util;

public class LinkedQueue {
    private static class Node {
        Object value;
        Node next;
        Node(Object value) { this.value = value; }
    }

    private Node head = null;
    private Node tail = null;

    public synchronized void put(Object x) {
        Node n = new Node(x);
        // An empty queue has both head and tail null.
        if (tail == null)
            head = n;
        else
            tail.next = n;
        tail = n;
    }

    public synchronized Object poll() {
        // A null put into the queue cannot be told apart from an empty queue.
        if (head == null)
            return null;
        Object x = head.value;
        head = head.next;
        // tail is cleared with head, so the next put sets head again.
        if (head == null)
            tail = null;
        return x;
    }
}
