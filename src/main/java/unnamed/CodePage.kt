/*
 * Each entry pairs a display label with the printer's table number and the JVM charset name for
 * that table.
 */
package unnamed

import java.nio.charset.Charset

/** Receipt code pages: [escPosNumber] selects the table with ESC t, [charsetName] encodes text for it. */
enum class CodePage(val label: String, val escPosNumber: Int, private val charsetName: String) {
    CP437("PC437 (USA, Standard Europe)", 0, "IBM437"),
    CP850("PC850 (Multilingual)", 2, "IBM850"),
    CP852("PC852 (Latin 2)", 18, "IBM852"),
    CP858("PC858 (Euro)", 19, "IBM00858"),
    CP866("PC866 (Cyrillic)", 17, "IBM866"),
    CP1252("WPC1252 (Windows Latin 1)", 16, "windows-1252");

    /**
     * Looked up on every access; Charset.forName throws UnsupportedCharsetException when the
     * runtime lacks the named charset.
     */
    val charset: Charset get() = Charset.forName(charsetName)
}
