/*
 * Opens each info screen and checks its title and that its body text appears exactly once. It also
 * checks that a page's loading dialog is shown once, reused on a second call and hidden again.
 */
package com.elsavan.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.elsavan.battery.base.BaseActivity;
import com.elsavan.battery.base.BaseFragment;
import com.elsavan.battery.ui.AboutActivity;
import com.elsavan.battery.ui.CommonActivity;
import com.elsavan.battery.ui.Test2Activity;
import com.elsavan.battery.ui.TestActivity;
import com.elsavan.battery.view.CircleView;
import com.elsavan.battery.view.ShadowLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Jobs 11 and 12: the info screens and the loading dialog. */
public class ScreensTest extends AppTest {

    @Test
    public void infoScreensOpenWithTheirTitleAndText() {
        Class<?>[] screens = {AboutActivity.class, CommonActivity.class, TestActivity.class, Test2Activity.class};
        int[] titles = {R.string.rjss, R.string.cjwt, R.string.qdcs, R.string.cdcs};
        // The texts are paired by index with the screens; CommonActivity and TestActivity both
        // show test_text.
        int[] texts = {R.string.about_text, R.string.test_text, R.string.test_text, R.string.test2_text};
        for (int i = 0; i < screens.length; i++) {
            @SuppressWarnings("unchecked")
            BaseActivity screen = launch((Class<BaseActivity>) screens[i]);
            assertEquals(screen.getString(titles[i]), text(screen, R.id.tv_title));
            ArrayList<View> found = new ArrayList<>();
            // The whole window is searched by text, and exactly one match means the body is shown
            // once.
            screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(texts[i]), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, found.size());
        }
    }

    @Test
    public void pagesShowAndHideTheLoadingDialog() {
        grantBluetooth();
        MainActivity activity = launch(MainActivity.class);
        BaseFragment home = (BaseFragment) activity.getSupportFragmentManager().findFragmentByTag("page0");
        home.showLoading();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A second showLoading while a dialog is showing must not open a new one: the latest
        // dialog is still the first.
        home.showLoading();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.findViewById(R.id.dialog_view) instanceof ShadowLayout);
        assertTrue(dialog.findViewById(R.id.ivAnim) instanceof CircleView);
        home.hideLoading();
        assertFalse(dialog.isShowing());
    }
}
