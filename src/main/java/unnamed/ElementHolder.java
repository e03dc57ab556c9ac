/*
 * Mutable pair holding a ContainerLayout segment and a SuspendWaiter; both fields start null.
 */
package unnamed;

public final class ElementHolder {
    public ContainerLayout segment;
    public SuspendWaiter waiter;
}
