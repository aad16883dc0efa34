/*
 * Drives the warning alarm with notifications from the simulated monitor and counts the plays
 * recorded by AssetSoundPool. The main looper clock is advanced to step past the one-second limit.
 */
package com.elsavan.battery;

import static org.junit.Assert.assertEquals;

import com.elsavan.battery.utils.SpUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 3: under 11 V the warning sound plays, at most once a second, while the alarm is on. */
@Config(shadows = AssetSoundPool.class)
public class AlarmTest extends AppTest {

    /** FDVoice plays on a pool thread: waits for the plays, then a little more for any extra one. */
    private void assertPlays(int expected) throws InterruptedException {
        // Polls up to 100 times at 50 ms intervals, five seconds in all, until enough plays are
        // counted.
        for (int i = 0; i < 100 && played() < expected; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        assertEquals(expected, played());
    }

    private int played() {
        return AssetSoundPool.last.getPathPlaybacks(AssetSoundPool.lastAsset).size();
    }

    @Test
    public void aReadingUnder11VoltsPlaysTheWarningAtMostOnceASecond() throws Exception {
        startConnected();
        // The shadow names a loaded asset by its length, so this confirms that the sound loaded
        // was di.wav.
        assertEquals("asset:" + app.getAssets().openFd("di.wav").getLength(), AssetSoundPool.lastAsset);
        send(11.2);
        assertPlays(0);
        send(10.8);
        // Two low readings in quick succession count as a single play.
        send(10.7);
        assertPlays(1);
        // Advancing the looper clock by one second lets the next low reading play again.
        wait(1000);
        send(10.6);
        assertPlays(2);
    }

    @Test
    public void withTheAlarmSwitchedOffNothingPlays() throws Exception {
        SpUtils.getSp(app).put("alarm", false);
        startConnected();
        send(10.5);
        assertPlays(0);
    }
}
