/*
 * Holds an encoded byte payload with its integer type and an enabled flag; the array is stored as
 * given, not copied.
 */
package unnamed;

public final class EncodedData {
    public final int type;
    public final byte[] data;
    public final boolean enabled;

    public EncodedData(int type, byte[] data, boolean enabled) {
        this.type = type;
        this.data = data;
        this.enabled = enabled;
    }
}
