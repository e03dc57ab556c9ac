// Stand-in for Flutter's FlutterImageView: an overlay showing frames from an image reader.
package unnamed;

import android.content.Context;
import android.media.ImageReader;
import android.view.View;

public class OverlayView extends View {
    public final ImageReader surface;

    public OverlayView(Context context, ImageReader surface) {
        super(context);
        this.surface = surface;
    }

    /** Stops showing frames: hides the overlay and redraws it. */
    public void release() {
        setAlpha(0f);
        invalidate();
    }
}
