/*
 * The callback that PermissionLauncher registers for each context to receive its WindowLayoutInfo.
 */
package unnamed;

import androidx.window.extensions.layout.WindowLayoutInfo;

/** Receives the window layout info of a context. */
public interface LayoutConsumer {
    void accept(WindowLayoutInfo info);
}
