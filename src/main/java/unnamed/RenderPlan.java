/*
 * Immutable value holding a scale factor and three integer sizes, with field-by-field equality and
 * hashing.
 */
package unnamed;

/** Render plan: scale, rendered width, left offset and output width. */
public final class RenderPlan {
    public final double scale;
    public final int renderWidth;
    public final int left;
    public final int outWidth;

    public RenderPlan(double scale, int renderWidth, int left, int outWidth) {
        this.scale = scale;
        this.renderWidth = renderWidth;
        this.left = left;
        this.outWidth = outWidth;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RenderPlan)) {
            return false;
        }
        RenderPlan renderPlan = (RenderPlan) obj;
        // Double.compare makes NaN equal to itself and 0.0 different from -0.0, unlike ==.
        return Double.compare(this.scale, renderPlan.scale) == 0 && this.renderWidth == renderPlan.renderWidth && this.left == renderPlan.left && this.outWidth == renderPlan.outWidth;
    }

    @Override
    public final int hashCode() {
        // Combines scale, renderWidth and left through Format.combine with 31 and adds outWidth
        // last. Double.hashCode agrees with Double.compare, so plans that are equal hash alike.
        return Integer.hashCode(this.outWidth) + Format.combine(this.left, Format.combine(this.renderWidth, Double.hashCode(this.scale) * 31, 31), 31);
    }

    @Override
    public final String toString() {
        return "Plan(scale=" + this.scale + ", renderWidth=" + this.renderWidth + ", left=" + this.left + ", outWidth=" + this.outWidth + ")";
    }
}
