/*
 * Implementers return the Class object they were made for.
 */
package unnamed;

/** A reference that knows the Java class it stands for. */
public interface ClassSource {
    Class getJavaClass();
}
