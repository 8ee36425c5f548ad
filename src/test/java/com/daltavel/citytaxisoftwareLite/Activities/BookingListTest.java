/*
 * Robolectric tests of the Booking screen, which downloads the signed-in driver's allocated
 * bookings, replaces the locally cached list with them and shows them. The tests cover the exact
 * download request, the cache contents, a row's text and the detail screen that a tap opens. They
 * also cover the empty state and the extras that jump straight to one booking's detail. The last
 * test checks the redirect to BokingHistory when a booking is still waiting to be resent. Every
 * test starts from signIn() and the fake server's fixed bookings, which a test changes where its
 * case needs it.
 */
package com.daltavel.citytaxisoftwareLite.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltavel.citytaxisoftwareLite.AppTestCase;
import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.dataaccess.BookingLocalDao;
import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookingListTest extends AppTestCase {

    /**
     * Builds the activity with the given intent through setup(), then idles so that the download
     * and the filling of the list have finished.
     */
    private Booking open(Intent intent) {
        Booking list = Robolectric.buildActivity(Booking.class, intent).setup().get();
        idle();
        return list;
    }

    /**
     * Builds a minimal cached booking: its id, a PNR of "CT" followed by the id, and its status.
     */
    private static BookingDataModel booking(int id, int status) {
        BookingDataModel b = new BookingDataModel();
        b.setBookingId(id);
        b.setPNR("CT" + id);
        b.setStatus(status);
        return b;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void allocatedBookingsReplaceTheCacheAndTapOpensDetail() {
        signIn();
        // Booking 999 is cached before the screen opens. The test expects it to be dropped, not
        // merged with the downloaded list.
        new BookingLocalDao(app).saveBooking(new ArrayList<>(List.of(booking(999, 1)))); // yesterday's list
        Booking list = open(new Intent(app, Booking.class));

        assertTrue(server.requests.toString(), server.requests.contains(
                "GetDriverBookingList?flag=1&orgid=1&bookingid=0&drivercode=101&strone=&strtwo=&idone=1&idtwo=0"));
        List<Integer> cached = new ArrayList<>();
        // Reads the cache back with the same arguments used for allocated bookings and keeps only
        // the ids, in their stored order.
        for (BookingDataModel b : new BookingLocalDao(app).getAllBooking(1, 0)) cached.add(b.getBookingId());
        assertEquals(List.of(1001, 1002), cached);
        ListView rows = (ListView) list.findViewById(R.id.list_booking);
        assertEquals(2, rows.getAdapter().getCount());
        // Position 1 is booking 1002, whose pickup time and address are read from the view the
        // adapter builds.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("14:15", text(row, R.id.txt));
        assertEquals("7 Civil Lines", text(row, R.id.txtAddress));

        // The click passes the booking object as the "FILE" extra and "His" as "book". The stored
        // bookingid preference is expected to be 0 afterwards.
        rows.performItemClick(row, 1, 1);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(BookingDetailPage.class.getName(), detail.getComponent().getClassName());
        assertEquals(1002, ((BookingDataModel) detail.getSerializableExtra("FILE")).getBookingId());
        assertEquals("book", detail.getStringExtra("His"));
        assertEquals(0, app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getInt("bookingid", -1));
    }

    @Test
    public void noAllocatedBookingShowsTheEmptyText() {
        signIn();
        // Closing both allocated bookings with status 8 makes the download return none.
        server.bookings.get("1001").put("Status", "8");
        server.bookings.get("1002").put("Status", "8");
        Booking list = open(new Intent(app, Booking.class));

        assertEquals(View.VISIBLE, list.findViewById(R.id.txtemptybooking).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.list_booking).getVisibility());
    }

    @Test
    public void bookingIdExtrasOpenThatBookingsDetail() {
        signIn();
        // The started detail intent is read from the application's shadow rather than the
        // activity's.
        open(new Intent(app, Booking.class).putExtra("SingleBookingId", "1002"));
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(BookingDetailPage.class.getName(), detail.getComponent().getClassName());
        assertEquals(1002, ((BookingDataModel) detail.getSerializableExtra("FILE")).getBookingId());

        // A broadcast id opens the same detail and also forwards the id as the "broadBookingId"
        // extra.
        open(new Intent(app, Booking.class).putExtra("broadBookingId", "1001"));
        detail = shadowOf(app).getNextStartedActivity();
        assertEquals(BookingDetailPage.class.getName(), detail.getComponent().getClassName());
        assertEquals(1001, ((BookingDataModel) detail.getSerializableExtra("FILE")).getBookingId());
        assertEquals("1001", detail.getStringExtra("broadBookingId"));

        open(new Intent(app, Booking.class).putExtra("SingleBookingId", "1003")); // not in the list
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bookingWaitingInTheHangerOpensTheHanger() {
        signIn();
        BookingLocalDao dao = new BookingLocalDao(app);
        dao.saveBooking(new ArrayList<>(List.of(booking(1001, 1))));
        dao.updateSatusandSubmitStatus(1001, "0", "0", "0", "0"); // what an offline Finish Trip leaves
        // The pending booking takes precedence over the list: the screen sends the driver to
        // BokingHistory instead.
        Booking list = open(new Intent(app, Booking.class));

        assertEquals(BokingHistory.class.getName(), nextActivity(list));
    }
}
