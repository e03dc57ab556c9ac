package unnamed;

import android.view.WindowInsets;

/** Platform window insets, compared by value. */
public final class uo {
    public final WindowInsets insets;

    public uo(WindowInsets insets) {
        this.insets = insets;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof uo && ObjectUtils.equal(this.insets, ((uo) other).insets);
    }

    @Override
    public int hashCode() {
        return this.insets == null ? 0 : this.insets.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(this.insets);
    }
}
