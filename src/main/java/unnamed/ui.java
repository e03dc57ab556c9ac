package unnamed;

import android.app.Fragment;

/**
 * The report fragment added to each activity so its lifecycle can be followed. From API 29 the
 * callbacks object a is registered on the activity instead.
 */
public class ui extends Fragment {
    /** Kind of the report fragment. */
    public static final int b = 0;
    public final int kind;

    public ui(int kind) {
        this.kind = kind;
    }

    /** Lifecycle callbacks registered on the activity itself. */
    public static final class a extends g7 {
    }
}
