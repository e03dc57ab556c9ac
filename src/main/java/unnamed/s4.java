package unnamed;

/**
 * One element of a u4 context; on its own it is a context holding just itself.
 */
public interface s4 extends u4 {
    t4 getKey();
}
