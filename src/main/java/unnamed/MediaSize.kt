/*
 * A plain value holder; toString shows the name and both sizes in mils.
 */
package unnamed

/** A media size parsed from its IPP name, in thousandths of an inch. */
class MediaSize(@JvmField val name: String, @JvmField val widthMils: Int, @JvmField val heightMils: Int) {
    override fun toString() = "$name ($widthMils x $heightMils mils)"
}
