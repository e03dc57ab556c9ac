/*
 * Function type that can also report its arity through getArity.
 */
package unnamed;

public interface ArityFunction extends FunctionType {
    public int getArity();
}
