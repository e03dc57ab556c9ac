package com.kt.solutions.ktprintservice.service

import android.print.PrinterId
import android.print.PrinterInfo
import android.printservice.PrintService
import android.printservice.PrinterDiscoverySession
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ConnectionType
import unnamed.PrinterChannelHandler
import unnamed.PrinterConfig
import unnamed.PrinterProtocol
import unnamed.PrinterStore

/**
 * Discovery session that publishes the printers configured in [store].
 *
 * Store changes are published while discovery runs, and every printer the
 * system tracks has its availability re-checked periodically.
 */
class KTPrinterDiscoverySession(private val service: PrintService,
                                private val store: PrinterStore) : PrinterDiscoverySession() {

    /** True between onStartPrinterDiscovery and onStopPrinterDiscovery. */
    @Volatile private var discovering = false

    /**
     * Printers currently published to the system, keyed by local id, with
     * their last published availability. ConcurrentHashMap keeps it safe to
     * touch from publish() and the state-tracking coroutines together.
     */
    private val published = ConcurrentHashMap<String, Boolean>()

    /**
     * Per-printer availability trackers started by onStartPrinterStateTracking
     * and stopped by onStopPrinterStateTracking. Keyed by printer id.
     */
    private val tracking = ConcurrentHashMap<String, Job>()

    /**
     * Runs publishing and state tracking on the main thread; cancelled in
     * onDestroy().
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * The store listener is this exact lambda instance, captured once so
     * discovery start/stop both deregister the same subscription.
     */
    private val listener: () -> Unit =
        { scope.launch { publish() } }

    private companion object {
        const val TAG = "KTPrintService"

        /** Interval between availability checks of a tracked printer. */
        const val TRACK_INTERVAL_MS = 20_000L
    }

    /**
     * Reconciles the published set with [store]'s current printers: add
     * printers we haven't published yet, remove ones the store no longer has.
     * A failure preparing one printer is logged and skipped so other printers
     * still publish.
     */
    private fun publish() {
        // A listener coroutine can still run after discovery stopped; it must not add printers
        // then.
        if (!discovering) return
        val current = store.printers()

        // mapNotNull drops printers whose PrinterInfo could not be built, after logging them.
        val infos = current.mapNotNull {
            runCatching {
                // Reuse the last published availability; printers not yet published count as available.
                return@runCatching info(it, published[it.printerId] ?: true)
            }.onFailure { e ->
                Log.e(TAG, "Cannot publish printer '${it.printerName}' (${it.connection}/${it.protocol})", e)
            }.getOrNull()
        }
        if (infos.isNotEmpty()) addPrinters(infos)
        // Only new ids get true here; an availability already recorded by state tracking is kept,
        // so discovery never flips an unavailable printer back to idle.
        infos.forEach { published.putIfAbsent(it.id.localId, true) }

        // Built from published, not from infos: a printer that failed to build this time but is
        // still configured stays published, while one gone from the store is withdrawn.
        val removed = published.keys.filterNot { localId -> current.any { it.printerId == localId } }
        if (removed.isNotEmpty()) {
            removePrinters(removed.map { service.generatePrinterId(it) })
            removed.forEach { localId ->
                published.remove(localId)
                // Cancelling here keeps a tracking loop from re-adding a printer that was just
                // removed.
                tracking.remove(localId)?.cancel()
            }
        }
    }

    /**
     * Canonical PrinterInfo for one configured printer — used by discovery,
     * validation and state tracking, so all of them produce the same entry.
     * [available] selects STATUS_IDLE or STATUS_UNAVAILABLE.
     */
    private fun info(cfg: PrinterConfig, available: Boolean): PrinterInfo {
        val id = service.generatePrinterId(cfg.printerId)

        return PrinterInfo.Builder(
            id, cfg.printerName,
            if (available) PrinterInfo.STATUS_IDLE else PrinterInfo.STATUS_UNAVAILABLE
        ).setDescription(describe(cfg))
            .setCapabilities(CapabilitiesFactory.INSTANCE.build(id, cfg))
            .build()
    }

    // ==================== PrinterDiscoverySession overrides ====================

    override fun onStartPrinterDiscovery(priorityList: MutableList<PrinterId>) {
        // Set before publish() below, which returns early while this is false.
        discovering = true
        store.listeners += listener
        // Drop previously known printers that are no longer configured.
        val stale = priorityList.filter { id -> store.findPrinter(id.localId) == null }
        if (stale.isNotEmpty()) removePrinters(stale)
        publish()
    }

    override fun onStopPrinterDiscovery() {
        discovering = false
        // Stop receiving store updates, publishing happens again if discovery restarts.
        store.listeners -= listener
    }

    override fun onValidatePrinters(printerIds: MutableList<PrinterId>) {
        // A set gives the membership test below a constant cost per printer.
        val ids = printerIds.mapTo(LinkedHashSet()) { id -> id.localId }
        val existing = store.printers()
        val stillThere = existing
            .filter { it.printerId in ids }
            .map { cfg -> info(cfg, published[cfg.printerId] ?: true) }

        if (stillThere.isNotEmpty()) addPrinters(stillThere)

        // A self-added printer should always be found, but keep this safe
        // for missing config, which publish() also treats as the removal condition.
        val missing = printerIds.filter { id -> store.findPrinter(id.localId) == null }
        // Run after addPrinters, so an id is either refreshed or removed, never left unanswered.
        if (missing.isNotEmpty()) removePrinters(missing)
    }

    override fun onStartPrinterStateTracking(id: PrinterId) {
        val localId = id.localId
        tracking.remove(localId)?.cancel() // a restart replaces a stale loop
        // Re-check the printer's availability until tracking stops or the printer is deleted.
        tracking[localId] = scope.launch {
            val job = coroutineContext[Job]
            // Stops before the first lookup if the job was cancelled before it ran.
            if (job?.isActive == false) return@launch
            var cfg = store.findPrinter(localId)
            while (cfg != null) {
                val printer = cfg
                // The transport check may block, so it runs on the IO dispatcher.
                val enabled = withContext(Dispatchers.IO) {
                    PrinterChannelHandler.CODE_8.checkAdapterEnabled(service, printer)
                }
                // The first pass always publishes, since no entry (null) never equals a Boolean;
                // later passes call addPrinters only when availability changes.
                if (published[localId] != enabled) {
                    published[localId] = enabled
                    addPrinters(listOf(info(printer, enabled)))
                }
                // 20_000 ms, so an availability change can take up to about 20 s to show.
                delay(TRACK_INTERVAL_MS)
                // Stops before the next lookup if tracking was stopped or replaced during the
                // wait.
                if (job != null && !job.isActive) return@launch
                cfg = store.findPrinter(localId)
            }
            // Also reached at once when the printer is not configured when tracking starts.
            removePrinters(listOf(id)) // deleted out from under us, report it
        }
    }

    override fun onStopPrinterStateTracking(id: PrinterId) {
        tracking.remove(id.localId)?.cancel()
    }

    override fun onDestroy() {
        // Remove state tracking before cancelling the scope so no coroutine
        // survives, and drop the store subscription if discovery never stopped.
        store.listeners -= listener
        tracking.values.forEach { it.cancel() }
        tracking.clear()
        scope.cancel()
    }

    /**
     * The subtitle shown under the printer name: paper kind and connection.
     */
    private fun describe(cfg: PrinterConfig): String {
        val size = if (cfg.protocol == PrinterProtocol.ESC_POS) "${cfg.paperWidthMm} mm receipt" else "Document"

        // No else branch: every ConnectionType value needs its own text here.
        val conn = when (cfg.connection) {
            ConnectionType.USB -> "USB"
            ConnectionType.BT_CLASSIC -> "Bluetooth"
            ConnectionType.BLE -> "Bluetooth LE"
            ConnectionType.NETWORK -> "Wi-Fi/LAN ${cfg.address}"
            ConnectionType.VIRTUAL -> "Diagnostics (prints nothing)"
        }
        // For example an ESC_POS printer with paperWidthMm 80 over USB reads "80 mm receipt ·
        // USB".
        return "$size · $conn"
    }
}
