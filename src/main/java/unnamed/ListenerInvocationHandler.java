/*
 * Answers every call on a reflective proxy by method name and argument count. A one-argument
 * accept is cast through target and handed to callback.transform, and its result is dropped.
 * equals, hashCode and toString are answered locally; any other method throws
 * UnsupportedOperationException.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Backs a proxy Consumer: accept casts its argument to the target type and passes it to the
 * callback; equals, hashCode and toString answer for the proxy.
 */
public final class ListenerInvocationHandler implements InvocationHandler {
    public final ListenerTarget target;
    public final MethodBinding callback;

    public ListenerInvocationHandler(ListenerTarget target, MethodBinding callback) {
        this.target = target;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        // Reflection passes null args for a method with no parameters, so count is 0 for hashCode
        // and toString.
        int count = args == null ? 0 : args.length;
        if (name.equals("accept") && count == 1) {
            this.callback.transform(this.target.cast(args[0]));
            return null;
        }
        if (name.equals("equals") && count == 1) {
            // Equality is by identity: the proxy equals only itself.
            return proxy == args[0];
        }
        if (name.equals("hashCode") && count == 0) {
            return this.callback.hashCode();
        }
        if (name.equals("toString") && count == 0) {
            return this.callback.toString();
        }
        throw new UnsupportedOperationException("Unexpected method call object:" + proxy + ", method: " + method + ", args: " + Arrays.toString(args));
    }
}
