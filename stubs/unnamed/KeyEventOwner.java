// Stand-in for the embedding's per-event callback state: the key event, how many responders have
// not replied yet, and whether any of them handled it.
package unnamed;

import android.view.KeyEvent;

public final class KeyEventOwner {
    public final KeyDispatcher dispatcher;
    public final KeyEvent keyEvent;
    public int pendingCount;
    public boolean handled;

    public KeyEventOwner(KeyDispatcher dispatcher, KeyEvent keyEvent, int pendingCount) {
        this.dispatcher = dispatcher;
        this.keyEvent = keyEvent;
        this.pendingCount = pendingCount;
    }
}
