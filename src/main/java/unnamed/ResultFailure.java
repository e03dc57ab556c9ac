/*
 * A FailedResult subtype holding an exception, which ResultUtils.exceptionOrNull returns.
 */
package unnamed;

/**
 * A failed result passed to resumeWith: the continuation resumes by throwing exception.
 */
public final class ResultFailure extends FailedResult {
    public ResultFailure(Throwable exception) {
        super(exception);
    }
}
