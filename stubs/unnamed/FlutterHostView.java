// Stand-in for Flutter's FlutterView: the host view, its current render surface view and the
// overlay shown over it (null when there is none).
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class FlutterHostView extends FrameLayout {
    public View currentView;
    public OverlayView overlay;

    public FlutterHostView(Context context) {
        super(context);
    }
}
