/*
 * Immutable description of one configured printer: identity, connection and protocol, network, USB
 * and BLE addressing, paper and rendering settings, and a default flag. copy gives the same
 * settings with only isDefault replaced, and toJson writes every field plus a derived
 * displayAddress. equals and hashCode both cover all fields, so any single change makes two
 * configs unequal. ippCapabilities is the only field the class treats as possibly null; the String
 * and enum fields are dereferenced by hashCode and equals and must be non-null.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class PrinterConfig {
    public final String printerId;
    public final String printerName;
    public final String manufacturer;
    public final String model;
    /**
     * Serialised as its code field; its ordinal also picks the displayAddress format in toJson, so
     * reordering the enum constants changes those labels.
     */
    public final ConnectionType connection;
    public final PrinterProtocol protocol;
    /**
     * Used as displayAddress for most connection types, and joined with port for the third
     * ConnectionType constant.
     */
    public final String address;
    public final int port;
    public final String ippPath;
    public final boolean ippSecure;
    public final boolean allowSelfSignedCert;
    /**
     * May be null: toJson writes JSON null, hashCode uses 0, and equals compares through
     * ObjectUtils.equals.
     */
    public final IppCapabilities ippCapabilities;
    /**
     * Vendor and product ids are printed as zero-padded lowercase hex in displayAddress for the
     * fourth ConnectionType constant.
     */
    public final int usbVendorId;
    public final int usbProductId;
    public final String bleServiceUuid;
    public final String bleWriteUuid;
    public final boolean bleWriteWithoutResponse;
    public final int bleChunkSize;
    public final int paperWidthMm;
    public final int printableWidthDots;
    public final int dpi;
    public final int density;
    public final String codePage;
    /**
     * dither, cutMode and darknessMode are written to JSON through their code fields, not their
     * names.
     */
    public final DitherMode dither;
    public final int threshold;
    public final CutMode cutMode;
    public final int feedLines;
    public final boolean openDrawer;
    public final boolean trimBlankSpace;
    public final boolean fitContent;
    public final DarknessMode darknessMode;
    public final int darknessLevel;
    public final int boldness;
    public final boolean queryStatus;
    public final int connectTimeoutMs;
    /**
     * The only field copy lets the caller change; it still takes part in equals, so a copy with a
     * different flag is not equal to its source.
     */
    public final boolean isDefault;

    /**
     * Stores each argument as given with no checks; arguments follow field declaration order.
     */
    public PrinterConfig(String printerId, String printerName, String manufacturer, String model, ConnectionType connection, PrinterProtocol protocol, String address, int port, String ippPath, boolean ippSecure, boolean allowSelfSignedCert, IppCapabilities ippCapabilities, int usbVendorId,
                         int usbProductId, String bleServiceUuid, String bleWriteUuid, boolean bleWriteWithoutResponse, int bleChunkSize, int paperWidthMm, int printableWidthDots, int dpi, int density, String codePage, DitherMode dither, int threshold, CutMode cutMode, int feedLines, boolean openDrawer,
                         boolean trimBlankSpace, boolean fitContent, DarknessMode darknessMode, int darknessLevel, int boldness, boolean queryStatus, int connectTimeoutMs, boolean isDefault) {
        this.printerId = printerId;
        this.printerName = printerName;
        this.manufacturer = manufacturer;
        this.model = model;
        this.connection = connection;
        this.protocol = protocol;
        this.address = address;
        this.port = port;
        this.ippPath = ippPath;
        this.ippSecure = ippSecure;
        this.allowSelfSignedCert = allowSelfSignedCert;
        this.ippCapabilities = ippCapabilities;
        this.usbVendorId = usbVendorId;
        this.usbProductId = usbProductId;
        this.bleServiceUuid = bleServiceUuid;
        this.bleWriteUuid = bleWriteUuid;
        this.bleWriteWithoutResponse = bleWriteWithoutResponse;
        this.bleChunkSize = bleChunkSize;
        this.paperWidthMm = paperWidthMm;
        this.printableWidthDots = printableWidthDots;
        this.dpi = dpi;
        this.density = density;
        this.codePage = codePage;
        this.dither = dither;
        this.threshold = threshold;
        this.cutMode = cutMode;
        this.feedLines = feedLines;
        this.openDrawer = openDrawer;
        this.trimBlankSpace = trimBlankSpace;
        this.fitContent = fitContent;
        this.darknessMode = darknessMode;
        this.darknessLevel = darknessLevel;
        this.boldness = boldness;
        this.queryStatus = queryStatus;
        this.connectTimeoutMs = connectTimeoutMs;
        this.isDefault = isDefault;
    }

    /**
     * Builds a new instance from the same field references, substituting only isDefault, so
     * ippCapabilities is shared with the source rather than duplicated.
     */
    public static PrinterConfig copy(PrinterConfig printerConfig, boolean isDefault) {
        return new PrinterConfig(
                printerConfig.printerId,
                printerConfig.printerName,
                printerConfig.manufacturer,
                printerConfig.model,
                printerConfig.connection,
                printerConfig.protocol,
                printerConfig.address,
                printerConfig.port,
                printerConfig.ippPath,
                printerConfig.ippSecure,
                printerConfig.allowSelfSignedCert,
                printerConfig.ippCapabilities,
                printerConfig.usbVendorId,
                printerConfig.usbProductId,
                printerConfig.bleServiceUuid,
                printerConfig.bleWriteUuid,
                printerConfig.bleWriteWithoutResponse,
                printerConfig.bleChunkSize,
                printerConfig.paperWidthMm,
                printerConfig.printableWidthDots,
                printerConfig.dpi,
                printerConfig.density,
                printerConfig.codePage,
                printerConfig.dither,
                printerConfig.threshold,
                printerConfig.cutMode,
                printerConfig.feedLines,
                printerConfig.openDrawer,
                printerConfig.trimBlankSpace,
                printerConfig.fitContent,
                printerConfig.darknessMode,
                printerConfig.darknessLevel,
                printerConfig.boldness,
                printerConfig.queryStatus,
                printerConfig.connectTimeoutMs,
                isDefault
        );
    }

    /**
     * Keys mostly match field names, but printerId and printerName are written as id and name.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // String fields go in through put; with org.json a null value removes the key instead of
        // writing JSON null.
        jsonObject.put("id", this.printerId);
        jsonObject.put("name", this.printerName);
        jsonObject.put("manufacturer", this.manufacturer);
        jsonObject.put("model", this.model);
        jsonObject.put("connection", this.connection.code);
        jsonObject.put("protocol", this.protocol.code);
        jsonObject.put("address", this.address);
        jsonObject.put("port", this.port);
        jsonObject.put("ippPath", this.ippPath);
        jsonObject.put("ippSecure", this.ippSecure);
        jsonObject.put("allowSelfSignedCert", this.allowSelfSignedCert);
        IppCapabilities ippCapabilities = this.ippCapabilities;
        // Unlike the String fields, a missing capabilities object is written explicitly as JSON
        // null, so the key is always present.
        Object json = ippCapabilities != null ? ippCapabilities.toJson() : JSONObject.NULL;
        jsonObject.put("ippCapabilities", json);
        jsonObject.put("usbVendorId", this.usbVendorId);
        jsonObject.put("usbProductId", this.usbProductId);
        jsonObject.put("bleServiceUuid", this.bleServiceUuid);
        jsonObject.put("bleWriteUuid", this.bleWriteUuid);
        jsonObject.put("bleWriteWithoutResponse", this.bleWriteWithoutResponse);
        jsonObject.put("bleChunkSize", this.bleChunkSize);
        jsonObject.put("paperWidthMm", this.paperWidthMm);
        jsonObject.put("printableWidthDots", this.printableWidthDots);
        jsonObject.put("dpi", this.dpi);
        jsonObject.put("density", this.density);
        jsonObject.put("codePage", this.codePage);
        jsonObject.put("dither", this.dither.code);
        jsonObject.put("threshold", this.threshold);
        jsonObject.put("cutMode", this.cutMode.code);
        jsonObject.put("feedLines", this.feedLines);
        jsonObject.put("openDrawer", this.openDrawer);
        jsonObject.put("trimBlankSpace", this.trimBlankSpace);
        jsonObject.put("fitContent", this.fitContent);
        jsonObject.put("queryStatus", this.queryStatus);
        jsonObject.put("darknessMode", this.darknessMode.code);
        jsonObject.put("darknessLevel", this.darknessLevel);
        jsonObject.put("boldness", this.boldness);
        jsonObject.put("connectTimeoutMs", this.connectTimeoutMs);
        jsonObject.put("isDefault", this.isDefault);
        // Derived label that is not stored as a field: the third constant gives address:port, the
        // fourth gives USB vvvv:pppp, the fifth gives Virtual, and the rest give the bare address.
        String addressFallback = switch (connection.ordinal()) {
            case 2 -> address + ":" + port;
            // %04x pads to at least four lowercase hex digits: vendor 1155 and product 22304 give
            // USB 0483:5720.
            case 3 -> "USB " + String.format("%04x", new Object[]{usbVendorId}) + ":" + String.format("%04x", new Object[]{usbProductId});
            case 4 -> "Virtual";
            default -> address;
        };
        jsonObject.put("displayAddress", addressFallback);
        return jsonObject;
    }

    @Override
    public final String toString() {
        // Lists every field in declaration order under the label Printer; enums and
        // ippCapabilities use their own toString, and a null capabilities prints as null.
        return "Printer(id=" + this.printerId + ", name=" + this.printerName + ", manufacturer=" + this.manufacturer + ", model=" + this.model + ", connection=" + this.connection + ", protocol=" + this.protocol + ", address=" + this.address + ", port=" + this.port + ", ippPath=" + this.ippPath + ", ippSecure=" + this.ippSecure + ", allowSelfSignedCert=" + this.allowSelfSignedCert + ", ippCapabilities=" + this.ippCapabilities + ", usbVendorId=" + this.usbVendorId + ", usbProductId=" + this.usbProductId + ", bleServiceUuid=" + this.bleServiceUuid + ", bleWriteUuid=" + this.bleWriteUuid + ", bleWriteWithoutResponse=" + this.bleWriteWithoutResponse + ", bleChunkSize=" + this.bleChunkSize + ", paperWidthMm=" + this.paperWidthMm + ", printableWidthDots=" + this.printableWidthDots + ", dpi=" + this.dpi + ", density=" + this.density + ", codePage=" + this.codePage + ", dither=" + this.dither + ", threshold=" + this.threshold + ", cutMode=" + this.cutMode + ", feedLines=" + this.feedLines + ", openDrawer=" + this.openDrawer + ", trimBlankSpace=" + this.trimBlankSpace + ", fitContent=" + this.fitContent + ", darknessMode=" + this.darknessMode + ", darknessLevel=" + this.darknessLevel + ", boldness=" + this.boldness + ", queryStatus=" + this.queryStatus + ", connectTimeoutMs=" + this.connectTimeoutMs + ", isDefault=" + this.isDefault + ")";
    }

    /**
     * A 31-multiplier fold over every field in declaration order, starting from printerId;
     * booleans use Boolean.hashCode, a null ippCapabilities adds 0, and int overflow wraps
     * silently.
     */
    @Override
    public final int hashCode() {
        return (Boolean.hashCode(this.isDefault) + ((this.connectTimeoutMs + ((Boolean.hashCode(this.queryStatus) + ((this.boldness + ((this.darknessLevel + ((this.darknessMode.hashCode() + ((Boolean.hashCode(this.fitContent) + ((Boolean.hashCode(this.trimBlankSpace) + ((Boolean.hashCode(this.openDrawer) + ((this.feedLines + ((this.cutMode.hashCode() + ((this.threshold + ((this.dither.hashCode() + ((this.codePage.hashCode() + ((this.density + ((this.dpi + ((this.printableWidthDots + ((this.paperWidthMm + ((this.bleChunkSize + ((Boolean.hashCode(this.bleWriteWithoutResponse) + ((this.bleWriteUuid.hashCode() + ((this.bleServiceUuid.hashCode() + ((this.usbProductId + ((this.usbVendorId + ((ippCapabilities == null ? 0 : ippCapabilities.hashCode()) + ((Boolean.hashCode(this.allowSelfSignedCert) + ((Boolean.hashCode(this.ippSecure) + ((this.ippPath.hashCode() + ((this.port + ((this.address.hashCode() + ((this.protocol.hashCode() + ((this.connection.hashCode() + ((this.model.hashCode() + ((this.manufacturer.hashCode() + ((this.printerName.hashCode() + (this.printerId.hashCode() * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    /**
     * Compares field by field: Strings with equals, enums by reference, primitives with ==, and
     * ippCapabilities through ObjectUtils.equals. It covers the same fields hashCode folds, which
     * keeps the two consistent.
     */
    @Override
    public final boolean equals(Object obj) {
        return this == obj || ((obj instanceof PrinterConfig) && this.printerId.equals(((PrinterConfig) obj).printerId) && this.printerName.equals(((PrinterConfig) obj).printerName) && this.manufacturer.equals(((PrinterConfig) obj).manufacturer) && this.model.equals(((PrinterConfig) obj).model) && this.connection == ((PrinterConfig) obj).connection && this.protocol == ((PrinterConfig) obj).protocol && this.address.equals(((PrinterConfig) obj).address) && this.port == ((PrinterConfig) obj).port && this.ippPath.equals(((PrinterConfig) obj).ippPath) && this.ippSecure == ((PrinterConfig) obj).ippSecure && this.allowSelfSignedCert == ((PrinterConfig) obj).allowSelfSignedCert && ObjectUtils.equals(this.ippCapabilities, ((PrinterConfig) obj).ippCapabilities) && this.usbVendorId == ((PrinterConfig) obj).usbVendorId && this.usbProductId == ((PrinterConfig) obj).usbProductId && this.bleServiceUuid.equals(((PrinterConfig) obj).bleServiceUuid) && this.bleWriteUuid.equals(((PrinterConfig) obj).bleWriteUuid) && this.bleWriteWithoutResponse == ((PrinterConfig) obj).bleWriteWithoutResponse && this.bleChunkSize == ((PrinterConfig) obj).bleChunkSize && this.paperWidthMm == ((PrinterConfig) obj).paperWidthMm && this.printableWidthDots == ((PrinterConfig) obj).printableWidthDots && this.dpi == ((PrinterConfig) obj).dpi && this.density == ((PrinterConfig) obj).density && this.codePage.equals(((PrinterConfig) obj).codePage) && this.dither == ((PrinterConfig) obj).dither && this.threshold == ((PrinterConfig) obj).threshold && this.cutMode == ((PrinterConfig) obj).cutMode && this.feedLines == ((PrinterConfig) obj).feedLines && this.openDrawer == ((PrinterConfig) obj).openDrawer && this.trimBlankSpace == ((PrinterConfig) obj).trimBlankSpace && this.fitContent == ((PrinterConfig) obj).fitContent && this.darknessMode == ((PrinterConfig) obj).darknessMode && this.darknessLevel == ((PrinterConfig) obj).darknessLevel && this.boldness == ((PrinterConfig) obj).boldness && this.queryStatus == ((PrinterConfig) obj).queryStatus && this.connectTimeoutMs == ((PrinterConfig) obj).connectTimeoutMs && this.isDefault == ((PrinterConfig) obj).isDefault);
    }
}
