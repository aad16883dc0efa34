/*
 * Base for the app's Robolectric tests. setUpHost resets static singletons, fixes the clock and
 * builds a shadow Bluetooth device whose GATT offers the app's service and voltage characteristic.
 * startConnected saves the device's address, launches MainActivity and completes the connection.
 * send then injects notifications through the captured GATT callback, while idle and wait advance
 * the main looper so posted events reach the pages. The remaining helpers read text, lay out,
 * touch and draw views, and reach private fields by reflection.
 */
package com.elsavan.battery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsavan.battery.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

/**
 * Runs the app under Robolectric, with its Bluetooth shadows playing a "Battery Asst" monitor.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Used both as the address saved under "mac" and as the address of the shadow remote device,
     * so the two match.
     */
    static final String MAC = "C4:7C:8D:6A:2B:01";
    /**
     * The standard Client Characteristic Configuration descriptor; enabling notifications writes
     * to it, so the characteristic must carry one.
     */
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected Application app;
    protected BluetoothAdapter adapter;
    protected BluetoothDevice monitor;
    protected BluetoothGattCharacteristic voltage;
    protected BluetoothGatt gatt;

    @Before
    public void setUpHost() throws Exception {
        // The charge page's needle animation restarts itself; a paused Choreographer lets idle() end.
        ShadowChoreographer.setPaused(true);
        // A fixed wall clock (2026-12-16 10:00 UTC); the app reads it through System.currentTimeMillis.
        SystemClock.setCurrentTimeMillis(1797415200000L);
        // Singletons outlive a test in Robolectric's sandbox.
        setStatic(SpUtils.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        app = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Enables the shadow adapter, so the app sees Bluetooth switched on.
        shadowOf(adapter).setEnabled(true);
        monitor = adapter.getRemoteDevice(MAC);
        shadowOf(monitor).setName("Battery Asst");
        // Built from MainActivity's own UUID constants, so discovery and the notify subscription
        // find this service and characteristic.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(MainActivity.SERVICE_UUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        voltage = new BluetoothGattCharacteristic(UUID.fromString(MainActivity.VOLTAGE_UUID),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        voltage.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(voltage);
        // Runs for every GATT connection to the device: each new GATT gets the service to discover
        // and permission to notify on the characteristic.
        shadowOf(monitor).setGattConnectionInterceptor(connecting -> {
            shadowOf(connecting).addDiscoverableService(service);
            shadowOf(connecting).allowCharacteristicNotification(voltage);
        });
    }

    void grantBluetooth() {
        // All four runtime permissions are granted, so the app's check passes whichever of them it
        // requires.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Starts the app with permissions granted and the monitor saved, and lets it connect. */
    MainActivity startConnected() {
        grantBluetooth();
        SpUtils.getSp(app).put("mac", MAC);
        // setup drives the activity through create, start and resume, so initData issues the
        // connect before the connection is answered below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        connect();
        return activity;
    }

    /** The monitor answers the app's latest connection. */
    void connect() {
        // Each connect attempt opens a new GATT, so the latest one is the attempt still waiting
        // for an answer.
        List<BluetoothGatt> gatts = shadowOf(monitor).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        // Reports the connection as established, which leads the app to subscribe; idle then runs
        // the resulting main-thread work.
        shadowOf(gatt).notifyConnection(MAC);
        idle();
    }

    /** One notification of the monitor: the voltage in hundredths of a volt, big-endian. */
    void send(double volts) {
        // Rounding, not truncation, keeps the value exact: 12.6 * 100 is 1259.9999..., which
        // truncates to 1259 but rounds to 1260.
        int hundredths = (int) Math.round(volts * 100);
        // High byte first, then low; each cast keeps the low eight bits, so 1260 becomes 0x04 and
        // 0xEC.
        byte[] value = {(byte) (hundredths >> 8), (byte) hundredths};
        // Calls the app's GATT callback directly, as a real notification would.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, voltage, value);
        idle();
    }

    /** Runs what is due, and a few frames: a pending layout holds plain messages back until its frame. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void wait(int millis) {
        // Advances the main looper clock by millis and runs every message that falls due; tests
        // use this to step past time-based limits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view of MainActivity's page i (Home, Start test, Charge test, Records). */
    static View page(MainActivity activity, int i) {
        return activity.getSupportFragmentManager().findFragmentByTag("page" + i).getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays the list out, as BaseQuickAdapter's clicks and rows need. */
    static RecyclerView layOut(RecyclerView list) {
        // Runs pending work first, then lays the list out at a phone-sized 1080 by 1920.
        idle();
        return layOut(list, 1080, 1920);
    }

    static <T extends View> T layOut(T view, int width, int height) {
        // Exact measure specs give the view precisely the requested size without attaching it to a
        // window.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    static void touch(View view, int action, float x, float y) {
        // Down time 0, event time now and no meta state; the event is recycled once it has been
        // dispatched.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws the laid-out view on a canvas that records each call (Robolectric's legacy graphics). */
    static ShadowLegacyCanvas draw(View view) {
        // The view must be laid out first, because a zero width or height makes createBitmap
        // throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return (ShadowLegacyCanvas) shadowOf(canvas);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass is not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /**
     * Passing null as the instance sets a static field; setUpHost uses this to reset singletons
     * between tests.
     */
    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static <T extends Activity> T launch(Class<T> type) {
        // setup drives the activity to the resumed state before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        return controller.get();
    }
}
