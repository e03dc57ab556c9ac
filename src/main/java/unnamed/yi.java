package unnamed;

/** A failed outcome, as runCatching gives it. */
public final class yi extends FailedResult {
    public yi(Throwable exception) {
        super(exception);
    }
}
