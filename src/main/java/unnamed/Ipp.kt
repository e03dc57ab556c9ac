/*
 * Holds the IPP value types: attributes with their tag and values, resolution and integer-range
 * values with readable toString forms, and Print-Job options. getStringArray lets an IppMessage
 * fetch a named attribute's strings.
 */
package unnamed

/** One IPP attribute: its value tag, its name and its values (several for a 1setOf). */
class Attribute(@JvmField val tag: Int, @JvmField val name: String, @JvmField val values: List<Any>) {
    override fun toString() = "$name=$values"
}

/** An IPP resolution value; [isDpi] false means dots per centimetre. */
class Resolution(@JvmField val xResolution: Int, @JvmField val yResolution: Int, val isDpi: Boolean) {
    /**
     * value reports only the horizontal resolution, and centimeters is fixed at construction as
     * the inverse of isDpi.
     */
    val value: Int get() = xResolution

    @JvmField val centimeters = !isDpi

    /**
     * Example: 300, 600 and true print as 300x600dpi.
     */
    override fun toString() = "${xResolution}x$yResolution${if (isDpi) "dpi" else "dpcm"}"
}

/** An IPP rangeOfInteger value. */
class RangeOfInteger(@JvmField val lower: Int, @JvmField val upper: Int) {
    override fun toString() = "$lower-$upper"
}

/** Job attributes for an IPP Print-Job; null leaves the printer's default. */
class PrintOptions(
    val copies: Int,
    val color: Boolean?,
    val sides: String?,
    val media: String?,
    val resolution: Int?,
)

/** IppMessage.getStringArray as an extension. */
fun IppMessage.getStringArray(name: String): List<String> = PrintUtils.getStringArray(this, name) as List<String>
