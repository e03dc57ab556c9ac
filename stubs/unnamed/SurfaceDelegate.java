// Stand-in for the embedding's surface handler: what a Flutter surface view does with its surface.
package unnamed;

import android.view.SurfaceHolder;

public interface SurfaceDelegate extends SurfaceHolder.Callback {
}
