/*
 * Holds the darkness command choices. printerConfigFromJson matches the saved darknessMode against
 * code and falls back to NONE when nothing matches.
 */
package unnamed;

/**
 * How print darkness is set on a receipt printer: not at all, with Epson's GS ( K density
 * function, or with the DC2 # density command many other thermal printers use.
 */
public enum DarknessMode {
    NONE("none"),
    GS_K("gs_k"),
    DC2("dc2");

    public final String code;

    DarknessMode(String code) {
        this.code = code;
    }
}
