/*
 * Checks that the WebAccount and WebCreateBooking screens load a partner page whose address is
 * built from the saved driver and the server's domain. Without a network, each screen hides its
 * web view, shows the no-connection image and an alert, and loads nothing; the refresh menu item
 * then loads the page. Every test calls signIn first, so DomainName, GlobalOrgId and the driver
 * row are in place before a screen opens.
 */
package com.daltavel.citytaxisoftwareLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.daltavel.citytaxisoftwareLite.Activities.WebAccount;
import com.daltavel.citytaxisoftwareLite.Activities.WebCreateBooking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends AppTestCase {

    /**
     * Expected page root: the server address with the Partner path, which the screens reach from
     * Utils.domainNameWebView after dropping "/AppsServices/".
     */
    private String site() {
        return "http://127.0.0.1:" + server.port() + "/Partner/";
    }

    /**
     * Both screens use the view id webview_account; the shadow gives the last URL it was asked to
     * load, or null when nothing was loaded.
     */
    private String loaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview_account)).getLastLoadedUrl();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void accountPageLoadsPartnerPageForSavedDriver() throws Exception {
        signIn();
        newProcess(); // no screen opened the database before this one
        WebAccount page = Robolectric.setupActivity(WebAccount.class);
        // OrgId=1 comes from GlobalOrgId and DriverCropId=101 from the seeded driver; the space in
        // the driver's name is sent as %20, while the space in OrgName is left as it is.
        assertEquals(site() + "Default.aspx?OrgId=1&DriverName=Ravi%20Kumar&DriverCropId=101&OrgName=Call Cab",
                loaded(page));
    }

    @Test
    public void createBookingPageLoadsPartnerPageForSavedDriver() {
        signIn();
        WebCreateBooking page = Robolectric.setupActivity(WebCreateBooking.class);
        // Same parameters as the account page, but with OrgName empty.
        assertEquals(site() + "createbooking.aspx?OrgId=1&DriverName=Ravi%20Kumar&DriverCropId=101&OrgName=",
                loaded(page));
    }

    @Test
    public void offlineShowsNoConnectionAndRefreshLoadsAgain() {
        signIn();
        // The same offline, then refresh, sequence runs on each of the two screens.
        for (Class<? extends Activity> type : java.util.List.of(WebAccount.class, WebCreateBooking.class)) {
            // The current network is kept so that it can be restored before the refresh; with a
            // null active network, Utils.isNetworkAvailable returns false.
            NetworkInfo online = connectivity().getActiveNetworkInfo();
            shadowOf(connectivity()).setActiveNetworkInfo(null);
            Activity page = Robolectric.setupActivity(type);
            View web = page.findViewById(R.id.webview_account);
            assertEquals(View.GONE, web.getVisibility());
            assertEquals(View.VISIBLE, page.findViewById(R.id.imgnoconnection).getVisibility());
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(alert.isShowing());
            assertEquals("Network Not Available", shadowOf(alert).getMessage().toString());
            assertEquals(null, loaded(page));

            shadowOf(connectivity()).setActiveNetworkInfo(online);
            // Refresh checks the network again and, now online, shows the web view and loads the
            // page.
            shadowOf(page).clickMenuItem(R.id.menu_refresh);
            assertEquals(View.VISIBLE, web.getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.imgnoconnection).getVisibility());
            // Only the root and the driver id are checked, because the two pages differ in path
            // and parameters; the URL is passed as the failure message.
            assertTrue(loaded(page), loaded(page).startsWith(site()) && loaded(page).contains("DriverCropId=101"));
        }
    }
}
