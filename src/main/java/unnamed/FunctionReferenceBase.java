/*
 * Describes a callable by owner class, name and JVM-style signature, with an arity and an optional
 * bound receiver. toString shows only the name.
 */
package unnamed;

/** A reference to a named function, bound to a receiver when it is a member. */
public abstract class FunctionReferenceBase {
    public final int arity;
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;

    public FunctionReferenceBase(Class owner, String signature) {
        // The name is the signature's text before the first '(', so print(I)V gives print. Arity
        // is fixed at 2, and a signature without '(' makes substring throw.
        this(2, null, owner, signature.substring(0, signature.indexOf('(')), signature, 0, 0);
    }

    /**
     * flags and options are accepted but not stored.
     */
    public FunctionReferenceBase(int arity, Object receiver, Class owner, String name, String signature, int flags, int options) {
        this.arity = arity;
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
    }

    @Override
    public String toString() {
        return "function " + name;
    }
}
