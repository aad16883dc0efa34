/*
 * Checks the Records page. A trip made from live readings appears only after pull-to-refresh, with
 * its start time and length. Trips saved straight to the store are listed newest first, with a
 * date header on the first row of each day.
 */
package com.elsavan.battery;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elsavan.battery.bean.Record;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystem;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Job 7: trips on the Records page, newest first, a date header per day. */
public class RecordsTest extends AppTest {

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /**
     * Switches to the record tab first, then lays out page 3's list so that its rows exist as
     * children.
     */
    private static RecyclerView records(MainActivity activity) {
        activity.findViewById(R.id.tab_record).performClick();
        return layOut(page(activity, 3).findViewById(R.id.mRecyclerView));
    }

    @Test
    public void aTripOfTheReadingsShowsAfterPullToRefresh() throws Exception {
        MainActivity activity = startConnected();
        long start = ShadowSystem.currentTimeMillis();
        send(14.5);
        wait(125000);
        send(13.6);

        RecyclerView list = records(activity);
        // Before a refresh the list stays empty; the listener is taken from SwipeRefreshLayout's
        // private mListener and called directly in place of a pull.
        assertEquals(0, list.getAdapter().getItemCount());
        SwipeRefreshLayout refresh = page(activity, 3).findViewById(R.id.mSwipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) field(refresh, "mListener")).onRefresh();
        layOut(list);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals(activity.getString(R.string.qdsj) + format("yyyy-MM-dd HH:mm:ss", start), text(row, R.id.tvStart));
        // 125 s of driving shows as 2 minutes.
        assertEquals(activity.getString(R.string.xssj) + "2" + activity.getString(R.string.fz), text(row, R.id.tvDrive));
    }

    @Test
    public void tripsAreListedNewestFirstWithOneDateHeaderPerDay() {
        long day1 = 1797415200000L - 86400000L;
        // There are three trips: day1 for 30 min, day1 + 2 h for 45 min, and the next day for 20
        // min.
        long[][] trips = {{day1, day1 + 1800000}, {day1 + 7200000, day1 + 9900000}, {day1 + 86400000, day1 + 87600000}};
        for (long[] trip : trips) {
            Record record = new Record();
            record.setStartTime(trip[0]);
            record.setEndTime(trip[1]);
            record.save();
        }
        grantBluetooth();
        MainActivity activity = launch(MainActivity.class);
        RecyclerView list = records(activity);
        assertEquals(3, list.getAdapter().getItemCount());
        long[] order = {trips[2][0], trips[1][0], trips[0][0]};
        // Rows come newest first, so the next-day trip leads, then day1's later and earlier trips;
        // only the first row of each day shows its MM-dd header.
        boolean[] header = {true, true, false};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(activity.getString(R.string.qdsj) + format("yyyy-MM-dd HH:mm:ss", order[i]), text(row, R.id.tvStart));
            assertEquals(header[i] ? View.VISIBLE : View.GONE, row.findViewById(R.id.tvDate).getVisibility());
            if (header[i]) {
                assertEquals(format("MM-dd", order[i]), text(row, R.id.tvDate));
            }
        }
        // Row 1 runs from day1 + 7 200 000 to day1 + 9 900 000 ms, which is 2 700 000 ms or 45
        // minutes.
        assertEquals(activity.getString(R.string.xssj) + "45" + activity.getString(R.string.fz), text(list.getChildAt(1), R.id.tvDrive));
    }
}
