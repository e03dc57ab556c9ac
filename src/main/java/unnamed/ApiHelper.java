/*
 * Routes creation of a WindowInsets.Builder through WindowCompatHelper, so callers need only this
 * one entry point.
 */
package unnamed;

import android.view.WindowInsets;

/** Platform calls made through one place. */
public final class ApiHelper {
    private ApiHelper() { }

    public static WindowInsets.Builder createInsetsBuilder() {
        return WindowCompatHelper.createInsetsBuilder();
    }
}
