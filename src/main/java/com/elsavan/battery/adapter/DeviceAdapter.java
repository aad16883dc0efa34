/*
 * Binds each scanned BLE device to an item_scan_layout row: a marker icon shown only for connected
 * devices, the device name (or "--" when it has none) and its MAC address. BaseQuickAdapter calls
 * convert each time it binds a row.
 */
package com.elsavan.battery.adapter;

import android.bluetooth.BluetoothProfile;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.elsavan.battery.R;

import java.util.List;

/**
 * description: 扫描到的蓝牙设备列表的适配器
 */
public class DeviceAdapter extends BaseQuickAdapter<BleDevice, BaseViewHolder> {
    public DeviceAdapter(List<BleDevice> listBeans) {
        super(R.layout.item_scan_layout, listBeans);
    }

    @Override
    protected void convert(BaseViewHolder holder, BleDevice data) {
        // Connection state is read from the BleManager singleton at bind time, so the icon only
        // changes when the row is bound again, for example after the adapter is notified of a
        // change.
        int status = BleManager.getInstance().getConnectState(data);

        ImageView imageView = holder.getView(R.id.ivRight);
        if (status == BluetoothProfile.STATE_CONNECTED) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE frees the icon's space; both branches set visibility
            // because recycled rows keep the previous device's state.
            imageView.setVisibility(View.GONE);
        }
        TextView device_name = holder.getView(R.id.device_name);
        TextView device_mac = holder.getView(R.id.device_mac);
        String name = data.getDevice().getName();
        if (name == null || name.isEmpty()) {
            device_name.setText("--");
        } else {
            device_name.setText(name);
        }
        device_mac.setText(data.getDevice().getAddress());
    }
}
