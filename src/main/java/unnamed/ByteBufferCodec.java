/*
 * Converts message objects to ByteBuffers and back; implementations choose the encoding.
 */
package unnamed;

import java.nio.ByteBuffer;

public abstract interface ByteBufferCodec {
    public abstract ByteBuffer encode(Object message);

    public abstract Object decode(ByteBuffer buffer);
}
