/*
 * Drives Blocker.onReceive with a phone-state broadcast and counts the blockCall calls it makes.
 * Before each broadcast, call stores the blocking mode in "myPrefs" and the trip status in
 * "GlobalStatus", and sets the running tasks so that top is the top activity. The tests cover a
 * ringing call during a trip, trip screens on top, no running task, and the three cases that leave
 * the call alone.
 */
package com.daltavel.citytaxisoftwareLite.callBlock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.daltavel.citytaxisoftwareLite.Activities.UserDashboard;
import com.daltavel.citytaxisoftwareLite.AppTestCase;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The decision to end a call; the end-call step itself throws at SDK 35 (BUILD-NOTES), so it only counts. */
@RunWith(RobolectricTestRunner.class)
public class BlockerTest extends AppTestCase {

    /**
     * JUnit makes a new instance for each test, so the count starts at 0 in every test.
     */
    private int callsEnded;
    private String top = UserDashboard.class.getName(); // null: no task running

    /** A phone-state broadcast with the blocking mode and trip status stored, the dashboard on top. */
    private void call(String mode, int status, String state) {
        app.getSharedPreferences("myPrefs", 0).edit().putString("mode", mode).commit();
        app.getSharedPreferences("GlobalStatus", 0).edit().putInt("Status", status).commit();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // When top is null, this becomes the text "null", but the task is then not installed.
        task.topActivity = new ComponentName(app.getPackageName(), String.valueOf(top));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(top == null ? Collections.emptyList() : Collections.singletonList(task));
        // An anonymous subclass replaces blockCall with the counter; the decision logic in
        // onReceive runs unchanged.
        new Blocker() {
            @Override public void blockCall(Context c, Bundle b) {
                callsEnded++;
            }
        }.onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra("incoming_number", "9899011111"));
    }

    @Test
    public void ringingCallDuringATripIsEnded() {
        call("all", 3, TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(1, callsEnded);
    }

    @Test
    public void ringingCallIsEndedWithATripScreenOnTopOrNoTaskRunning() {
        // Status 11 ends the call with any of these three screens on top, so the count reaches 3
        // here.
        for (String screen : new String[]{"TotalFare", "StartTrip", "FinalResultActivity"}) {
            top = "com.daltavel.citytaxisoftwareLite.Activities." + screen;
            call("all", 11, TelephonyManager.EXTRA_STATE_RINGING);
        }
        top = null;
        // The empty task list with status 3 adds the fourth.
        call("all", 3, TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(4, callsEnded);
    }

    @Test
    public void callIsLeftWhenBlockingIsOffNotRingingOrNoTrip() {
        // Each line breaks one condition: mode "cancel", state off-hook, and status 11 with the
        // dashboard on top.
        call("cancel", 3, TelephonyManager.EXTRA_STATE_RINGING);
        call("all", 3, TelephonyManager.EXTRA_STATE_OFFHOOK);
        call("all", 11, TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(0, callsEnded);
    }
}
