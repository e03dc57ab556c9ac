/*
 * Persists printers and job history as JSON arrays under the "printers" and "history" keys of one
 * private SharedPreferences file, then tells registered listeners after a change. A list is always
 * reread and rewritten whole: every read parses the stored array, and every write replaces it.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray

/**
 * The app's store: saved printers and the print history, kept as JSON in SharedPreferences.
 * Readers and writers of a list hold [lock] across a read-modify-write; [listeners] hear of every
 * change through [notifyChanged].
 */
class PrinterStore(context: Context) {
    @JvmField
    val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("kt_print_store", Context.MODE_PRIVATE)
    @JvmField
    val lock = Any()
    /**
     * CopyOnWriteArrayList lets notifyChanged iterate a snapshot, so a listener added or removed
     * during a notification does not disturb it.
     */
    val listeners = CopyOnWriteArrayList<() -> Unit>()

    fun loadPrinters(): List<PrinterConfig> {
        // A missing key parses as an empty array, so a fresh install yields an empty list. This
        // method takes no lock itself; printers() wraps it in lock.
        val array = JSONArray(prefs.getString("printers", null) ?: "[]")
        return (0 until array.length()).map { printerConfigFromJson(array.getJSONObject(it)) }
    }

    fun savePrinters(printers: List<PrinterConfig>) {
        val array = JSONArray()
        printers.forEach { array.put(it.toJson()) }
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        prefs.edit().putString("printers", array.toString()).apply()
    }

    fun printers(): List<PrinterConfig> = synchronized(lock) { loadPrinters() }

    fun findPrinter(id: String): PrinterConfig? = printers().firstOrNull { it.printerId == id }

    /** The print history, newest first. */
    fun history(): List<JobRecord> {
        val array = JSONArray(prefs.getString("history", null) ?: "[]")
        return (0 until array.length()).map { PrintUtils.parsePrintJob(array.getJSONObject(it)) }
    }

    fun findJob(id: String): JobRecord? = synchronized(lock) { history().firstOrNull { it.id == id } }

    /** Replaces the row with the same id in place, or puts a new row first; keeps 200 rows. */
    fun saveJob(record: JobRecord) {
        synchronized(lock) {
            val rows = history().toMutableList()
            val index = rows.indexOfFirst { it.id == record.id }
            // An existing id keeps its position, and a new id goes first, which keeps the list
            // newest first.
            if (index >= 0) rows[index] = record else rows.add(0, record)
            val array = JSONArray()
            // With 200 rows stored, a new record makes 201 rows, and take drops the last, oldest
            // one.
            rows.take(MAX_HISTORY).forEach { array.put(it.toJson()) }
            prefs.edit().putString("history", array.toString()).apply()
        }
        // This runs after the lock is released, so listeners run outside it.
        notifyChanged()
    }

    fun notifyChanged() {
        listeners.forEach { it() }
    }

    /** Announces a change written straight to [prefs]. */
    fun persist() {
        notifyChanged()
    }

    companion object {
        private const val MAX_HISTORY = 200

        @Volatile
        @JvmField
        var instance: PrinterStore? = null

        @JvmStatic
        fun getInstance(context: Context): PrinterStore = UsbDeviceHelper.getInstance(context)
    }
}
