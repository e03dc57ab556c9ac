/*
 * Sends window layout updates to consumers and replays the latest one to each new consumer.
 * accept, emit and onWindowLayoutChanged all lead into one locked step that stores the info and
 * calls every consumer. addConsumer takes the same lock, so a consumer added while an update
 * arrives gets that update exactly once, either by replay or in the loop. Consumers are always
 * called while the lock is held.
 */
package unnamed;

import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One context's window layout state: the last info received and the consumers it goes to. The
 * consumer set and the last info are guarded by lock.
 */
public final class WindowContextSession {
    public final Context context;
    public final ReentrantLock lock = new ReentrantLock();
    public final Set<LayoutConsumer> consumers = new LinkedHashSet<>();
    public WindowLayoutInfo lastInfo;

    public WindowContextSession(Context context) {
        this.context = context;
    }

    /** Stores the info and passes it to every consumer. */
    public void accept(WindowLayoutInfo info) {
        this.lock.lock();
        try {
            this.lastInfo = info;
            for (LayoutConsumer consumer : this.consumers) {
                consumer.accept(info);
            }
        } finally {
            this.lock.unlock();
        }
    }

    public void emit(WindowLayoutInfo info) {
        accept(info);
    }

    public void onWindowLayoutChanged(WindowLayoutInfo info) {
        accept(info);
    }

    /** Adds the consumer; it gets the last info at once if one has arrived. */
    public void addConsumer(LayoutConsumer consumer) {
        this.lock.lock();
        try {
            if (this.lastInfo != null) {
                consumer.accept(this.lastInfo);
            }
            // LinkedHashSet calls consumers in the order they were added and ignores a second add
            // of the same one, though that consumer still gets the last info replayed.
            this.consumers.add(consumer);
        } finally {
            this.lock.unlock();
        }
    }
}
