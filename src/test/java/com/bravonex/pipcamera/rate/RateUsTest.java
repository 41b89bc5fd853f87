/*
 * Drives the rate-us dialog that the app shows on reaching its home screen through its three
 * buttons, and checks when the dialog returns. Each test launches home through launchHome and
 * clicks a dialog button. It then idles the main looper so the click's work runs, and relaunches
 * to see whether the dialog comes back. The reminder case moves the SystemClock that the
 * instrumented rate package reads past PreferenceHelper.REMIND_INTERVAL_MILLIS.
 */
package com.bravonex.pipcamera.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;

import com.bravonex.pipcamera.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The package is instrumented so that its clock is the host's SystemClock, which the test moves. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bravonex.pipcamera.rate")
public class RateUsTest extends AppHost {
    private Activity home;

    @Before
    public void setUp() throws Exception {
        // Starts the movable clock at the real time, so the tests can set it one interval ahead of
        // System.currentTimeMillis().
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        AppHost.useContentServer();
    }

    /** Starts the app to its home screen and returns the rate dialog it shows, or null. */
    private AlertDialog launchHome() {
        // Clearing the recorded dialogs makes getLatestDialog report only a dialog from this
        // launch, so a dialog left over from an earlier launch cannot count.
        ShadowAlertDialog.reset();
        home = AppHost.launch();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void rateOpensTheStoreAndTheDialogShowsNoMore() {
        AlertDialog dialog = launchHome();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.bravonex.pipcamera", store.getDataString());
        // Once the user has rated, a new launch shows no dialog.
        assertNull(launchHome());
    }

    @Test
    public void laterRemindsAfterTheIntervalAndNoThanksStopsIt() {
        launchHome().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.idle();
        // Later does not bring the dialog back right away.
        assertNull(launchHome());

        // One millisecond past the interval, so the reminder is due.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + PreferenceHelper.REMIND_INTERVAL_MILLIS + 1);
        AlertDialog reminded = launchHome();
        assertNotNull(reminded);

        reminded.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + PreferenceHelper.REMIND_INTERVAL_MILLIS + 1);
        assertNull(launchHome());
    }
}
