/*
 * Checks the language picker: each row names its language, and a choice is stored under LANGUAGE
 * and restarts MainActivity in that language. Picking the language in use again does nothing, and
 * the default row goes back to the system's strings.
 */
package com.elsavan.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elsavan.battery.ui.LanguageActivity;
import com.elsavan.battery.ui.SettingActivity;
import com.elsavan.battery.utils.LanguageUtil;
import com.elsavan.battery.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 10: choosing the app's language, or the system's. */
public class LanguageTest extends AppTest {

    /**
     * Clicks a row on a new picker and asserts that the picker finishes and starts MainActivity.
     * That started intent is then built into a live MainActivity, so the caller checks the screen
     * the restart really produces.
     */
    private MainActivity choose(int id) {
        LanguageActivity languages = launch(LanguageActivity.class);
        languages.findViewById(id).performClick();
        assertTrue(languages.isFinishing());
        Intent restart = shadowOf(languages).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, restart).setup().get();
    }

    @Test
    public void aChosenLanguageRestartsTheAppInItAndTheSystemDefaultCanBeChosenBack() {
        grantBluetooth();
        SettingActivity settings = launch(SettingActivity.class);
        LanguageActivity languages = launch(LanguageActivity.class);
        // The tags are in row order tv_1 to tv_9, so tv_3 is fr and tv_9 is it.
        String[] tags = {"en", "zh", "fr", "de", "be", "ru", "pt", "pl", "it"};
        int[] ids = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9};
        for (int i = 0; i < tags.length; i++) {
            assertEquals(LanguageUtil.languages.get(tags[i]), text(languages, ids[i]));
        }

        MainActivity main = choose(R.id.tv_3);
        assertTrue(settings.isFinishing());
        assertEquals("fr", SpUtils.getSp(app).getString("LANGUAGE", ""));
        assertEquals("Accueil", text(main, R.id.tab_home));
        assertEquals("Français", text(launch(SettingActivity.class), R.id.tv_language));
        // Choosing the language in use again restarts nothing.
        LanguageActivity again = launch(LanguageActivity.class);
        again.findViewById(R.id.tv_3).performClick();
        assertFalse(again.isFinishing());

        // tv_default stores the literal default rather than a tag, and Home falls back to the
        // system strings, which are English in this run.
        main = choose(R.id.tv_default);
        assertEquals("default", SpUtils.getSp(app).getString("LANGUAGE", ""));
        assertEquals("Home", text(main, R.id.tab_home));
        assertEquals("System default", text(launch(SettingActivity.class), R.id.tv_language));
    }

    @Test
    public void eachLanguageShowsItsOwnStrings() {
        grantBluetooth();
        // These are the expected Home tab titles in row order; the ninth row, it, also reads Home.
        String[] homes = {"Home", "首页", "Accueil", "Übersicht", "Галоўная", "Главная", "Início", "Główna", "Home"};
        int[] ids = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9};
        for (int i = 0; i < ids.length; i++) {
            MainActivity main = choose(ids[i]);
            assertEquals(homes[i], text(main, R.id.tab_home));
        }
    }
}
