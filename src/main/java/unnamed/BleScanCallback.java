/*
 * Turns Bluetooth LE scan callbacks into discovery events, all sent through
 * DeviceDiscovery.postEvent. Each newly seen device becomes a "device" event holding its name,
 * address, signal strength and advertised service UUIDs. A scan failure becomes an "error" event
 * carrying the failure code in its message. Devices are deduplicated by address through a set
 * supplied by the creator.
 */
package unnamed;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class BleScanCallback extends ScanCallback {
   /**
    * Shared with whoever built the callback; this class only adds addresses, so a device stays
    * suppressed until that set is changed elsewhere.
    */
   public final HashSet<String> seenAddresses;
   public final DeviceDiscovery discovery;

   public BleScanCallback(HashSet<String> seenAddresses, DeviceDiscovery discovery) {
      super();
      this.seenAddresses = seenAddresses;
      this.discovery = discovery;
   }

   @Override
   public final void onScanFailed(int errorCode) {
      String message = "BLE scan failed (code " + errorCode + ")";
      DeviceDiscovery.postEvent(this.discovery, "ble", "error", null, message, 4);
   }

   @Override
   public final void onScanResult(int callbackType, ScanResult result) {
      ScanRecord scanRecord = result.getScanRecord();
      String deviceName;
      // The advertised name from the scan record is preferred and the device's own name is the
      // fallback. Any throwable from that lookup leaves the name null, which is later sent as an
      // empty string.
      if (scanRecord == null || (deviceName = scanRecord.getDeviceName()) == null) {
         Object name;
         try {
            name = result.getDevice().getName();
         } catch (Throwable e) {
            name = new FailureResult(e);
         }
         deviceName = (String) (name instanceof FailureResult ? null : name);
      }

      String address = result.getDevice().getAddress();
      // Each device is reported only once.
      if (!seenAddresses.add(address)) {
         return;
      }

      String name = deviceName == null ? "" : deviceName;
      Pair namePair = new Pair("name", name);
      Pair addressPair = new Pair("address", result.getDevice().getAddress());
      Integer rssi = result.getRssi();
      Pair rssiPair = new Pair("rssi", rssi);

      List<ParcelUuid> serviceUuids;
      Object services;
      // Without a scan record or a service list, the event carries an empty list rather than null,
      // so consumers always get a list.
      if (scanRecord != null && (serviceUuids = scanRecord.getServiceUuids()) != null) {
         ArrayList list = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(serviceUuids));
         services = list;
         for (ParcelUuid uuid : serviceUuids) {
            list.add(uuid.toString());
         }
      } else {
         services = EmptyLists.INSTANCE;
      }

      Map device = MapUtils.mapOf(namePair, addressPair, rssiPair, new Pair("services", services));
      DeviceDiscovery.postEvent(this.discovery, "ble", "device", device, null, 8);
   }
}
