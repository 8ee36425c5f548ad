/*
 * Schedules a repeating wake-up alarm that broadcasts back to this receiver, and on each delivery
 * briefly takes and drops a partial wake lock.
 */
package com.daltavel.citytaxisoftwareLite.Gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");

        //Acquire the lock
        wl.acquire();

        //Release the lock
        wl.release();

    }

    public void SetAlarm(Context context)
    {
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, AlarmReceiver.class);

        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so a non-null result
        // means the alarm is already registered and nothing is scheduled again.
        boolean alarmUp = (PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_NO_CREATE) != null);


        if (!alarmUp) {
            PendingIntent pi =

                    PendingIntent.getBroadcast(context, 0, i, 0);


            // The alarm uses wall-clock time and wakes the device, first firing now and repeating
            // every 100 ms.
            am.setRepeating(AlarmManager.RTC_WAKEUP,

                    System.currentTimeMillis(), 100, pi);

        }

    }

}
