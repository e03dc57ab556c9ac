/*
 * A one-shot callback that reports to a shared owner whether a key event was handled; the owner
 * dispatches the event as unhandled once every pending callback has answered and none of them
 * handled it.
 */
package unnamed;

public final class KeyEventCallback {
    public final KeyEventOwner owner;
    public boolean called;

    public KeyEventCallback(KeyEventOwner keyEventOwner) {
        this.owner = keyEventOwner;
        this.called = false;
    }

    /**
     * For example, with pendingCount 2 and both calls passing false, the second call brings the
     * count to 0 and triggers dispatchUnhandled, while any true prevents it; a repeated call on
     * the same callback only logs an error.
     */
    public final void markHandled(boolean z) {
        if (!this.called) {
            this.called = true;
            KeyEventOwner keyEventOwner = this.owner;
            int i = keyEventOwner.pendingCount - 1;
            keyEventOwner.pendingCount = i;
            keyEventOwner.handled = z | keyEventOwner.handled;
            if (i == 0 && !keyEventOwner.handled) {
                keyEventOwner.dispatcher.dispatchUnhandled(keyEventOwner.keyEvent);
                return;
            }
            return;
        }
        Logger.error("The onKeyEventHandledCallback should be called exactly once.");
    }
}
