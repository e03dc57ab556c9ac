/*
 * Holds the cut choices. printerConfigFromJson matches the saved cutMode against code and falls
 * back to PARTIAL.
 */
package unnamed;

/** Paper cut after a receipt. The order matters: 0 no cut, 1 partial cut, 2 full cut. */
public enum CutMode {
    NONE("none"),
    PARTIAL("partial"),
    FULL("full");

    public final String code;

    CutMode(String code) {
        this.code = code;
    }
}
