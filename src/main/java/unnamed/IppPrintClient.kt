/*
 * Talks to a network printer over IPP. Each operation builds an attribute request with a fresh
 * request id, encodes it to bytes and passes it, with an optional document file, to sendRequest,
 * which runs the exchange on the IO dispatcher and returns the parsed IppMessage. Any response
 * status of 0x100 or higher becomes an HttpException. Successful responses are read attribute by
 * attribute into capability, printer-status or job-status objects, with defaults for missing
 * values. A caller submits with printDocument, then passes the returned job id to pollJobState,
 * which calls getJobAttributes until the job ends, the deadline passes or failures repeat.
 */
package unnamed

import java.io.File
import java.io.IOException
import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal class IppPrintClient(
    @JvmField val host: String,
    @JvmField val port: Int,
    path: String,
    @JvmField val secure: Boolean,
    @JvmField val allowSelfSigned: Boolean,
    @JvmField val timeout: Int,
) {
    companion object {
        /**
         * Gives the connection a socket factory from a new TLS context whose only trust manager is
         * SelfSignedTrustManager, and sets SelfSignedHostnameVerifier. Both settings only affect
         * the handshake, so this has to run before the connection is opened.
         */
        @JvmStatic
        fun trustSelfSigned(self: IppPrintClient, connection: HttpsURLConnection) {
            val manager = SelfSignedTrustManager()
            val context = SSLContext.getInstance("TLS").apply {
                init(null, arrayOf<TrustManager>(manager), SecureRandom())
            }
            connection.sslSocketFactory = context.socketFactory
            connection.hostnameVerifier = SelfSignedHostnameVerifier()
        }
    }

    constructor(config: PrinterConfig) : this(
        host = config.address,
        port = config.port,
        path = config.ippPath,
        secure = config.ippSecure,
        allowSelfSigned = config.allowSelfSignedCert,
        timeout = config.connectTimeoutMs,
    )

    /**
     * Starts at 1, and getAndIncrement gives every request its own id even when coroutines send
     * requests concurrently.
     */
    private val requestIds = AtomicInteger(1)
    /**
     * Normalises the path so uri() always has a slash after the port, so "ipp/print" becomes
     * "/ipp/print".
     */
    @JvmField val path = if (path.startsWith("/")) path else "/$path"

    suspend fun pollJobState(
        jobId: Int,
        timeoutMs: Long,
        transformer: Transformer,
    ): IppJobStatus? {
        // printDocument returns 0 when the printer reports no job-id, so such a job is never
        // polled and the result is null.
        if (jobId <= 0) return null

        val deadline = System.currentTimeMillis() + timeoutMs
        var lastStatus: IppJobStatus? = null
        var consecutiveFailures = 0

        // The loop checks the deadline only before each poll, so a request already in progress can
        // finish after the deadline.
        while (System.currentTimeMillis() < deadline) {
            currentCoroutineContext().ensureActive()

            // Starts from the last known status, so a failed poll keeps the previous value instead
            // of clearing it.
            var status = lastStatus
            try {
                val current = getJobAttributes(jobId)
                consecutiveFailures = 0
                status = current
                transformer.transform(current.state)
                // IPP job states 7, 8 and 9 (canceled, aborted, completed) are terminal, and
                // polling stops on them.
                if (current.state == 7 || current.state == 8 || current.state == 9) return current
            } catch (e: HttpException) {
                // Rejections are only tolerated once a status is known
                if (status == null || ++consecutiveFailures >= 3) {
                    // Returns null when no status is known yet, or after three rejections in a row
                    // while the last known state was not terminal.
                    return status?.takeIf {
                        it.state == 7 || it.state == 8 || it.state == 9
                    }
                }
            } catch (e: IOException) {
                // Network errors are retried, and the third consecutive one is rethrown to the
                // caller. Any success resets the count.
                if (++consecutiveFailures >= 3) throw e
            }

            // With timeoutMs of 10000, the 1.5 s pause plus request time allows at most about
            // seven polls.
            delay(1500)
            lastStatus = status
        }

        // When the deadline passes, returns the last status seen, which may be non-terminal, or
        // null if no poll ever succeeded.
        return lastStatus
    }

    /**
     * Sends IPP operation 8 (Cancel-Job) for jobId on this printer's URI, with tags 33 (integer)
     * and 66 (name) written in decimal.
     */
    suspend fun cancelJob(jobId: Int) {
        val request = Timeouts.request(
            8,
            requestIds.getAndIncrement(),
            Timeouts.attributeGroup(
                uri(),
                Attribute(
                    33,
                    "job-id",
                    listOf(jobId),
                ),
                Attribute(
                    66,
                    "requesting-user-name",
                    listOf("KT Print Service"),
                ),
            ),
        )
        // The response is not inspected, and every exception is swallowed, so callers get no sign
        // of whether the cancel took effect.
        try {
            sendRequest(
                request.toBytes(),
                null
            )
        }    catch (e: Throwable) {
            // Cancellation is best effort
        }
    }

    /**
     * Sends operation 9 (Get-Job-Attributes) and asks only for job-state and job-state-reasons, to
     * keep the response small.
     */
    suspend fun getJobAttributes(
        jobId: Int,
    ): IppJobStatus {
        val response = sendRequest(
            Timeouts.request(
                9,
                requestIds.getAndIncrement(),
                Timeouts.attributeGroup(
                    uri(),
                    Attribute(
                        33,
                        "job-id",
                        listOf(jobId),
                    ),
                    Attribute(
                        66,
                        "requesting-user-name",
                        listOf("KT Print Service"),
                    ),
                    Attribute(
                        68,
                        "requested-attributes",
                        listOf(
                            "job-state",
                            "job-state-reasons",
                        ),
                    ),
                ),
            ).toBytes(),
            null,
        )

        // Status codes below 0x100 are the IPP success class, and everything else is surfaced with
        // its code.
        if (response.statusCode >= 0x100) {
            throw HttpException(
                response.statusMessage(),
                code = response.statusCode,
            )
        }

        // Reads from the job attribute group (2). A missing or non-integer job-state is raised as
        // HttpException, so pollJobState treats it like a rejection.
        val jobState =
            response.findAttribute(
                "job-state",
                2,
            )?.values?.firstOrNull() as? Int
                ?: throw HttpException(
                    "Printer did not report job-state",
                )

        val stateReasons =
            response.findAttribute(
                "job-state-reasons",
                2,
            )?.values
                ?.filterIsInstance<String>()
                .orEmpty()

        return IppJobStatus(
            state = jobState,
            stateReasons = stateReasons,
        )
    }

    fun uri() = "${if (secure) "ipps" else "ipp"}://" +
            "$host:$port$path"

    /**
     * Sends operation 11 (Get-Printer-Attributes) asking for "all", then returns the printer's
     * capabilities and its current status as a pair.
     */
    suspend fun getPrinterAttributes(): Pair<IppCapabilities, PrinterStatus> {
        val response = sendRequest(
            Timeouts.request(
                11,
                requestIds.getAndIncrement(),
                Timeouts.attributeGroup(
                    uri(),
                    Attribute(
                        66,
                        "requesting-user-name",
                        listOf("KT Print Service"),
                    ),
                    Attribute(
                        68,
                        "requested-attributes",
                        listOf("all"),
                    ),
                ),
            ).toBytes(),
            null,
        )

        if (response.statusCode >= 0x100) {
            throw HttpException(
                "Printer rejected the request: ${response.statusMessage()}",
                code = response.statusCode,
            )
        }

        val colorModes =
            response.getStringArray(
                "print-color-mode-supported",
            )
        // An explicit color-supported boolean wins. Otherwise any mode containing "color" counts,
        // and "monochrome" does not.
        val colorSupported = when (
            val value = response.findAttribute(
                "color-supported",
                0x04,
            )?.values?.firstOrNull()
        ) {
            is Boolean -> value
            else -> colorModes.any {
                it.contains("color")
            }
        }

        val sidesSupported =
            response.getStringArray(
                "sides-supported",
            )

        // Only a range value is used. A range whose upper bound is 0 still yields 1, because of
        // the final coercion.
        val maxCopies = when (
            val value = response.findAttribute(
                "copies-supported",
                0x04,
            )?.values?.firstOrNull()
        ) {
            is RangeOfInteger -> value.upper
            else -> 1
        }.coerceAtLeast(1)

        // Resolutions given per centimetre are converted to dpi
        val resolutionsDpi = response.findAttribute(
            "printer-resolution-supported",
            0x04,
        )?.values
            ?.filterIsInstance<Resolution>()
            ?.map {
                // For example, 118 dots per centimetre gives 299.72, which is truncated to 299
                // dpi. Duplicates from mixed units are then removed.
                if (it.isDpi) {
                    it.value
                } else {
                    (it.value * 2.54).toInt()
                }
            }
            ?.distinct()
            .orEmpty()

        // Keeps only media names that MediaSizeParser can turn into a size, with repeats dropped.
        val mediaSupported =
            response.getStringArray(
                "media-supported",
            ).filter {
                MediaSizeParser.parseMediaSize(it) != null
            }.distinct()

        val mediaDefault =
            response.getStringArray(
                "media-default",
            ).firstOrNull()

        val formats =
            response.getStringArray(
                "document-format-supported",
            )

        // Any sides value containing "two-sided", such as the long-edge or short-edge variants,
        // enables duplex.
        val duplexSupported =
            sidesSupported.any {
                it.contains("two-sided")
            }

        val mediaSourcesSupported =
            response.getStringArray(
                "media-source-supported",
            )

        val supportsPageRanges =
            when (
                val value = response.findAttribute(
                    "page-ranges-supported",
                    0x04,
                )?.values?.firstOrNull()
            ) {
                is Boolean -> value
                else -> false
            }

        val makeAndModel =
            response.getStringArray(
                "printer-make-and-model",
            ).firstOrNull()

        val printerUriSupported =
            response.getStringArray(
                "printer-uri-supported",
            )

        val capabilities = IppCapabilities(
            mediaSupported,
            mediaDefault,
            formats,
            colorSupported,
            duplexSupported,
            resolutionsDpi,
            mediaSourcesSupported,
            maxCopies,
            supportsPageRanges,
            makeAndModel,
            printerUriSupported,
        )

        // A missing value is read as accepting jobs, and a missing printer-state defaults to 3
        // (idle in IPP).
        val acceptingJobs =
            when (
                val value = response.findAttribute(
                    "printer-is-accepting-jobs",
                    0x04,
                )?.values?.firstOrNull()
            ) {
                is Boolean -> value
                else -> true
            }

        val printerState =
            response.findAttribute(
                "printer-state",
                0x04,
            )?.values?.firstOrNull() as? Int ?: 3

        val printerStateReasons =
            response.findAttribute(
                "printer-state-reasons",
                0x04,
            )?.values
                ?.filterIsInstance<String>()
                .orEmpty()

        return Pair(
            capabilities,
            PrinterStatus(
                acceptingJobs,
                printerState,
                printerStateReasons,
            ),
        )
    }

    /**
     * Runs the exchange on Dispatchers.IO so the caller's thread is not blocked. PrintCoroutine
     * sends the body and the optional document, and its result is cast to IppMessage.
     */
    suspend fun sendRequest(
        body: ByteArray,
        document: File?,
    ): IppMessage {
        return withContext(
            context = Dispatchers.IO,
        ) {
            val post = PrintCoroutine(this@IppPrintClient, document, body, null, 1)
            post.invoke(this, null) as IppMessage
        }
    }

        /**
         * Sends operation 2 (Print-Job) with the document and returns the printer-assigned job id,
         * or 0 when the response contains none.
         */
        suspend fun printDocument(
        document: File,
        documentFormat: String,
        jobName: String,
        options: PrintOptions,
    ): Int {
        // Copies are always sent, clamped to at least 1. Each other option is added only when it
        // is non-null, so the printer's defaults apply to omitted ones.
        val jobAttributes = buildList(10) {
            add(
                Attribute(
                    0x21,
                    "copies",
                    listOf(
                        options.copies
                            .coerceAtLeast(1),
                    ),
                ),
            )

            // A true color option maps to "color" and false maps to "monochrome".
            options.color?.let {
                add(
                    Attribute(
                        0x44,
                        "print-color-mode",
                        listOf(
                            if (it) "color" else "monochrome",
                        ),
                    ),
                )
            }

            options.sides?.let {
                add(
                    Attribute(
                        0x44,
                        "sides",
                        listOf(it),
                    ),
                )
            }

            options.media?.let {
                add(
                    Attribute(
                        0x44,
                        "media",
                        listOf(it),
                    ),
                )
            }

            // The requested resolution goes out as one Resolution value built from the same number
            // twice with the flag set to true.
            options.resolution?.let {
                add(
                    Attribute(
                        0x32,
                        "printer-resolution",
                        listOf(
                            Resolution(
                                it,
                                it,
                                true,
                            ),
                        ),
                    ),
                )
            }
        }

        // The job attributes travel in group 2, separate from the operation attributes that carry
        // the URI, user, job name and format.
        val requestId =
            requestIds.getAndIncrement()
        val requestBody =
            Timeouts.request(
                2,
                requestId,
                Timeouts.attributeGroup(
                    uri(),
                    Attribute(
                        0x42,
                        "requesting-user-name",
                        listOf(
                            "KT Print Service",
                        ),
                    ),
                    Attribute(
                        0x42,
                        "job-name",
                        listOf(
                            jobName,
                        ),
                    ),
                    Attribute(
                        0x49,
                        "document-format",
                        listOf(
                            documentFormat,
                        ),
                    ),
                ),
                Pair(
                    2,
                    jobAttributes,
                ),
            ).toBytes()

        val response =
            sendRequest(
                body = requestBody,
                document = document,
            )

        if (response.statusCode >= 0x100) {
            // Takes the printer's status-message from the operation group (1) and appends it in
            // parentheses when it is present and not blank.
            val details =
                response.attributesInGroups(1)
                    .firstOrNull {
                        it.name == "status-message"
                    }
                    ?.values
                    ?.firstOrNull() as? String

            throw HttpException(
                buildString {
                    append("Printer rejected the job: ")
                    append(response.statusMessage())

                    if (
                        !details.isNullOrBlank()
                    ) {
                        append(" (")
                        append(details)
                        append(')')
                    }
                },
                code = response.statusCode,
            )
        }

        // A missing job-id returns 0, which pollJobState treats as nothing to poll.
        return response.findAttribute(
            "job-id",
            0x02,
        )?.values
            ?.firstOrNull() as? Int ?: 0
    }
}
