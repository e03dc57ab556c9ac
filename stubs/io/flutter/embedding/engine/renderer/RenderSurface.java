// Stand-in for the embedding's render-surface link: the renderer a view draws with and whether it
// displays Flutter UI yet.
package io.flutter.embedding.engine.renderer;

/**
 * A plain holder here; Flutter's RenderSurface is an interface with attachToRenderer and
 * detachFromRenderer.
 */
public final class RenderSurface {
    public final FlutterRenderer renderer;
    public boolean displayingFlutterUi;

    public RenderSurface(FlutterRenderer renderer) {
        this.renderer = renderer;
    }
}
