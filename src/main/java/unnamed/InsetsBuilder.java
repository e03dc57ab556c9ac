/*
 * Leaves build to subclasses; apply is a hook that does nothing here.
 */
package unnamed;

/** Builds window insets; apply pushes pending values into the platform builder before build. */
public abstract class InsetsBuilder {
    /** This base keeps no pending values, so there is nothing to push. */
    public void apply() {
    }

    public abstract WindowInsetsHolder build();
}
