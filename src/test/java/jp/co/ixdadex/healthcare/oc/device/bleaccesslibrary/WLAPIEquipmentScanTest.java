/*
 * Tests WLAPIEquipment's scan and retrieve on Robolectric's Bluetooth adapter, with the test
 * playing the platform's part. Once the library has registered a ScanCallback with the shadow
 * scanner, the test calls onScanResult itself with advertisements it builds. The library's
 * callbacks arrive asynchronously, so each test waits on CountDownLatch objects for a discovery
 * and for the stop callbacks. WlTestDevice.resetLibrary is called before and after every test, and
 * the instance comes from getInstance afresh in setUp.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Scanning for a band and retrieving a known one, on Robolectric's Bluetooth: a scan reports each
 * band whose name matches the filter, and both a scan and a retrieve can be stopped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WLAPIEquipmentScanTest {

    /**
     * Passed unchanged to the retrieve call. That test only checks stopping, so nothing depends on
     * this value.
     */
    private static final String HASH_ID = "0123456789abcdef0123456789abcdef";

    private WLAPIEquipment equipment;
    /**
     * The shadow of the adapter's LE scanner records the callbacks the library registers, so the
     * test can push results into them.
     */
    private ShadowBluetoothLeScanner scanner;

    @Before
    public void setUp() throws Exception {
        WlTestDevice.resetLibrary();
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter is enabled so that the library can start a scan on it.
        shadowOf(adapter).setEnabled(true);
        scanner = shadowOf(adapter.getBluetoothLeScanner());
        equipment = WLAPIEquipment.getInstance(app, new Intent());
    }

    @After
    public void tearDown() throws Exception {
        WlTestDevice.resetLibrary();
    }

    /**
     * Polls every 25 ms, up to 200 times or about five seconds, until a platform scan callback is
     * registered. It then requires exactly one such callback.
     */
    private ScanCallback awaitScan() throws InterruptedException {
        for (int i = 0; i < 200 && scanner.getScanCallbacks().isEmpty(); i++) {
            Thread.sleep(25);
        }
        assertEquals(1, scanner.getScanCallbacks().size());
        // The library registers the scan just after the platform scan starts.
        Thread.sleep(200);
        return scanner.getScanCallbacks().iterator().next();
    }

    /**
     * Builds a scan result whose record holds one advertising element: a length byte counting the
     * type byte plus the name, the standard complete-local-name type 0x09, then the name. For
     * BAND-0004 that is 9 name bytes, a length byte of 10 and an 11-byte record. The device's
     * shadow is given the same name, and -50 is the signal strength passed to ScanResult.
     */
    private static ScanResult advertisement(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        byte[] nameBytes = name.getBytes();
        byte[] record = new byte[nameBytes.length + 2];
        record[0] = (byte) (nameBytes.length + 1);
        record[1] = 0x09;
        System.arraycopy(nameBytes, 0, record, 2, nameBytes.length);
        return new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0);
    }

    @Test
    public void scanReportsMatchingBandsUntilStopped() throws Exception {
        final ArrayList<String> found = new ArrayList<String>();
        final CountDownLatch discovered = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        WLAPIEquipmentCallbackAdapter callback = new WLAPIEquipmentCallbackAdapter() {
            @Override
            public void onDiscoverPeripheral(String localName, Bundle advertisementData, WLAPIException exception) {
                if (exception == null) {
                    found.add(localName);
                    discovered.countDown();
                }
            }

            @Override
            public void onStopScan() {
                stopped.countDown();
            }
        };
        // The filter list holds 0004 and 0008. The advertisements fed below show that BAND-0004 is
        // reported and OTHER-0001 is not.
        equipment.startScanWithFilteringList(null, new ArrayList<String>(Arrays.asList("0004", "0008")), 30, callback);
        ScanCallback platformCallback = awaitScan();

        // Fed before the matching band. Because found must end up holding only BAND-0004, the
        // filter has to drop this one.
        platformCallback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("00:11:22:33:44:01", "OTHER-0001"));
        platformCallback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("00:11:22:33:44:04", "BAND-0004"));
        assertTrue(discovered.await(10, TimeUnit.SECONDS));
        // The extra wait gives a late report of the other advertisement time to arrive, so the
        // exact list check below is meaningful.
        Thread.sleep(200);
        assertEquals(Arrays.asList("BAND-0004"), found);
        // The band found is kept for connecting by its name.
        assertEquals("00:11:22:33:44:04", WLEquipmentBase.hashUuid.get("BAND-0004"));
        // hashObject is looked up by the local name, and the value it holds maps back to that same
        // name in hashLocalName.
        assertEquals("BAND-0004", WLEquipmentBase.hashLocalName.get(WLEquipmentBase.hashObject.get("BAND-0004")));

        // The onStopScan callback that follows releases the stopped latch.
        equipment.stopScan(callback);
        assertTrue(stopped.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void scanSkipsAnAdvertisementWithoutRecord() throws Exception {
        final CountDownLatch discovered = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        WLAPIEquipmentCallbackAdapter callback = new WLAPIEquipmentCallbackAdapter() {
            @Override
            public void onDiscoverPeripheral(String localName, Bundle advertisementData, WLAPIException exception) {
                if (exception == null) {
                    discovered.countDown();
                }
            }

            @Override
            public void onStopScan() {
                stopped.countDown();
            }
        };
        equipment.startScanWithFilteringList(null, new ArrayList<String>(Arrays.asList("0004")), 30, callback);
        ScanCallback platformCallback = awaitScan();

        // A device with no scan record at all. Because the band fed after it must still be
        // reported, the scan has to skip this result without ending.
        BluetoothDevice bare = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:02");
        platformCallback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(bare, null, -50, 0));
        platformCallback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement("00:11:22:33:44:04", "BAND-0004"));
        assertTrue(discovered.await(10, TimeUnit.SECONDS));
        equipment.stopScan(callback);
        assertTrue(stopped.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void retrieveStopsWhenAsked() throws Exception {
        final CountDownLatch stopped = new CountDownLatch(1);
        final WLAPIException[] failure = new WLAPIException[1];
        WLAPIEquipmentCallbackAdapter callback = new WLAPIEquipmentCallbackAdapter() {
            @Override
            public void onFailToConnectPeripheral(WLAPIException error) {
                failure[0] = error;
            }

            @Override
            public void onStopRetrieve() {
                stopped.countDown();
            }
        };
        // A retrieve also starts a platform scan, and awaitScan only waits for that scan to
        // appear; the callback it returns is not used.
        equipment.retrievePeripheralsWithPeripheralUuid("00:11:22:33:44:55", 30, HASH_ID, callback);
        awaitScan();

        equipment.stopRetrieve(callback);
        assertTrue(stopped.await(10, TimeUnit.SECONDS));
        // The failure slot stays null, which shows that stopping a retrieve reports onStopRetrieve
        // rather than a failure to connect.
        assertNull(failure[0]);
    }
}
