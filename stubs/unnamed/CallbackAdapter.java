// Stand-in for the embedding's surface callback objects: a callback bound to its target; kind says
// which of the target's callbacks it is.
package unnamed;

public final class CallbackAdapter {
    public final int kind;
    public final Object target;

    public CallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
