/*
 * transform finds the target method by name on every call, taking the first of owner's public
 * methods with that name and one parameter, and invokes it on receiver.
 */
package unnamed;

import java.lang.reflect.Method;

import kotlin.Unit;

/** A one-argument function bound to a receiver; calling it calls the receiver's method of that name. */
public final class MethodBinding extends FunctionReferenceBase implements Transformer {
    public MethodBinding(int arity, Object receiver, Class owner, String name, String signature, int flags, int options) {
        super(arity, receiver, owner, name, signature, flags, options);
    }

    @Override
    public final Object transform(Object value) {
        try {
            for (Method method : this.owner.getMethods()) {
                if (method.getName().equals(this.name) && method.getParameterCount() == 1) {
                    Object result = method.invoke(this.receiver, value);
                    // A void method yields Unit.INSTANCE, so callers always get a Kotlin value
                    // back.
                    return method.getReturnType() == void.class ? Unit.INSTANCE : result;
                }
            }
        } catch (ReflectiveOperationException e) {
            // This also catches InvocationTargetException, so an exception thrown inside the
            // method arrives here as the cause.
            throw new IllegalStateException("Calling " + this.signature + " failed", e);
        }
        throw new IllegalStateException("No method " + this.signature + " in " + this.owner.getName());
    }
}
