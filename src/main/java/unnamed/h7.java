package unnamed;

/**
 * The empty u4 context; d is its one instance.
 */
public final class h7 implements u4 {
    public static final h7 d = new h7();

    private h7() {
    }

    @Override
    public Object f(Object initial, ab operation) {
        return initial;
    }

    @Override
    public u4 h(u4 context) {
        return context;
    }

    @Override
    public s4 k(t4 key) {
        return null;
    }

    @Override
    public u4 o(t4 key) {
        return this;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
