/*
 * Answers positioned reads from a fixed byte array and clamps them at its end. The array is stored
 * by reference, not copied.
 */
package unnamed;

import android.media.MediaDataSource;

/** Serves an in-memory byte array as a {@link MediaDataSource}. */
public final class ByteArrayMediaDataSource extends MediaDataSource {
    public final byte[] data;

    public ByteArrayMediaDataSource(byte[] data) {
        super();
        this.data = data;
    }

    @Override
    public final int readAt(long position, byte[] buffer, int offset, int size) {
        // A position at or past the end returns -1 to signal no more data. Otherwise a read that
        // would overrun is shortened: with length 10, position 8 and size 4, it copies 2 bytes and
        // returns 2.
        if (position >= (long) this.data.length) {
            return -1;
        } else {
            if (position + (long) size > (long) this.data.length) {
                size = (int) ((long) this.data.length - position);
            }

            System.arraycopy(this.data, (int) position, buffer, offset, size);
            return size;
        }
    }

    @Override
    public final void close() {
    }

    @Override
    public final long getSize() {
        return (long) this.data.length;
    }
}
