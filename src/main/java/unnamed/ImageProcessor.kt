/*
 * Converts greyscale pixels into packed 1-bit rows for an ESC/POS raster image. toMonochrome first
 * scales each pixel's darkness by density into a mutable int level array. It then walks the whole
 * bytes of each row and marks black bits by plain threshold, by a 4x4 ordered threshold, or by
 * Floyd-Steinberg. Floyd-Steinberg writes corrections into pixels of the same level array that are
 * visited later.
 */
package unnamed

/** Turns greyscale pixels into the 1-bit rows an ESC/POS raster image takes. */
object ImageProcessor {
    private val BAYER = intArrayOf(0, 8, 2, 10, 12, 4, 14, 6, 3, 11, 1, 9, 15, 7, 13, 5)

    /**
     * [gray] holds one unsigned byte per pixel, row by row. [density] is a percentage applied to the
     * darkness of every pixel before the [dither] decides black or white at [threshold]. The result
     * has width / 8 bytes per row, most significant bit left, 1 for black.
     */
    @JvmStatic
    fun toMonochrome(gray: ByteArray, width: Int, height: Int, dither: DitherMode, threshold: Int, density: Int): ByteArray {
        // Example: grey 64 at density 150 gives darkness 191 * 150 / 100 = 286, which clamps to
        // 255 and yields level 0. At density 100 the same pixel keeps level 64.
        val levels = IntArray(width * height) { i ->
            val darkness = (255 - (gray[i].toInt() and 0xFF)) * density / 100
            255 - darkness.coerceIn(0, 255)
        }
        // Integer division drops the columns past the last whole byte: width 10 gives one byte per
        // row, and columns 8 and 9 never print.
        val rowBytes = width / 8
        val bits = ByteArray(rowBytes * height)
        fun set(x: Int, y: Int) {
            val index = y * rowBytes + x / 8
            // Bit 7 is the leftmost pixel of each byte, so x = 3 sets 0x10.
            bits[index] = (bits[index].toInt() or (0x80 ushr (x % 8))).toByte()
        }
        for (y in 0 until height) for (x in 0 until rowBytes * 8) {
            val value = levels[y * width + x]
            when (dither) {
                DitherMode.THRESHOLD -> if (value < threshold) set(x, y)
                DitherMode.ORDERED -> {
                    // The 4x4 Bayer matrix moves the threshold by up to half a step either way.
                    val offset = (BAYER[(y % 4) * 4 + x % 4] - 7.5) * 16
                    if (value < threshold + offset) set(x, y)
                }
                DitherMode.FLOYD_STEINBERG -> {
                    val black = value < threshold
                    if (black) set(x, y)
                    // The error is the level minus the printed value. A white pixel at level 200
                    // passes on -55, which lowers the levels of its neighbours, and levels are
                    // never clamped again.
                    val error = value - if (black) 0 else 255
                    fun spread(dx: Int, dy: Int, weight: Int) {
                        val nx = x + dx
                        val ny = y + dy
                        // Weights of 7, 3, 5 and 1 sixteenths go to the right, lower-left, below
                        // and lower-right. Neighbours outside the width or past the last row are
                        // skipped, and the division truncates.
                        if (nx in 0 until width && ny < height) levels[ny * width + nx] += error * weight / 16
                    }
                    spread(1, 0, 7)
                    spread(-1, 1, 3)
                    spread(0, 1, 5)
                    spread(1, 1, 1)
                }
            }
        }
        return bits
    }
}
