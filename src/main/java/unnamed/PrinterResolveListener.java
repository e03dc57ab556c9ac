/*
 * Resolve callback used while discovering network printers: the discovery resolves one service at
 * a time. Both success and failure clear the resolving flag and ask the discovery for the next
 * service, so one failure does not stall the rest. A resolved IPv4 service becomes a "device"
 * event whose map holds the name, host, port, protocol kind, resource path, model, manufacturer,
 * and color, duplex and PDF flags read from the service's attributes.
 */
package unnamed;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;
import java.util.Locale;

public final class PrinterResolveListener implements NsdManager.ResolveListener {
    public final DeviceDiscovery discovery;
    public final NsdManager nsdManager;

    public PrinterResolveListener(DeviceDiscovery deviceDiscovery, NsdManager nsdManager) {
        this.discovery = deviceDiscovery;
        this.nsdManager = nsdManager;
    }

    @Override // android.net.nsd.NsdManager.ResolveListener
    public final void onResolveFailed(NsdServiceInfo nsdServiceInfo, int errorCode) {
        // Cleared before requesting the next service, so the discovery sees no resolve in
        // progress.
        this.discovery.resolving = false;
        DeviceDiscovery.resolveNextService(this.discovery, this.nsdManager);
    }

    @Override // android.net.nsd.NsdManager.ResolveListener
    public final void onServiceResolved(NsdServiceInfo nsdServiceInfo) {
        this.discovery.resolving = false;
        this.discovery.getClass();
        InetAddress host = nsdServiceInfo.getHost();
        if (host != null) {
            String hostAddress = host.getHostAddress();
            // IPv6 addresses are skipped
            if (hostAddress != null && hostAddress.indexOf(':', 0) < 0) {
                String serviceType = nsdServiceInfo.getServiceType();
                String type = StringUtils.trimChars(serviceType, '.').toLowerCase(Locale.ROOT);
                // Kind comes from the type prefix; for example "_IPP._tcp" lowercases to
                // "_ipp._tcp" and gives "ipp", and any unmatched type such as "_printer._tcp"
                // falls back to "lpd".
                String kind = type.startsWith("_ipps._tcp") ? "ipps" : type.startsWith("_ipp._tcp") ? "ipp" : type.startsWith("_pdl-datastream") ? "raw" : "lpd";
                String serviceName = nsdServiceInfo.getServiceName();
                int port = nsdServiceInfo.getPort();
                String resourcePath = DeviceDiscovery.getAttributeString(nsdServiceInfo, "rp");
                // Without an "rp" attribute the path defaults to "ipp/print".
                if (resourcePath == null) {
                    resourcePath = "ipp/print";
                }
                // Drop leading slashes before prefixing exactly one
                int start = 0;
                while (start < resourcePath.length() && resourcePath.charAt(start) == '/') {
                    start++;
                }
                // Examples: "//ipp/print" becomes "/ipp/print", "ipp/print" becomes "/ipp/print",
                // and an all-slash value becomes "/".
                String path = "/" + resourcePath.substring(start);
                // Model comes from "ty", then from "product" with parentheses trimmed, and
                // otherwise is "".
                String model = DeviceDiscovery.getAttributeString(nsdServiceInfo, "ty");
                if (model == null) {
                    String product = DeviceDiscovery.getAttributeString(nsdServiceInfo, "product");
                    model = product != null ? StringUtils.trimChars(product, '(', ')') : null;
                    if (model == null) {
                        model = "";
                    }
                }
                String manufacturer = DeviceDiscovery.getAttributeString(nsdServiceInfo, "usb_MFG");
                if (manufacturer == null) {
                    manufacturer = "";
                }
                // Color and duplex are true only when the attribute is present and equal to "T"; a
                // missing attribute gives false.
                boolean color = Bytes.equalsNullSafe(DeviceDiscovery.getAttributeString(nsdServiceInfo, "Color"), "T");
                boolean duplex = Bytes.equalsNullSafe(DeviceDiscovery.getAttributeString(nsdServiceInfo, "Duplex"), "T");
                String pdl = DeviceDiscovery.getAttributeString(nsdServiceInfo, "pdl");
                // PDF support is inferred from "application/pdf" appearing anywhere in the "pdl"
                // attribute; a missing attribute gives false.
                boolean pdf = pdl != null && StringUtils.indexOf(pdl, "application/pdf", 0, false) >= 0;
                DeviceDiscovery.postEvent(this.discovery, "network", "device", Maps.of(new AttributeGroup[]{new AttributeGroup("name", serviceName), new AttributeGroup("host", hostAddress), new AttributeGroup("port", Integer.valueOf(port)), new AttributeGroup("kind", kind), new AttributeGroup("path", path), new AttributeGroup("model", model), new AttributeGroup("manufacturer", manufacturer), new AttributeGroup("color", Boolean.valueOf(color)), new AttributeGroup("duplex", Boolean.valueOf(duplex)), new AttributeGroup("pdf", Boolean.valueOf(pdf))}), null, 8);
            }
        }
        // Reached for skipped IPv6 or hostless results too, so the queue always moves on.
        DeviceDiscovery.resolveNextService(this.discovery, this.nsdManager);
    }
}
