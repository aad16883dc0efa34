/*
 * Drives Home through a run of voltage readings from a connected monitor and checks the status
 * text, the charge percentage and when a trip is saved to the LitePal store.
 */
package com.elsavan.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elsavan.battery.bean.Record;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowSystem;

import java.util.List;

/** The rules Home applies to each reading: status bands, charge and trips (jobs 2 and 7). */
public class HomeRulesTest extends AppTest {

    @Test
    public void statusBandsAndChargeFollowTheNewestReading() {
        MainActivity activity = startConnected();
        String charge = activity.getString(R.string.dl);
        // Readings are paired by index with status and percentage: 13.51 V reads cdz, 13.5, 11.51
        // and 12.0 V read dczc, and 11.5, 11.0 and 7.4 V read dyyc; 12.0 V shows 90% and 11.0 V
        // shows 70%.
        double[] volts = {13.51, 13.5, 11.51, 11.5, 12.0, 11.0, 7.4};
        int[] status = {R.string.cdz, R.string.dczc, R.string.dczc, R.string.dyyc, R.string.dczc, R.string.dyyc, R.string.dyyc};
        String[] percent = {"100%", "100%", "80%", "80%", "90%", "70%", "70%"};
        for (int i = 0; i < volts.length; i++) {
            send(volts[i]);
            assertEquals(volts[i] + "v", activity.getString(status[i]), text(activity, R.id.tv_status1));
            // At 7.5 V or less the percentage is left as it was.
            assertEquals(volts[i] + "v", charge + ":" + percent[i], text(activity, R.id.tv_status));
            wait(6000);
        }
    }

    @Test
    public void aTripIsSavedOnlyOnceTheReadingsAreBackInThe13To14VoltBand() {
        startConnected();
        send(13.6);
        wait(6000);
        // 13.6 V and then 13.4 V six seconds later, with no reading above 14 V before them, save
        // no trip.
        send(13.4);
        assertTrue(DataSupport.findAll(Record.class).isEmpty());

        wait(6000);
        long start = ShadowSystem.currentTimeMillis();
        send(14.5);
        wait(1000);
        // In this case 14.5 V comes at start, 13.6 V one second on saves nothing, and 13.6 V six
        // seconds on saves one trip from start to now, each time within 100 ms.
        send(13.6);
        assertTrue(DataSupport.findAll(Record.class).isEmpty());
        wait(5000);
        send(13.6);
        List<Record> trips = DataSupport.findAll(Record.class);
        assertEquals(1, trips.size());
        assertEquals(start, trips.get(0).getStartTime(), 100);
        assertEquals(ShadowSystem.currentTimeMillis(), trips.get(0).getEndTime(), 100);
    }
}
