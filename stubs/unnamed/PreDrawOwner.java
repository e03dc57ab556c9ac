// Stand-in for the embedding's activity delegate as far as the first draw goes: whether Flutter UI
// is displayed (ready) and the pre-draw listener still delaying the draw (null once removed).
package unnamed;

import android.view.ViewTreeObserver;

public final class PreDrawOwner {
    public boolean ready;
    public ViewTreeObserver.OnPreDrawListener pending;
}
