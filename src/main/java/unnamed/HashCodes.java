/*
 * Does one rolling-hash step, (hash + value) * factor: value 1, hash 0 and factor 31 give 31.
 */
package unnamed;

public final class HashCodes {
    private HashCodes() { }

    /** Adds value to the running hash and multiplies by the factor. */
    public static int addInt(int value, int hash, int factor) {
        return (hash + value) * factor;
    }
}
