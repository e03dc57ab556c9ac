package unnamed;

/**
 * A waiter, as ElementHolder holds it.
 */
public interface gk extends SuspendWaiter {
}
