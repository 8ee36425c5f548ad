/*
 * Runs data calls against the test dispatch server and checks the local tables. The location list
 * comes through ExpendableServices; bookings come from BookingRemoteDAO and are kept by
 * BookingLocalDao; track points are kept by LocationData. The trip-end JSON comes from TotalFare,
 * and word removal from GetNotification. The helpers store and track seed the booking and track
 * tables the way the app does, and ids reads back each track point's Id. Each test starts from a
 * new install, so track ids begin at 1.
 */
package com.daltavel.citytaxisoftwareLite.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daltavel.citytaxisoftwareLite.ActionServices.ExpendableServices;
import com.daltavel.citytaxisoftwareLite.Activities.TotalFare;
import com.daltavel.citytaxisoftwareLite.AppTestCase;
import com.daltavel.citytaxisoftwareLite.Utils.Utils;
import com.daltavel.citytaxisoftwareLite.models.BookingDataModel;
import com.daltavel.citytaxisoftwareLite.models.LocationModel;
import com.daltavel.citytaxisoftwareLite.models.ResultModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data calls no screen uses, and the rules of the local booking and track tables. */
@RunWith(RobolectricTestRunner.class)
public class DataCallsTest extends AppTestCase {

    /** Fetches the driver's bookings of a status and keeps them, as Booking and BokingHistory do. */
    private BookingLocalDao store(String status) throws Exception {
        // The base address comes from Utils.domainServiceName, so signIn must run first; status is
        // the only argument the tests vary.
        ArrayList<BookingDataModel> list = new BookingRemoteDAO().getBookingList(Utils.domainServiceName(app), "1",
                "1", "0", "101", "", "", status, "0");
        BookingLocalDao dao = new BookingLocalDao(app);
        // A later save keeps the rows of earlier ones: after store("8") and then store("1"),
        // bookings 1001, 1002 and 1003 are all present.
        dao.saveBooking(list);
        return dao;
    }

    /** Saves n track points of a booking as the tracking service does. */
    private void track(LocationData data, String bookingId, int n) {
        for (int i = 0; i < n; i++) {
            LocationModel lm = new LocationModel();
            lm.setLat(String.valueOf(28.61 + i / 1000.0));
            lm.setLng("77.2");
            lm.setDist("111");
            lm.setJourneyStatus("3");
            lm.setBookingID(bookingId);
            lm.setStartKM("0");
            data.addLocation(lm);
        }
    }

    /**
     * Collects the "Id" string of each entry in a track array, in order.
     */
    private static List<String> ids(JSONArray track) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < track.length(); i++) ids.add(track.getJSONObject(i).getString("Id"));
        return ids;
    }

    @Test
    public void locationListThroughTheFixedAddress() throws Exception {
        signIn();
        ArrayList<BookingDataModel> list = new ExpendableServices().getExpendedBookingList1("1", "1", "101");
        // The driver id 101, like the flag and organisation, appears in the query; the first
        // recorded request is this one.
        assertEquals("GetDriverLocationListDispatch?flag=1&orgid=1&driverid=101", server.requests.get(0));
        assertEquals(2, list.size());
        assertEquals("Central Railway Station", list.get(0).getLocationName());
        assertEquals("2", list.get(0).getNoOfBooking());
        assertEquals("2", list.get(1).getLocationId());

        // An unknown driver returns one row that carries status 0 and the server's message instead
        // of a location.
        BookingDataModel refused = new ExpendableServices().getExpendedBookingList1("1", "1", "999").get(0);
        assertEquals(0, refused.getStatus());
        assertEquals("Unknown driver", refused.getMessage());
    }

    @Test
    public void historyBookingAndTrackCalls() throws Exception {
        signIn();
        BookingLocalDao bookings = store("8");
        // Looks the booking up by the "CT" code; an unknown code gives an empty list, not null.
        List<BookingDataModel> history = bookings.getHistoryBooking("CT1003");
        assertEquals(1, history.size());
        assertEquals(1003, history.get(0).getBookingId());
        assertEquals("148", history.get(0).getAmount());
        assertTrue(bookings.getHistoryBooking("CT9999").isEmpty());

        LocationData data = new LocationData(app);
        // updateEndKm writes the end km and waiting time into the booking row that BookingLocalDao
        // reads back, so both classes use the same booking table.
        assertTrue(data.updateEndKm("8.5", "1003", "120"));
        assertEquals("8.5", bookings.getBooking(1003).getEndkm());
        assertEquals("120", bookings.getBooking(1003).getWaitingTime());

        track(data, "1003", 3);
        track(data, "1001", 2);
        // Three points for booking 1003 plus two for 1001.
        assertEquals(5, data.getRowCount());
        data.setjourneystatus("4"); // the newest point, whatever its booking
        // An empty status returns all three points of 1003; with "4" it returns none, because only
        // 1001's newest point changed.
        assertEquals(3, data.getLocationCompleted("1003", "").size());
        assertTrue(data.getLocationCompleted("1003", "4").isEmpty());
        ArrayList<LocationModel> ended = data.getLocationCompleted("1001", "4");
        // Only 1001's second point, at lat 28.611, has status "4".
        assertEquals(1, ended.size());
        assertEquals("28.611", ended.get(0).lat);
        // Any text is accepted as a journey status, and it is matched exactly.
        data.setjourneystatus("ended");
        assertEquals(1, data.getLocationCompleted("1001", "ended").size());

        // Returns the number of rows deleted; the two points of 1001 remain.
        assertEquals(3, data.deleteBookingLocationOnResendingComplete("1003"));
        assertEquals(0, data.getLocationCompleted("1003", "").size());
        assertEquals(2, data.getRowCount());
    }

    @Test
    public void fareBodyAndWordRemoval() throws Exception {
        // The track array is copied into the body under "Track".
        JSONArray track = new JSONArray().put(new JSONObject().put("Id", "7"));
        // The arguments are positional: the 8th ("10") becomes Park and the 9th ("20") becomes
        // Toll. Status and OrgId come out as "1" although no argument is "1".
        JSONObject body = new JSONObject(TotalFare.sendDataToServerJson("4", "dev1", "1001", "101", "CT1001", "0",
                "5", "10", "20", "15", "90", "0", "0", "5.5", track, null));
        assertEquals("4", body.getString("journeyStatus"));
        assertEquals("1", body.getString("Status"));
        assertEquals("1", body.getString("OrgId"));
        assertEquals("1001", body.getString("BookingId"));
        assertEquals("20", body.getString("Toll"));
        assertEquals("10", body.getString("Park"));
        assertEquals("90", body.getString("WaitingTimeSec"));
        assertEquals("5.5", body.getString("EndKm"));
        assertEquals("7", body.getJSONArray("Track").getJSONObject(0).getString("Id"));
        assertFalse(body.has("NightEndKm"));

        // The given word is cut out and the rest is joined, so "DriverAppsConnectRealTime.aspx"
        // becomes "DriverAppsConnect.aspx".
        assertEquals("DriverAppsConnect.aspx", GetNotification.removeWords("DriverAppsConnectRealTime.aspx", "RealTime"));
    }

    @Test
    public void markLocationAsSyncMarksExactlyTheIdRange() throws Exception {
        // This test is purely local, so it needs no signIn.
        LocationData data = new LocationData(app);
        // Twelve points get ids 1 to 12.
        track(data, "1001", 12);
        ResultModel result = new ResultModel();
        result.setStartID("9");
        result.setEndID("11");
        result.setDistance("0");
        assertTrue(data.markLocationAsSync(result));
        // Ids 9, 10 and 11 are missing while 12 remains, so both ends of the range are marked.
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8", "12"), ids(data.getJsonLocationLocal("1001")));
        // Deletes exactly the three marked rows.
        assertEquals(3, data.deleteBookingLocationOnResending("1001"));
    }

    @Test
    public void submitStatusRulesOfTheBookingTable() throws Exception {
        signIn();
        store("8");
        BookingLocalDao bookings = store("1");
        bookings.updateSatusandSubmitStatus(1001, "20", "0", "0", "0");                 // Status 8, SubmitStatus 1
        bookings.updateSatusandSubmitStatusFailOrSuccess(1002, "0", "0", "0", "0", "1"); // Status 1, SubmitStatus 1
        assertEquals(List.of(1001), bookings.getPendingSyncBooking()); // not 1003: Status 8, SubmitStatus 0

        // Rows with SubmitStatus 1 survive: of the two Status 8 rows, only 1003 (SubmitStatus 0)
        // is deleted.
        assertEquals(1, bookings.deletebookingList(8));
        // A missing booking comes back as a model with id 0, not as null.
        assertEquals(0, bookings.getBooking(1003).getBookingId());
        assertEquals(1001, bookings.getBooking(1001).getBookingId());
        // 1002 has Status 1 but SubmitStatus 1, so nothing is deleted.
        assertEquals(0, bookings.deletebookingList(1));
        assertEquals(1002, bookings.getBooking(1002).getBookingId());
    }
}
