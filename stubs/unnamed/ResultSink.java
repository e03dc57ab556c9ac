// Stand-in for Flutter's MethodChannel.Result: the single answer to a method call.
package unnamed;

public interface ResultSink {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();

    /** Answers with the text as the successful result. */
    default void deliver(String text) {
        success(text);
    }
}
