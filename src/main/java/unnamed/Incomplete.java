package unnamed;

/**
 * A state of a continuation or job that is not complete yet.
 */
public interface Incomplete {
}
