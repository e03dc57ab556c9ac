/*
 * Runnable that calls stopDiscovery on its DeviceDiscovery when it runs.
 */
package unnamed;

/** Ends a discovery run when its time is up; kind 0 is the only kind. */
public final class StopRunnable implements Runnable {
    public final int kind;
    public final DeviceDiscovery discovery;

    public StopRunnable(int kind, DeviceDiscovery discovery) {
        this.kind = kind;
        this.discovery = discovery;
    }

    @Override
    public void run() {
        // kind is not checked, so every instance stops discovery.
        discovery.stopDiscovery();
    }
}
