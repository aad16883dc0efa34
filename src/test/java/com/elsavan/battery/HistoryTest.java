/*
 * Stores readings directly through LitePal and opens HistoryActivity from the home page's enlarge
 * link. It checks how many points the graph holds as start and end days are picked through the
 * date dialogs. It then draws the graph to find the time label.
 */
package com.elsavan.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;

import com.elsavan.battery.bean.VoltPoint;
import com.elsavan.battery.ui.HistoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** Job 4: the history graph, all readings or one chosen day. */
public class HistoryTest extends AppTest {

    private static void save(int day, int hour, float volts) {
        Calendar time = Calendar.getInstance();
        // clear zeroes every field first, so seconds and milliseconds are 0, in the default time
        // zone.
        time.clear();
        time.set(2026, Calendar.DECEMBER, day, hour, 0);
        VoltPoint point = new VoltPoint();
        point.time = time.getTimeInMillis();
        point.voltage = volts;
        point.save();
    }

    private static int plotted(HistoryActivity history) throws Exception {
        // The graph keeps its points in a private field named list, read here by reflection.
        List<Object[]> data = field(history.findViewById(R.id.graph_view), "list");
        return data.size();
    }

    private static void pick(int day) {
        // The click has just opened a DatePickerDialog, which is the latest dialog shown.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        ShadowDatePickerDialog picker = shadowOf(dialog);
        // Invoking the listener directly acts as if the user had chosen that day.
        picker.getOnDateSetListenerCallback().onDateSet(dialog.getDatePicker(), 2026, Calendar.DECEMBER, day);
        idle();
    }

    @Test
    public void homeOpensTheHistoryOfAllReadingsAndADayCanBeChosen() throws Exception {
        save(14, 20, 11.9f);
        save(15, 8, 12.1f);
        save(16, 9, 12.7f);
        // Permissions are granted but no address is saved, so the app makes no connection.
        grantBluetooth();
        MainActivity activity = launch(MainActivity.class);
        activity.findViewById(R.id.tv_enlarge).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), opened.getComponent().getClassName());

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, opened).setup().get();
        // All three stored readings are plotted before any day is chosen.
        assertEquals(3, plotted(history));

        // An end day alone filters nothing.
        history.findViewById(R.id.tv_end).performClick();
        pick(16);
        assertEquals(3, plotted(history));

        history.findViewById(R.id.tv_start).performClick();
        // Only the middle reading remains: the first day falls before the start, and the 09:00
        // reading on the end day is left out, so the end day itself is excluded.
        pick(15);
        assertEquals("2026-12-15", text(history, R.id.tv_start));
        assertEquals("2026-12-16", text(history, R.id.tv_end));
        assertEquals(1, plotted(history));

        history.findViewById(R.id.tv_end).performClick();
        pick(17);
        assertEquals("2026-12-17", text(history, R.id.tv_end));
        // Moving the end a day later admits the end-day reading, which makes two.
        assertEquals(2, plotted(history));

        // The selected point's time label lies inside the view, under its top edge.
        ShadowLegacyCanvas drawn = draw(layOut(history.findViewById(R.id.graph_view), 1000, 300));
        boolean timeShown = false;
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent label = drawn.getDrawnTextEvent(i);
            // Only labels of the form HH:mm count, and the last one drawn decides the result.
            if (label.text.matches("\\d\\d:\\d\\d")) {
                // A baseline at least one text size down keeps the glyphs below the top edge.
                timeShown = label.y >= label.paint.getTextSize();
            }
        }
        assertTrue(timeShown);
    }
}
