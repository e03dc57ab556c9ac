// Stand-in for androidx.window.extensions.layout.WindowLayoutComponent: the device's window
// extensions, which are not on the class path; it is reached by reflection by these method names.
package androidx.window.extensions.layout;

import android.app.Activity;

import java.util.function.Consumer;

public interface WindowLayoutComponent {
    void addWindowLayoutInfoListener(Activity activity, Consumer<WindowLayoutInfo> consumer);

    void removeWindowLayoutInfoListener(Consumer<WindowLayoutInfo> consumer);
}
