/*
 * Exercises the charge test page through MainActivity with simulated notifications. It covers the
 * pre-test reading line, the start rule, the ten-second test and its result, retry, the info link
 * and stopping the animation. It also checks how the StripeProgress bar reads its attributes and
 * draws.
 */
package com.elsavan.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.elsavan.battery.fragment.BatteryFragment;
import com.elsavan.battery.ui.Test2Activity;
import com.elsavan.battery.view.StripeProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the charge test page. */
public class BatteryFragmentTest extends AppTest {

    @Test
    public void withTheEngineRunningTheTestShowsTheChargingVoltageAfter10Seconds() throws Exception {
        MainActivity activity = startConnected();
        activity.findViewById(R.id.tab_charge).performClick();
        // In these tests dyzc labels a normal result and dlpd a low one.
        String normal = activity.getString(R.string.dyzc);
        // Before a test starts, each reading is shown at once in tv_test_result0.
        send(12.6);
        assertEquals(activity.getString(R.string.dsdyw) + "12.6v," + normal, text(activity, R.id.tv_test_result0));

        // A reading of 13.5 V or more must come before the start click, as the last test shows.
        send(14.2);
        activity.findViewById(R.id.btn_start_test).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page2).getVisibility());
        // Five two-second steps, each followed by a reading, cover the ten seconds the test runs.
        for (int i = 0; i < 5; i++) {
            wait(2000);
            send(14.2);
        }
        // Once the ten seconds pass, the running view gives way to the result view.
        assertEquals(View.GONE, activity.findViewById(R.id.page2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page3).getVisibility());
        assertEquals(activity.getString(R.string.gscddyw) + "14.2v," + normal, text(activity, R.id.tv_test_result));

        // Retry hides the result and returns to live readings.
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

        // The info icon is looked up inside the charge page, because the start page holds a view
        // with the same id.
        page(activity, 2).findViewById(R.id.iv_info).performClick();
        assertEquals(Test2Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Found by the tag MainActivity gives page 2.
        BatteryFragment charge = (BatteryFragment) activity.getSupportFragmentManager().findFragmentByTag("page2");
        charge.stopSpeedAnim();
        // The animator set is read by reflection to confirm that stopSpeedAnim halted it.
        assertFalse(((AnimatorSet) field(charge, "animatorSet")).isStarted());
    }

    @Test
    public void theBarReadsItsCornerRadiusAndStripeWidthsFromTheirOwnAttributes() throws Exception {
        MainActivity activity = startConnected();
        // Pixel units avoid density scaling, so 7px reads back as exactly 7.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.sp_cornerRadius, "7px")
                .addAttribute(R.attr.sp_colorDivOffset1, "5px").build();
        StripeProgress bar = new StripeProgress(activity, attrs);
        assertEquals(7, (int) field(bar, "cornerRadius"));
        // Index 1 of the offset array comes from sp_colorDivOffset1.
        assertEquals(5, ((int[]) field(bar, "colorDivOffset"))[1]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBarDrawsStripesOverItsFillAndShowsNewColoursAtOnce() throws Exception {
        MainActivity activity = startConnected();
        // A reading first gives the bar a filled part to draw.
        send(12.8);
        StripeProgress bar = layOut(page(activity, 2).findViewById(R.id.dsProgress), 412, 100);
        // The track begins below the label text, the cursor tip and two spacings, and ends above
        // the standard area; row is the line halfway between.
        float top = (float) field(bar, "textHeight") + (float) field(bar, "cursorTipHeight") + 2 * (float) field(bar, "spacing");
        int bottom = 100 - (int) field(bar, "standardAreaHeight");
        int row = (int) (top + bottom) / 2;
        Bitmap shot = Bitmap.createBitmap(412, 100, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(shot));
        // The filled 80% shows stripes in the third and fourth colours over the first two.
        int fill = shot.getPixel(40, row);
        boolean striped = false;
        for (int x = 40; x < 300; x++) {
            // A green channel that differs by more than 20 from the first sample means a stripe
            // was crossed.
            striped |= Math.abs(Color.green(shot.getPixel(x, row)) - Color.green(fill)) > 20;
        }
        assertTrue(striped);

        bar.setProgressBgColorUp(Color.RED);
        bar.setProgressBgColorDown(Color.RED);
        bar.setStandardAreaColor(Color.BLUE);
        shot.eraseColor(Color.TRANSPARENT);
        bar.draw(new Canvas(shot));
        // Column 370 of 412 lies beyond the filled part, where the new background colour shows.
        assertEquals(Color.RED, shot.getPixel(370, row));
        int cursorWidth = field(bar, "cursorWidth");
        // The tick sits half a cursor in from the left plus 60% of the remaining width; with a
        // 20-pixel cursor that is 10 + 392 * 0.6 = 245.2.
        float tick = cursorWidth / 2f + (412 - cursorWidth) * 0.6f;
        // Column ceil(tick - 1), 245 in that example, one row below the track, must already be
        // blue without any further call to the bar.
        assertEquals(Color.BLUE, shot.getPixel((int) Math.ceil(tick - 1), bottom + 1));
    }

    @Test
    public void aChargingVoltageUnder12VoltsAtTheCheckIsLow() {
        MainActivity activity = startConnected();
        // 14.2 V allows the start; the low readings then arrive during the test.
        send(14.2);
        activity.findViewById(R.id.btn_start_test).performClick();
        for (int i = 0; i < 5; i++) {
            wait(2000);
            send(11.5);
        }
        // The result uses the readings taken during the test, 11.5 V, and marks it low.
        assertEquals(activity.getString(R.string.gscddyw) + "11.5v," + activity.getString(R.string.dlpd),
                text(activity, R.id.tv_test_result));
        assertEquals(activity.getString(R.string.qdhce), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void below13Point5VoltsStartingAsksForTheEngineAndChangesNothing() {
        MainActivity activity = startConnected();
        // A low reading on its own shows no toast.
        send(11.8);
        assertEquals(activity.getString(R.string.dsdyw) + "11.8v," + activity.getString(R.string.dlpd),
                text(activity, R.id.tv_test_result0));
        assertNull(ShadowToast.getLatestToast());

        activity.findViewById(R.id.btn_start_test).performClick();
        // Starting below 13.5 V only shows the prompt toast.
        assertEquals(activity.getString(R.string.qdhce), ShadowToast.getTextOfLatestToast());
        // Even after 11 seconds, neither test page has appeared.
        wait(11000);
        assertEquals(View.GONE, activity.findViewById(R.id.page2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.page3).getVisibility());
    }
}
