/*
 * Single-method mapping from one object to another, as used by CoroutineKeyFilter.
 */
package unnamed;

public interface Transformer extends FunctionBase {
    Object transform(Object obj);
}
