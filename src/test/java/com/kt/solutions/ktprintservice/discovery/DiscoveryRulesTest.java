/*
 * Robolectric tests for three rules. Network services found by NsdDiscoveryListener are resolved
 * one at a time in the order found. DeviceDiscovery.postEvent builds event maps holding only the
 * keys that apply, and delivers them on the main looper. MainActivity answers each pending
 * permission request once, with true only when every result is granted. Each test gets its own
 * discovery, whose sink appends every delivered map to events.
 */
package com.kt.solutions.ktprintservice.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;

import com.kt.solutions.ktprintservice.MainActivity;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNsdManager;

import unnamed.DeviceDiscovery;
import unnamed.NsdDiscoveryListener;

/** The rules discovery and permission requests rest on. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryRulesTest {
    private final List<Map<String, Object>> events = new ArrayList<>();
    /**
     * The sink is events::add, so events holds the delivered maps in arrival order and stays empty
     * until the main looper runs.
     */
    private final DeviceDiscovery discovery = new DeviceDiscovery(RuntimeEnvironment.getApplication(), events::add);

    /**
     * Builds an info with only a name and the IPP type. The shadow's resolve-listener lookups
     * below pass a fresh service("A"), and they find the listener registered for an earlier
     * instance with the same name.
     */
    private static NsdServiceInfo service(String name) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType("_ipp._tcp.");
        return info;
    }

    @Test
    public void servicesAreResolvedOneAtATimeAndAFailureMovesOn() throws Exception {
        NsdManager manager = RuntimeEnvironment.getApplication().getSystemService(NsdManager.class);
        ShadowNsdManager nsd = shadowOf(manager);
        NsdDiscoveryListener listener = new NsdDiscoveryListener(discovery, manager);
        // Three services arrive at once, but only A gets a resolve listener. B and C wait, which
        // the null for B shows.
        for (String name : new String[]{"A", "B", "C"}) listener.onServiceFound(service(name));
        assertEquals(1, nsd.getResolveListeners(service("A")).size());
        assertNull(nsd.getResolveListeners(service("B")));

        // A failed resolve adds no event. It moves on to B alone, and C stays unresolved until B
        // finishes.
        nsd.getResolveListeners(service("A")).get(0).onResolveFailed(service("A"), NsdManager.FAILURE_INTERNAL_ERROR);
        assertNull(nsd.getResolveListeners(service("C")));
        NsdServiceInfo resolved = service("B");
        resolved.setHost(InetAddress.getByName("127.0.0.1"));
        resolved.setPort(631);
        // Resolving B with a host and port starts C's resolve and posts B's device event. A's
        // failure posted nothing, so exactly one event is expected.
        nsd.getResolveListeners(service("B")).get(0).onServiceResolved(resolved);
        assertEquals(1, nsd.getResolveListeners(service("C")).size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        assertEquals("B", ((Map<?, ?>) events.get(0).get("device")).get("name"));
    }

    @Test
    public void eventsCarrySourceKindThenDeviceAndMessageOnlyWhenGivenAndArriveOnTheMainLooper() {
        // The device map is kept for the device kind, and the message passed with it is dropped.
        // The next call shows the reverse for error: the message is kept and the device is
        // dropped.
        DeviceDiscovery.postEvent(discovery, "ble", "device", Map.of("name", "P"), "dropped", 8);
        DeviceDiscovery.postEvent(discovery, "ble", "error", Map.of("name", "dropped"), "off", 4);
        DeviceDiscovery.postEvent(discovery, "usb", "done", null, null, 12);
        DeviceDiscovery.postEvent(discovery, "bt_classic", "done", null, "paired only", 0);
        // postEvent only posts to the main looper, so nothing is delivered until idle runs it.
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Keys come out as source, kind, then device or message. The done kinds show that a
        // message appears only when it is non-null.
        assertEquals("[{source=ble, kind=device, device={name=P}}, {source=ble, kind=error, message=off}, "
                + "{source=usb, kind=done}, {source=bt_classic, kind=done, message=paired only}]", events.toString());
    }

    @Test
    public void aRequestIsGrantedOnlyWhenEveryResultIsGrantedAndAnsweredOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        // Registers callbacks for codes 1 to 4, each recording the boolean it receives.
        for (int code = 1; code <= 4; code++) activity.permissions.pendingPermissionRequests.put(code, granted -> {
            answers.add(granted);
            return Unit.INSTANCE;
        });
        String[] two = {"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"};
        // All results are 0, so the answer is true. In call 2, a single -1 makes it false.
        activity.onRequestPermissionsResult(1, two, new int[]{0, 0});
        activity.onRequestPermissionsResult(2, two, new int[]{0, -1});
        // Empty results answer false and remove code 3. The second result for 3 then finds no
        // callback and adds nothing.
        activity.onRequestPermissionsResult(3, new String[0], new int[0]);
        activity.onRequestPermissionsResult(3, two, new int[]{0, 0});
        // Code 9 was never registered, so it is ignored.
        activity.onRequestPermissionsResult(9, two, new int[]{0, 0});
        assertEquals(List.of(true, false, false), answers);
        // Every answered code is removed, and only the untouched code 4 is left pending.
        assertEquals(List.of(4), new ArrayList<>(activity.permissions.pendingPermissionRequests.keySet()));
    }
}
