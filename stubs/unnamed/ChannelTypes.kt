// Stand-ins for Flutter's message codec interfaces and the accessibility action argument types.
package unnamed

import io.flutter.plugin.common.BinaryMessenger.BinaryReply
import io.flutter.plugin.common.MethodCall
import java.nio.ByteBuffer

/** Encodes and decodes method calls. */
interface MethodCodec {
    fun encodeMethodCall(methodCall: MethodCall): ByteBuffer?

    fun decodeMethodCall(message: ByteBuffer?): MethodCall
}

/** Encodes results, errors and events, and decodes a result envelope. */
interface EnvelopeCodec {
    fun encodeSuccessEnvelope(result: Any?): ByteBuffer?

    fun encodeErrorEnvelope(errorCode: String?, errorMessage: String?): ByteBuffer?

    fun encodeEventEnvelope(eventType: String, eventCode: String?, eventData: Any?): ByteBuffer?

    fun decodeEnvelope(message: ByteBuffer): Any?
}

/** A codec of messages of type [T]; a message that is not wanted is read and dropped. */
interface MessageCodec<T> {
    fun ignoreMessage(message: ByteBuffer, callback: BinaryReply)
}
