/*
 * Pairs platform WindowInsets with an optional array of per-type overrides kept in Impl. Holders
 * are made only through of, which always creates a fresh Impl. setOverriddenInsets stores the
 * caller's array itself, so later changes to that array show through.
 */
package unnamed;

import android.graphics.Insets;
import android.view.WindowInsets;

/** Wraps platform window insets, with insets that may override them per type. */
public final class WindowInsetsHolder {
    public final Impl impl;

    private WindowInsetsHolder(WindowInsets insets) {
        this.impl = new Impl(insets);
    }

    public static WindowInsetsHolder of(WindowInsets insets) {
        return new WindowInsetsHolder(insets);
    }

    /** The platform insets and the overriding ones (null when none). */
    public static final class Impl {
        public final WindowInsets platformInsets;
        public Insets[] overriddenInsets;

        Impl(WindowInsets platformInsets) {
            this.platformInsets = platformInsets;
        }

        public void setOverriddenInsets(Insets[] insets) {
            this.overriddenInsets = insets;
        }
    }
}
