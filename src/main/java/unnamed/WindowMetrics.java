/*
 * Value pairing window bounds with their insets, with equality, hashing and text form all based on
 * both fields.
 */
package unnamed;

import androidx.core.view.WindowInsetsCompat;

public final class WindowMetrics {
    public final Bounds bounds;
    public final WindowInsetsCompat windowInsets;

    public WindowMetrics(Bounds bounds, WindowInsetsCompat windowInsetsRaw) {
        // Rejects null insets with a NullPointerException; bounds is not checked here.
        windowInsetsRaw.getClass();
        this.bounds = bounds;
        this.windowInsets = windowInsetsRaw;
    }

    @Override
    public final boolean equals(Object other) {
        Class<?> otherClass;
        if (this == other) {
            return true;
        }
        if (other != null) {
            otherClass = other.getClass();
        } else {
            otherClass = null;
        }
        // Requires exactly the same class, so null or any other type is unequal.
        if (!WindowMetrics.class.equals(otherClass)) {
            return false;
        }
        other.getClass();
        WindowMetrics metrics = (WindowMetrics) other;
        if (!ObjectUtils.equal(this.bounds, metrics.bounds)) {
            return false;
        }
        if (!ObjectUtils.equal(this.windowInsets, metrics.windowInsets)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines both hashes as bounds * 31 + insets, so objects equal on both fields hash
        // alike.
        return this.bounds.hashCode() * 31 + this.windowInsets.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // The text labels the insets as windowInsetsCompat, not windowInsets.
        builder.append("WindowMetrics( bounds=");
        builder.append(this.bounds);
        builder.append(", windowInsetsCompat=");
        builder.append(this.windowInsets);
        builder.append(")");
        return builder.toString();
    }
}
