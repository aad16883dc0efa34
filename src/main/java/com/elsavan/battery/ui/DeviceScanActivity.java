/*
 * Lists BLE devices so the user can pick one. On every resume, if the saved MAC is connected, all
 * currently connected devices are added to the list, and then a scan adds newly seen devices named
 * "Battery Asst". The scan is cancelled on pause. Tapping a connected device disconnects it and
 * posts CONNECT_FAIL. Tapping any other device returns it to the caller as EXTRA_DEVICE with
 * RESULT_OK and finishes the screen. Both adding paths skip devices whose MAC is already listed,
 * and entries are never removed.
 */
package com.elsavan.battery.ui;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.elsavan.battery.R;
import com.elsavan.battery.adapter.DeviceAdapter;
import com.elsavan.battery.base.BaseActivity;
import com.elsavan.battery.event.EventBusUtils;
import com.elsavan.battery.event.EventCode;
import com.elsavan.battery.event.EventMessage;
import com.elsavan.battery.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceScanActivity extends BaseActivity {


    private RecyclerView mRecyclerView;
    /**
     * Shared with the adapter, which is built on this instance, so list positions and adapter
     * positions match.
     */
    private List<BleDevice> list = new ArrayList<>();
    private DeviceAdapter adapter;

    @Override
    protected void initData() {
        mRecyclerView = findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new DeviceAdapter(list);
        mRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // `position` indexes the field list directly, which is valid because the adapter
                // wraps that same list.
                BleDevice bleDevice = list.get(position);
                if (BleManager.getInstance().getConnectState(bleDevice) == BluetoothProfile.STATE_CONNECTED) {
                    BleManager.getInstance().disconnect(bleDevice);
                    // Posts CONNECT_FAIL to EventBus subscribers right after the disconnect
                    // request.
                    EventBusUtils.post(new EventMessage(EventCode.CONNECT_FAIL));
                    // Redraws all rows 2000 ms after the disconnect request. Here `adapter` is the
                    // callback's parameter, which shadows the field.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    }, 2000);
                } else {
                    // The caller reads the chosen device from the result intent under the key
                    // "EXTRA_DEVICE".
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DEVICE", bleDevice);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

    }

    @Override
    protected void initView() {
        onSetTitle(getString(R.string.device_manager));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_scan;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scans again on every resume; devices listed earlier stay in the list.
        startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume starts the scan again.
        BleManager.getInstance().cancelScan();
    }

    @Override
    protected void onDestroy() {
        loadingDialog.dismiss();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }


    private void startScan() {
        // A missing key gives the "" default, so the connected-device step below is skipped and
        // only the scan runs.
        String mac = SpUtils.getSp(this).getString("mac", "");
        if (!TextUtils.isEmpty(mac)) {
            if (BleManager.getInstance().isConnected(mac)) {
                // When the saved MAC is connected, every connected device not yet listed is added,
                // not only that one.
                List<BleDevice> bleDeviceList = BleManager.getInstance().getAllConnectedDevice();
                // For each connected device, the whole list is checked by MAC. The OR keeps
                // isListed true once any match is found.
                for (BleDevice connected : bleDeviceList) {
                    boolean isListed = false;
                    for (BleDevice listed : list) {
                        isListed = isListed || listed.getMac().equals(connected.getMac());
                    }
                    if (!isListed) {
                        list.add(connected);
                        // The device was appended, so its position is the last index.
                        adapter.notifyItemInserted(list.size() - 1);
                    }
                }
            }
        }
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // Linear search by MAC that stops at the first match.
                boolean isFound = false;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getMac().equals(bleDevice.getMac())) {
                        isFound = true;
                        break;
                    }
                }
                if (!isFound) {
                    // Only an exact advertised name of "Battery Asst" is accepted. The null check
                    // runs first, so unnamed devices are skipped without calling equals.
                    if (bleDevice.getName() != null && bleDevice.getName().equals("Battery Asst")) {
                        list.add(bleDevice);
                        adapter.notifyItemInserted(list.size() - 1);
                    }
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
            }
        });
    }

}
