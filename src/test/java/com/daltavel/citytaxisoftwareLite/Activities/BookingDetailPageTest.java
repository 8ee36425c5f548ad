/*
 * Robolectric tests of BookingDetailPage, reached through the booking list as a driver reaches it,
 * using server, app, signIn, idle and nextActivity from AppTestCase. They check the details shown
 * and, on Start Trip, the stored status and position. For Finish Trip they check the server call
 * and local cleanup, and the offline retries that end in the booking hanger. The last test checks
 * that an identified broadcast booking goes straight to LocationDashboard.
 */
package com.daltavel.citytaxisoftwareLite.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltavel.citytaxisoftwareLite.AppTestCase;
import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.dataaccess.BookingLocalDao;
import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingDetailPageTest extends AppTestCase {

    /** Signs in, opens the booking list and taps the first booking (1001), as the driver does. */
    private BookingDetailPage openFirstBooking() {
        signIn();
        Booking list = Robolectric.setupActivity(Booking.class);
        idle();
        ListView rows = (ListView) list.findViewById(R.id.list_booking);
        // Position 0 picks the first row; the intent this starts is then used to build the detail
        // page, so the page gets the list's own extras.
        rows.performItemClick(null, 0, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        BookingDetailPage page = Robolectric.buildActivity(BookingDetailPage.class, detail).setup().get();
        idle();
        // Cleared after setup so later assertions count only the calls made by the step under
        // test; the finish test expects exactly one.
        server.requests.clear();
        return page;
    }

    private static String text(BookingDetailPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Taps Yes in the confirmation dialog on screen. */
    private void confirm() {
        // Taps the most recently shown dialog, which must have an accept view.
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        idle();
    }

    private int globalStatus() {
        // Default -1 tells "never written" apart from any stored status, which the offline test
        // relies on.
        return app.getSharedPreferences("GlobalStatus", Context.MODE_PRIVATE).getInt("Status", -1);
    }

    @Test
    public void showsTheBookingAndStartTripRecordsStatus3AndPosition() {
        BookingDetailPage page = openFirstBooking();
        assertEquals("CT1001", text(page, R.id.txtpnr));
        assertEquals("Anita Sharma", text(page, R.id.txtCostumer));
        assertEquals("22 MG Road", text(page, R.id.txtpickaddr));
        assertEquals("5 Park Street", text(page, R.id.txtdropaddr));
        assertEquals("Meena Rao", text(page, R.id.txtbookname));
        assertEquals("Sedan", text(page, R.id.vehcle_name));

        // A network fix at 28.5 and then a GPS fix at 28.61; the later assertion on 28.61 shows
        // the GPS fix is the one sent.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(28.5); // with GPS on, the GPS fix is the one sent
        fix.setLongitude(77.2);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        // The copy keeps time and longitude; only provider and latitude change.
        Location gps = new Location(fix);
        gps.setProvider(LocationManager.GPS_PROVIDER);
        gps.setLatitude(28.61);
        shadowOf(lm).simulateLocation(gps);

        page.findViewById(R.id.lytHeaderStartTrip).performClick();
        confirm();

        // Start Trip stores 3 in GlobalStatus and StatusLite, records booking 1001 and reveals the
        // End Trip header.
        assertEquals(3, globalStatus());
        assertEquals(1001, app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getInt("bookingid", 0));
        assertEquals(3, app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getInt("StatusLite", 0));
        assertEquals(View.VISIBLE, page.findViewById(R.id.lytHeaderEndTrip).getVisibility());
        assertEquals("3", server.driver.get("LocationStatus"));
        assertEquals("28.61", server.driver.get("latitude"));
    }

    @Test
    public void finishTripClosesTheBookingAndOpensTheDashboard() {
        BookingDetailPage page = openFirstBooking();
        page.findViewById(R.id.lytHeaderEndTrip).performClick();
        confirm();

        // Exactly one request, SetOnlineBookingTracking with journeyStatus 4 for booking 1001,
        // after which the server holds status 8 for it.
        assertEquals(1, server.requests.size());
        String sent = server.requests.get(0);
        assertTrue(sent, sent.startsWith("SetOnlineBookingTracking?")
                && sent.contains("\"journeyStatus\":\"4\"") && sent.contains("\"BookingId\":\"1001\""));
        assertEquals("8", server.bookingStatus("1001"));
        // Booking id 0 from the lookup means the booking was removed from the local store.
        assertEquals(0, new BookingLocalDao(app).getBooking(1001).getBookingId());
        assertEquals(11, globalStatus());
        assertEquals(UserDashboard.class.getName(), nextActivity(page));
    }

    @Test
    public void offlineFinishTripGoesToTheHangerOnTheThirdTry() {
        BookingDetailPage page = openFirstBooking();
        // No active network, so the page's connectivity check fails.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page.findViewById(R.id.lytHeaderEndTrip).performClick();
        // Kept because later dialogs replace the latest one, and the third tap must go to this
        // same confirmation.
        Dialog confirmation = ShadowDialog.getLatestDialog();
        for (int tries = 1; tries <= 2; tries++) {
            confirm();
            assertEquals("NetWork Not Available Please Check Internet Connection & Try Again!",
                    ShadowToast.getTextOfLatestToast());
            // The first two offline tries only toast and store no status.
            assertEquals(-1, globalStatus());
        }
        // The third try stores 11 and queues booking 1001 for a later sync instead of sending it.
        confirmation.findViewById(R.id.accept).performClick();

        assertEquals(11, globalStatus());
        assertEquals(List.of(1001), new BookingLocalDao(app).getPendingSyncBooking());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("NetWork Not Available!", ((TextView) offer.findViewById(R.id.text_msg)).getText().toString());
        assertEquals("Resend", ((TextView) offer.findViewById(R.id.no)).getText().toString());
        // Hanger, then the alert's positive button, opens BokingHistory without any request to the
        // server.
        offer.findViewById(R.id.accept).performClick(); // Hanger
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(BokingHistory.class.getName(), nextActivity(page));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void identifiedBroadcastBookingHandsOverToTheTripMeter() {
        signIn();
        // Marks booking 1001 in the broadcastBookinGIdValues preference before the list opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("broadcastBookinGIdValues", "1001").commit();
        // the real-time service's forced dispatch opens the booking list with broadBookingId
        Robolectric.buildActivity(Booking.class, new Intent(app, Booking.class).putExtra("broadBookingId", "1001")).setup();
        idle();
        Intent detail = shadowOf(app).getNextStartedActivity();
        BookingDetailPage page = Robolectric.buildActivity(BookingDetailPage.class, detail).setup().get();

        // The detail page starts the trip meter at once, passing booking 1001 as FILE1 and storing
        // its id in myPrefs.
        Intent meter = shadowOf(page).getNextStartedActivity();
        assertEquals(LocationDashboard.class.getName(), meter.getComponent().getClassName());
        assertEquals(1001, ((BookingDataModel) meter.getSerializableExtra("FILE1")).getBookingId());
        assertEquals(1001, app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getInt("bookingid", 0));
    }
}
