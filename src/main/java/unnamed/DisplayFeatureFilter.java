/*
 * A predicate over sidecar display features that transform returns as a Boolean: true unless the
 * feature's rectangle has both zero width and zero height.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class DisplayFeatureFilter extends ArityLambda implements Transformer {
    public static final DisplayFeatureFilter INSTANCE = new DisplayFeatureFilter(1);

    @Override
    public final Object transform(Object obj) {
        return hasNonEmptyBounds((SidecarDisplayFeature) obj);
    }

    public final Boolean hasNonEmptyBounds(SidecarDisplayFeature sidecarDisplayFeature) {
        sidecarDisplayFeature.getClass();
        // For example, a rect 0 wide and 1200 high gives true; only a rect 0 by 0 gives false.
        return sidecarDisplayFeature.getRect().width() != 0 || sidecarDisplayFeature.getRect().height() != 0;
    }

    public DisplayFeatureFilter(int i) {
        super(i);
    }
}
