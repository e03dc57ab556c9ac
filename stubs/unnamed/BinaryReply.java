// Stand-in for Flutter's BinaryMessenger.BinaryReply: receives the reply to a binary message.
package unnamed;

import java.nio.ByteBuffer;

public interface BinaryReply {
    void reply(ByteBuffer reply);
}
