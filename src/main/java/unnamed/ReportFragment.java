/*
 * A fragment that carries only a kind value, with DEFAULT_KIND as 0, plus a LifecycleCallbacks
 * subclass that adds nothing.
 */
package unnamed;

import android.app.Fragment;

/**
 * The report fragment added to each activity so its lifecycle can be followed. From API 29 a
 * LifecycleCallbacks object is registered on the activity instead.
 */
public class ReportFragment extends Fragment {
    /** Kind of the report fragment. */
    public static final int DEFAULT_KIND = 0;
    public final int kind;

    public ReportFragment(int kind) {
        this.kind = kind;
    }

    /** Lifecycle callbacks registered on the activity itself. */
    public static final class LifecycleCallbacks extends EmptyActivityLifecycleCallbacks {
    }
}
