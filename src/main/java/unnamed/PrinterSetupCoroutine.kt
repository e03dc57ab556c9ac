package unnamed

import android.hardware.usb.UsbConstants

/** Suspending bodies selected by [kind]. Kind 2 connects a [UsbPrinterTransport]: find the attached
 *  device, get permission, pick an interface with a bulk-OUT endpoint, open the device and claim that
 *  interface, then remember the connection and its bulk endpoints. */
internal class PrinterSetupCoroutine(private val arg1: Any?, private val arg2: Any?, private val kind: Int) : suspend (Any?) -> Any? {
    override suspend fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                val flow = arg1 as SuspendFlow
                val sink = arg2 as EmissionTarget
                flow.collect(TargetCollector(1, sink))
                return Unit
            }
            1 -> {
                val channel = arg1 as ChannelScope
                val request = arg2 as SendRequest
                request.collectTo(channel)
                return Unit
            }
            else -> {
                val tx = arg1 as UsbPrinterTransport
                // Both the connection and the write endpoint must already be set to skip setup;
                // the read endpoint may be null even on a finished connection.
                if (tx.connection != null && tx.writeEndpoint != null) return Unit

                val device = UsbDeviceHelper.findUsbPrinter(tx.usbManager, tx.config.usbVendorId, tx.config.usbProductId, tx.config.address)
                    ?: throw PrinterException(
                        PrinterErrorKind.UNAVAILABLE,
                        "USB printer not attached — check the OTG cable",
                    )

                if (!tx.usbManager.hasPermission(device)) {
                    // Wait up to 30 s for the user to answer the permission dialog.
                    val granted = UsbPrinterTransport.USB_HELPER.requestPermission(tx.context, tx.usbManager, device, 30_000L)
                    if (!granted) {
                        // Uses the product name when the device reports one, and the device name
                        // otherwise.
                        val name = device.productName ?: device.deviceName
                        throw PrinterException(PrinterErrorKind.PERMISSION, "USB permission was denied for $name")
                    }
                }

                // Try printer-class interfaces first and Mass Storage last; take the first interface that
                // exposes a bulk-OUT endpoint (and its bulk-IN endpoint, if any).
                val candidate = (0 until device.interfaceCount).map { device.getInterface(it) }
                    .sortedWith(compareBy({ it.interfaceClass != UsbConstants.USB_CLASS_PRINTER }, { it.interfaceClass == UsbConstants.USB_CLASS_MASS_STORAGE }))
                    .firstNotNullOfOrNull { iface ->
                        val endpoints = (0 until iface.endpointCount).map { iface.getEndpoint(it) }
                        val out = endpoints.firstOrNull { it.type == UsbConstants.USB_ENDPOINT_XFER_BULK && it.direction == UsbConstants.USB_DIR_OUT }
                        // An interface with only a bulk-OUT endpoint is still accepted, leaving
                        // the read endpoint null.
                        out?.let { Triple(iface, it, endpoints.firstOrNull { ep -> ep.type == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.direction == UsbConstants.USB_DIR_IN }) }
                    } ?: throw PrinterException(
                        PrinterErrorKind.UNSUPPORTED,
                        "This USB device exposes no bulk-out endpoint a printer could use",
                    )
                val (usbInterface, writeEndpoint, readEndpoint) = candidate

                val connection = tx.usbManager.openDevice(device)
                    ?: throw PrinterException(PrinterErrorKind.IO, "Android refused to open the USB device")

                // force = true: take the interface from a kernel driver that may hold it.
                if (!connection.claimInterface(usbInterface, /* force = */ true)) {
                    // Closes the opened device before throwing, because nothing has been stored on
                    // the transport yet.
                    connection.close()
                    throw PrinterException(
                        PrinterErrorKind.IO,
                        "Could not claim the USB printer interface (in use by another app?)",
                    )
                }

                // The transport fields are set only after the claim succeeds, so a failure at any
                // earlier step leaves them untouched and the next call starts over.
                tx.connection = connection
                tx.usbInterface = usbInterface
                tx.writeEndpoint = writeEndpoint
                tx.readEndpoint = readEndpoint
                return Unit
            }
        }
    }
}
