/*
 * Surface callback that forwards create, change and destroy events unchanged to a delegate. It
 * handles asynchronous redraw requests by waiting until the renderer displays Flutter UI.
 * surfaceRedrawNeededAsync wraps the system's completion runnable in a DisplayListener, registers
 * it with the renderer, and fires it at once when UI is already showing. When renderer is null, no
 * listener is registered and the runnable is not passed anywhere here. The synchronous redraw
 * callback does nothing, so only the async path waits.
 */
package unnamed;

import android.view.SurfaceHolder;

public final class FlutterSurfaceCallback implements SurfaceHolder.Callback2 {
    public final ListenerAdapter listenerAdapter;
    public final SurfaceDelegate delegate;
    public final OwnerView owner;
    /**
     * Not final; while it is null, asynchronous redraw requests get no listener.
     */
    public io.flutter.embedding.engine.renderer.RenderSurface renderer;

    public FlutterSurfaceCallback(SurfaceDelegate surfaceDelegate, OwnerView ownerView, io.flutter.embedding.engine.renderer.RenderSurface flutterRenderer) {
        new CallbackAdapter(3, this);
        this.listenerAdapter = new ListenerAdapter(3, this);
        this.delegate = surfaceDelegate;
        this.renderer = flutterRenderer;
        this.owner = ownerView;
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
        this.delegate.surfaceChanged(surfaceHolder, i, i2, i3);
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.delegate.surfaceCreated(surfaceHolder);
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        this.delegate.surfaceDestroyed(surfaceHolder);
    }

    @Override // android.view.SurfaceHolder.Callback2
    public final void surfaceRedrawNeeded(SurfaceHolder surfaceHolder) {
    }

    @Override // android.view.SurfaceHolder.Callback2
    public final void surfaceRedrawNeededAsync(SurfaceHolder surfaceHolder, Runnable runnable) {
        io.flutter.embedding.engine.renderer.RenderSurface flutterRenderer = this.renderer;
        if (flutterRenderer != null) {
            // The runnable is handed to the listener. When flutterRenderer.displayingFlutterUi is set, the listener
            // is also triggered immediately instead of only waiting for the next event.
            DisplayListener displayListener = new DisplayListener(this, runnable);
            flutterRenderer.renderer.addIsDisplayingFlutterUiListener(displayListener);
            if (flutterRenderer.displayingFlutterUi) {
                displayListener.onDisplayed();
            }
        }
    }
}
