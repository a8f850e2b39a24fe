/*
 * Opens the launcher activity and checks that each home button starts its matching screen with an
 * intent that carries no extras.
 */
package com.company.ddnsfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensHomeWhoseButtonsStartEachScreen() throws Exception {
        Activity activity = Support.openLauncher();

        // Buttons and screens are paired by index, so both arrays must keep the same order and
        // length.
        int[] buttons = {R.id.btn_search, R.id.btn_login, R.id.btn_about};
        Class<?>[] screens = {DeviceSearchActivity.class, IPLoginActivity.class, About.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Takes the next intent from the shadow's queue, so each click is checked against the
            // intent it started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(null, started.getExtras());
        }
    }
}
