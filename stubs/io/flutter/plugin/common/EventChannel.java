// Stand-in for Flutter's io.flutter.plugin.common.EventChannel: only the listener interfaces the
// app implements. The channel protocol itself is in unnamed.StreamRequestHandler.
package io.flutter.plugin.common;

public final class EventChannel {
    private EventChannel() { }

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
}
