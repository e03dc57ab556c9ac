// Stand-in for Flutter's io.flutter.plugin.common.EventChannel (the Flutter engine is not available
// here): a named channel on a messenger. "listen" and "cancel" calls on it start and stop the
// stream handler's stream; events go back on the same channel as success envelopes.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public final class EventChannel {
    public final BinaryMessenger messenger;
    public final String name;
    public final StandardMethodCodec codec;

    public EventChannel(BinaryMessenger messenger, String name) {
        this(messenger, name, StandardMethodCodec.INSTANCE);
    }

    public EventChannel(BinaryMessenger messenger, String name, StandardMethodCodec codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new IncomingStreamRequestHandler(handler));
    }

    /** Receives events for one listening stream. */
    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    /** Starts and stops a stream when the other side listens or cancels. */
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    private final class IncomingStreamRequestHandler implements BinaryMessenger.BinaryMessageHandler {
        private final StreamHandler handler;
        private EventSink activeSink;

        IncomingStreamRequestHandler(StreamHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onMessage(ByteBuffer message, BinaryMessenger.BinaryReply reply) {
            MethodCall call = codec.decodeMethodCall(message);
            switch (call.method) {
                case "listen":
                    // An exception thrown by this onCancel or by onListen below leaves the handler
                    // with no reply sent. The real channel catches it, clears the sink and replies
                    // with an error envelope.
                    if (activeSink != null) handler.onCancel(null);
                    EventSink sink = new EventSink() {
                        @Override
                        public void success(Object event) {
                            if (activeSink == this) messenger.send(name, codec.encodeSuccessEnvelope(event), null);
                        }

                        @Override
                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                            if (activeSink == this) messenger.send(name, codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails), null);
                        }

                        @Override
                        public void endOfStream() {
                            // The sink stays active after endOfStream, so later success or error
                            // calls are still sent. The real sink ignores everything once it has
                            // ended.
                            if (activeSink == this) messenger.send(name, null, null);
                        }
                    };
                    activeSink = sink;
                    handler.onListen(call.arguments, sink);
                    reply.reply(codec.encodeSuccessEnvelope(null));
                    break;
                case "cancel":
                    if (activeSink == null) {
                        reply.reply(codec.encodeErrorEnvelope("error", "No active stream to cancel", null));
                        return;
                    }
                    activeSink = null;
                    handler.onCancel(call.arguments);
                    reply.reply(codec.encodeSuccessEnvelope(null));
                    break;
                default:
                    reply.reply(null);
            }
        }
    }
}
