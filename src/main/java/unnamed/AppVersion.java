/*
 * Immutable version value whose toString joins the three numbers with dots and adds the suffix
 * after a hyphen.
 */
package unnamed;

/** A version major.minor.patch with an optional suffix, e.g. 2.10.3-beta. */
public final class AppVersion {
    public final int major;
    public final int minor;
    public final int patch;
    public final String suffix;

    public AppVersion(int major, int minor, int patch, String suffix) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.suffix = suffix;
    }

    @Override
    public String toString() {
        // suffix must not be null, since isEmpty is called on it; e.g. 1, 4, 0 with an empty
        // suffix gives 1.4.0.
        return major + "." + minor + "." + patch + (suffix.isEmpty() ? "" : "-" + suffix);
    }
}
