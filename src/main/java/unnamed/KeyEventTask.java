/*
 * Wraps one key event as a Runnable. When run, it forwards the record's id, the stored time and
 * the event's own event time to the dispatcher, always with false as the first argument.
 */
package unnamed;

import android.view.KeyEvent;

public final class KeyEventTask implements Runnable {
    public final int kind;
    public final KeyDispatcher dispatcher;
    public final KeyRecord record;
    public final long time;
    public final KeyEvent event;
    public KeyEventTask(KeyDispatcher dispatcher, KeyRecord record, long time, KeyEvent event, int kind) {
        this.kind = kind;
        this.dispatcher = dispatcher;
        this.record = record;
        this.time = time;
        this.event = event;
    }

    @Override
    public final void run() {
        // Both branches make the same call, so kind does not change what run does.
        switch(this.kind) {
            case 0:
                dispatcher.dispatch(false, this.record.id, this.time, this.event.getEventTime());
                break;
            default:
                dispatcher.dispatch(false, this.record.id, this.time, this.event.getEventTime());
        }
    }
}
