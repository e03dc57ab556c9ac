package unnamed;

/** A suspend lambda: create binds it to a receiver and completion, invokeSuspend runs its body. */
public abstract class gl extends Continuation2 implements p4 {
    public gl(p4 completion) {
        super(completion);
    }

    public abstract p4 create(Object receiver, p4 completion);
}
