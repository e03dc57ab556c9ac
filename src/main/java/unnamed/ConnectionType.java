/*
 * Renaming an entry keeps stored printers readable as long as code stays the same, since code, not
 * the name, is what the JSON holds.
 */
package unnamed;

/**
 * How the app reaches a printer. The order matters: PrinterConfig.toJson picks the display address
 * by ordinal (2 network, 3 USB, 4 virtual). code is the value stored in the printer JSON.
 */
public enum ConnectionType {
    BT_CLASSIC("bt_classic"),
    BLE("ble"),
    NETWORK("network"),
    USB("usb"),
    VIRTUAL("virtual");

    public final String code;

    ConnectionType(String code) {
        this.code = code;
    }
}
