/*
 * Attaches a layout listener to a window layout component by reflection. A Proxy implementing
 * java.util.function.Consumer, loaded through the stored class loader, forwards calls to a
 * ListenerInvocationHandler built from the target and callback. The proxy is passed with the
 * activity to addWindowLayoutInfoListener. The returned ListenerRegistration holds
 * removeWindowLayoutInfoListener, the component and that same proxy, so removal can pass the exact
 * object that was added.
 */
package unnamed;

import android.app.Activity;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class WindowLayoutBridge {
    public final ClassLoader loader;

    public WindowLayoutBridge(ClassLoader classLoader) {
        this.loader = classLoader;
    }

    public final ListenerRegistration registerLayoutListener(
            Object component,
            ListenerTarget target,
            Activity activity,
            MethodBinding callback
    ) {
        try {
            ClassLoader classLoader = this.loader;
            ListenerInvocationHandler handler = new ListenerInvocationHandler(target, callback);
            Class<?>[] interfaces = new Class[]{
                    classLoader.loadClass("java.util.function.Consumer")
            };

            Object listener = Proxy.newProxyInstance(classLoader, interfaces, handler);

            // getMethod matches only public methods of the component's runtime class with exactly
            // these parameter types.
            Method addMethod = component.getClass().getMethod(
                    "addWindowLayoutInfoListener",
                    Activity.class,
                    classLoader.loadClass("java.util.function.Consumer")
            );
            addMethod.invoke(component, activity, listener);

            Method removeMethod = component.getClass().getMethod(
                    "removeWindowLayoutInfoListener",
                    classLoader.loadClass("java.util.function.Consumer")
            );
            return new ListenerRegistration(removeMethod, component, listener);
        } catch (Throwable throwable) {
            // Class-loading and reflection failures propagate unchanged rather than wrapped.
            throw rethrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
