// Stand-in for Flutter's EventChannel stream handling: "listen" and "cancel" calls on the channel
// start and stop the app's stream; events go back on the same channel as success envelopes.
package unnamed;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;

import java.nio.ByteBuffer;

public final class StreamRequestHandler implements BinaryMessageHandler {
    private final ChannelBinding channel;
    private final EventChannel.StreamHandler handler;
    private EventChannel.EventSink activeSink;

    public StreamRequestHandler(ChannelBinding channel, EventChannel.StreamHandler handler) {
        this.channel = channel;
        this.handler = handler;
    }

    @Override
    public void onMessage(ByteBuffer message, BinaryReply reply) {
        MethodCall call = channel.codec.decodeMethodCall(message);
        switch (call.method) {
            case "listen":
                if (activeSink != null) handler.onCancel(null);
                EventChannel.EventSink sink = new EventChannel.EventSink() {
                    @Override
                    public void success(Object event) {
                        if (activeSink == this) channel.messenger.send(channel.name, channel.codec.encodeSuccessEnvelope(event), null);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        if (activeSink == this) channel.messenger.send(channel.name, channel.codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails), null);
                    }

                    @Override
                    public void endOfStream() {
                        if (activeSink == this) channel.messenger.send(channel.name, null, null);
                    }
                };
                activeSink = sink;
                handler.onListen(call.arguments, sink);
                reply.reply(channel.codec.encodeSuccessEnvelope(null));
                break;
            case "cancel":
                if (activeSink == null) {
                    reply.reply(channel.codec.encodeErrorEnvelope("error", "No active stream to cancel", null));
                    return;
                }
                activeSink = null;
                handler.onCancel(call.arguments);
                reply.reply(channel.codec.encodeSuccessEnvelope(null));
                break;
            default:
                reply.reply(null);
        }
    }
}
