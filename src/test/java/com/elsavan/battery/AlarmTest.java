package com.elsavan.battery;

import static org.junit.Assert.assertEquals;

import com.elsavan.battery.utils.SpUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 3: under 11 V the warning sound plays, at most once a second, while the alarm is on. */
@Config(shadows = AssetSoundPool.class)
public class AlarmTest extends AppTest {

    private int plays() throws InterruptedException {
        // FDVoice plays on a pool thread.
        Thread.sleep(200);
        return AssetSoundPool.last.getPathPlaybacks(AssetSoundPool.lastAsset).size();
    }

    @Test
    public void aReadingUnder11VoltsPlaysTheWarningAtMostOnceASecond() throws Exception {
        startConnected();
        assertEquals("asset:" + app.getAssets().openFd("di.wav").getLength(), AssetSoundPool.lastAsset);
        send(11.2);
        assertEquals(0, plays());
        send(10.8);
        send(10.7);
        assertEquals(1, plays());
        wait(1000);
        send(10.6);
        assertEquals(2, plays());
    }

    @Test
    public void withTheAlarmSwitchedOffNothingPlays() throws Exception {
        SpUtils.getSp(app).put("alarm", false);
        startConnected();
        send(10.5);
        assertEquals(0, plays());
    }
}
