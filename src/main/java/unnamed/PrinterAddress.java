/*
 * Immutable printer endpoint with host, port, timeout and flags; the three-argument constructor
 * sets flags to -1, and the four-argument one takes host last.
 */
package unnamed;

public final class PrinterAddress {
    public final String host;
    public final int port;
    public final int timeout;
    public final int flags;

    public PrinterAddress(String host, int port, int timeout) {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
        this.flags = -1;
    }

    public PrinterAddress(int port, int timeout, int flags, String host) {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
        this.flags = flags;
    }
}
