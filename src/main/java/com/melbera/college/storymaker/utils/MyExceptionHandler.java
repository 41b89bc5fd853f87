/*
 * Restarts the app after a crash: once installed as a thread's uncaught-exception handler, it
 * schedules StoryMainActivity to open about 10 ms later with a "crash" extra set to true, then
 * ends the process. With a null activity nothing is scheduled and the process is not exited here.
 */
package com.melbera.college.storymaker.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melbera.college.storymaker.activity.StoryMainActivity;

public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Activity activity;

    public MyExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Intent intent = null;
        if (this.activity != null) {
            intent = new Intent(activity, StoryMainActivity.class);
        }
        if (intent != null) {
            intent.putExtra("crash", true);
            // These flags start a new task and clear the old back stack, so the relaunched
            // activity becomes the root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, 10L + System.currentTimeMillis(), pendingIntent);
            System.exit(2);
        }
    }
}
