/*
 * Robolectric tests of trip billing. TotalFare takes the toll, parking, state tax and refreshment,
 * and FinalResultActivity is the bill it opens. endTrip() rebuilds the stored state that a
 * finished trip of booking 1001 leaves and opens TotalFare; each test then presses Go online,
 * offline or against a server that refuses the post. Online, the stored day km, night km and
 * waiting time are posted with journey status 4, the tracked points follow with status 3, and the
 * bill opens with the server's amounts. When the post fails, the amounts stay in the local booking
 * and Resend and Hanger dialogs lead to BokingHistory with the booking pending. The bill tests
 * check which rows show and that only a confirmed Book returns to the dashboard.
 */
package com.daltavel.citytaxisoftwareLite.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltavel.citytaxisoftwareLite.AppTestCase;
import com.daltavel.citytaxisoftwareLite.R;
import com.daltavel.citytaxisoftwareLite.Utils.Utils;
import com.daltavel.citytaxisoftwareLite.dataaccess.BookingLocalDao;
import com.daltavel.citytaxisoftwareLite.dataaccess.BookingRemoteDAO;
import com.daltavel.citytaxisoftwareLite.dataaccess.LocationData;
import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;
import com.daltavel.citytaxisoftwareLite.models.LocationModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Expenses and fare (TotalFare) and the bill (FinalResultActivity). */
@RunWith(RobolectricTestRunner.class)
public class FareAndBillTest extends AppTestCase {

    /**
     * Booking 1001 after a trip, as BookingDetailPage, LocationDashboard and the tracking service leave it
     * (5.5 day km, 1.5 night km, 90 s waiting, two track points), and TotalFare opened by End Trip.
     */
    private TotalFare endTrip() throws Exception {
        signIn();
        BookingLocalDao dao = new BookingLocalDao(app);
        // Downloads the allocated bookings from the fake server the way the Booking screen does
        // and stores them, so the local copy of 1001 matches what the server holds.
        dao.saveBooking(new BookingRemoteDAO().getBookingList(Utils.domainServiceName(app), "1", "1", "0", "101",
                "", "", "1", "0"));
        // The first listed booking is 1001, which is passed to TotalFare as the "FILE1" extra.
        BookingDataModel listed = dao.getAllBooking(1, 0).get(0);
        // A bookingid of 1001 and a global status of 3 mark the trip as running. The tests expect
        // bookingid to be back at 0 once the trip leaves TotalFare.
        app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putInt("bookingid", 1001).commit();
        app.getSharedPreferences("GlobalStatus", Context.MODE_PRIVATE).edit().putInt("Status", 3).commit();
        LocationData data = new LocationData(app);
        data.updateStartKm("0", "1001");
        for (int i = 0; i < 2; i++) {
            LocationModel point = new LocationModel();
            point.setLat("28.61" + i);
            point.setLng("77.2");
            point.setJourneyStatus("3");
            point.setBookingID("1001");
            data.addLocation(point);
        }
        // 5.5 day km plus 1.5 night km make the 7 km total, which the "finalKM" extra and
        // OldStartKmBg also carry.
        data.updatDayNghtKM("1001", "5.5", "1.5");
        data.updateWaitingTime("1001", "90");
        // These background meter values match the stored readings. The offline test expects
        // OldWatinTimeBg to be cleared to 0 on the way to the hanger.
        app.getSharedPreferences("OldWaitAndKm", Context.MODE_PRIVATE).edit().putFloat("OldStartKmBg", 7f)
                .putInt("OldWatinTimeBg", 90).commit();
        // The posted km are the stored 5.5 and 1.5 rather than these extras, while "startread"
        // reaches the bill unchanged as "1.5".
        Intent in = new Intent(app, TotalFare.class).putExtra("FILE1", listed).putExtra("startread", 1.5f)
                .putExtra("finalKM", 7f);
        return Robolectric.buildActivity(TotalFare.class, in).setup().get();
    }

    /**
     * Fills the four expense fields in the order toll, parking, state, refreshment. An empty
     * string leaves that field blank.
     */
    private void enter(TotalFare fare, String toll, String parking, String state, String refresh) {
        ((EditText) fare.findViewById(R.id.edt_toll)).setText(toll);
        ((EditText) fare.findViewById(R.id.edt_parking)).setText(parking);
        ((EditText) fare.findViewById(R.id.edt_state)).setText(state);
        ((EditText) fare.findViewById(R.id.edt_refresh)).setText(refresh);
    }

    private void go(TotalFare fare) {
        fare.findViewById(R.id.btngo).performClick();
        idle();
    }

    /**
     * Collects every SetOnlineBookingTracking request in send order and parses the text after the
     * first '?' as a JSON object.
     */
    private List<JSONObject> postedTrips() throws Exception {
        List<JSONObject> posts = new ArrayList<>();
        for (String r : server.requests)
            if (r.startsWith("SetOnlineBookingTracking?")) posts.add(new JSONObject(r.substring(r.indexOf('?') + 1)));
        return posts;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * With no active network reported, Go takes the offline path without touching the fake server.
     */
    private void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The trip ended online with toll 20 and refreshment 15: the intent TotalFare opens the bill with. */
    private Intent billOfTrip(TotalFare fare) throws Exception {
        enter(fare, "20", "", "", "15");
        go(fare);
        // Waits until both tracking posts are recorded before reading the intent TotalFare
        // started.
        waitFor(() -> server.requests.stream().filter(r -> r.startsWith("SetOnlineBookingTracking")).count() == 2);
        return shadowOf(fare).getNextStartedActivity();
    }

    /**
     * Shared checks after choosing the hanger: BokingHistory opens, bookingid is 0, 1001 is
     * pending, and the toll typed earlier is kept in the local booking.
     */
    private void assertLeftForHistory(TotalFare fare) {
        assertEquals(BokingHistory.class.getName(), nextActivity(fare));
        assertEquals(0, app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getInt("bookingid", -1));
        assertEquals(List.of(1001), new BookingLocalDao(app).getPendingSyncBooking());
        assertEquals("20", new BookingLocalDao(app).getBooking(1001).getToll());
    }

    @Test
    public void onlineTheServerBillsTheStoredReadingsAndTheBillOpens() throws Exception {
        TotalFare fare = endTrip();
        Intent bill = billOfTrip(fare);

        // The blank parking field is rewritten as "0", and zero is posted for both parking and
        // state.
        assertEquals("0", ((EditText) fare.findViewById(R.id.edt_parking)).getText().toString());
        List<JSONObject> posts = postedTrips();
        JSONObject trip = posts.get(0);
        assertEquals("4", trip.getString("journeyStatus"));
        assertEquals("5.5", trip.getString("EndKm"));
        assertEquals("1.5", trip.getString("NightEndKm"));
        assertEquals("90", trip.getString("WaitingTimeSec"));
        assertEquals("0", trip.getString("Park"));
        assertEquals("0", trip.getString("State"));
        // The second post carries status 3 and the two track points that endTrip() left.
        assertEquals("3", posts.get(1).getString("journeyStatus"));
        assertEquals(2, posts.get(1).getJSONArray("Track").length());

        assertEquals(FinalResultActivity.class.getName(), bill.getComponent().getClassName());
        assertEquals("175", bill.getStringExtra("NetTotalAmount")); // 50 + 5 km x 12 + 2 min x 1.5 + 1.5 km x 18 + 20 + 15
        // The night charge of 27 is 1.5 night km at 18 per km, the same part that is included in
        // the total.
        assertEquals("27", bill.getStringExtra("nightChargeAmount"));
        assertEquals("20", bill.getStringExtra("TollTax"));
        assertEquals("0", bill.getStringExtra("Parking"));
        assertEquals("15", bill.getStringExtra("RefreshAmount"));
        assertEquals("CT1001", bill.getStringExtra("PNR"));
        assertEquals("1.5", bill.getStringExtra("startread"));
        // Once the trip is billed, the server closes the booking with status 8, the local
        // allocated list drops it and TotalFare finishes.
        assertEquals("8", server.bookingStatus("1001"));
        assertTrue(new BookingLocalDao(app).getAllBooking(1, 0).stream().noneMatch(b -> b.getBookingId() == 1001));
        assertTrue(fare.isFinishing());
    }

    @Test
    public void offlineTheAmountsAreKeptAndTheThirdTryOffersTheHanger() throws Exception {
        TotalFare fare = endTrip();
        offline();
        enter(fare, "20", "", "", "");
        // The first offline Go only shows a toast, but it already stores 1001 as pending.
        go(fare);
        assertEquals("NetWork Not Available Please Check Internet Connection & Try Again!",
                ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(1001), new BookingLocalDao(app).getPendingSyncBooking());
        // The second Go shows no dialog; the choice dialog only appears on the third.
        go(fare);
        assertNull(ShadowDialog.getLatestDialog());
        go(fare);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals("NetWork Not Available!", text(choice, R.id.text_msg));
        assertEquals("Resend", text(choice, R.id.no));
        // Resend closes this dialog, and a new one opens that offers the hanger.
        choice.findViewById(R.id.no).performClick();
        assertFalse(choice.isShowing());
        choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        assertEquals("Hanger", text(choice, R.id.accept));
        choice.findViewById(R.id.accept).performClick();

        AlertDialog hanger = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("NO Internet", shadowOf(hanger).getTitle().toString());
        // Confirming the "NO Internet" alert leaves for history, and no tracking post was made
        // while offline.
        hanger.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertLeftForHistory(fare);
        assertEquals(0, app.getSharedPreferences("OldWaitAndKm", Context.MODE_PRIVATE).getInt("OldWatinTimeBg", -1));
        assertTrue(postedTrips().isEmpty());
    }

    @Test
    public void aRefusedPostOffersResendAndTheHanger() throws Exception {
        TotalFare fare = endTrip();
        server.bookings.get("1001").put("DriverId", "202"); // the office gave the booking to another driver
        enter(fare, "20", "", "", "");
        // The server refuses the post, so the first Go shows a resend prompt rather than the bill.
        go(fare);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals("Please Resend to get Total Fare", text(choice, R.id.text_msg));
        choice.findViewById(R.id.no).performClick();
        idle();
        // After Resend, two tracking posts are recorded in all, and the next dialog offers the
        // hanger.
        assertEquals(2, postedTrips().size());
        choice = ShadowDialog.getLatestDialog();
        assertEquals("Hanger", text(choice, R.id.accept));
        choice.findViewById(R.id.accept).performClick();
        AlertDialog hanger = ShadowAlertDialog.getLatestAlertDialog();
        // A refused post titles the alert "Network Error", unlike the "NO Internet" title shown
        // when offline.
        assertEquals("Network Error", shadowOf(hanger).getTitle().toString());
        hanger.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertLeftForHistory(fare);
    }

    @Test
    public void theBillShowsTheAmountsAndHidesTheZeroRows() throws Exception {
        // The bill is built from the exact intent TotalFare started after the online trip.
        FinalResultActivity bill = Robolectric.buildActivity(FinalResultActivity.class, billOfTrip(endTrip()))
                .setup().get();
        assertEquals("175", ((TextView) bill.findViewById(R.id.totalfare)).getText().toString());
        assertEquals("CT1001", ((TextView) bill.findViewById(R.id.pnr_id)).getText().toString());
        assertEquals("Local", ((TextView) bill.findViewById(R.id.book_type)).getText().toString());
        assertEquals("5.5", ((TextView) bill.findViewById(R.id.totalkm)).getText().toString());
        // Of the 5.5 km, the label shows 5 as extra km, matching the 5 km priced in the total.
        assertEquals("Extra KM(5 KM )", ((TextView) bill.findViewById(R.id.tv_extrakm)).getText().toString());
        assertEquals("Waiting Time(90 )", ((TextView) bill.findViewById(R.id.tv_waitingTime)).getText().toString());
        assertEquals("20", ((TextView) bill.findViewById(R.id.tv_tolTAx)).getText().toString());
        // Rows whose amounts are in the bill are visible, and parking, state tax and the other
        // absent charges are hidden.
        int[] shown = {R.id.lyt_basefare, R.id.lyt_totalTimes, R.id.lyt_extraKm, R.id.lyt_waitingTime,
                R.id.lyt_nghtwaitingTime, R.id.lyt_tollTax, R.id.lyt_refereshment};
        int[] hidden = {R.id.lyt_parkingCharges, R.id.lyt_stateTax, R.id.lyt_extraHour, R.id.lyt_tada,
                R.id.lyt_serviceTax, R.id.lyt_discount};
        for (int id : shown) assertEquals(View.VISIBLE, bill.findViewById(id).getVisibility());
        for (int id : hidden) assertEquals(View.GONE, bill.findViewById(id).getVisibility());
    }

    @Test
    public void bookConfirmedOpensTheDashboardAndBackDoesNothing() throws Exception {
        FinalResultActivity bill = Robolectric.buildActivity(FinalResultActivity.class, billOfTrip(endTrip()))
                .setup().get();
        // Back is ignored, so the bill stays open.
        bill.onBackPressed();
        assertFalse(bill.isFinishing());
        bill.findViewById(R.id.layBoking).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        assertEquals("Are You Sure ?", text(sure, R.id.text_msg));
        // Answering no to "Are You Sure ?" starts nothing. Only the accept button opens the
        // dashboard and finishes the bill.
        sure.findViewById(R.id.no).performClick();
        assertNull(nextActivity(bill));
        bill.findViewById(R.id.layBoking).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        assertEquals(UserDashboard.class.getName(), nextActivity(bill));
        assertTrue(bill.isFinishing());
    }
}
