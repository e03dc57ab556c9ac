/*
 * Keeps listener entries, each pairing an Activity with a request and a result consumer, and ties
 * each activity's lifetime to a host that tracks window tokens. addListener stores an entry, and
 * only the first entry for a given activity registers that activity with the host, either at once
 * from its window token or once its decor view attaches. Later entries for the same activity are
 * handed the earliest entry's cached result if it has one. removeListener drops every entry for a
 * consumer and unregisters activities that no entry still uses. Both methods run under one static
 * lock, and consumers are called while that lock is held.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Unit;

public final class ActivityListenerRegistry implements PrintListenerRegistry {
    public static volatile ActivityListenerRegistry instance;
    /**
     * Static, so list changes are serialized across every registry instance, not just within one.
     */
    public static final ReentrantLock lock = new ReentrantLock();
    public final HostHandle host;
    /**
     * Holds ActivityListenerEntry items; copy-on-write, so the scans below iterate over a snapshot
     * even while entries are added or removed.
     */
    public final CopyOnWriteArrayList listeners;

    public ActivityListenerRegistry(WindowTokenHost windowTokenHost) {
        this.host = windowTokenHost;
        this.listeners = new CopyOnWriteArrayList();
        // With no host, no adapter is registered, so addListener answers with an empty result and
        // removeListener does nothing.
        if (windowTokenHost != null) {
            windowTokenHost.register(new ListenerAdapter(0, this));
        }
    }

    @Override // unnamed.PrintListenerRegistry
    public void removeListener(ResultConsumer callback) {
        lock.lock();
        try {
            // Without a host no activity was ever registered, so there is nothing to undo.
            HostHandle host = this.host;
            if (host == null) {
                return;
            }
            // Matches are collected first and removed in one call, instead of being removed while
            // iterating.
            ArrayList arrayList = new ArrayList();
            Iterator it = ((CopyOnWriteArrayList) this.listeners).iterator();
            while (it.hasNext()) {
                Object next = it.next();
                // Callbacks are compared by identity, so a distinct but equal consumer keeps its
                // entries.
                if (((ActivityListenerEntry) next).callback == callback) {
                    arrayList.add(next);
                }
            }
            this.listeners.removeAll(arrayList);
            // For each removed entry, scan the remaining entries for another use of the same
            // activity.
            Iterator it2 = arrayList.iterator();
            while (it2.hasNext()) {
                Activity activity = ((ActivityListenerEntry) it2.next()).activity;
                boolean unused = true;
                CopyOnWriteArrayList iterable = this.listeners;
                if (iterable == null || !iterable.isEmpty()) {
                    Iterator it3 = iterable.iterator();
                    while (it3.hasNext()) {
                        if (((ActivityListenerEntry) it3.next()).activity.equals(activity)) {
                            unused = false;
                            break;
                        }
                    }
                }
                // Only release the activity once no listener refers to it anymore
                if (unused) {
                    ((WindowTokenHost) host).unregister(activity);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    @Override // unnamed.PrintListenerRegistry
    public void addListener(Context context, PermissionRequest manager, final ResultConsumer consumer) {
        Object outcome;
        // Only an Activity can be tracked; any other context leaves outcome null and gets an empty
        // result at the end.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        EmptyList emptyList = EmptyList.INSTANCE;
        if (activity != null) {
            ReentrantLock reentrantLock = lock;
            reentrantLock.lock();
            try {
                HostHandle host = this.host;
                if (host == null) {
                    // No host: the consumer gets an empty list right away and no entry is stored.
                    consumer.accept(new ResultHolder(emptyList));
                    return;
                }
                // Checked before the new entry is added, so it is true only when an earlier
                // listener already covers this activity.
                boolean registered = false;
                CopyOnWriteArrayList iterable = this.listeners;
                if (iterable == null || !iterable.isEmpty()) {
                    Iterator it = iterable.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        if (((ActivityListenerEntry) it.next()).activity.equals(activity)) {
                            registered = true;
                            break;
                        }
                    }
                }
                // The entry is stored in every host-present case, so removeListener can find it
                // later.
                final ActivityListenerEntry activityListenerEntry = new ActivityListenerEntry(activity, manager, consumer);
                ((CopyOnWriteArrayList) this.listeners).add(activityListenerEntry);
                if (registered) {
                    Object obj;
                    // Finds the earliest entry for this activity; one exists because the scan
                    // above found it.
                    Iterator it2 = ((CopyOnWriteArrayList) this.listeners).iterator();
                    while (true) {
                        if (!it2.hasNext()) {
                            obj = null;
                            break;
                        }
                        obj = it2.next();
                        if (activity.equals(((ActivityListenerEntry) obj).activity)) {
                            break;
                        }
                    }
                    ActivityListenerEntry activityListenerEntry2 = (ActivityListenerEntry) obj;
                    ResultHolder activityResult = activityListenerEntry2 != null ? activityListenerEntry2.result : null;
                    // If that entry has no result yet, nothing is delivered here and the new
                    // entry's result stays unset.
                    if (activityResult != null) {
                        activityListenerEntry.result = activityResult;
                        consumer.accept(activityResult);
                    }
                } else {
                    // First listener for this activity: if the window already has a token, the
                    // host gets it now, otherwise a listener waits for the decor view to attach.
                    WindowTokenHost windowTokenHost = (WindowTokenHost) host;
                    Window window = activity.getWindow();
                    WindowManager.LayoutParams attributes = window != null ? window.getAttributes() : null;
                    IBinder token = attributes != null ? attributes.token : null;
                    if (token != null) {
                        windowTokenHost.onTokenAvailable(token, activity);
                    } else {
                        View decorView = activity.getWindow().getDecorView();
                        WindowTokenAttachListener windowTokenAttachListener = new WindowTokenAttachListener(windowTokenHost, activity);
                        decorView.addOnAttachStateChangeListener(windowTokenAttachListener);
                    }
                }
                // A non-null outcome means the activity path has already answered or registered,
                // so the empty fallback below is skipped.
                outcome = Unit.INSTANCE;
            } finally {
                reentrantLock.unlock();
            }
        } else {
            outcome = null;
        }
        if (outcome == null) {
            consumer.accept(new ResultHolder(emptyList));
        }
    }
}
