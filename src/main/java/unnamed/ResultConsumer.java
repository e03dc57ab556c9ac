/*
 * Callback that takes a ResultHolder and returns nothing.
 */
package unnamed;

/** Receives the results a registry delivers. */
public interface ResultConsumer {
    void accept(ResultHolder result);
}
