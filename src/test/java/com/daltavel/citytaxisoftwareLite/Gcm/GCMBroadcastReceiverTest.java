/*
 * Drives the app's GCM receive path from end to end under Robolectric. Each test prepares host
 * state, broadcasts a RECEIVE intent that carries a "message" extra and a fixed "time", and then
 * checks what the message caused: started services and activities, playing sounds, stored
 * preferences and what the fake server received. The message text picks the branch. Plain text
 * goes to a notification service and NotificationActivis, while "Location", "BroadCast/id",
 * "Cancel/id", "Force Booking/id", "Displacement/a/b" and "Logout" each have their own effects.
 * Every test except pushesAreIgnoredUntilRegistered starts with signedInOnDashboard, and that test
 * shows that without it nothing is started or sent.
 */
package com.daltavel.citytaxisoftwareLite.Gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.daltavel.citytaxisoftwareLite.Activities.Booking;
import com.daltavel.citytaxisoftwareLite.Activities.BroadCastActivity;
import com.daltavel.citytaxisoftwareLite.Activities.HomeActivity;
import com.daltavel.citytaxisoftwareLite.Activities.NotificationActivis;
import com.daltavel.citytaxisoftwareLite.Activities.UserDashboard;
import com.daltavel.citytaxisoftwareLite.AppTestCase;
import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.dataaccess.BookingLocalDao;
import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GCMBroadcastReceiverTest extends AppTestCase {

    /**
     * Shadows of every MediaPlayer created after signedInOnDashboard installs its listener. JUnit
     * builds a new test instance for each test method, so the list starts empty in each test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** Signed in with the dashboard on top; the running task list and media files are host state. */
    private void signedInOnDashboard() {
        // signIn must come first; pushesAreIgnoredUntilRegistered shows that a push without it
        // starts nothing and sends no request.
        signIn();
        // A one-entry running task list whose top activity is UserDashboard, so any code that asks
        // ActivityManager which activity is in front sees the dashboard.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, UserDashboard.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // ShadowMediaPlayer needs MediaInfo for a data source before a player on it can be
        // prepared and started. Both raw sounds are registered under their android.resource URI
        // with a 3000 ms duration and no preparation delay.
        for (int sound : new int[]{R.raw.song_noti, R.raw.cancelbooking})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + app.getPackageName() + "/" + sound), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Records each player's shadow as it is created, so played() can later check its source
        // resource and state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** A GCM delivery as the host makes it. */
    private void push(String message) {
        // Sent as an implicit broadcast, it reaches whatever receiver is registered for this
        // action. The time extra is fixed so that tests can compare it word for word.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", message).putExtra("time", "12-06-2025 10:15:00"));
        // Assertions run only after idle(), so that work posted to the main looper by the receiver
        // has run.
        idle();
    }

    /**
     * A network-provider fix; locationSendsTheLastKnownPositionAndStatus expects the same digits
     * back as the strings "28.6139" and "77.209".
     */
    private void lastKnownNetworkLocation() {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(28.6139);
        location.setLongitude(77.209);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /**
     * True only while a player created from that raw resource is in STARTED state. A player that
     * has stopped or completed no longer counts, which cancelDuringAJobSoundsForTenSeconds relies
     * on.
     */
    private boolean played(int sound) {
        for (ShadowMediaPlayer p : players)
            if (p.getSourceResId() == sound && p.getState() == ShadowMediaPlayer.State.STARTED) return true;
        return false;
    }

    /**
     * Waits until an activity start is queued, then takes it. getNextStartedActivity removes it
     * from the queue, so the next call returns the start after it.
     */
    private Intent startedActivity() throws InterruptedException {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * No waiting here: it returns null when no service start is queued, which
     * pushesAreIgnoredUntilRegistered asserts.
     */
    private Intent startedService() {
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void otherTextIsNotifiedAndOpensTheNotificationScreen() throws Exception {
        signedInOnDashboard();
        push("Collect the parcel at the office");

        // Text that matches no command first starts GCMNotificationIntentService, and then
        // NotificationActivis with the text and time as extras.
        Intent notify = startedService();
        assertEquals(GCMNotificationIntentService.class.getName(), notify.getComponent().getClassName());
        Intent screen = startedActivity();
        assertEquals(NotificationActivis.class.getName(), screen.getComponent().getClassName());
        assertEquals("Collect the parcel at the office", screen.getStringExtra("msg"));
        assertEquals("12-06-2025 10:15:00", screen.getStringExtra("time"));

        // The wake lock must still be held here, before the service runs; it is released only once
        // the service has handled the intent, as the last assertion checks.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // The service is run by hand with the captured intent, because a started service is only
        // recorded by Robolectric and not run.
        Robolectric.buildIntentService(GCMNotificationIntentService.class, notify).handleIntent();
        // The service posts the notification under id 1.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("Collect the parcel at the office", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent saved in the PendingIntent shows that tapping the notification opens
        // NotificationActivis with the same message.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificationActivis.class.getName(), opens.getComponent().getClassName());
        assertEquals("Collect the parcel at the office", opens.getStringExtra("msg"));
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void pushesAreIgnoredUntilRegistered() {
        // A position is present, so an empty request list proves that the "Location" push was
        // dropped, not just short of data.
        lastKnownNetworkLocation();
        push("Location");
        push("Collect the parcel at the office");
        assertNull(startedService());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void locationSendsTheLastKnownPositionAndStatus() {
        signedInOnDashboard();
        lastKnownNetworkLocation();
        push("Location");
        // server.driver holds the fields the fake server last received for the driver, all as
        // strings.
        assertEquals("28.6139", server.driver.get("latitude"));
        assertEquals("77.209", server.driver.get("longitude"));
        assertEquals("11", server.driver.get("LocationStatus"));
    }

    @Test
    public void broadcastAsksTheServerThenOpensTheBroadcastScreen() throws Exception {
        signedInOnDashboard();
        // The text after the slash is the booking id. It goes into the availability query together
        // with orgid 1 and driverid 101 of the signed-in driver.
        push("BroadCast/3001");
        // Index 0 means this query must be the very first request, so signedInOnDashboard itself
        // must send nothing.
        assertEquals("GetIsBroadcastAvailable?orgid=1&driverid=101&bookingid=3001", server.requests.get(0));
        assertTrue(played(R.raw.song_noti));
        Intent screen = startedActivity();
        assertEquals(BroadCastActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("3001", screen.getStringExtra("broadcastBookinGIdValues"));
        // The booking id is both passed as an extra and kept in the default preferences under the
        // same key.
        assertEquals("3001", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("broadcastBookinGIdValues", null));
    }

    @Test
    public void cancelFreesTheDriverAndShowsTheCancelledBooking() throws Exception {
        signedInOnDashboard();
        // Cancel looks up the pushed id 1001 in the local bookings to fill the PNR and pickup
        // extras the dashboard gets.
        BookingDataModel booking = new BookingDataModel(); // as the bookings screen saved it
        booking.setBookingId(1001);
        booking.setPNR("CT1001");
        booking.setPickupAdd("22 MG Road");
        new BookingLocalDao(app).saveBooking(new ArrayList<>(Collections.singletonList(booking)));

        push("Cancel/1001");
        Intent screen = startedActivity();
        assertEquals(UserDashboard.class.getName(), screen.getComponent().getClassName());
        assertEquals("Cancel", screen.getStringExtra("cancelBooking"));
        assertEquals("CT1001", screen.getStringExtra("brdBookingId"));
        assertEquals("22 MG Road", screen.getStringExtra("brdPickUpAdd"));
        // The default of -1 tells "never written" apart from a stored status.
        assertEquals(11, app.getSharedPreferences("GlobalStatus", 0).getInt("Status", -1));
        assertTrue(played(R.raw.cancelbooking));
    }

    @Test
    public void cancelDuringAJobSoundsForTenSeconds() {
        signedInOnDashboard();
        // A Status of 3 stored before the push selects the cancel handling that the test name
        // calls "during a job".
        app.getSharedPreferences("GlobalStatus", 0).edit().putInt("Status", 3).commit();
        push("Cancel/1001");
        assertTrue(played(R.raw.cancelbooking));
        // Advancing the main looper clock by ten seconds runs any delayed tasks. After that, no
        // cancel-sound player may still be in STARTED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(played(R.raw.cancelbooking));
    }

    @Test
    public void forceBookingOpensTheBookingAndDisplacementIsStored() throws Exception {
        signedInOnDashboard();
        // The command word contains a space; the booking id follows the slash as in the other
        // commands.
        push("Force Booking/1001");
        assertEquals(GCMNotificationIntentService.class.getName(), startedService().getComponent().getClassName());
        Intent screen = startedActivity();
        assertEquals(Booking.class.getName(), screen.getComponent().getClassName());
        assertEquals("1001", screen.getStringExtra("broadBookingId"));
        assertTrue(played(R.raw.song_noti));

        // The two values are stored in order: the first as "accuracy", the second as
        // "displacement", both as strings.
        push("Displacement/30/25");
        assertEquals("30", PreferenceManager.getDefaultSharedPreferences(app).getString("accuracy", null));
        assertEquals("25", PreferenceManager.getDefaultSharedPreferences(app).getString("displacement", null));
    }

    @Test
    public void logoutSendsThePositionThenClearsTheInstall() throws Exception {
        signedInOnDashboard();
        lastKnownNetworkLocation();
        // Logout is pushed inside stoppingAtProcessExit, and the assertions below check what it
        // left behind.
        stoppingAtProcessExit(() -> push("Logout"));
        // The position is sent before the install is cleared, so the server still records it, here
        // with LocationStatus "-100".
        assertEquals("-100", server.driver.get("LocationStatus"));
        assertEquals(HomeActivity.class.getName(), startedActivity().getComponent().getClassName());
        // Clearing removes the regSuccessfully preference and deletes the ccrdb database file.
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("regSuccessfully", null));
        assertFalse(app.getDatabasePath("ccrdb").exists());
    }
}
