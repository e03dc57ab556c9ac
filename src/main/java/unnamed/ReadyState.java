/*
 * Mutable holder for one ready flag, which starts false.
 */
package unnamed;

public final class ReadyState {
    public boolean ready;
}
