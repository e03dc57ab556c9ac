/*
 * Reads the processor count once, when the class is first initialized, so later changes to it are
 * not seen.
 */
package unnamed;

/**
 * System values read once: value is the number of processors available to the runtime.
 */
public final class SystemProps {
    public static final int value = Runtime.getRuntime().availableProcessors();

    private SystemProps() {
    }
}
