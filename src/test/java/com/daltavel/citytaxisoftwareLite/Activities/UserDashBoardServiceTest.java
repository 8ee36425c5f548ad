/*
 * Tests the driver dashboard's background service by acting as its real-time web page. start()
 * signs in, puts the dashboard on top, grants fine location, registers the two raw sounds and
 * starts the service. page() then calls the "Android" JavaScript interface with a slash-separated
 * command such as "Cancel/1001". Results are read from the local dispatch server's recorded
 * requests and driver map, the notification with id 0, the queue of started activities, shared
 * preferences and the media players captured at creation. fix() feeds a GPS fix and idles the main
 * looper so the service handles it before any assertion.
 */
package com.daltavel.citytaxisoftwareLite.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.daltavel.citytaxisoftwareLite.AppTestCase;
import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.dataaccess.BookingLocalDao;
import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class UserDashBoardServiceTest extends AppTestCase {

    /**
     * Filled by the create listener set in start(), so only players created after that call are
     * seen; played() searches this list.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** Signed in, the dashboard on top (host state), the service started as UserDashboard does. */
    private UserDashBoardService start() {
        signIn();
        onTop(UserDashboard.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Gives each sound's resource URI a 3000 ms duration and 0 ms preparation delay, so the
        // shadow player can prepare and start these files.
        for (int sound : new int[]{R.raw.song_noti, R.raw.cancelbooking}) // host's media files
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + app.getPackageName() + "/" + sound), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Flags 0 and start id 1 stand for the first start; the idle() after it runs work the
        // start posted to the main looper, such as the page load checked later.
        UserDashBoardService service = Robolectric.buildService(UserDashBoardService.class,
                new Intent(app, UserDashBoardService.class)).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    /**
     * Replaces the task list with a single task whose top activity is the given class. Tests use
     * it to control which screen the service sees as in front.
     */
    private void onTop(Class<?> activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activity);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** What the real-time page does: calls the object registered as "Android". */
    private void page(UserDashBoardService service, String command) {
        ((UserDashBoardService.WebAppInterface) shadowOf(service.webview).getJavascriptInterface("Android"))
                .showRealTime(command);
    }

    /**
     * Builds a GPS fix stamped with the current time and pushes it through the shadow
     * LocationManager. idle() then delivers it to the service's listeners on the main looper.
     */
    private void fix(double lat, double lng, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /**
     * Keeps only the location uploads, in the order the server received them.
     */
    private List<String> locationsSent() {
        List<String> sent = new ArrayList<>();
        for (String r : server.requests) if (r.startsWith("SetDriverCurrentLocation?")) sent.add(r);
        return sent;
    }

    /**
     * Id 0 is the id of the booking, message and cancel notifications, apart from the foreground
     * notification's id 2.
     */
    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /**
     * True only while a player for that resource is in STARTED, so a sound that has stopped no
     * longer counts.
     */
    private boolean played(int sound) {
        for (ShadowMediaPlayer p : players)
            if (p.getSourceResId() == sound && p.getState() == ShadowMediaPlayer.State.STARTED) return true;
        return false;
    }

    /**
     * Pops from the application's queue, so successive calls return successive starts; null when
     * nothing else was started.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void runsInForegroundLoadsRealTimePageAndSendsLocationOnRequest() {
        UserDashBoardService service = start();
        assertEquals(2, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(shadowOf(service).getLastForegroundNotification().extras
                .getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(" is running in background"));
        // Domain comes from signIn(); the name and id come from the server's seeded driver, with
        // the space in the name encoded as %20.
        assertEquals("http://127.0.0.1:" + server.port()
                        + "/AppsServices/DriverAppsConnectRealTime.aspx?DriverName=Ravi%20Kumar&DriverId=101",
                shadowOf(service.webview).getLastLoadedUrl());

        // A fix on its own sends nothing here; the "Location" command from the page makes the
        // service upload the last fix.
        fix(28.6139, 77.209, 10);
        page(service, "Location");
        assertEquals(1, locationsSent().size());
        assertEquals("28.6139", server.driver.get("latitude"));
        assertEquals("77.209", server.driver.get("longitude"));
        assertEquals("11", server.driver.get("LocationStatus"));
    }

    @Test
    public void locationIsSentSouthOfTheEquatorAndWithNoTaskRunning() {
        UserDashBoardService service = start();
        // With an empty task list there is no top activity, and the location is still sent.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(new ArrayList<>());
        fix(-33.8688, 151.2093, 10);
        page(service, "Location");
        assertEquals("-33.8688", server.driver.get("latitude"));
    }

    @Test
    public void aNewStartReplacesTheRealTimePageAndStopEndsIt() {
        UserDashBoardService service = start();
        WebView first = service.webview;
        // A second start, with start id 2, destroys the previous WebView and puts a new one in its
        // place, which onDestroy then destroys.
        service.onStartCommand(new Intent(app, UserDashBoardService.class), 0, 2);
        assertTrue(shadowOf(first).wasDestroyCalled());
        assertFalse(shadowOf(service.webview).wasDestroyCalled());
        service.onDestroy();
        assertTrue(shadowOf(service.webview).wasDestroyCalled());
    }

    @Test
    public void broadcastForceBookingAndMessageOpenTheirScreens() {
        UserDashBoardService service = start();
        // The text after the slash is the comma-separated list of booking ids, stored as is and
        // passed to the broadcast screen with the driver id.
        page(service, "BroadCast/3001,3002");
        assertEquals("3001,3002", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("broadcastBookinGIdValues", null));
        Intent broadcast = nextStarted();
        assertEquals(BroadCastActivity.class.getName(), broadcast.getComponent().getClassName());
        assertEquals("3001,3002", broadcast.getStringExtra("broadcastBookinGIdValues"));
        assertEquals("101", broadcast.getStringExtra("DriverId"));
        assertTrue(played(R.raw.song_noti));

        // The two fields are the booking id and then the PNR. The notification shows the PNR,
        // while the Booking screen receives the numeric id.
        page(service, "Force Booking/1001/CT1001");
        assertEquals("BookingId : CT1001 dispatch successfully",
                notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent booking = nextStarted();
        assertEquals(Booking.class.getName(), booking.getComponent().getClassName());
        assertEquals("1001", booking.getStringExtra("broadBookingId"));

        page(service, "Message/Report to the airport desk");
        assertEquals("Report to the airport desk",
                notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent message = nextStarted();
        assertEquals(NotificationActivis.class.getName(), message.getComponent().getClassName());
        assertEquals("Report to the airport desk", message.getStringExtra("msg"));
        // The time extra uses the pattern year-month-day hour:minute:second, for example
        // 2024-01-31 18:05:09.
        assertTrue(message.getStringExtra("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void cancelNotifiesFreesDriverAndShowsCancelledBooking() throws Exception {
        UserDashBoardService service = start();
        // The service looks up the cancelled id 1001 in local storage to fill the PNR and pickup
        // extras of the dashboard intent.
        BookingDataModel booking = new BookingDataModel(); // as the bookings screen saved it
        booking.setBookingId(1001);
        booking.setPNR("CT1001");
        booking.setPickupAdd("22 MG Road");
        new BookingLocalDao(app).saveBooking(new ArrayList<>(Collections.singletonList(booking)));

        page(service, "Cancel/1001");
        assertEquals("BookingId : Current On-going Booking ID (1001) has been Cancelled",
                notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The dashboard start happens off the main looper, so the test polls until an activity is
        // queued.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent dashboard = nextStarted();
        assertEquals(UserDashboard.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("Cancel", dashboard.getStringExtra("cancelBooking"));
        assertEquals("1001", dashboard.getStringExtra("broadcastBookinGIdValues"));
        assertEquals("CT1001", dashboard.getStringExtra("brdBookingId"));
        assertEquals("22 MG Road", dashboard.getStringExtra("brdPickUpAdd"));
        // After a cancel the service sets Status to 11 in the "GlobalStatus" preferences.
        assertEquals(11, app.getSharedPreferences("GlobalStatus", 0).getInt("Status", -1));
    }

    @Test
    public void cancelDuringAJobSoundsForTenSeconds() {
        UserDashBoardService service = start();
        // With Status 3 in place, a cancel also plays the cancel sound.
        app.getSharedPreferences("GlobalStatus", 0).edit().putInt("Status", 3).commit();
        page(service, "Cancel/1001");
        assertTrue(played(R.raw.cancelbooking));
        // Advancing the paused main looper by ten seconds runs the delayed work that stops the
        // sound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(played(R.raw.cancelbooking));
    }

    @Test
    public void displacementIsStoredAndGcmRegisterSendsTheKey() throws Exception {
        UserDashBoardService service = start();
        // The first number is stored as "accuracy" and the second as "displacement", both as
        // strings.
        page(service, "Displacement/30/25");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("30", prefs.getString("accuracy", null));
        assertEquals("25", prefs.getString("displacement", null));

        page(service, "GCMRegister/839201457726");
        idle();
        // The expected key is what registering the same sender id returns in this environment.
        assertEquals(GoogleCloudMessaging.getInstance(app).register("839201457726"), server.gcmKey());
    }

    @Test
    public void logoutSendsLastPositionThenClearsTheInstall() {
        UserDashBoardService service = start();
        fix(28.6139, 77.209, 10);
        page(service, "Logout");
        // The last position is uploaded with LocationStatus -100 before the app shuts down.
        assertEquals("-100", server.driver.get("LocationStatus"));

        // Logout ends in System.exit; running it here turns the exit into a SecurityException so
        // the checks on the home screen, preferences, database and process can run.
        stoppingAtProcessExit(this::idle);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("regSuccessfully", null));
        assertFalse(app.getDatabasePath("ccrdb").exists());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void noScreenOpensWhileTripScreenIsOnTopOrTripStatusHolds() {
        UserDashBoardService service = start();
        // With the trip screen on top, none of the three commands opens an activity.
        onTop(LocationDashboard.class);
        page(service, "BroadCast/3001");
        page(service, "Force Booking/1001/CT1001");
        page(service, "Message/Hello");
        assertNull(nextStarted());

        onTop(UserDashboard.class); // trip started after the service: BookingDetailPage's Status 3
        app.getSharedPreferences("GlobalStatus", 0).edit().putInt("Status", 3).commit();
        page(service, "BroadCast/3001");
        page(service, "Force Booking/1001/CT1001");
        page(service, "Message/Hello");
        assertNull(nextStarted());
        assertNotNull(notification()); // still notified
    }

    @Test
    public void everyThirtyFirstAccurateFixSendsTheLocation() {
        start();
        // Thirty accurate fixes, at latitudes 28.600 to 28.629, do not trigger an upload, and the
        // fix with 150 m accuracy is not counted. Only the next accurate fix sends, with its own
        // coordinates.
        for (int i = 0; i < 30; i++) fix(28.6 + i / 1000.0, 77.2, 10);
        fix(28.7, 77.3, 150); // inaccurate: not counted
        assertTrue(locationsSent().isEmpty());
        fix(28.65, 77.25, 10);
        assertEquals(1, locationsSent().size());
        assertEquals("28.65", server.driver.get("latitude"));
        assertEquals("77.25", server.driver.get("longitude"));
    }
}
