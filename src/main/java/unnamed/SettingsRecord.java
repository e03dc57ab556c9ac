/*
 * Mutable record of six int fields and a String name, defaulting to zero and null.
 */
package unnamed;

public final class SettingsRecord {
    public int width;
    public int height;
    public int colorDepth;
    public int quality;
    public int margin;
    public int copies;
    public String name;
}
