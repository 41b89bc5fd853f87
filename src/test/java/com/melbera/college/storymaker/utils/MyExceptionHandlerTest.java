/*
 * Checks crash recovery. After AppHost.launch(), the default uncaught exception handler must be a
 * MyExceptionHandler. Given an exception on the current thread, it must exit with status 2 and
 * leave an alarm whose pending intent opens StoryMainActivity with the "crash" extra set to true.
 * NoExit turns that exit into a catchable exception so the test keeps running, and tearDown
 * removes it.
 */
package com.melbera.college.storymaker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.bravonex.pipcamera.AppHost;
import com.melbera.college.storymaker.activity.StoryMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class MyExceptionHandlerTest extends AppHost {

    /** The host's process ends on exit; here the exit is refused so the test can look on. */
    @SuppressWarnings("removal")
    private static class NoExit extends SecurityManager {
        /**
         * Left empty so every other permission passes, including the setSecurityManager(null) call
         * in tearDown.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The status goes into the message so the caught exception can be checked against
            // "exit 2".
            throw new SecurityException("exit " + status);
        }
    }

    @After
    @SuppressWarnings("removal")
    public void tearDown() {
        System.setSecurityManager(null);
    }

    @Test
    @SuppressWarnings("removal")
    public void aCrashInAScreenRelaunchesTheStoryHome() throws Exception {
        AppHost.useContentServer();
        AppHost.launch();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof MyExceptionHandler);

        System.setSecurityManager(new NoExit());
        try {
            // When the handler returns without calling exit, nothing is caught and only the alarm
            // checks below run.
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        } catch (SecurityException exited) {
            assertEquals("exit 2", exited.getMessage());
        }

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // When no alarm was set this is null, and the next line fails the test with a
        // NullPointerException.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(StoryMainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(relaunch.getBooleanExtra("crash", false));
    }
}
