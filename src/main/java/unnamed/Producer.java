/*
 * Single-method callback that computes and returns an untyped value when it is called.
 */
package unnamed;

/** A deferred action that yields a value. */
public interface Producer {
    Object produce();
}
