package unnamed;

/**
 * The key of an s4 element in a u4 context.
 */
public interface t4 extends Key {
}
