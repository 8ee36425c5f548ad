/*
 * Robolectric tests of the BokingHistory screen, which the tests call the hanger. Each test signs
 * in, may leave bookings in the local database that are marked pending and have tracked points,
 * and then opens the screen. The tests then check the requests the fake server recorded, the local
 * tables and the list view. The helpers build that state through the same data access classes the
 * app uses, so the tests depend on the app's table layout. They also depend on the order in which
 * the screen sends its requests.
 */
package com.daltavel.citytaxisoftwareLite.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltavel.citytaxisoftwareLite.AppTestCase;
import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.dataaccess.BookingLocalDao;
import com.daltavel.citytaxisoftwareLite.dataaccess.DatabaseHelper;
import com.daltavel.citytaxisoftwareLite.dataaccess.LocationData;
import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;
import com.daltavel.citytaxisoftwareLite.models.LocationModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookingHangerTest extends AppTestCase {

    /**
     * Runs the activity through its full setup lifecycle, then calls idle() so the work queued at
     * startup has run before any assertion reads the server log or the views.
     */
    private BokingHistory openHanger() {
        BokingHistory hanger = Robolectric.setupActivity(BokingHistory.class);
        idle();
        return hanger;
    }

    /** What a trip finished offline leaves: the booking in the hanger and its tracked points. */
    private void leaveInHanger(int id) {
        BookingDataModel b = new BookingDataModel();
        b.setBookingId(id);
        b.setPNR("CT" + id);
        b.setStatus(1);
        BookingLocalDao dao = new BookingLocalDao(app);
        dao.saveBooking(new ArrayList<>(List.of(b)));
        // Passing "0" for every status leaves the booking unsubmitted, and that is what puts it
        // into the getPendingSyncBooking result checked by the first test.
        dao.updateSatusandSubmitStatus(id, "0", "0", "0", "0");
        // Each booking gets two points with journey status "3". The first test expects all of them
        // to be gone once the booking has been resent.
        for (int i = 0; i < 2; i++) {
            LocationModel point = new LocationModel();
            point.setLat("28.61");
            point.setLng("77.2" + i);
            point.setBookingID(String.valueOf(id));
            point.setJourneyStatus("3");
            new LocationData(app).addLocation(point);
        }
    }

    /**
     * Counts the periodicLocation rows of one booking straight from the "ccrdb" database. The
     * try-with-resources block closes the cursor even if the count throws.
     */
    private int storedPoints(int bookingId) {
        try (Cursor c = DatabaseHelper.getInstance(app, "ccrdb").getDatabase()
                .rawQuery("select id from periodicLocation where bookingid=" + bookingId, null)) {
            return c.getCount();
        }
    }

    @Test
    public void pendingBookingsAreResentOneByOneThenTheHistoryIsListed() {
        signIn();
        leaveInHanger(1001);
        leaveInHanger(1002);
        BokingHistory hanger = openHanger();

        // Three requests are expected, in this order: the resend of 1001, the resend of 1002, then
        // the history fetch. So each booking goes out one at a time, and both go before any
        // listing.
        assertEquals(3, server.requests.size());
        assertTrue(server.requests.get(0), server.requests.get(0).contains("\"BookingId\":\"1001\""));
        assertTrue(server.requests.get(1), server.requests.get(1).contains("\"BookingId\":\"1002\""));
        assertEquals("8", server.bookingStatus("1001"));
        assertEquals("8", server.bookingStatus("1002"));
        assertTrue(new BookingLocalDao(app).getPendingSyncBooking().isEmpty());
        // Sums the points of both bookings, so a single leftover row in either one fails the test.
        assertEquals(0, storedPoints(1001) + storedPoints(1002));
        assertTrue(server.requests.get(2), server.requests.get(2).contains("&idone=8&"));
        // The list ends with three rows: the two resent bookings, now closed with status 8, plus
        // the history booking the fake server already had.
        assertEquals(3, ((ListView) hanger.findViewById(R.id.list_booking_history)).getAdapter().getCount());
        assertNull(nextActivity(hanger));
    }

    @Test
    public void withNothingPendingTheHistoryIsFetchedStoredAndListed() {
        signIn();
        BokingHistory hanger = openHanger();

        assertTrue(server.requests.toString(), server.requests.get(0).startsWith("GetDriverBookingList?")
                && server.requests.get(0).contains("&idone=8&"));
        // The fetched history is written to the local table, where it is looked up here by its
        // PNR.
        assertEquals(1, new BookingLocalDao(app).getHistoryBooking("CT1003").size());
        ListView rows = (ListView) hanger.findViewById(R.id.list_booking_history);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(View.GONE, hanger.findViewById(R.id.txtemptybookinghistory).getVisibility());
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("3 Temple Street", ((TextView) row.findViewById(R.id.txtAddress)).getText().toString());
    }

    @Test
    public void withNoHistoryTheEmptyTextShows() {
        signIn();
        // Giving booking 1003 to another driver leaves driver 101 with no history, so the empty
        // text must replace the list.
        server.bookings.get("1003").put("DriverId", "202");
        BokingHistory hanger = openHanger();

        assertEquals(View.VISIBLE, hanger.findViewById(R.id.txtemptybookinghistory).getVisibility());
        assertEquals(View.GONE, hanger.findViewById(R.id.list_booking_history).getVisibility());
    }
}
