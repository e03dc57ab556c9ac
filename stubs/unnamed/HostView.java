// Stand-in for Flutter's FlutterView as the view whose first draw waits for Flutter UI.
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

public class HostView extends FrameLayout {
    public HostView(Context context) {
        super(context);
    }
}
