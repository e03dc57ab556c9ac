/*
 * Builds WindowInsets on top of a platform WindowInsets.Builder. build applies pending values
 * first, then wraps the result and clears any overridden insets on the wrapper.
 */
package unnamed;

import android.view.WindowInsets;

public class InsetsBuilderImpl extends InsetsBuilder {
    public final WindowInsets.Builder cached;

    public InsetsBuilderImpl() {
        this.cached = ApiHelper.createInsetsBuilder();
    }

    @Override
    public WindowInsetsHolder build() {
        apply();
        WindowInsetsHolder of = WindowInsetsHolder.of(this.cached.build());
        of.impl.setOverriddenInsets(null);
        return of;
    }
}
