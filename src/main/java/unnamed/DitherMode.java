/*
 * Holds the dithering choices. printerConfigFromJson matches the saved dither value against code
 * and falls back to FLOYD_STEINBERG; label is the text shown to users.
 */
package unnamed;

/** How grey pixels become black or white dots on a receipt printer. */
public enum DitherMode {
    THRESHOLD("threshold", "Threshold"),
    FLOYD_STEINBERG("floyd_steinberg", "Floyd-Steinberg"),
    ORDERED("ordered", "Ordered 4x4");

    public final String code;
    public final String label;

    DitherMode(String code, String label) {
        this.code = code;
        this.label = label;
    }
}
