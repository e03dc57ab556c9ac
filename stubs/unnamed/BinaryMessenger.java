// Stand-in for Flutter's BinaryMessenger: sends binary messages on named channels and registers
// handlers for messages arriving on them.
package unnamed;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    void send(String channel, ByteBuffer message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);
}
