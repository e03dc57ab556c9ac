/*
 * next changes only by compare-and-set through updater, and newUpdater needs it to be a volatile
 * Object field named exactly next.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A node of a concurrent singly linked list: next is the successor, null at the tail, or
 * PrintUtils.CLOSED once the list is closed. It changes through updater.
 */
public abstract class ListNode {
    public static final AtomicReferenceFieldUpdater<ListNode, Object> updater = AtomicReferenceFieldUpdater.newUpdater(ListNode.class, Object.class, "next");

    public volatile Object next;
}
