// Stand-in for Flutter's FlutterSurfaceView: the surface view Flutter would render into.
package unnamed;

import android.content.Context;
import android.view.SurfaceView;

public class OwnerView extends SurfaceView {
    public OwnerView(Context context) {
        // No surface callback is registered on the holder here, unlike FlutterSurfaceView.
        super(context);
    }
}
