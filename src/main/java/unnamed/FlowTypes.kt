/*
 * Declares suspending stream types. A SuspendFlow pushes values into a TargetCollector, which
 * forwards each emit to its EmissionTarget. ChannelScope and SendRequest are the channel-side
 * counterparts.
 */
package unnamed

/** A cold stream of values, collected into a [TargetCollector]. */
interface SuspendFlow {
    suspend fun collect(collector: TargetCollector)
}

/** Where collected values go. */
interface EmissionTarget {
    suspend fun emit(value: Any?)
}

/** Passes each collected value on to its [EmissionTarget]; kind 1 is the only kind. */
class TargetCollector(private val kind: Int, private val sink: EmissionTarget) {
    /**
     * kind is stored but unused; emit suspends until the sink's emit returns.
     */
    suspend fun emit(value: Any?) = sink.emit(value)
}

/** A channel values are sent into. */
interface ChannelScope {
    suspend fun send(value: Any?)
}

/** A source of values that sends them into a channel. */
interface SendRequest {
    suspend fun collectTo(channel: ChannelScope)
}
