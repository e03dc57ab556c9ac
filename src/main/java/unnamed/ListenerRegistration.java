/*
 * Holds all that is needed to undo a reflective registration: invoke removeMethod on target,
 * passing listener.
 */
package unnamed;

import java.lang.reflect.Method;

/** A registered reflective listener: the method that removes it, the object it was added to, and the listener itself. */
public final class ListenerRegistration {
    public final Method removeMethod;
    public final Object target;
    public final Object listener;

    public ListenerRegistration(Method removeMethod, Object target, Object listener) {
        this.removeMethod = removeMethod;
        this.target = target;
        this.listener = listener;
    }
}
