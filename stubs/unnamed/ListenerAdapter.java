// Stand-in for the host callbacks bound to a target; kind says which target.
package unnamed;

public final class ListenerAdapter {
    public final int kind;
    public final Object target;

    public ListenerAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
