/*
 * Stores the parameter count given at construction and returns it from getArity, so a subclass
 * passes the count once to the constructor.
 */
package unnamed;

/** Base of lambdas that report their parameter count. */
public abstract class ArityLambda implements ArityFunction {
    private final int arity;

    public ArityLambda(int arity) {
        this.arity = arity;
    }

    @Override
    public int getArity() {
        return this.arity;
    }
}
