// Stand-in for Flutter's BinaryMessenger.BinaryMessageHandler: handles a message on a channel.
package unnamed;

import java.nio.ByteBuffer;

public interface BinaryMessageHandler {
    void onMessage(ByteBuffer message, BinaryReply reply);
}
