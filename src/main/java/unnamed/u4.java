package unnamed;

/**
 * A context of s4 elements: f folds over the elements, h adds another context's elements, k looks an
 * element up by key and o returns the context without that key's element.
 */
public interface u4 {
    Object f(Object initial, ab operation);

    u4 h(u4 context);

    s4 k(t4 key);

    u4 o(t4 key);
}
