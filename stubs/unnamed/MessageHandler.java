// Stand-in for Flutter's MethodChannel.MethodCallHandler: handles one decoded method call.
package unnamed;

public interface MessageHandler {
    void handle(TestRequest call, ResultSink result);
}
