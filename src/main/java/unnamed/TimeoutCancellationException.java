package unnamed;

import java.util.concurrent.CancellationException;

public final class TimeoutCancellationException extends CancellationException {
    /**
     * Transient, so the coroutine is left out if the exception is serialized.
     */
    public final transient TimeoutCoroutine coroutine;
    public TimeoutCancellationException(String message, TimeoutCoroutine co) { super(message); this.coroutine = co; }
}
