/*
 * Immutable value with a single showTitle flag. Equality requires the exact same class, and the
 * hash adds the flag's hash to the class hash times 31.
 */
package unnamed;

public final class BrowserOptions {
    public final boolean showTitle;

    public BrowserOptions(boolean showTitle) {
        this.showTitle = showTitle;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj == null || !obj.getClass().equals(BrowserOptions.class)) ? false : this == obj || Endpoints.areEqual(this.showTitle, ((BrowserOptions) obj).showTitle);
    }

    @Override
    public final int hashCode() {
        return Endpoints.hashOf(this.showTitle) + (BrowserOptions.class.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "BrowserOptions(showTitle=" + this.showTitle + ")";
    }
}
