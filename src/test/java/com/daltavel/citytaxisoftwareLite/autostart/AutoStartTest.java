/*
 * Checks the boot and screen broadcasts, and the keep-alive alarm. Boot opens SplashScreen and
 * starts AutoStartUp with screen_state false. While AutoStartUp runs, its receiver, registered at
 * run time, hears screen on and off, and only screen off opens SplashScreen, passing screen_state
 * true. AlarmReceiver.SetAlarm schedules one repeating wake-up alarm, and firing that alarm takes
 * a wake lock once and releases it.
 */
package com.daltavel.citytaxisoftwareLite.autostart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.daltavel.citytaxisoftwareLite.Activities.SplashScreen;
import com.daltavel.citytaxisoftwareLite.AppTestCase;
import com.daltavel.citytaxisoftwareLite.Gcm.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AutoStartTest extends AppTestCase {

    /**
     * Takes the next entry from the application's queue of started activities, so each call
     * consumes one; it returns null once the queue is empty.
     */
    private String nextStartedActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void bootOpensSplashScreenAndStartsAutoStartUp() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(SplashScreen.class.getName(), nextStartedActivity());
        // Boot starts exactly one activity.
        assertNull(nextStartedActivity());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AutoStartUp.class.getName(), service.getComponent().getClassName());
        // The default is true, so only an explicit false passes.
        assertFalse(service.getBooleanExtra("screen_state", true));
    }

    @Test
    public void whileAutoStartUpRunsScreenOffOpensSplashScreen() {
        // create registers the screen receiver; without it, the screen broadcasts below would
        // reach nothing.
        Robolectric.buildService(AutoStartUp.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // Screen on opens no activity but still starts the service, with screen_state false.
        assertNull(nextStartedActivity());
        assertFalse(shadowOf(app).getNextStartedService().getBooleanExtra("screen_state", true));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(SplashScreen.class.getName(), nextStartedActivity());
        // The default is false here, so only an explicit true passes.
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("screen_state", false));
    }

    @Test
    public void keepAliveAlarmIsSetOnceAndTakesAndReleasesAWakeLock() throws InterruptedException {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // before and after bracket the first call, so a trigger time inside them shows the first
        // alarm was kept.
        long before = System.currentTimeMillis();
        new AlarmReceiver().SetAlarm(app);
        long after = System.currentTimeMillis();
        Thread.sleep(10); // a later wall-clock time for the second call
        new AlarmReceiver().SetAlarm(app); // the service sets it again on every fix
        // The second call added no second alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertTrue(alarm.getTriggerAtMs() >= before && alarm.getTriggerAtMs() <= after); // not set again
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm repeats every 100 ms.
        assertEquals(100, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Firing the alarm sends its broadcast to AlarmReceiver; idle lets the receiver run.
        alarms.fireAlarm(alarm);
        idle();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // The lock was held exactly once and is released by the time the looper is idle.
        assertEquals(1, shadowOf(wakeLock).getTimesHeld());
        assertFalse(wakeLock.isHeld());
    }
}
