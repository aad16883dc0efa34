/*
 * Feeds readings one second apart to the start test page. It checks that the lowest dip is
 * reported as the crank voltage, rated low below 9.5 V and normal from 9.5 V, and that the info
 * icon opens TestActivity.
 */
package com.elsavan.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.elsavan.battery.ui.TestActivity;
import com.elsavan.battery.view.BMChart;

import org.junit.Test;

/** Job 5: the start (crank) test page. */
public class CarFragmentTest extends AppTest {

    @Test
    public void theDipOfTheLastMinuteIsShownAsTheCrankVoltageAndCharted() {
        MainActivity activity = startConnected();
        activity.findViewById(R.id.tab_start).performClick();
        // The lowest of the six readings, 9.2 V, is the dip that gets reported.
        for (double volts : new double[]{12.6, 12.5, 9.2, 11.0, 12.0, 12.4}) {
            send(volts);
            wait(1000);
        }
        String low = activity.getString(R.string.dlpd);
        assertEquals(activity.getString(R.string.crank_volt) + "9.2v," + low, text(activity, R.id.tvStatus));
        assertEquals(low, text(activity, R.id.tv_test_state));
        assertEquals(5, ((BMChart) activity.findViewById(R.id.bm_chart)).getLineCount());

        activity.findViewById(R.id.iv_info).performClick();
        assertEquals(TestActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDipOf9Point5VoltsOrMoreIsNormalAndNoDipShowsNothing() {
        MainActivity activity = startConnected();
        send(12.6);
        send(12.6);
        send(12.8);
        // Readings between 12.6 and 12.8 V contain no dip, so the status stays empty.
        assertEquals("", text(activity, R.id.tvStatus));

        // Exactly 9.5 V counts as normal, so the boundary is inclusive.
        send(9.5);
        assertEquals(activity.getString(R.string.dyzc), text(activity, R.id.tv_test_state));
        assertEquals(activity.getString(R.string.crank_volt) + "9.5v," + activity.getString(R.string.dyzc),
                text(activity, R.id.tvStatus));
    }
}
