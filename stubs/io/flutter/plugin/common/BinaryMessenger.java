// Stand-in for Flutter's BinaryMessenger: sends binary messages on named channels and registers
// handlers for messages arriving on them.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/**
 * Lacks the two-argument send and the task-queue overloads that the real interface provides.
 */
public interface BinaryMessenger {
    void send(String channel, ByteBuffer message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    /** Handles a message on a channel. */
    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    /** Receives the reply to a binary message. */
    interface BinaryReply {
        void reply(ByteBuffer reply);
    }
}
