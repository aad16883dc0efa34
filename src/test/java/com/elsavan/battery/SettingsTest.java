/*
 * Checks the settings screen and the device manager. It covers the three notify and alarm switches
 * with their stored flags, icons and rows, and the dragging of an alarm label. It also covers the
 * rows that open other screens, and scanning for a monitor, connecting to the one picked and
 * disconnecting it from the list.
 */
package com.elsavan.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.BleManager;
import com.elsavan.battery.adapter.DeviceAdapter;
import com.elsavan.battery.ui.AboutActivity;
import com.elsavan.battery.ui.CommonActivity;
import com.elsavan.battery.ui.DeviceScanActivity;
import com.elsavan.battery.ui.LanguageActivity;
import com.elsavan.battery.ui.SettingActivity;
import com.elsavan.battery.utils.SpUtils;
import com.elsavan.battery.view.AlarmView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 8 and 9: the settings screen and the device manager. */
public class SettingsTest extends AppTest {

    /**
     * Returns the drawable resource id that the ImageView's image was created from, so a switch's
     * state can be told from btn_on or btn_off.
     */
    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchesFlipAndKeepTheirSettingIconAndRow() {
        SettingActivity settings = launch(SettingActivity.class);
        idle();
        // Both alarm labels start at 40% on a new launch.
        assertEquals("40%", text(settings, R.id.tv_alarm_value1));
        assertEquals("40%", text(settings, R.id.tv_alarm_value2));
        int[][] switches = {{R.id.daily_notify_switch, R.id.cl_daily_notify_frequency},
                {R.id.abnormal_notify_switch, R.id.cl_abnormal_notify_frequency},
                {R.id.power_alarm_switch, R.id.cl_power_alarm}};
        // The stored flag keys are paired by index with the switches.
        String[] keys = {"daily", "NOTIFY", "alarm"};
        for (int i = 0; i < switches.length; i++) {
            assertEquals(R.drawable.btn_on, icon(settings, switches[i][0]));
            settings.findViewById(switches[i][0]).performClick();
            // The default passed is true, so reading false proves that a false was stored and the
            // key is not just missing.
            assertFalse(SpUtils.getSp(app).getBoolean(keys[i], true));
            assertEquals(R.drawable.btn_off, icon(settings, switches[i][0]));
            assertEquals(View.GONE, settings.findViewById(switches[i][1]).getVisibility());
        }
        settings.findViewById(R.id.power_alarm_switch).performClick();
        assertTrue(SpUtils.getSp(app).getBoolean("alarm", false));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.cl_power_alarm).getVisibility());

        // A new screen reads its state from the stored flags: daily and NOTIFY are still false
        // from the loop, and alarm is set false here.
        SpUtils.getSp(app).put("alarm", false);
        SettingActivity again = launch(SettingActivity.class);
        assertEquals(R.drawable.btn_off, icon(again, R.id.daily_notify_switch));
        assertEquals(View.GONE, again.findViewById(R.id.cl_abnormal_notify_frequency).getVisibility());
        assertEquals(R.drawable.btn_off, icon(again, R.id.power_alarm_switch));
        assertEquals(View.GONE, again.findViewById(R.id.cl_power_alarm).getVisibility());
    }

    @Test
    public void aDraggedAlarmLabelKeepsItsNewSlotThroughLaterLayouts() {
        SettingActivity settings = launch(SettingActivity.class);
        // Laid out at 1000 by 200 px, the right label is pressed at its centre and dragged to x =
        // 750, where it reads 80%.
        AlarmView alarm = layOut(settings.findViewById(R.id.alarm_view), 1000, 200);
        View right = settings.findViewById(R.id.tv_alarm_value2);
        float y = right.getTop() + right.getHeight() / 2f;
        touch(alarm, MotionEvent.ACTION_DOWN, right.getLeft() + right.getWidth() / 2f, y);
        touch(alarm, MotionEvent.ACTION_MOVE, 750, y);
        touch(alarm, MotionEvent.ACTION_UP, 750, y);
        assertEquals("80%", text(settings, R.id.tv_alarm_value2));
        // A new layout must keep the dragged label at 80% with its centre still within 2 px of
        // 750, and must leave the left label at 40%.
        alarm.requestLayout();
        layOut(alarm, 1000, 200);
        assertEquals("80%", text(settings, R.id.tv_alarm_value2));
        assertEquals(750, right.getLeft() + right.getWidth() / 2f, 2);
        assertEquals("40%", text(settings, R.id.tv_alarm_value1));
    }

    @Test
    public void rowsOpenTheirScreensAndTheStatusLineShowsTheSavedMonitor() {
        SettingActivity settings = launch(SettingActivity.class);
        // With no mac stored the status line shows connect_fail; once MAC is stored, a new screen
        // shows it.
        assertEquals(settings.getString(R.string.connect_fail), text(settings, R.id.device_status));
        // The rows are paired by index with the screens each must start.
        int[] rows = {R.id.cl_about, R.id.cl_question, R.id.device_language, R.id.device_manager};
        Class<?>[] screens = {AboutActivity.class, CommonActivity.class, LanguageActivity.class, DeviceScanActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        SpUtils.getSp(app).put("mac", MAC);
        settings = launch(SettingActivity.class);
        assertEquals(MAC, text(settings, R.id.device_status));
    }

    @Test
    public void theDeviceManagerListsMonitorsConnectsTheChosenOneAndDisconnectsTheConnectedOne() throws Exception {
        grantBluetooth();
        MainActivity main = launch(MainActivity.class);
        SettingActivity settings = launch(SettingActivity.class);
        // Two scan results share one advertisement: the monitor, and another device named
        // Headphones with a stronger signal; only the monitor may be listed.
        ScanRecord advert = ScanRecord.parseFromBytes(new byte[]{2, 1, 6});
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(monitor, advert, -60, 0L));
        android.bluetooth.BluetoothDevice other = adapter.getRemoteDevice("C4:7C:8D:6A:2B:02");
        shadowOf(other).setName("Headphones");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(other, advert, -50, 0L));

        settings.findViewById(R.id.device_manager).performClick();
        // The device manager is opened for a result, so the scan screen is built from that
        // request's intent.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class, request.intent).setup().get();
        RecyclerView list = layOut(scan.findViewById(R.id.list));
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Battery Asst", text(row, R.id.device_name));
        assertEquals(MAC, text(row, R.id.device_mac));
        // ivRight stays hidden while the listed monitor is not connected.
        assertEquals(View.GONE, row.findViewById(R.id.ivRight).getVisibility());

        row.performClick();
        assertTrue(scan.isFinishing());
        // The scan screen's result intent is handed back to settings by hand, which stores MAC and
        // starts the connection.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        assertEquals(MAC, SpUtils.getSp(app).getString("mac", ""));
        connect();
        // After 2 s the status line shows MAC, and a reading reaches Home on the main screen.
        wait(2000);
        assertEquals(MAC, text(settings, R.id.device_status));
        assertTrue(BleManager.getInstance().isConnected(MAC));
        send(12.6);
        assertEquals("12.6v", text(main, R.id.tv_number));

        ActivityController<DeviceScanActivity> again = Robolectric.buildActivity(DeviceScanActivity.class, request.intent).create();
        DeviceAdapter rows = field(again.get(), "adapter");
        // The observer fails if any insert names positions past the adapter's count, which happens
        // if an insert is announced before its rows are added.
        rows.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                assertTrue(positionStart + itemCount <= rows.getItemCount());
            }
        });
        // Resumed while the monitor is connected, the list holds that monitor once with ivRight
        // shown.
        scan = again.start().postCreate(null).resume().visible().get();
        list = layOut(scan.findViewById(R.id.list));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ivRight).getVisibility());
        // Coming back to the screen lists the connected monitor once.
        again.pause().resume();
        assertEquals(1, list.getAdapter().getItemCount());
        // Clicking the connected row disconnects it, and Home drops to 0v.
        list.getChildAt(0).performClick();
        idle();
        assertFalse(BleManager.getInstance().isConnected(MAC));
        assertEquals("0v", text(main, R.id.tv_number));
    }
}
