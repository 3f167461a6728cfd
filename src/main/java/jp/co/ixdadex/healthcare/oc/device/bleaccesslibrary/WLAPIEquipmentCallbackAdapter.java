/*
 * Callback base class with empty default handlers: callers override only the events they need, and
 * WLAPIEquipment passes an instance to each sequence it starts.
 */
package jp.co.ixdadex.healthcare.oc.device.bleaccesslibrary;

import android.os.Bundle;

public class WLAPIEquipmentCallbackAdapter
{
    public void onConnectPeripheral(final WLAPIPeripheralCommunicator peripheralCommunicator) {}
    public void onDidDisconnectPeripheral() {}
    public void onDisconnectPeripheral(final WLAPIPeripheralCommunicator peripheralCommunicator) {}
    public void onDiscoverPeripheral(final String localName, final Bundle advertisementData, WLAPIException exception) {}
    public void onFailToConnectPeripheral(final WLAPIException error) {}
    public void onRetrievePeripheral(final WLAPIPeripheralCommunicator peripheralCommunicator) {}
    public void onStopRetrieve() {}
    public void onStopScan() {}
}
