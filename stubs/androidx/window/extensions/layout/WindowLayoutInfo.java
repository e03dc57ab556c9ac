// Stand-in for androidx.window.extensions.layout.WindowLayoutInfo: the display features (folds,
// hinges) of a window.
package androidx.window.extensions.layout;

import java.util.List;

/**
 * Takes a list of any element type, whereas the library class holds DisplayFeature objects.
 */
public final class WindowLayoutInfo {
    private final List<?> displayFeatures;

    public WindowLayoutInfo(List<?> displayFeatures) {
        this.displayFeatures = displayFeatures;
    }

    public List<?> getDisplayFeatures() {
        return this.displayFeatures;
    }
}
