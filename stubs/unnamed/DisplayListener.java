// Stand-in for the embedding's redraw listener: finishes an async surface redraw once Flutter UI is
// displayed.
package unnamed;

public final class DisplayListener implements SurfaceListener {
    public final FlutterSurfaceCallback callback;
    public final Runnable onDrawn;

    public DisplayListener(FlutterSurfaceCallback callback, Runnable onDrawn) {
        this.callback = callback;
        this.onDrawn = onDrawn;
    }

    @Override
    public void onAttached() {
    }

    /** Runs the redraw completion once, then stops listening. */
    @Override
    public void onDisplayed() {
        this.onDrawn.run();
        io.flutter.embedding.engine.renderer.RenderSurface renderer = this.callback.renderer;
        if (renderer != null) {
            renderer.renderer.removeIsDisplayingFlutterUiListener(this);
        }
    }
}
