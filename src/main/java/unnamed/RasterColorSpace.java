/*
 * Pairs each raster colour space with its bytes per pixel and its numeric code: grey uses one byte
 * per pixel, RGB uses three.
 */
package unnamed;

/** PWG raster colour spaces: componentCount bytes per pixel, colorSpace the cupsColorSpace code. */
public enum RasterColorSpace {
    SGRAY(1, 18),
    SRGB(3, 19);

    public final int componentCount;
    public final int colorSpace;

    RasterColorSpace(int componentCount, int colorSpace) {
        this.componentCount = componentCount;
        this.colorSpace = colorSpace;
    }
}
