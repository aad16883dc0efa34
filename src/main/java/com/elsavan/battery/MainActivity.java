/*
 * Hosts the four pages as fragments switched by the bottom tabs, and owns the single Bluetooth
 * connection to the saved monitor. initData connects when permission is already held; otherwise it
 * asks, and onRequestPermissionsResult connects once permission is granted. A CONNECT_CON event
 * triggers the same connect. Each voltage notification is decoded, stored as a VoltPoint and
 * posted on EventBus as DATA, which the pages receive even while hidden. Connection and
 * subscription failures post CONNECT_FAIL.
 */
package com.elsavan.battery;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.data.BleDevice;
import com.elsavan.battery.base.BaseActivity;
import com.elsavan.battery.bean.VoltPoint;
import com.elsavan.battery.event.EventBusUtils;
import com.elsavan.battery.event.EventCode;
import com.elsavan.battery.event.EventMessage;
import com.elsavan.battery.fragment.BatteryFragment;
import com.elsavan.battery.fragment.CarFragment;
import com.elsavan.battery.fragment.HomeFragment;
import com.elsavan.battery.fragment.RecordFragment;
import com.elsavan.battery.ui.SettingActivity;
import com.elsavan.battery.utils.SpUtils;
import com.gyf.immersionbar.ImmersionBar;

/**
 * The four pages, switched by tabs, and the connection to the monitor saved under "mac".
 */
public class MainActivity extends BaseActivity {

    /** The monitor's service and its voltage characteristic, which notifies each reading. */
    public static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String VOLTAGE_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    /**
     * Request code matched in onRequestPermissionsResult, so results of other permission requests
     * cannot trigger a connect.
     */
    private static final int REQUEST_PERMISSIONS = 1;

    /**
     * Indexed like tabs; each fragment is tagged "page" plus its index, the same tag the tests use
     * to find it.
     */
    private final Fragment[] pages = new Fragment[4];
    private View[] tabs;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    @Override
    protected void initView() {
        // Keeps the bar below the transparent status bar, as onSetTitle does on the other screens.
        ImmersionBar.setTitleBar(this, findViewById(R.id.toolbar));
        tabs = new View[]{findViewById(R.id.tab_home), findViewById(R.id.tab_start),
                findViewById(R.id.tab_charge), findViewById(R.id.tab_record)};
        // These fresh instances are used only where no fragment with the tag exists yet; otherwise
        // they are dropped.
        Fragment[] created = {HomeFragment.newInstance(), CarFragment.newInstance(),
                BatteryFragment.newInstance(), RecordFragment.newInstance()};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            // All four stay added, so that each receives every reading while hidden.
            pages[i] = getSupportFragmentManager().findFragmentByTag("page" + i);
            // After the activity is recreated, the fragment manager has already restored the
            // tagged fragments, so reusing them avoids adding a second copy of each page.
            if (pages[i] == null) {
                pages[i] = created[i];
                transaction.add(R.id.fl_content, pages[i], "page" + i);
            }
            final int index = i;
            tabs[i].setOnClickListener(v -> showPage(index));
        }
        // commitNow attaches the pages synchronously, so showPage's transaction shows and hides
        // fragments that are already added.
        transaction.commitNow();
        showPage(0);
        findViewById(R.id.tv_setting).setOnClickListener(v -> startActivity(new Intent(this, SettingActivity.class)));
    }

    /**
     * Marks only the chosen tab as selected and leaves only its page visible; the others are
     * hidden, not removed, so they stay added.
     */
    private void showPage(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            tabs[i].setSelected(i == index);
            if (i == index) {
                transaction.show(pages[i]);
            } else {
                transaction.hide(pages[i]);
            }
        }
        transaction.commitNow();
    }

    @Override
    protected void initData() {
        if (hasBluetoothPermission()) {
            connect();
        } else {
            // Asks for the platform's Bluetooth permissions; the answer arrives in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, bluetoothPermissions(), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Connects only when the permissions are now held; after a refusal nothing connects.
        if (requestCode == REQUEST_PERMISSIONS && hasBluetoothPermission()) {
            connect();
        }
    }

    @Override
    public void onEventBus(EventMessage message) {
        // Lets other screens request a connection; every other code is ignored here.
        if (message.getCode() == EventCode.CONNECT_CON) {
            connect();
        }
    }

    /** Connects to the saved monitor, leaving any other; nothing is saved until one is chosen. */
    private void connect() {
        String mac = SpUtils.getSp(this).getString("mac", "");
        // An empty address means no monitor has been chosen. An address that is already connected
        // returns early, so no second connection or duplicate notify subscription is made.
        if (TextUtils.isEmpty(mac) || BleManager.getInstance().isConnected(mac)) {
            return;
        }
        // Drops every other connected device first, so at most one monitor feeds readings.
        for (BleDevice device : BleManager.getInstance().getAllConnectedDevice()) {
            BleManager.getInstance().disconnect(device);
        }
        BleManager.getInstance().connect(mac, new BleGattCallback() {
            @Override
            public void onConnectFail(BleDevice bleDevice) {
                // Failure to connect and a later disconnect post the same CONNECT_FAIL code, so
                // subscribers cannot tell them apart.
                EventBusUtils.post(new EventMessage(EventCode.CONNECT_FAIL));
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Notifications are subscribed only once the connection succeeds; every reading
                // then arrives in voltageCallback.
                BleManager.getInstance().notify(bleDevice, SERVICE_UUID, VOLTAGE_UUID, voltageCallback);
            }

            @Override
            public void onDisConnected(BleDevice bleDevice) {
                EventBusUtils.post(new EventMessage(EventCode.CONNECT_FAIL));
            }
        });
    }

    /** The first two bytes are the voltage in hundredths of a volt, big-endian. */
    private final BleNotifyCallback voltageCallback = new BleNotifyCallback() {
        @Override
        public void onNotifyFailure() {
            // A failed subscription is reported as a connection failure.
            EventBusUtils.post(new EventMessage(EventCode.CONNECT_FAIL));
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            // Packets shorter than two bytes are dropped without being saved or posted.
            if (data.length < 2) {
                return;
            }
            // Masking with 0xFF treats each byte as unsigned: bytes 0x04 and 0xEC give 4*256+236 =
            // 1260, which is 12.6 V. Without the mask, 0xEC would be sign-extended to -20 and the
            // OR would yield -20.
            float voltage = (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)) / 100f;
            VoltPoint point = new VoltPoint();
            // Each reading is stamped with the wall-clock time of its arrival on the phone.
            point.time = System.currentTimeMillis();
            point.voltage = voltage;
            point.save();
            // The voltage travels as a String, so subscribers parse it back into a number.
            EventBusUtils.post(new EventMessage(EventCode.DATA, String.valueOf(voltage)));
        }
    };
}
