// Stand-in for Flutter's io.flutter.plugin.common.MethodChannel (the Flutter engine is not available
// here): a named channel on a messenger whose calls are decoded with the codec and answered through
// a Result.
package io.flutter.plugin.common;

import unnamed.StatusException;

/**
 * A named channel whose calls are decoded and answered through a Result. Unlike Flutter's, a
 * RuntimeException thrown by the handler propagates here instead of being answered with an error
 * envelope, and a reply that fails to decode with anything but StatusException is not caught and
 * logged.
 */
public final class MethodChannel {
    public final BinaryMessenger messenger;
    public final String name;
    public final StandardMethodCodec codec;

    public MethodChannel(BinaryMessenger messenger, String name, StandardMethodCodec codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = codec.decodeMethodCall(message);
            handler.onMethodCall(call, new Result() {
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
    public void invokeMethod(String method, Object arguments, Result callback) {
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

    /** The single answer to a method call. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    /** Handles one decoded method call. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
