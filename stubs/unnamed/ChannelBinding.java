// Stand-in for Flutter's MethodChannel (and, with one argument, the app's event channel): a named
// channel on a messenger whose calls are decoded with the codec and answered through a ResultSink.
package unnamed;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

public final class ChannelBinding {
    public final BinaryMessenger messenger;
    public final String name;
    public final StandardMethodCodec codec;

    public ChannelBinding(BinaryMessenger messenger, String name, StandardMethodCodec codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** The app's event channel. */
    public ChannelBinding(BinaryMessenger messenger) {
        this(messenger, "com.kt.solutions.ktprintservice/events", StandardMethodCodec.INSTANCE);
    }

    public void setMethodCallHandler(MessageHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = codec.decodeMethodCall(message);
            handler.handle(new TestRequest(call.method, call.arguments), new ResultSink() {
                @Override
                public void success(Object result) {
                    reply.reply(codec.encodeSuccessEnvelope(result));
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                }

                @Override
                public void notImplemented() {
                    reply.reply(null);
                }
            });
        });
    }

    /** Sends a call to the other side; the reply, if any, is decoded for the callback. */
    public void invokeMethod(String method, Object arguments, ResultSink callback) {
        messenger.send(name, codec.encodeMethodCall(new MethodCall(method, arguments)), callback == null ? null : reply -> {
            if (reply == null) {
                callback.notImplemented();
                return;
            }
            try {
                callback.success(codec.decodeEnvelope(reply));
            } catch (StatusException e) {
                callback.error(e.code, e.getMessage(), e.details);
            }
        });
    }
}
