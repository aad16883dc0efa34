package com.elsavan.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.view.View;

import com.elsavan.battery.fragment.BatteryFragment;
import com.elsavan.battery.ui.Test2Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the charge test page. */
public class BatteryFragmentTest extends AppTest {

    @Test
    public void withTheEngineRunningTheTestShowsTheChargingVoltageAfter10Seconds() throws Exception {
        MainActivity activity = startConnected();
        activity.findViewById(R.id.tab_charge).performClick();
        String normal = activity.getString(R.string.dyzc);
        send(12.6);
        assertEquals(activity.getString(R.string.dsdyw) + "12.6v," + normal, text(activity, R.id.tv_test_result0));

        send(14.2);
        activity.findViewById(R.id.btn_start_test).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page2).getVisibility());
        for (int i = 0; i < 5; i++) {
            wait(2000);
            send(14.2);
        }
        assertEquals(View.GONE, activity.findViewById(R.id.page2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page3).getVisibility());
        assertEquals(activity.getString(R.string.gscddyw) + "14.2v," + normal, text(activity, R.id.tv_test_result));

        activity.findViewById(R.id.btn_retry).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.page3).getVisibility());
        send(13.9);
        assertEquals(activity.getString(R.string.dsdyw) + "13.9v," + normal, text(activity, R.id.tv_test_result0));
        // A second test shows its own 5 seconds, not the first test's higher voltage.
        activity.findViewById(R.id.btn_start_test).performClick();
        for (int i = 0; i < 5; i++) {
            wait(2000);
            send(13.9);
        }
        assertEquals(activity.getString(R.string.gscddyw) + "13.9v," + normal, text(activity, R.id.tv_test_result));

        page(activity, 2).findViewById(R.id.iv_info).performClick();
        assertEquals(Test2Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        BatteryFragment charge = (BatteryFragment) activity.getSupportFragmentManager().findFragmentByTag("page2");
        charge.stopSpeedAnim();
        assertFalse(((AnimatorSet) field(charge, "animatorSet")).isStarted());
    }

    @Test
    public void aChargingVoltageUnder12VoltsAtTheCheckIsLow() {
        MainActivity activity = startConnected();
        send(14.2);
        activity.findViewById(R.id.btn_start_test).performClick();
        for (int i = 0; i < 5; i++) {
            wait(2000);
            send(11.5);
        }
        assertEquals(activity.getString(R.string.gscddyw) + "11.5v," + activity.getString(R.string.dlpd),
                text(activity, R.id.tv_test_result));
        assertEquals(activity.getString(R.string.qdhce), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void below13Point5VoltsStartingAsksForTheEngineAndChangesNothing() {
        MainActivity activity = startConnected();
        send(11.8);
        assertEquals(activity.getString(R.string.dsdyw) + "11.8v," + activity.getString(R.string.dlpd),
                text(activity, R.id.tv_test_result0));
        assertNull(ShadowToast.getLatestToast());

        activity.findViewById(R.id.btn_start_test).performClick();
        assertEquals(activity.getString(R.string.qdhce), ShadowToast.getTextOfLatestToast());
        wait(11000);
        assertEquals(View.GONE, activity.findViewById(R.id.page2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.page3).getVisibility());
    }
}
