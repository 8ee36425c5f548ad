/*
 * Robolectric tests of LocationDashboard, the trip meter, and of AndroidLocationServices, the
 * tracking service it starts. Each test signs in with the same night window set on every server
 * booking and stores the allocated bookings. It then starts the service for booking 1001 and feeds
 * it simulated GPS fixes and chronometer ticks. The assertions read back the booking's day and
 * night km and waiting times, the saved track points, the OldWaitAndKm preferences and the
 * recorded server requests. The service keeps state in statics, so the tests use reflection to set
 * the accuracy limit, tick the chronometer and reset the grace check after each test.
 */
package com.daltavel.citytaxisoftwareLite.Activities;

import static org.junit.Assert.assertEquals;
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
import android.preference.PreferenceManager;
import android.widget.Chronometer;
import android.widget.TextView;

import com.daltavel.citytaxisoftwareLite.AppTestCase;
import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.Utils.Utils;
import com.daltavel.citytaxisoftwareLite.dataaccess.BookingLocalDao;
import com.daltavel.citytaxisoftwareLite.dataaccess.BookingRemoteDAO;
import com.daltavel.citytaxisoftwareLite.dataaccess.DatabaseHelper;
import com.daltavel.citytaxisoftwareLite.dataaccess.LocationData;
import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The trip meter (LocationDashboard) and the trip tracking service it starts. */
@RunWith(RobolectricTestRunner.class)
public class TripTrackingTest extends AppTestCase {

    private static final String DAY = "23:59-00:00", NIGHT = "00:00-23:59"; // night windows never / always holding now
    /**
     * Kept across calls so that startService() creates the service once and later starts reuse the
     * same instance. It is destroyed after each test.
     */
    private ServiceController<AndroidLocationServices> service;
    /**
     * Latitude of the last simulated fix. fix() moves it, so distances build up from one fix to
     * the next.
     */
    private double lat = 28.6139;
    /**
     * Timestamp of the last fix in ms. Each fix adds 1000, so fixes are one second apart and
     * strictly increasing.
     */
    private long time = 1_000_000;

    @After
    public void stopService() throws Exception {
        if (service != null) service.destroy();
        setStatic("gracePeriodT", ""); // the grace check asked by an earlier start
    }

    /** Signs in and keeps the allocated bookings as the Booking screen does, with the given night window. */
    private BookingLocalDao signInWithBookings(String nightWindow) throws Exception {
        signIn();
        // Splits the "HH:mm-HH:mm" window at the hyphen into a start and an end. These are set on
        // the fake server's bookings before the download, so the stored copies carry the window.
        for (Map<String, String> b : server.bookings.values()) {
            b.put("NightStartTime", nightWindow.split("-")[0]);
            b.put("NightEndTime", nightWindow.split("-")[1]);
        }
        BookingLocalDao dao = new BookingLocalDao(app);
        dao.saveBooking(new BookingRemoteDAO().getBookingList(Utils.domainServiceName(app), "1", "1", "0", "101",
                "", "", "1", "0"));
        // Grants fine location so that the service can receive the simulated fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setStatic("accuracyReturnFromServerSide", 21);
        return dao;
    }

    /** What BookingDetailPage and LocationDashboard leave for booking 1001, then the service started. */
    private AndroidLocationServices startTracking() throws Exception {
        // Writes the running-trip state of booking 1001 before the service starts, so its first
        // start already sees the trip.
        app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putInt("bookingid", 1001).commit();
        new LocationData(app).updateStartKm("0", "1001");
        app.getSharedPreferences("GlobalStatus", Context.MODE_PRIVATE).edit().putInt("Status", 3).commit();
        return startService(new Intent(app, AndroidLocationServices.class));
    }

    /** Creates the service, unless it is running, and starts it. */
    private AndroidLocationServices startService(Intent intent) {
        // Only the first call creates the service. Later calls go straight to startCommand on the
        // same instance, as when the system restarts a running service.
        if (service == null) service = Robolectric.buildService(AndroidLocationServices.class, intent).create();
        service.startCommand(0, 1);
        idle(); // GoogleApiClient connects, the GetDriverAccuracy answer arrives
        return service.get();
    }

    /** A GPS fix northKm north of the last one. */
    private void fix(double northKm, float speed, float accuracy) {
        // One degree of latitude is taken as 111.2 km. So fix(0.111, ...) moves about 0.000998
        // degrees, or roughly 111 m north, while 0 keeps the position.
        lat += northKm / 111.2;
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(77.209);
        l.setSpeed(speed);
        l.setAccuracy(accuracy);
        // The compound assignment yields the new time, so the first fix is stamped 1_001_000.
        l.setTime(time += 1000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    private void drive(int fixes) {
        // Each fix moves 0.111 km at speed 10 with 10 m accuracy, so n fixes add about n × 0.111
        // km.
        for (int i = 0; i < fixes; i++) fix(0.111, 10, 10);
    }

    /** Seconds of the service's waiting-time Chronometer, through its tick listener. */
    private void tick(int seconds) throws Exception {
        Field f = AndroidLocationServices.class.getDeclaredField("mChronometer");
        f.setAccessible(true);
        // get(null) reads a static field. The tick listener is then called once per simulated
        // second, with no real clock running.
        Chronometer c = (Chronometer) f.get(null);
        for (int i = 0; i < seconds; i++) c.getOnChronometerTickListener().onChronometerTick(c);
    }

    /** Statics outlive a test: the accuracy limit and the grace check go back to their first values. */
    private static void setStatic(String name, Object value) throws Exception {
        Field f = AndroidLocationServices.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Stored km values are strings, so the tests compare them as floats with a tolerance.
     */
    private static float km(String stored) {
        return Float.parseFloat(stored);
    }

    private SharedPreferences meterPrefs() {
        return app.getSharedPreferences("OldWaitAndKm", Context.MODE_PRIVATE);
    }

    @Test
    public void tripMeterShowsTheServiceReadingsAndEndsIntoTotalFare() throws Exception {
        BookingLocalDao dao = signInWithBookings(DAY);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("broadcastBookinGIdValues", "1001").commit();
        BookingDataModel listed = dao.getAllBooking(1, 0).get(0);
        BookingDetailPage page = Robolectric.buildActivity(BookingDetailPage.class,
                new Intent(app, BookingDetailPage.class).putExtra("FILE", listed).putExtra("His", "book")).setup().get();

        // Opens the meter with the exact intent that the detail page started.
        LocationDashboard meter = Robolectric.buildActivity(LocationDashboard.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals(3, app.getSharedPreferences("GlobalStatus", Context.MODE_PRIVATE).getInt("Status", 0));
        Intent started = shadowOf(meter).getNextStartedService();
        assertEquals(AndroidLocationServices.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service, so the recorded intent is run by hand.
        startService(started);
        // The fixes go standing, then 0.3 km moving, then standing again. The 65 ticks make 01:05
        // of waiting, since 65 s is 1 min 5 s.
        fix(0, 0, 10);
        fix(0.3, 10, 10);
        fix(0, 0, 10);
        tick(65);
        // One second of main looper time lets the meter refresh its text from the service's
        // readings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0.3 km", ((TextView) meter.findViewById(R.id.totalkm)).getText().toString());
        assertEquals("01:05", ((TextView) meter.findViewById(R.id.tv_waitingTime)).getText().toString());

        meter.findViewById(R.id.btnstartTip).performClick();
        Intent fare = shadowOf(meter).getNextStartedActivity();
        assertEquals(TotalFare.class.getName(), fare.getComponent().getClassName());
        assertEquals("CT1001", ((BookingDataModel) fare.getSerializableExtra("FILE1")).getPNR());
        // startread is 0, and finalKM is the 0.3 km driven.
        assertEquals(0f, fare.getFloatExtra("startread", -1), 0);
        assertEquals(0.3f, fare.getFloatExtra("finalKM", -1), 0.001);
    }

    @Test
    public void endTripEndsTheTripStatusSoTheRunningServiceAddsNoMoreKm() throws Exception {
        BookingLocalDao dao = signInWithBookings(DAY);
        LocationDashboard meter = Robolectric.buildActivity(LocationDashboard.class,
                new Intent(app, LocationDashboard.class).putExtra("FILE1", dao.getBooking(1001))).setup().get();
        SharedPreferences global = app.getSharedPreferences("GlobalStatus", Context.MODE_PRIVATE);
        assertEquals("CT1001", global.getString("PNR", ""));
        startTracking();
        fix(0, 0, 10);
        drive(1);

        // End Trip sets the global status to 11 before TotalFare opens.
        meter.findViewById(R.id.btnstartTip).performClick();
        assertEquals(11, global.getInt("Status", 0));
        TotalFare fare = Robolectric.buildActivity(TotalFare.class, shadowOf(meter).getNextStartedActivity())
                .setup().get();
        fare.findViewById(R.id.btngo).performClick(); // the fare goes online and bookingid becomes 0
        idle();
        // After the trip ends, one more 0.111 km move leaves the stored day km at 0.111, so the
        // running service stopped adding distance.
        drive(1);
        assertEquals(0.111, km(dao.getBooking(1001).getEndkm()), 0.002);
    }

    @Test
    public void fixesAreSavedAndMovingOnesAddToTheBookingKmWithinTheAccuracyLimit() throws Exception {
        BookingLocalDao dao = signInWithBookings(DAY);
        startTracking();
        // The accuracy request is the service's last request after starting.
        assertEquals("GetDriverAccuracy?orgid=1&driverid=101", server.requests.get(server.requests.size() - 1));
        fix(0, 0, 10);
        fix(0.111, 10, 20);
        fix(1.1, 10, 21); // over the server's limit of 20 m
        fix(0, 0, 20);    // standing: not saved
        LocationData data = new LocationData(app);
        // Of the four fixes, two points are saved with journey status "3".
        assertEquals(2, data.getLocationCompleted("1001", "3").size());
        BookingDataModel trip = dao.getBooking(1001);
        assertEquals(0.111, km(trip.getEndkm()), 0.002);
        assertEquals(0, km(trip.getNightEndKm()), 0);
        // The 0.111 day km is kept in the preferences as 0.1.
        assertEquals(0.1f, meterPrefs().getFloat("OldStartKmBg", 0), 0);

        tick(1);
        int waited = Integer.parseInt(dao.getBooking(1001).getWaitingTime());
        // Each tick adds one second to the stored waiting time. OldWatinTimeBg counts all three
        // ticks.
        tick(2);
        assertEquals(waited + 2, Integer.parseInt(dao.getBooking(1001).getWaitingTime()));
        assertEquals(3, meterPrefs().getInt("OldWatinTimeBg", 0));

        // midnight passes: the booking's night window now holds the time; the running service is started again
        DatabaseHelper.getInstance(app, "ccrdb").getDatabase()
                .execSQL("update booking set nightStartTime='00:00', nightEndTime='23:59'");
        // A new start id on the same instance, which is expected to pick up the changed night
        // window.
        service.startCommand(0, 2);
        fix(-1.1, 0, 10); // back beside the last saved point, standing
        // Two moves of 0.111 km now go to night km (0.222) while day km stays the same. 0.111 +
        // 0.222 = 0.333 shows as 0.3 in the preferences, and the two ticks become night waiting.
        drive(2);
        tick(2);
        trip = dao.getBooking(1001);
        assertEquals(0.111, km(trip.getEndkm()), 0.002);
        assertEquals(0.222, km(trip.getNightEndKm()), 0.004);
        assertEquals("2", trip.getNghtWaitngTime());
        assertEquals(0.3f, meterPrefs().getFloat("OldStartKmBg", 0), 0);
    }

    @Test
    public void withoutNightTariffOrNightTimesKmAndWaitingCountAsDay() throws Exception {
        // With the night tariff turned off, even the NIGHT window, which always holds, must not
        // move km to the night column.
        server.bookings.get("1001").put("IsNightTariffAvailable", "0");
        BookingLocalDao dao = signInWithBookings(NIGHT);
        startTracking();
        fix(0, 0, 10);
        drive(1);
        assertEquals(0.111, km(dao.getBooking(1001).getEndkm()), 0.002);
        assertEquals(0, km(dao.getBooking(1001).getNightEndKm()), 0);

        // a booking without night times, the service started again
        DatabaseHelper.getInstance(app, "ccrdb").getDatabase()
                .execSQL("update booking set nightStartTime='', nightEndTime=''");
        // A restart with blank night times sends another 0.111 km to day km, giving 0.222.
        service.startCommand(0, 2);
        drive(1);
        tick(2);
        assertEquals(0.222, km(dao.getBooking(1001).getEndkm()), 0.004);
        assertEquals("1", dao.getBooking(1001).getWaitingTime());
    }

    @Test
    public void aRestartWithoutIntentOrWithAnEmptyGraceKeepsCountingTheWaitingTime() throws Exception {
        signInWithBookings(DAY);
        startTracking();
        Intent[] restarts = {null, new Intent(app, AndroidLocationServices.class).putExtra("gracePeriodT", "checkGraceTime")};
        for (int i = 0; i < restarts.length; i++) {
            // Each loop destroys the service and builds a fresh one. It is started first with a
            // null intent, then with an intent carrying "checkGraceTime".
            service.destroy(); // the system ends the service and creates it again
            service = Robolectric.buildService(AndroidLocationServices.class).create();
            service.get().onStartCommand(restarts[i], 0, i + 2);
            tick(1);
            // The count reads 1 and then 2, so the background waiting count survives each
            // re-creation.
            assertEquals(i + 1, meterPrefs().getInt("OldWatinTimeBg", 0));
        }
    }

    @Test
    public void justAfterMidnightADriverOnTimeIsNotReportedLate() throws Exception {
        signInWithBookings(DAY);
        TimeZone host = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // The offset is 30 minutes minus the current UTC time of day in ms, so local time becomes
        // 00:30. At 10:00 UTC, for example, that is 1_800_000 − 36_000_000 ms, or −9.5 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (1_800_000 - now % 86_400_000), "now 00:30"));
        try {
            app.getSharedPreferences("GlobalStatus", Context.MODE_PRIVATE).edit().putString("grace", "15")
                    .putString("pickupDateTime", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(now + 600_000)).commit();
            startService(new Intent(app, AndroidLocationServices.class).putExtra("gracePeriodT", "checkGraceTime"));
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            TimeZone.setDefault(host);
        }
    }

    @Test
    public void everyThirtySavedPointsTheTrackIsPostedAndTheSyncedRowsDeleted() throws Exception {
        signInWithBookings(DAY);
        startTracking();
        fix(0, 0, 10);
        // The standing fix plus 29 moves save 30 rows without any post. The next move makes 31
        // points, which are posted together.
        drive(29);
        LocationData data = new LocationData(app);
        assertEquals(30, data.getRowCount());
        assertTrue(server.requests.stream().noneMatch(r -> r.startsWith("SetOnlineBookingTracking")));
        drive(1);
        String posted = server.requests.get(server.requests.size() - 1);
        assertTrue(posted, posted.startsWith("SetOnlineBookingTracking?"));
        JSONObject body = new JSONObject(posted.substring(posted.indexOf('?') + 1));
        assertEquals("3", body.getString("journeyStatus"));
        assertEquals("1001", body.getString("BookingId"));
        assertEquals(31, body.getJSONArray("Track").length());
        assertEquals(app.getString(R.string.app_name) + " is running in background", ShadowToast.getTextOfLatestToast());
        // The posted rows are deleted, and the next move saves one fresh point.
        assertEquals(0, data.getRowCount());
        drive(1);
        assertEquals(1, data.getLocationCompleted("1001", "").size());
    }

    /** The service's web page bridge, with the trip meter on top and the cancel sound playable. */
    private AndroidLocationServices.WebAppInterface page(AndroidLocationServices tracking) {
        // Reports LocationDashboard as the top activity when the service asks the activity manager
        // for its running tasks.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, LocationDashboard.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
        // Registers a 1000 ms duration for the cancel sound so that the shadow media player can
        // prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.cancelbooking), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Returns the bridge registered on the service's webview under the name "Android".
        return (AndroidLocationServices.WebAppInterface) shadowOf(tracking.webview).getJavascriptInterface("Android");
    }

    @Test
    public void webPageCommandsNotifyAndCancelTheOngoingBooking() throws Exception {
        signInWithBookings(DAY);
        AndroidLocationServices.WebAppInterface page = page(startTracking());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Commands are split at "/". "Message/text" shows a notification with that title and text.
        page.showRealTime("Message/Come to the office at 6");
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Message", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come to the office at 6", shown.extras.getString(Notification.EXTRA_TEXT));

        // "Force Booking/driver/booking" reports the dispatched booking id.
        page.showRealTime("Force Booking/101/2001");
        shown = shadowOf(notifications).getNotification(0);
        assertEquals("New booking dispatch successfully", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("BookingId : 2001 dispatch successfully", shown.extras.getString(Notification.EXTRA_TEXT));

        // Cancelling the ongoing 1001 notifies, sets the status to 11 and later opens the
        // dashboard with the booking's PNR, pickup and a "Cancel" flag.
        page.showRealTime("Cancel/1001");
        assertEquals("BookingId : Current On-going Booking ID (1001) has been Cancelled",
                shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(11, app.getSharedPreferences("GlobalStatus", Context.MODE_PRIVATE).getInt("Status", 0));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(UserDashboard.class.getName(), home.getComponent().getClassName());
        assertEquals("CT1001", home.getStringExtra("brdBookingId"));
        assertEquals("22 MG Road", home.getStringExtra("brdPickUpAdd"));
        assertEquals("Cancel", home.getStringExtra("cancelBooking"));
    }

    @Test
    public void aCancelOfAnotherBookingLeavesTheTripOfAServiceCreatedWhileIdle() throws Exception {
        BookingLocalDao dao = signInWithBookings(DAY);
        // Created without being started, so the service has no trip when the bridge is fetched.
        service = Robolectric.buildService(AndroidLocationServices.class).create(); // idle: no trip, no booking
        AndroidLocationServices.WebAppInterface page = page(service.get());
        // startTracking() reuses this controller, so the running service takes on the trip of
        // 1001.
        startTracking(); // the trip of 1001 starts the running service
        page.showRealTime("Cancel/1002");
        // A real sleep and then idle() give any delayed reaction to the cancel time to happen
        // before the test checks that none did.
        Thread.sleep(2500);
        idle();
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals(3, app.getSharedPreferences("GlobalStatus", Context.MODE_PRIVATE).getInt("Status", 0));
        tick(2);
        // The status stays 3 and waiting keeps counting, so the trip of 1001 is untouched.
        assertEquals("1", dao.getBooking(1001).getWaitingTime());
    }
}
