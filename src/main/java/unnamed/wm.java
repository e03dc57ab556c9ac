package unnamed;

/** a is the nothing-value that starts a lambda body. */
public final class wm {
    public static final kotlin.Unit a = kotlin.Unit.INSTANCE;

    private wm() { }
}
