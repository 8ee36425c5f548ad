/*
 * Tests the open-bookings screens against the fake server. ExpectedBook and ExpectedBooking list
 * the locations that have open bookings, and ExpendedNumberOfBooking lists the bookings at the
 * location stored as "LocId" in the "LocationId" preferences. ShowExpectedBookingDetails shows one
 * booking, named by the "BookingId" extra, and accepts it. Tests edit server.bookings in place to
 * have another driver take bookings, which empties the lists or makes acceptance fail. Every test
 * signs in first and calls idle() after creating a screen, so the list requests are answered
 * before the checks.
 */
package com.daltavel.citytaxisoftwareLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltavel.citytaxisoftwareLite.Activities.Booking;
import com.daltavel.citytaxisoftwareLite.Activities.ExpectedBook;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Open bookings: by location (ExpectedBook), at a location, and one booking's details. */
@RunWith(RobolectricTestRunner.class)
public class OpenBookingsTest extends AppTestCase {

    /**
     * Finds a TextView by id under the given view and returns its text.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Builds a row view straight from the adapter, with no view to recycle, so rows can be checked
     * without a layout pass over the ListView.
     */
    private static View row(ListView rows, int position) {
        return rows.getAdapter().getView(position, null, rows);
    }

    /**
     * Sets the booking's Status to "1" and DriverId to "202" in the fake server's data. An id
     * missing from server.bookings gives a NullPointerException.
     */
    private void takenByAnotherDriver(String bookingId) {
        Map<String, String> b = server.bookings.get(bookingId);
        b.put("Status", "1");
        b.put("DriverId", "202");
    }

    @Test
    public void locationsWithOpenBookingsAreListedAndTapOpensOne() {
        signIn();
        ExpectedBook screen = Robolectric.setupActivity(ExpectedBook.class);
        idle();

        // The message argument prints every recorded request if the expected one is missing.
        assertTrue(server.requests.toString(),
                server.requests.contains("GetDriverLocationListDispatch?flag=1&orgid=1&driverid=101"));
        ListView rows = (ListView) screen.findViewById(R.id.list_booking);
        // Two locations have open bookings. Row 1 is the second one, with its address and "1" in
        // txtDate.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("City Airport Terminal 1", text(row(rows, 1), R.id.txtAddress));
        assertEquals("1", text(row(rows, 1), R.id.txtDate));
        // l1 stays hidden while the list has entries;
        // noOpenBookingShowsTheServersMessageInPlaceOfTheList checks the opposite.
        assertEquals(View.GONE, screen.findViewById(R.id.l1).getVisibility());

        // Tapping position 1 stores "2" as LocId, the value ExpendedNumberOfBooking reads, and
        // opens that screen.
        rows.performItemClick(null, 1, 1);
        assertEquals(ExpendedNumberOfBooking.class.getName(), nextActivity(screen));
        assertEquals("2", app.getSharedPreferences("LocationId", Context.MODE_PRIVATE).getString("LocId", null));
    }

    @Test
    public void noOpenBookingShowsTheServersMessageInPlaceOfTheList() {
        signIn();
        // Once all three seeded bookings are taken, no location has an open booking.
        for (String id : new String[] {"2001", "2002", "2003"}) takenByAnotherDriver(id);
        ExpectedBook screen = Robolectric.setupActivity(ExpectedBook.class);
        idle();

        // With nothing to list, l1 is shown and l2 becomes INVISIBLE, not GONE. The server's
        // message appears in tecterror, found through the decor view.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.l1).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.l2).getVisibility());
        assertEquals("No open bookings at any location", text(screen.getWindow().getDecorView(), R.id.tecterror));
        // ExpectedBooking, for the same server state, shows an empty list rather than a message.
        ExpectedBooking expected = Robolectric.setupActivity(ExpectedBooking.class);
        idle();
        assertEquals(0, ((ListView) expected.findViewById(R.id.list_booking)).getAdapter().getCount());

        // LocId is written directly, as a tap on ExpectedBook would, and the server's message
        // names that location.
        app.getSharedPreferences("LocationId", Context.MODE_PRIVATE).edit().putString("LocId", "3").commit();
        ExpendedNumberOfBooking atBusStand = Robolectric.setupActivity(ExpendedNumberOfBooking.class);
        idle();
        assertEquals(View.INVISIBLE, atBusStand.findViewById(R.id.l2).getVisibility());
        assertEquals("No open bookings at Bus Stand", text(atBusStand.getWindow().getDecorView(), R.id.tecterror));
    }

    @Test
    public void expectedBookingListsTheLocations() {
        signIn();
        ExpectedBooking screen = Robolectric.setupActivity(ExpectedBooking.class);
        idle();
        assertEquals(2, ((ListView) screen.findViewById(R.id.list_booking)).getAdapter().getCount());
    }

    @Test
    public void aLocationsOpenBookingsAreListedAndTapOpensDetails() {
        signIn();
        // LocId has to be stored before the screen is built, since its request carries the
        // location id.
        app.getSharedPreferences("LocationId", Context.MODE_PRIVATE).edit().putString("LocId", "1").commit();
        ExpendedNumberOfBooking screen = Robolectric.setupActivity(ExpendedNumberOfBooking.class);
        idle();

        // This request uses flag=2 and the location id from the preferences, unlike the flag=1
        // location-list request.
        assertTrue(server.requests.toString(), server.requests.contains(
                "GetDriverBookingListByLocationDispatch?flag=2&orgid=1&locationid=1&driverid=101"));
        ListView rows = (ListView) screen.findViewById(R.id.list_booking);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("12:30", text(row(rows, 1), R.id.txt));
        assertEquals("Central Railway Station", text(row(rows, 1), R.id.txtAddress));

        // The tap passes the row's booking id, "2002", as the BookingId extra to the details
        // screen.
        rows.performItemClick(null, 1, 1);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowExpectedBookingDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("2002", details.getStringExtra("BookingId"));
    }

    /**
     * Starts the details screen with the extras a list tap provides, plus Pos and DriverId. It
     * signs in first and runs idle() so the booking's details are loaded before the checks.
     */
    private ShowExpectedBookingDetails openDetails(String bookingId) {
        signIn();
        Intent in = new Intent(app, ShowExpectedBookingDetails.class)
                .putExtra("Pos", 0).putExtra("BookingId", bookingId).putExtra("DriverId", "101");
        ShowExpectedBookingDetails screen = Robolectric.buildActivity(ShowExpectedBookingDetails.class, in).setup().get();
        idle();
        return screen;
    }

    @Test
    public void detailsShownAndAcceptAssignsTheBookingAndOpensIt() {
        ShowExpectedBookingDetails screen = openDetails("2003");
        assertEquals("Karan Malhotra", text(screen.getWindow().getDecorView(), R.id.name));
        // The pickup text is two server fields joined by a newline.
        assertEquals("City Airport Terminal 1\nCity Airport Terminal 1, Arrivals", text(screen.getWindow().getDecorView(), R.id.pickupLocationText));
        assertEquals("Flight AI 204", text(screen.getWindow().getDecorView(), R.id.instruction_text));

        screen.findViewById(R.id.accept).performClick();
        idle();
        // Accepting assigns the booking to driver 101 on the server, then opens Booking with the
        // id as SingleBookingId.
        assertEquals("101", server.bookingDriver("2003"));
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(Booking.class.getName(), list.getComponent().getClassName());
        assertEquals("2003", list.getStringExtra("SingleBookingId"));
    }

    @Test
    public void bookingTakenMeanwhileShowsTheServersMessage() {
        ShowExpectedBookingDetails screen = openDetails("2001");
        // The booking is taken after the details have loaded, so the screen still offers accept.
        // The server then refuses it: the driver stays "202", a toast shows the server's message
        // and nothing opens.
        takenByAnotherDriver("2001");
        screen.findViewById(R.id.accept).performClick();
        idle();

        assertEquals("Booking CT2001 has already been taken", ShadowToast.getTextOfLatestToast());
        assertEquals("202", server.bookingDriver("2001"));
        assertNull(nextActivity(screen));
    }
}
