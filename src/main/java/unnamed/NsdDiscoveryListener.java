/*
 * Passes NsdManager browse callbacks on to DeviceDiscovery. onServiceFound queues the service, and
 * onStartDiscoveryFailed posts a network error naming the service type and error code. The other
 * callbacks do nothing.
 */
package unnamed;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

/**
 * Browses one DNS-SD service type: found services join the discovery's resolve queue, which
 * resolves them one at a time; a browse that cannot start is reported as an error event.
 */
public final class NsdDiscoveryListener implements NsdManager.DiscoveryListener {
    public final DeviceDiscovery discovery;
    public final NsdManager nsdManager;

    public NsdDiscoveryListener(DeviceDiscovery discovery, NsdManager nsdManager) {
        this.discovery = discovery;
        this.nsdManager = nsdManager;
    }

    @Override
    public void onServiceFound(NsdServiceInfo serviceInfo) {
        // The service is queued before resolveNextService is called, so that call can pick it up;
        // a service found while another is resolving waits in the queue.
        discovery.resolveQueue.add(serviceInfo);
        DeviceDiscovery.resolveNextService(discovery, nsdManager);
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        DeviceDiscovery.postEvent(discovery, "network", "error", null, "Cannot browse " + serviceType + " (code " + errorCode + ")", 4);
    }

    @Override
    public void onDiscoveryStarted(String serviceType) {
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
    }

    @Override
    public void onServiceLost(NsdServiceInfo serviceInfo) {
    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
    }
}
