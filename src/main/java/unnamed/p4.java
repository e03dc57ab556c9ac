package unnamed;

/** A continuation, as suspend lambdas receive and return it. */
public interface p4 extends kotlin.coroutines.Continuation<Object> {
}
