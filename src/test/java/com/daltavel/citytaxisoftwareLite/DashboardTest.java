/*
 * Tests the profile and dashboard screens against the local dispatch server. Each test signs in
 * first, so the saved driver (name Ravi Kumar, id 101) and the server's domain are present. Clicks
 * are checked through the next started activity or service, and through the server's recorded
 * requests and driver map.
 */
package com.daltavel.citytaxisoftwareLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.daltavel.citytaxisoftwareLite.Activities.BokingHistory;
import com.daltavel.citytaxisoftwareLite.Activities.Booking;
import com.daltavel.citytaxisoftwareLite.Activities.BroadCastActivity;
import com.daltavel.citytaxisoftwareLite.Activities.ExpectedBook;
import com.daltavel.citytaxisoftwareLite.Activities.Profile;
import com.daltavel.citytaxisoftwareLite.Activities.UserDashBoardService;
import com.daltavel.citytaxisoftwareLite.Activities.UserDashboard;
import com.daltavel.citytaxisoftwareLite.Activities.WebAccount;
import com.daltavel.citytaxisoftwareLite.Activities.WebCreateBooking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppTestCase {

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsSavedDriverAndLeadsToDashboard() {
        signIn();
        Profile profile = Robolectric.setupActivity(Profile.class);
        assertEquals("Ravi Kumar", text(profile, R.id.txtname));
        assertEquals("101", text(profile, R.id.txtdriverid));
        profile.findViewById(R.id.btn_submit).performClick();
        assertEquals(UserDashboard.class.getName(), nextActivity(profile));
    }

    @Test
    public void dashboardStartsServiceAndEachButtonOpensItsScreen() {
        signIn();
        UserDashboard dashboard = Robolectric.setupActivity(UserDashboard.class);
        // Creating the dashboard starts the background service.
        assertEquals(UserDashBoardService.class.getName(),
                shadowOf(dashboard).getNextStartedService().getComponent().getClassName());
        assertEquals(View.GONE, dashboard.findViewById(R.id.txtCancelled).getVisibility());
        // The two arrays are paired by index, and nextActivity pops each start, so each click is
        // checked against only its own screen.
        int[] buttons = {R.id.btnBooking, R.id.btnOpenBooking, R.id.btnHistory, R.id.btnBroadcast,
                R.id.btnCreateBooking, R.id.btnAccount};
        Class<?>[] screens = {Booking.class, ExpectedBook.class, BokingHistory.class, BroadCastActivity.class,
                WebCreateBooking.class, WebAccount.class};
        for (int i = 0; i < buttons.length; i++) {
            dashboard.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextActivity(dashboard));
        }
    }

    @Test
    public void availabilitySwitchSetsItOnServerAndShowsAnswer() {
        signIn();
        UserDashboard dashboard = Robolectric.setupActivity(UserDashboard.class);
        dashboard.findViewById(R.id.toggleAvailability).performClick();
        idle();
        // The last recorded request is the availability call: orgid 1 comes from GlobalOrgId,
        // driverid 101 from the saved driver and status 1 means available; the parameters after
        // status are not checked.
        String sent = server.requests.get(server.requests.size() - 1);
        assertTrue(sent, sent.startsWith("SetDriverAvailablity?flag=1&orgid=1&driverid=101&status=1&"));
        assertEquals("1", server.driver.get("AvailableStatus"));
        assertEquals("1", text(dashboard, R.id.txtAvailability));

        // A second click sends status 0, and the server's value and the label follow it.
        dashboard.findViewById(R.id.toggleAvailability).performClick();
        idle();
        assertEquals("0", server.driver.get("AvailableStatus"));
        assertEquals("0", text(dashboard, R.id.txtAvailability));
    }

    @Test
    public void cancelExtrasShowCancelledBooking() {
        signIn();
        // These are the extras the service puts on the dashboard intent after a cancel, so the
        // screen shows the cancelled booking's PNR and pickup.
        Intent cancelled = new Intent(app, UserDashboard.class).putExtra("driverid", "101")
                .putExtra("broadcastBookinGIdValues", "1001").putExtra("cancelBooking", "Cancel")
                .putExtra("brdBookingId", "CT1001").putExtra("brdPickUpAdd", "22 MG Road");
        UserDashboard dashboard = Robolectric.buildActivity(UserDashboard.class, cancelled).setup().get();
        TextView shown = (TextView) dashboard.findViewById(R.id.txtCancelled);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertTrue(shown.getText().toString(), shown.getText().toString().contains("CT1001"));
        assertTrue(shown.getText().toString(), shown.getText().toString().contains("22 MG Road"));
    }
}
