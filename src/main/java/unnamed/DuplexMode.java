/*
 * Holds the duplex choices; unlike the other mode enums here, they carry no code string.
 */
package unnamed;

public enum DuplexMode {
    NONE,
    LONG_EDGE,
    SHORT_EDGE
}
