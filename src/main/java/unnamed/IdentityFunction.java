/*
 * Returns whatever it receives, null included; variant is stored, but transform ignores it.
 */
package unnamed;

/**
 * The identity transform: returns its argument unchanged, for every variant.
 */
public final class IdentityFunction implements Transformer {
    public final int variant;

    public IdentityFunction(int variant) {
        this.variant = variant;
    }

    @Override
    public Object transform(Object value) {
        return value;
    }
}
