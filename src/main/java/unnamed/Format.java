/*
 * Provides small formatting and hashing steps. concat appends an int to a prefix, mixHash and
 * combine each do one rolling-hash step, and spanKind returns an enum's ordinal.
 */
package unnamed;

/** String joining and the 31-multiplier hash steps used by value classes. */
public final class Format {
    private Format() { }

    public static String concat(String prefix, int value) {
        return prefix + value;
    }

    /** Adds value to the running hash and multiplies by the factor. */
    public static int mixHash(int value, int hash, int factor) {
        // Example: value 5, hash 2 and factor 31 give (2 + 5) * 31 = 217; overflow wraps as int
        // arithmetic.
        return (hash + value) * factor;
    }

    public static int combine(int value, int hash, int factor) {
        return mixHash(value, hash, factor);
    }

    /** The case number of a span kind: its position in the kind enum. */
    public static int spanKind(Enum<?> type) {
        // The ordinal follows declaration order, so CutMode.FULL gives 2.
        return type.ordinal();
    }
}
