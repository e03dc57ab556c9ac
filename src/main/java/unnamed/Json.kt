/*
 * Rebuilds a PrinterConfig from saved JSON, supplying a default for every missing or unknown field
 * except id. It also converts JSON into plain maps and lists for the method channel. The two
 * extension functions build changed copies through static copy helpers.
 */
package unnamed

import org.json.JSONArray
import org.json.JSONObject

/** Reads a printer as PrinterConfig.toJson writes it; absent keys take the defaults below. */
fun printerConfigFromJson(json: JSONObject): PrinterConfig {
    // Without an ippCapabilities object, caps is null. Inside it, optString gives empty text for a
    // missing key, and isNull turns both missing and JSON-null values into null.
    val caps = json.optJSONObject("ippCapabilities")?.let {
        IppCapabilities(
            PrintUtils.getStringList(it, "mediaSizes"),
            it.optString("defaultMedia").takeUnless { _ -> it.isNull("defaultMedia") },
            PrintUtils.getStringList(it, "documentFormats"),
            it.optBoolean("colorSupported"),
            it.optBoolean("duplexSupported"),
            it.optJSONArray("resolutionsDpi")?.let { a -> (0 until a.length()).map { i -> a.getInt(i) } } ?: emptyList<Int>(),
            PrintUtils.getStringList(it, "mediaSources"),
            it.optInt("maxCopies", 1),
            it.optBoolean("pageRangesSupported"),
            it.optString("makeAndModel").takeUnless { _ -> it.isNull("makeAndModel") },
            PrintUtils.getStringList(it, "uriSupported"),
        )
    }
    // Each value is compared with the enum codes, and empty or unknown text falls back to NETWORK
    // and ESC_POS below.
    val connection = json.optString("connection")
    val protocol = json.optString("protocol")
    // Only id is required, and getString throws JSONException when it is missing. An object
    // holding just id yields port 9100, 576 dots at 203 dpi, density 100, FLOYD_STEINBERG
    // dithering at threshold 128 and a PARTIAL cut.
    return PrinterConfig(
        json.getString("id"),
        json.optString("name"),
        json.optString("manufacturer"),
        json.optString("model"),
        ConnectionType.entries.firstOrNull { it.code == connection } ?: ConnectionType.NETWORK,
        PrinterProtocol.entries.firstOrNull { it.code == protocol } ?: PrinterProtocol.ESC_POS,
        json.optString("address"),
        json.optInt("port", 9100),
        json.optString("ippPath", "/ipp/print"),
        json.optBoolean("ippSecure"),
        json.optBoolean("allowSelfSignedCert"),
        caps,
        json.optInt("usbVendorId"),
        json.optInt("usbProductId"),
        json.optString("bleServiceUuid"),
        json.optString("bleWriteUuid"),
        json.optBoolean("bleWriteWithoutResponse"),
        json.optInt("bleChunkSize"),
        json.optInt("paperWidthMm", 80),
        json.optInt("printableWidthDots", 576),
        json.optInt("dpi", 203),
        json.optInt("density", 100),
        json.optString("codePage", "CP437"),
        DitherMode.entries.firstOrNull { it.code == json.optString("dither") } ?: DitherMode.FLOYD_STEINBERG,
        json.optInt("threshold", 128),
        CutMode.entries.firstOrNull { it.code == json.optString("cutMode") } ?: CutMode.PARTIAL,
        json.optInt("feedLines", 3),
        json.optBoolean("openDrawer"),
        json.optBoolean("trimBlankSpace", true),
        json.optBoolean("fitContent", true),
        DarknessMode.entries.firstOrNull { it.code == json.optString("darknessMode") } ?: DarknessMode.NONE,
        json.optInt("darknessLevel"),
        json.optInt("boldness"),
        json.optBoolean("queryStatus", true),
        json.optInt("connectTimeoutMs", 5000),
        json.optBoolean("isDefault"),
    )
}

/**
 * Delegates to PrinterConfig.copy with the receiver and the new isDefault value.
 */
fun PrinterConfig.withDefault(isDefault: Boolean): PrinterConfig = PrinterConfig.copy(this, isDefault)

/**
 * Each parameter defaults to the receiver's own value, so callers name only the fields they want
 * to change.
 */
fun JobRecord.copy(pages: Int = this.pages, state: JobStatus = this.state, message: String = this.message): JobRecord =
    JobRecord.copy(this, pages, state, message, 0)

/** Plain maps and lists for the method channel: JSON null becomes null, nested values convert too. */
fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith { plain(opt(it)) }

/**
 * Recurses into nested objects and arrays. JSONObject.NULL becomes Kotlin null, and any other
 * value, such as a string or a number, passes through unchanged.
 */
private fun plain(value: Any?): Any? = when (value) {
    JSONObject.NULL -> null
    is JSONObject -> value.toMap()
    is JSONArray -> (0 until value.length()).map { plain(value.opt(it)) }
    else -> value
}
