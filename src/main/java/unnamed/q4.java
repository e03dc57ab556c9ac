package unnamed;

/** State machine of a suspend function. */
public abstract class q4 extends Continuation2 {
    public q4(kotlin.coroutines.Continuation completion) {
        super(completion);
    }
}
