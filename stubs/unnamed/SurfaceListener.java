// Stand-in for Flutter's FlutterUiDisplayListener: told about the display state of a renderer's
// surface.
package unnamed;

public interface SurfaceListener {
    /** The surface is attached but shows no Flutter UI. */
    void onAttached();

    /** Flutter UI is displayed on the surface. */
    void onDisplayed();
}
