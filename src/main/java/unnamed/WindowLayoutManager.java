/*
 * Keeps window layout listeners grouped by Context under one lock. sessions maps each Context to a
 * WindowContextSession that fans updates out to its consumers, and listenerContexts maps each
 * consumer back to its Context. registrations holds the reflective listener registration for
 * sessions backed by an Activity. addListener joins an existing session or creates one,
 * registering it through WindowLayoutBridge for an Activity or emitting one empty layout for any
 * other Context. removeListener drops the consumer and, once its session has no consumers left,
 * removes the session and unregisters its listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.window.extensions.layout.WindowLayoutComponent;
import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public final class WindowLayoutManager implements PermissionLauncher {
    public final WindowLayoutComponent component;
    public final WindowLayoutBridge bridge;
    /**
     * Guards all three maps; addListener releases it by hand on every exit, while removeListener
     * uses finally.
     */
    public final ReentrantLock lock = new ReentrantLock();
    public final LinkedHashMap<Context, WindowContextSession> sessions = new LinkedHashMap();
    public final LinkedHashMap<LayoutConsumer, Context> listenerContexts = new LinkedHashMap();
    public final LinkedHashMap<WindowContextSession, ListenerRegistration> registrations = new LinkedHashMap();

    public WindowLayoutManager(WindowLayoutComponent windowLayoutComponent, WindowLayoutBridge windowLayoutBridge) {
        this.component = windowLayoutComponent;
        this.bridge = windowLayoutBridge;
    }

    @Override
    public final void addListener(Context context, PermissionRequest permissionRequest, LayoutConsumer layoutConsumer) {
        try {
            WindowContextSession windowContextSession;
            LinkedHashMap linkedHashMap = this.sessions;
            ReentrantLock reentrantLock = this.lock;
            reentrantLock.lock();
            try {
                // If the lookup throws, the lock is released before the throwable propagates.
                windowContextSession = (WindowContextSession) linkedHashMap.get(context);
            } catch (Throwable throwable) {
                reentrantLock.unlock();
                throw throwable;
            }
            LinkedHashMap<LayoutConsumer, Context> linkedHashMap2 = this.listenerContexts;
            try {
                WindowContextSession windowContextSession2;
                UnitValue unit = null;
                // A known Context only gains the consumer; no second registration with the
                // component is made.
                if (windowContextSession != null) {
                    windowContextSession.addConsumer(layoutConsumer);
                    // put overwrites, so adding the same consumer under a second Context leaves it
                    // mapped only to the latest one, and removeListener then detaches it from that
                    // session alone.
                    linkedHashMap2.put(layoutConsumer, context);
                    unit = UnitValue.INSTANCE;
                }
                if (unit != null) {
                    reentrantLock.unlock();
                    return;
                }
                // The session and both mappings are recorded before the registration call, all
                // still under the lock.
                WindowContextSession windowContextSession3 = new WindowContextSession(context);
                linkedHashMap.put(context, windowContextSession3);
                linkedHashMap2.put(layoutConsumer, context);
                windowContextSession3.addConsumer(layoutConsumer);
                if (context instanceof Activity) {
                    windowContextSession2 = windowContextSession3;
                    // The callback binds the new session's accept(WindowLayoutInfo), so layout
                    // updates for this Activity reach the session and its consumers.
                    ListenerRegistration listenerRegistration = this.bridge.registerLayoutListener(
                            this.component,
                            ClassTokens.of(WindowLayoutInfo.class),
                            (Activity) context,
                            new MethodBinding(1, windowContextSession3, WindowContextSession.class, "accept", "accept(Landroidx/window/extensions/layout/WindowLayoutInfo;)V", 0, 0)
                    );
                    this.registrations.put(windowContextSession2, listenerRegistration);
                } else {
                    // Non-Activity contexts get one empty WindowLayoutInfo and no registration, so
                    // removeListener later finds nothing to unregister for them.
                    windowContextSession3.emit(new WindowLayoutInfo(EmptyLayoutInfo.EMPTY));
                }
                reentrantLock.unlock();
                return;
            } catch (Throwable throwable) {
                reentrantLock.unlock();
                throw throwable;
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public final void removeListener(LayoutConsumer layoutConsumer) {
        try {
            LinkedHashMap linkedHashMap = this.sessions;
            LinkedHashMap linkedHashMap2 = this.listenerContexts;
            ReentrantLock reentrantLock = this.lock;
            reentrantLock.lock();
            try {
                Context context = (Context) linkedHashMap2.get(layoutConsumer);
                // An unknown consumer, or one whose session is already gone, is ignored.
                if (context == null) return;

                WindowContextSession windowContextSession = (WindowContextSession) linkedHashMap.get(context);
                if (windowContextSession == null) return;

                Set mutableSet = windowContextSession.consumers;
                // The session's own lock guards its consumer set and is taken while the manager
                // lock is held.
                ReentrantLock reentrantLock2 = windowContextSession.lock;
                reentrantLock2.lock();
                try {
                    mutableSet.remove(layoutConsumer);
                } finally {
                    reentrantLock2.unlock();
                }
                linkedHashMap2.remove(layoutConsumer);
                // The session and its registration stay in place while any consumer remains.
                if (!mutableSet.isEmpty()) return;
                linkedHashMap.remove(context);
                ListenerRegistration listenerRegistration = (ListenerRegistration) this.registrations.remove(windowContextSession);
                if (listenerRegistration == null) return;
                // Invokes the stored remove method on the component with the same proxy that was
                // added.
                listenerRegistration.removeMethod.invoke(listenerRegistration.target, listenerRegistration.listener);
            } finally {
                reentrantLock.unlock();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Lets reflective and checked failures leave this class unchanged, without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
