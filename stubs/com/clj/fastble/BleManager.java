/*
 * Stand-in for the FastBle library's BleManager (com.clj.fastble), which no reachable registry
 * serves: LE scan, GATT connection and notifications over android.bluetooth. Written for this app
 * from its callers. The connection state is kept here, updated from the GATT callbacks; every
 * callback to the app runs on the main thread.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {

    private static final BleManager instance = new BleManager();
    /** The descriptor that turns a characteristic's notifications on. */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long SCAN_TIME = 10000;

    private Context context;
    private BluetoothAdapter adapter;
    private Handler main;
    private final Map<String, Connection> connections = new LinkedHashMap<>();
    private Scan scan;
    private final Runnable scanTimeout = this::cancelScan;

    public static BleManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        context = application;
        main = new Handler(Looper.getMainLooper());
        BluetoothManager manager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        connections.clear();
        scan = null;
    }

    /** Scans for 10 s, or until cancelScan; a scan already running is finished first. */
    public void scan(BleScanCallback callback) {
        cancelScan();
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            callback.onScanStarted(false);
            callback.onScanFinished(new ArrayList<>());
            return;
        }
        scan = new Scan(scanner, callback);
        callback.onScanStarted(true);
        scanner.startScan(scan);
        main.postDelayed(scanTimeout, SCAN_TIME);
    }

    public void cancelScan() {
        Scan finished = scan;
        if (finished == null) {
            return;
        }
        scan = null;
        main.removeCallbacks(scanTimeout);
        finished.scanner.stopScan(finished);
        finished.callback.onScanFinished(finished.found);
    }

    /** Connects and discovers the device's services, then reports success. */
    public void connect(String mac, BleGattCallback callback) {
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            main.post(() -> callback.onConnectFail(null));
            return;
        }
        BleDevice bleDevice = new BleDevice(adapter.getRemoteDevice(mac));
        Connection connection = new Connection(bleDevice, callback);
        connections.put(mac, connection);
        // No connect timeout or retry is set here, so this attempt waits only for a GATT callback;
        // FastBle gives up after its connect-over-time, 10 s by default, and can retry.
        connection.gatt = bleDevice.getDevice().connectGatt(context, false, connection, BluetoothDevice.TRANSPORT_LE);
        if (connection.gatt == null) {
            connections.remove(mac);
            main.post(() -> callback.onConnectFail(bleDevice));
        }
    }

    /** Turns the characteristic's notifications on and hands each value to the callback. */
    public void notify(BleDevice bleDevice, String serviceUuid, String characteristicUuid, BleNotifyCallback callback) {
        Connection connection = connections.get(bleDevice.getMac());
        BluetoothGattService service = connection == null || connection.state != BluetoothProfile.STATE_CONNECTED
                ? null : connection.gatt.getService(UUID.fromString(serviceUuid));
        BluetoothGattCharacteristic characteristic = service == null
                ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
        if (characteristic == null || !connection.gatt.setCharacteristicNotification(characteristic, true)) {
            main.post(callback::onNotifyFailure);
            return;
        }
        // No success callback follows: FastBle reports onNotifySuccess once the descriptor write
        // completes, while this stub never calls it and does not wait for the write.
        connection.notifyCallbacks.put(characteristic.getUuid(), callback);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            connection.gatt.writeDescriptor(descriptor);
        }
    }

    public void disconnect(BleDevice bleDevice) {
        // The connection leaves the map first, so isCurrent drops its later state change and the
        // app gets no onDisConnected; FastBle reports such an active disconnect to the callback.
        Connection connection = connections.remove(bleDevice.getMac());
        if (connection != null) {
            connection.gatt.disconnect();
            connection.gatt.close();
        }
    }

    public boolean isConnected(String mac) {
        Connection connection = connections.get(mac);
        return connection != null && connection.state == BluetoothProfile.STATE_CONNECTED;
    }

    public boolean isConnected(BleDevice bleDevice) {
        return isConnected(bleDevice.getMac());
    }

    public int getConnectState(BleDevice bleDevice) {
        Connection connection = connections.get(bleDevice.getMac());
        return connection == null ? BluetoothProfile.STATE_DISCONNECTED : connection.state;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> devices = new ArrayList<>();
        for (Connection connection : connections.values()) {
            if (connection.state == BluetoothProfile.STATE_CONNECTED) {
                devices.add(connection.device);
            }
        }
        return devices;
    }

    private class Scan extends ScanCallback {
        final BluetoothLeScanner scanner;
        final BleScanCallback callback;
        final List<BleDevice> found = new ArrayList<>();

        Scan(BluetoothLeScanner scanner, BleScanCallback callback) {
            this.scanner = scanner;
            this.callback = callback;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            main.post(() -> {
                if (scan != this) {
                    return;
                }
                for (BleDevice device : found) {
                    if (device.getMac().equals(result.getDevice().getAddress())) {
                        return;
                    }
                }
                BleDevice device = new BleDevice(result.getDevice());
                found.add(device);
                callback.onScanning(device);
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            main.post(() -> {
                if (scan == this) {
                    cancelScan();
                }
            });
        }
    }

    /** One device's GATT connection; its callbacks come on a binder thread and go on on main. */
    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        BluetoothGatt gatt;
        int state = BluetoothProfile.STATE_CONNECTING;

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        private boolean isCurrent() {
            return connections.get(device.getMac()) == this;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            main.post(() -> {
                if (!isCurrent()) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    state = BluetoothProfile.STATE_CONNECTED;
                    if (!gatt.discoverServices()) {
                        lost(gatt);
                    }
                } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                    lost(gatt);
                }
            });
        }

        /** Ends this connection: a failed connect before it was up, else a disconnection. */
        private void lost(BluetoothGatt gatt) {
            boolean wasConnected = state == BluetoothProfile.STATE_CONNECTED;
            connections.remove(device.getMac());
            state = BluetoothProfile.STATE_DISCONNECTED;
            gatt.close();
            if (wasConnected) {
                callback.onDisConnected(device);
            } else {
                callback.onConnectFail(device);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            main.post(() -> {
                if (!isCurrent()) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    callback.onConnectSuccess(device, gatt, status);
                } else {
                    gatt.disconnect();
                    lost(gatt);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            deliver(characteristic.getUuid(), value.clone());
        }

        /** Before Android 13 only this form is called, with the value in the characteristic. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            deliver(characteristic.getUuid(), characteristic.getValue().clone());
        }

        private void deliver(UUID uuid, byte[] value) {
            main.post(() -> {
                BleNotifyCallback notifyCallback = notifyCallbacks.get(uuid);
                if (notifyCallback != null && isCurrent()) {
                    notifyCallback.onCharacteristicChanged(value);
                }
            });
        }
    }
}
