/*
 * Covers MainActivity from launch to live data. It checks the four tagged pages and their tabs,
 * the Bluetooth permission request, and the connection to the monitor saved under mac. It also
 * checks that each voltage notification is stored as a VoltPoint and shown in Home's text, chart
 * and donut, that a touch selects a point on the chart, that leaving the app stops pending work,
 * and that a failed connect or a disconnect resets Home.
 */
package com.elsavan.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.elsavan.battery.bean.VoltPoint;
import com.elsavan.battery.event.EventBusUtils;
import com.elsavan.battery.event.EventCode;
import com.elsavan.battery.event.EventMessage;
import com.elsavan.battery.fragment.BatteryFragment;
import com.elsavan.battery.fragment.CarFragment;
import com.elsavan.battery.fragment.HomeFragment;
import com.elsavan.battery.fragment.RecordFragment;
import com.elsavan.battery.ui.SettingActivity;
import com.elsavan.battery.utils.ScreenUtils;
import com.elsavan.battery.utils.SpUtils;
import com.elsavan.battery.view.DonutProgress;
import com.elsavan.battery.view.VoltChart;
import com.elsavan.battery.view.VoltChartBg;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.List;

/** Jobs 1 and 2: the start, the connection and the live voltage on Home. */
public class MainActivityTest extends AppTest {

    @Test
    public void startShowsFourPagesSwitchedByTabsAndConnectsToTheSavedMonitor() {
        MainActivity activity = startConnected();
        // The pages are found by the tags page0 to page3; only Home is visible at start, and
        // tab_charge swaps it for page2, the BatteryFragment.
        Fragment[] pages = new Fragment[4];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = activity.getSupportFragmentManager().findFragmentByTag("page" + i);
        }
        assertTrue(pages[0] instanceof HomeFragment && pages[1] instanceof CarFragment
                && pages[2] instanceof BatteryFragment && pages[3] instanceof RecordFragment);
        assertFalse(pages[0].isHidden());
        assertTrue(pages[2].isHidden());

        activity.findViewById(R.id.tab_charge).performClick();
        assertTrue(pages[0].isHidden());
        assertFalse(pages[2].isHidden());
        assertTrue(activity.findViewById(R.id.tab_charge).isSelected());

        // The connection is checked both in BleManager's state and on the shadow GATT.
        assertTrue(BleManager.getInstance().isConnected(MAC));
        assertTrue(shadowOf(gatt).isConnected());

        activity.findViewById(R.id.tv_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutPermissionsItAsksAndConnectsOnceTheyAreGranted() {
        SpUtils.getSp(app).put("mac", MAC);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing connects before permissions are granted: the monitor has no GATT yet, although a
        // MAC is saved.
        assertTrue(shadowOf(monitor).getBluetoothGatts().isEmpty());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(List.of(asked).contains(Manifest.permission.BLUETOOTH_CONNECT));

        grantBluetooth();
        // A new int array is all zeros and PERMISSION_GRANTED is 0, so this reports every
        // requested permission as granted; the last assertion only confirms that.
        int[] granted = new int[asked.length];
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                asked, granted);
        connect();
        assertTrue(BleManager.getInstance().isConnected(MAC));
        assertEquals(PackageManager.PERMISSION_GRANTED, granted[0]);
    }

    @Test
    public void withNoSavedMonitorNothingConnects() {
        grantBluetooth();
        // No mac is saved here, so even with permissions no GATT is opened and BleManager lists no
        // device.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(shadowOf(monitor).getBluetoothGatts().isEmpty());
        assertTrue(BleManager.getInstance().getAllConnectedDevice().isEmpty());
    }

    @Test
    public void eachNotificationIsSavedAndShownOnHome() throws Exception {
        MainActivity activity = startConnected();
        send(12.60);
        assertEquals("12.6v", text(activity, R.id.tv_number));
        assertEquals(activity.getString(R.string.dczc), text(activity, R.id.tv_status1));
        assertEquals(activity.getString(R.string.dl) + ":100%", text(activity, R.id.tv_status));

        wait(1000);
        send(14.20);
        assertEquals("14.2v", text(activity, R.id.tv_number));
        assertEquals(activity.getString(R.string.cdz), text(activity, R.id.tv_status1));

        // A notification too short to hold a voltage is ignored.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, voltage, new byte[]{4});
        idle();
        // Only the two full readings are stored, in arrival order, and the chart's curve, read by
        // reflection, holds the same two points.
        List<VoltPoint> saved = DataSupport.findAll(VoltPoint.class);
        assertEquals(2, saved.size());
        assertEquals(12.6f, saved.get(0).voltage, 0.001f);
        assertEquals(14.2f, saved.get(1).voltage, 0.001f);
        VoltChart chart = activity.findViewById(R.id.vc_chart);
        List<VoltPoint> drawn = field(field(chart, "voltCurve"), "voltPoints");
        assertEquals(2, drawn.size());
        // The donut is read by reflection; any progress above zero shows that the reading reached
        // it.
        float progress = field((DonutProgress) activity.findViewById(R.id.donut_progress), "progress");
        assertTrue(progress > 0);
    }

    @Test
    public void homesChartKeepsItsGridUnderTheCurveAndSelectsThePointUnderTheFinger() {
        MainActivity activity = startConnected();
        VoltChartBg grid = activity.findViewById(R.id.vc_bg);
        // Measured with no constraint, the grid takes a width of 300 dp.
        grid.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(ScreenUtils.dp2px(activity, 300), grid.getMeasuredWidth());

        VoltChart chart = activity.findViewById(R.id.vc_chart);
        // Five axis labels and 25 hour steps are set, and the chart is laid out again before the
        // readings arrive.
        chart.setOrdinateValues(new String[]{"9.00 V", "11.00 V", "12.00 V", "13.00 V", "15.00 V"});
        chart.setAbscissaNum(25);
        chart.requestLayout();
        send(12.6);
        send(14.2);
        send(13.9);
        ShadowLegacyCanvas drawn = draw(chart);
        // The first line drawn marks the grid's left edge. The loop keeps the last 0 label drawn,
        // and that label's x less half its measured width must meet the edge within 0.01 px.
        float gridLeft = drawn.getDrawnLine(0).startX;
        ShadowCanvas.TextHistoryEvent hour0 = null;
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            hour0 = drawn.getDrawnTextEvent(i).text.equals("0") ? drawn.getDrawnTextEvent(i) : hour0;
        }
        assertEquals(gridLeft, hour0.x - hour0.paint.measureText("0") / 2, 0.01f);

        // Just right of the third and last point.
        float x = gridLeft + 3 * (chart.getWidth() - gridLeft) / 300 + 5;
        touch(chart, MotionEvent.ACTION_DOWN, x, chart.getHeight() / 2f);
        touch(chart, MotionEvent.ACTION_MOVE, x, chart.getHeight() / 2f);
        drawn = draw(chart);
        boolean selected = false;
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            // A selected point shows its value as drawn text, so finding 13.9v proves the touch
            // picked the last reading.
            selected |= drawn.getDrawnTextEvent(i).text.equals("13.9v");
        }
        assertTrue(selected);
    }

    @Test
    public void leavingTheAppStopsHomesProgressLoopAndAPendingChargeCheck() {
        grantBluetooth();
        SpUtils.getSp(app).put("mac", MAC);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        connect();
        send(14.2);
        // The button is pressed while a 14.2 V reading is in; after destroy and 11 s more, Home's
        // handler must hold no message with what 2.
        controller.get().findViewById(R.id.btn_start_test).performClick();
        HomeFragment home = (HomeFragment) controller.get().getSupportFragmentManager().findFragmentByTag("page0");
        controller.pause().stop().destroy();
        wait(11000);
        assertFalse(home.handler.hasMessages(2));
    }

    @Test
    public void aFailedConnectOrADisconnectResetsHome() {
        grantBluetooth();
        SpUtils.getSp(app).put("mac", MAC);
        MainActivity activity = launch(MainActivity.class);
        // A failed GATT change before connecting must leave the charge text as -% and the manager
        // not connected.
        shadowOf(monitor).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals(activity.getString(R.string.dl) + ":-%", text(activity, R.id.tv_status));
        assertFalse(BleManager.getInstance().isConnected(MAC));

        // Settings posts CONNECT_CON once a monitor is chosen; this time it answers.
        EventBusUtils.post(new EventMessage(EventCode.CONNECT_CON));
        connect();
        send(12.60);
        assertEquals("12.6v", text(activity, R.id.tv_number));
        // A disconnect after a reading zeroes the voltage, clears the percentage and leaves
        // BleManager reporting the device as disconnected.
        shadowOf(gatt).notifyDisconnection(MAC);
        idle();
        assertEquals("0v", text(activity, R.id.tv_number));
        assertEquals(activity.getString(R.string.dl) + ":-%", text(activity, R.id.tv_status));
        assertEquals(BluetoothProfile.STATE_DISCONNECTED,
                BleManager.getInstance().getConnectState(new BleDevice(monitor)));
    }
}
