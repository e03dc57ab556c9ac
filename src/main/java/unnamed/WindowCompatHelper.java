/*
 * Static wrappers that create an empty WindowInsets.Builder and set a surface control's layer to
 * 1000 in a transaction.
 */
package unnamed;

import android.view.SurfaceControl;
import android.view.WindowInsets;

public abstract class WindowCompatHelper {
    public static WindowInsets.Builder createInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static void setSurfaceLayer(SurfaceControl.Transaction transaction, SurfaceControl control) {
        transaction.setLayer(control, 1000);
    }
}
