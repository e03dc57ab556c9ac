/*
 * Value types and exceptions shared by the IPP, raw-socket and ESC/POS paths: status snapshots,
 * probe outcomes and the failure types. The second HttpException constructor rebuilds defaults
 * from a bit mask: bit 2 resets code to 0 and bit 8 drops cause, so mask 10 gives code 0 and no
 * cause. PrinterException carries a PrinterErrorKind, and PrinterException2 adds Java overloads
 * over the same fields.
 */
package unnamed

import java.io.IOException

/** The printer's IPP job state (3 pending ... 7 canceled, 8 aborted, 9 completed) and its reasons. */
data class IppJobStatus(val state: Int, val stateReasons: List<String>)

/** What a printer reports through IPP about itself. */
data class PrinterStatus(val acceptingJobs: Boolean, val state: Int, val stateReasons: List<String>)

/** The outcome of checking a printer: reachable, ready flags and the time the check took. */
data class ProbeResult(
    val reachable: Boolean,
    val message: String,
    val outOfPaper: Boolean = false,
    val coverOpen: Boolean = false,
    val error: Boolean = false,
    val latencyMs: Long = 0L,
)

/** The IPP path that answered, how it was reached, and the printer's capabilities. */
data class IppProbeResult(val path: String, val secure: Boolean, val port: Int, val capabilities: IppCapabilities)

/** An HTTP or IPP failure; [code] is the HTTP status or the IPP status code, 0 when none. */
class HttpException(message: String, val code: Int = 0, cause: Throwable? = null) : IOException(message, cause) {
    /** Java callers pass [code] and [cause] with a mask of the arguments left to their defaults. */
    constructor(message: String, code: Int, unused: Int, cause: Throwable?, mask: Int) :
        this(message, if (mask and 2 != 0) 0 else code, if (mask and 8 != 0) null else cause)
}

/** Why a transport failed. */
enum class PrinterErrorKind { IO, TIMEOUT, CONNECTION_REFUSED, UNAVAILABLE, UNSUPPORTED, PERMISSION, CONNECTION_LOST }

/**
 * Another name for PrinterErrorKind, not a separate type.
 */
typealias PrinterErrorCode = PrinterErrorKind

/** A transport or spooling failure, with its kind. */
open class PrinterException(val errorCode: PrinterErrorKind, message: String, cause: Throwable? = null) : RuntimeException(message, cause) {
    /**
     * A failure given without a kind counts as PrinterErrorKind.IO.
     */
    constructor(message: String, cause: Throwable? = null) : this(PrinterErrorKind.IO, message, cause)
}

/** The same failure as raised by the Java transports. */
class PrinterException2 @JvmOverloads constructor(kind: PrinterErrorKind, message: String, cause: Throwable? = null) :
    PrinterException(kind, message, cause)

/**
 * The same class as PrinterException, so catching either name catches both.
 */
typealias PrinterIOException = PrinterException

/** A test print that failed; reported to the UI as print_failed. */
class PrintException(message: String, cause: Throwable? = null) : Exception(message, cause)
