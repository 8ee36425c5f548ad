/*
 * Robolectric tests of BroadCastActivity, the screen that offers bookings broadcast to drivers.
 * Each test opens it with the booking ids both stored in the default preferences and passed as an
 * extra. It then works a pager page, accepting or declining through a confirm dialog, and checks
 * the fake server's recorded requests and assignments. serverGone() makes the next requests fail,
 * so a test can check that a failed accept or decline starts no screen. The last tests cover a
 * broadcast with nothing available and the 90-second timer that returns to the dashboard unless
 * the screen was paused.
 */
package com.daltavel.citytaxisoftwareLite.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.daltavel.citytaxisoftwareLite.AppTestCase;
import com.daltavel.citytaxisoftwareLite.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BroadCastActivityTest extends AppTestCase {

    /** Opened as the real-time service opens it for a broadcast push of these bookings. */
    private ActivityController<BroadCastActivity> open(String ids) {
        // commit() writes synchronously, so the ids are stored before the activity is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("broadcastBookinGIdValues", ids).commit();
        Intent in = new Intent(app, BroadCastActivity.class).putExtra("DriverId", "101")
                .putExtra("broadcastBookinGIdValues", ids)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Returns the controller rather than the activity, so a test can drive lifecycle steps
        // such as pause().
        ActivityController<BroadCastActivity> screen = Robolectric.buildActivity(BroadCastActivity.class, in).setup();
        idle();
        return screen;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The pager page showing this customer. */
    private static View page(BroadCastActivity screen, String customer) {
        // Matches a page by the customer name it shows rather than by child index, and returns
        // null when no created page shows that name.
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (text(pager.getChildAt(i), R.id.name).equals(customer)) return pager.getChildAt(i);
        return null;
    }

    /** The next requests fail: nothing listens at the stored domain. */
    private void serverGone() {
        // Nothing listens on port 1 of the loopback address, so the connection is refused instead
        // of reaching the fake server.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DomainName", "127.0.0.1:1").commit();
    }

    @Test
    public void onePageABookingAndAcceptAssignsItAndOpensIt() {
        signIn();
        BroadCastActivity screen = open("3001,3002").get();
        // The exact list request: both ids joined by a comma, for driver 101, with items=0.
        assertTrue(server.requests.toString(), server.requests.contains(
                "BroadCastBookingByDriver?orgid=1&driverid=101&items=0&bookingid=3001,3002"));
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount());
        View first = page(screen, "Neha Gupta");
        assertNotNull(first);
        // The counter shows this page's position out of the page total.
        assertEquals("1 of 2", text(first, R.id.text_timer));

        first.findViewById(R.id.accept).performClick();
        // The first click only opens a confirm dialog. The accept button of that dialog is what
        // assigns the booking.
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        idle();
        assertEquals("101", server.bookingDriver("3001"));
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(Booking.class.getName(), list.getComponent().getClassName());
        assertEquals("3001", list.getStringExtra("SingleBookingId"));

        // With the server unreachable, accepting the second page must not open any screen.
        serverGone();
        page(screen, "Arjun Iyer").findViewById(R.id.accept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        idle();
        assertNull(nextActivity(screen));
    }

    @Test
    public void declineConfirmedReturnsToTheBroadcastScreen() {
        signIn();
        BroadCastActivity screen = open("3001,3002").get();
        page(screen, "Arjun Iyer").findViewById(R.id.decline).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick(); // labelled "Decline"
        idle();

        // Flag 6 is the decline sent for 3002, and only the prefix of the request is checked.
        assertTrue(server.requests.toString(), server.requests.get(server.requests.size() - 1)
                .startsWith("GetDriverBookingAccept?flag=6&orgid=1&locationid=0&driverid=101&bookingid=3002&"));
        // A confirmed decline reopens the broadcast screen, and the booking stays without a
        // driver.
        assertEquals(BroadCastActivity.class.getName(), nextActivity(screen));
        assertEquals("", server.bookingDriver("3002"));

        serverGone();
        page(screen, "Neha Gupta").findViewById(R.id.decline).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        idle();
        assertNull(nextActivity(screen));
    }

    @Test
    public void noBroadcastAvailableDarkensTheScreenAndShowsTheMessage() {
        signIn();
        BroadCastActivity screen = open("3003").get();

        // Booking 3003 has no broadcast available, so the background turns black and a toast
        // explains why.
        assertEquals(Color.BLACK, ((ColorDrawable) screen.findViewById(R.id.back_layout).getBackground()).getColor());
        assertEquals("No broadcast booking available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void after90SecondsTheDashboardOpensUnlessTheScreenPaused() {
        signIn();
        BroadCastActivity screen = open("3001").get();
        // 89 seconds of main looper time start nothing, and the 90th second opens the dashboard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        assertNull(nextActivity(screen));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(UserDashboard.class.getName(), nextActivity(screen));

        ActivityController<BroadCastActivity> paused = open("3001");
        // Pausing before the 90 seconds elapse keeps the timer from opening the dashboard.
        paused.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertNull(nextActivity(paused.get()));
    }
}
